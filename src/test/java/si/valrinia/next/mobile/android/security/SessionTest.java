/*
 * Exercises the session against StubServer. Local mode finds a server through a UDP announcement
 * and logs in there. The access token is refreshed in both local and global mode. The tests also
 * cover how calls behave when the server demands a session restart, answers with progress text or
 * a fault, or cannot be reached. Both modes share refreshesUntilRefused, which runs the token
 * service on a worker thread until the server refuses a refresh. It then checks that calls work
 * with the new token and that the old token is rejected. The tests change ABase.settings and the
 * server's fields in place, so each test sets up the state it needs.
 */
package si.valrinia.next.mobile.android.security;

import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;

import si.valrinia.next.mobile.AppTestBase;
import si.valrinia.next.mobile.R;
import si.valrinia.next.mobile.android.ABase;
import si.valrinia.next.mobile.android.api.DllApi;
import si.valrinia.next.mobile.android.api.DllMiscApi;
import si.valrinia.next.mobile.android.api.DllPOSApi;
import si.valrinia.next.mobile.android.api.ServiceCaller;
import si.valrinia.next.mobile.android.navigation.ANavigation;
import si.valrinia.next.mobile.common.errorhandling.ServerErrorException;
import si.valrinia.next.mobile.common.errorhandling.SessionRestartedException;
import si.valrinia.next.mobile.common.errorhandling.UnauthorizedException;
import si.valrinia.next.mobile.common.misc.GCacheHelper;
import si.valrinia.next.mobile.common.misc.persistent_preferences.GApplicationMode;
import si.valrinia.next.mobile.common.misc.persistent_preferences.GLocalServicePort;
import si.valrinia.next.mobile.common.misc.structs.DllMethod;
import si.valrinia.next.mobile.common.misc.structs.ValueType;
import si.valrinia.next.mobile.stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Local mode, the token's refresh in both modes, and the server's demands on a session. */
public class SessionTest extends AppTestBase {

    @Test
    public void localModeFindsTheAnnouncedServerLogsInAndRefreshesItsToken() throws Throwable {
        AAuthentication global = launch(AAuthentication.class);
        // The toggle menu item replaces this login screen with a new one, which the test expects
        // to be in local mode and searching for the server.
        menu(global, R.id.MenuItem_ToggleGlobal);
        AAuthentication local = next(global, AAuthentication.class);
        // The wait ends only once the discovered server's version has been cached, which shows
        // that discovery reached that server.
        waitUntil("the server's version", () -> GCacheHelper.loadString("version", "").equals("1.2.0.4"));
        assertEquals(server.address(), ABase.getServiceAddress());
        ANavigation menu = logInLocally(local);
        // In local mode the current account is the username alone, unlike global mode's tax number
        // plus username (12345678ana).
        assertEquals("ana", ABase.settings.get("currentAccount", ""));
        assertNavigationWorks();
        refreshesUntilRefused();
    }

    @Test
    public void localLoginWithNoKnownServerVersionGoesToTheKnownAddress() {
        GApplicationMode.SetGlobal(false);
        // Binding port 0 makes the system pick a free port. The socket is closed at once, so
        // nothing announces on that port and discovery can find no server.
        try (DatagramSocket free = new DatagramSocket(0)) { GLocalServicePort.Set(free.getLocalPort()); } catch (Exception e) { throw new RuntimeException(e); }
        // With discovery finding nothing, the login must go to the address saved here.
        ABase.settings.set("serviceAddress", server.address());
        ABase.settings.save(RuntimeEnvironment.getApplication());
        logInLocally(launch(AAuthentication.class));
    }

    @Test
    public void globalTokenIsRefreshedAndTheNextCallsUseTheNewOne() throws Throwable {
        login();
        refreshesUntilRefused();
    }

    @Test
    public void aRestartDemandReachesThePosCallersAsARestartedSession() throws Throwable {
        login();
        // The test expects a restart demand to reach the POS caller as SessionRestartedException.
        // Any other exception escapes and fails the test, and a normal return reaches fail.
        server.restartSessions();
        try {
            new DllApi().GetResponseDlla(new DllMethod("", "POS", "", ""), new ValueType("GetMize", ""));
            fail("no restart");
        } catch (SessionRestartedException expected) { }
    }

    @Test
    public void aReplyThatMentionsProgressIsAnOrdinaryReply() throws Throwable {
        login();
        // The first navigation child's label now contains the word "Progress". The test expects it
        // to come back as an ordinary label rather than be treated as a progress message.
        server.data.getAsJsonArray("companies").get(0).getAsJsonObject().getAsJsonObject("navigation")
                .getAsJsonArray("children").get(0).getAsJsonObject().addProperty("label", "Progress report");
        assertEquals("Progress report", DllMiscApi.getNavigation().getNavigation().getChild(0).getLabel());
    }

    @Test
    public void aFailedCallReachesItsCallerAndAStreamCallReturnsTheBytes() throws Throwable {
        login();
        server.register("POS", (s, c) -> "%PDF-1.4 racun");
        // fetchPdf must return exactly the bytes the handler replied with; they are decoded as
        // UTF-8 only to compare them.
        assertEquals("%PDF-1.4 racun", new String(new DllPOSApi(null).fetchPdf("1"), "UTF-8"));
        int[] calls = {0};
        // calls is a one-element array so the lambda can count. The first call answers with a
        // progress message and the second fails with a 500. callDll must throw
        // ServerErrorException for the fault rather than return the earlier progress text.
        server.register("slow", (s, c) -> { if (calls[0]++ == 0) return "{\"errorMessage\":\"Progress1\"}"; throw new StubServer.Fault(500, "Napaka."); });
        try {
            new ServiceCaller().callDll("{}", "slow");
            fail("the error during progress was returned as a reply");
        } catch (ServerErrorException expected) { }
        // Nothing listens on a port closedPort has just released, so the connection is refused and
        // getNavigation must throw IOException.
        ABase.settings.set("serviceAddress", "http://127.0.0.1:" + closedPort());
        try {
            DllMiscApi.getNavigation();
            fail("a refused connection was returned as a reply");
        } catch (IOException expected) { }
    }

    @Test
    public void aFailedLocalDiscoveryClosesTheProgressAndSaysSo() throws Exception {
        GApplicationMode.SetGlobal(false);
        try (DatagramSocket taken = new DatagramSocket(0)) { // bound without sharing, so the app cannot bind
            GLocalServicePort.Set(taken.getLocalPort());
            launch(AAuthentication.class);
            discoveryFails(() -> { });
        }
        int port;
        // This free port is released so that the app can bind it to listen for announcements.
        try (DatagramSocket free = new DatagramSocket(0)) { port = free.getLocalPort(); }
        GLocalServicePort.Set(port);
        // The announcement names an address where nothing listens, so discovery hears an answer
        // but cannot reach the server.
        byte[] noServer = ("127.0.0.1:" + closedPort()).getBytes("UTF-8");
        try (DatagramSocket announcer = new DatagramSocket()) {
            // Clears the first part's failure toast, so the wait below can only be satisfied by
            // the second failure.
            ShadowToast.reset();
            launch(AAuthentication.class);
            discoveryFails(() -> {
                // The datagram is sent on every check of the wait, so it arrives whenever the app
                // has started listening.
                try { announcer.send(new DatagramPacket(noServer, noServer.length, InetAddress.getLoopbackAddress(), port)); } catch (IOException e) { throw new RuntimeException(e); }
            });
        }
    }

    /** Waits, running {@code meanwhile} on each look, until the login screen says discovery failed and closed its progress. */
    private static void discoveryFails(Runnable meanwhile) {
        waitUntil("the failure toast", () -> { meanwhile.run(); return "Service discovery unsuccessful".equals(ShadowToast.getTextOfLatestToast()); });
        idle();
        // getLatestDialog gives null if no dialog was ever shown, so this also requires that a
        // progress dialog appeared before it was closed.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    private static int closedPort() throws IOException {
        // Binding port 0 picks a free port, and closing it on return leaves the port with no
        // listener, so a connection there is refused.
        try (ServerSocket s = new ServerSocket(0)) { return s.getLocalPort(); }
    }

    private static ANavigation logInLocally(AAuthentication local) {
        // The local form needs only the two fields typed here; the tax number and company fields
        // of the global form are left empty.
        type(local, R.id.Authentication_AutoCompleteTextView_0, "ana");
        type(local, R.id.Authentication_EditText_0, "geslo");
        click(local, R.id.Authentication_Button_0);
        return next(local, ANavigation.class);
    }

    /**
     * Runs the token service the login started as the system does: its intent handled on a worker
     * thread. Once the token changed, the server refuses refreshes: the service broadcasts that.
     */
    private void refreshesUntilRefused() throws Throwable {
        Intent started;
        // Skips started intents until it reaches the token service's intent. getNextStartedService
        // gives null when none are left, so a missing service ends in a NullPointerException.
        while ((started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()).getComponent() == null
                || !started.getComponent().getClassName().equals(TokenExpirationCounterService.class.getName())) ;
        Intent intent = started;
        // The service is built through Robolectric but handled on a separate thread, as
        // IntentService would be. This keeps the test thread free to poll settings while the
        // service waits.
        TokenExpirationCounterService service = Robolectric.buildIntentService(TokenExpirationCounterService.class, intent).create().get();
        // This is the token the login stored; a successful refresh must replace it in settings.
        String first = ABase.settings.get("accessToken", "");
        Thread worker = new Thread(() -> service.onHandleIntent(intent));
        worker.start();
        waitUntil("a refreshed token", () -> !ABase.settings.get("accessToken", "").equals(first));
        // Refusing refreshes after the first success makes the next attempt fail. The test expects
        // that failure to produce the broadcast and to end onHandleIntent.
        server.refreshAllowed = false;
        waitUntil("the refusal broadcast", () -> shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .anyMatch(i -> "ACCESS_TOKEN_REFRESH_FAILURE".equals(i.getAction())));
        // The join is bounded: if the service is still running after 5 seconds, the test goes on
        // without it.
        worker.join(5000);
        String current = ABase.settings.get("accessToken", "");
        assertNotEquals(first, current);
        assertNavigationWorks();
        // Putting the old token back shows that the server no longer accepts it. The new token is
        // restored afterwards so that later calls in the test are authorized.
        ABase.settings.set("accessToken", first);
        try {
            DllMiscApi.getNavigation();
            fail("the old token was accepted");
        } catch (UnauthorizedException expected) { }
        ABase.settings.set("accessToken", current);
    }

    private static void assertNavigationWorks() throws Throwable {
        assertEquals("Šifranti", DllMiscApi.getNavigation().getNavigation().getChild(0).getLabel());
    }
}
