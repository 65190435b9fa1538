/*
 * Listens once, on a background thread, for a UDP datagram that announces the local service as
 * text with an ip and a port separated by a colon, and hands both parts to the AAuthentication
 * screen. The port to listen on comes from GLocalServicePort, and the wait is bounded by a
 * five-second timeout. Every callback into aAuthentication is posted with runOnUiThread, because
 * the listener does not run on the UI thread.
 */
package si.valrinia.next.mobile.android.api;

import android.util.Log;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.UnknownHostException;

import si.valrinia.next.mobile.android.security.AAuthentication;
import si.valrinia.next.mobile.common.misc.persistent_preferences.GLocalServicePort;

public class ServiceDiscoverer {

    static final String TAG = "ServiceDiscoverer_K";

    /**
     * Returns at once; the result arrives later, either as onServiceDiscoverySuccess or as a toast
     * followed by progressClose.
     */
    public static void discoverLocalService(final AAuthentication aAuthentication) {

        Thread discoverLocalService = new Thread(new Runnable() {
            @Override
            public void run() {

                int server_port = GLocalServicePort.Get();
                try {
                    InetAddress.getByName("0.0.0.0");
                } catch (UnknownHostException e) {
                    e.printStackTrace();
                }
                byte[] message = new byte[1500];
                DatagramPacket packet = new DatagramPacket(message, message.length);
                DatagramSocket socket = null;
                try {
                    // The socket is created unbound so that address reuse can be set before
                    // binding to all interfaces on the configured port. Only one datagram of up to
                    // 1500 bytes is read, and a longer one is cut off.
                    socket = new DatagramSocket(null);
                    socket.setReuseAddress(true);
                    socket.bind(new InetSocketAddress("0.0.0.0", server_port));
                    socket.setSoTimeout(5000);
                    socket.receive(packet);
                } catch (IOException e) {
                    // A receive timeout is also an IOException, so no datagram within five seconds
                    // ends here.
                    e.printStackTrace();
                    if (socket != null) socket.close();
                    aAuthentication.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            aAuthentication.showToast("Service discovery unsuccessful");
                            aAuthentication.progressClose();
                        }
                    });

                    return;
                }

                String response = new String(message, 0, packet.getLength());
                String serviceIp = null;
                String servicePort = null;
                if (response.length() > 0) {
                    // the broadcast message has the form "ip:port"
                    String[] responseTokens = response.split(":");
                    // The text before the first colon becomes the ip and the text after it the
                    // port, which stays a string; anything after a second colon is dropped.
                    serviceIp = responseTokens[0];
                    servicePort = responseTokens[1];
                    String logMessage = "Received message '" + response + "' from " + packet.getAddress() + ":" + packet.getPort();
                    Log.d("SERVICE_DISCOVERY", logMessage);
                    socket.close();
                }

                // An empty datagram leaves both values null, and they are still passed to
                // onServiceDiscoverySuccess; the socket is closed only on the non-empty path.
                final String finalServiceIp = serviceIp;
                final String finalServicePort = servicePort;
                aAuthentication.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        aAuthentication.onServiceDiscoverySuccess(finalServiceIp, finalServicePort);
                    }
                });
            }
        });

        discoverLocalService.start();
    }
}
