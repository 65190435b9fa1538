package si.valrinia.next.mobile.host;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

import si.valrinia.next.mobile.stubserver.Areas;
import si.valrinia.next.mobile.stubserver.StubServer;

/**
 * The app's start under its host here: Robolectric stands in for the device. Starts the
 * stand-in business server on 127.0.0.1, then launches the app through its launcher activity
 * (see {@link AppHost}), which writes a picture of the first screen and prints its texts.
 */
public class StartApp {
    public static void main(String[] args) throws Exception {
        StubServer server = Areas.registerAll(new StubServer(Integer.getInteger("stub.port", 0))).start();
        System.setProperty("stub.address", server.address());
        System.out.println("Stand-in server at " + server.address());
        Result result = new JUnitCore().run(AppHost.class);
        for (Failure f : result.getFailures()) System.out.println(f.getTrace());
        server.stop();
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
