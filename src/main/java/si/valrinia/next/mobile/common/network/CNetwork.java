/*
 * Finds the device's IP addresses in two ways: one helper walks the network interfaces for the
 * first non-loopback IPv4 address, and the other asks a public web service over HTTP for the
 * address seen from outside. Both return an empty string when no address is found or a caught
 * error occurs.
 */
package si.valrinia.next.mobile.common.network;

import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.client.HttpClient;
import cz.msebera.android.httpclient.client.methods.HttpGet;
import cz.msebera.android.httpclient.impl.client.DefaultHttpClient;
import cz.msebera.android.httpclient.params.BasicHttpParams;
import cz.msebera.android.httpclient.params.HttpConnectionParams;
import cz.msebera.android.httpclient.params.HttpParams;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

public class CNetwork
{
    /* Returns the first non-loopback IPv4 address of the device */
    public static String getLocalIPAddress() {
        // Fallback result, for example when only the loopback interface has an IPv4 address.
        String ret = "";
        try {
            Enumeration<NetworkInterface> enNetIntf = NetworkInterface.getNetworkInterfaces();
            while (enNetIntf.hasMoreElements()) {
                NetworkInterface netIntf = enNetIntf.nextElement();
                Enumeration<InetAddress> enumInetAddr = netIntf.getInetAddresses();
                while (enumInetAddr.hasMoreElements()) {
                    InetAddress inetAddr = enumInetAddr.nextElement();
                    // Loopback and IPv6 addresses are skipped, so the first IPv4 address in the
                    // platform's enumeration order wins, even if several interfaces have one.
                    if (!inetAddr.isLoopbackAddress() && inetAddr instanceof Inet4Address) {
                        return inetAddr.getHostAddress();
                    }
                }
            }
        } catch (SocketException ex) {
            ex.printStackTrace();
        }
        // Reached when no interface qualified or a SocketException was caught, so the result is
        // then the empty string.
        return ret;
    }

    /* Returns the public IP address as reported by ipinfo.io */
    public static String getGlobalIPAddress() {
        String ret = "";
        try {
            HttpParams params = new BasicHttpParams();
            // Timeouts are in milliseconds, allowing up to 3 seconds to connect and 5 seconds of
            // waiting for data, so an unreachable service fails quickly instead of blocking for
            // long.
            HttpConnectionParams.setConnectionTimeout(params, 3000);
            HttpConnectionParams.setSoTimeout(params, 5000);
            HttpClient client = new DefaultHttpClient(params);
            HttpGet get = new HttpGet("http://ipinfo.io/ip");
            HttpResponse response = client.execute(get);
            // Only a 200 response is read; any other status leaves the empty result.
            if (response.getStatusLine().getStatusCode() == 200) {
                ByteArrayOutputStream objStream = new ByteArrayOutputStream();
                HttpEntity entityResponse = response.getEntity();
                entityResponse.writeTo(objStream);
                // An empty body keeps the empty result; trim drops surrounding whitespace such as
                // a line break after the address.
                if (objStream.size() > 0)
                    ret = new String(objStream.toByteArray(), "UTF-8").trim();
            }
        } catch (UnsupportedEncodingException ex) {
            ex.printStackTrace();
        } catch (Exception ex) {
        }
        // Empty unless a 200 response with a non-empty body was read.
        return ret;
    }
    
}
