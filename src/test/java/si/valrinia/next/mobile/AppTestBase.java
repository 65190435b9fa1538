/*
 * Base for Robolectric tests of the whole app against a StubServer on the loopback address. Before
 * each test it starts the server with every area registered, points the server-address preference
 * and the update folder at it, and resets the app's static state. After each test it drains worker
 * threads and stops the server. The helpers drive screens as the system and a user would: start
 * and next build activities from started intents, fill and login type into the login form, and
 * waitUntil pumps the main looper until a condition holds.
 */
package si.valrinia.next.mobile;

import android.app.Activity;
import android.app.Application;
import android.app.Instrumentation;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;

import si.valrinia.next.mobile.android.ABase;
import si.valrinia.next.mobile.android.navigation.ANavigation;
import si.valrinia.next.mobile.android.security.AAuthentication;
import si.valrinia.next.mobile.android.security.AFirstUseWelcomeScreen;
import si.valrinia.next.mobile.android.security.version_update.VersionRetriever;
import si.valrinia.next.mobile.common.misc.GGlobals;
import si.valrinia.next.mobile.common.storage.CSettings;
import si.valrinia.next.mobile.host.AppHost;
import si.valrinia.next.mobile.stubserver.Areas;
import si.valrinia.next.mobile.stubserver.StubServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app under Robolectric against the stand-in server on 127.0.0.1, which the app's own
 * server-address setting (PREF_GLOBAL_ADDRESS) points at.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    /**
     * Started afresh by startServer for each test; its address() feeds both the server-address
     * preference and the update folder.
     */
    protected StubServer server;
    /** The threads running when the test began, the stand-in server's among them. */
    private Set<Thread> threadsAtStart;

    @Before
    public void startServer() throws Exception {
        server = Areas.registerAll(new StubServer(0)).start();
        // The snapshot is taken after the server starts, so the server's own threads count as
        // existing ones and waitForWorkers never waits for them.
        threadsAtStart = Thread.getAllStackTraces().keySet();
        Application app = RuntimeEnvironment.getApplication();
        // The preference file and its key share one name; commit writes synchronously, so the
        // value is stored before any screen reads it.
        app.getSharedPreferences("PREF_GLOBAL_ADDRESS", 0).edit()
                .putString("PREF_GLOBAL_ADDRESS", server.address()).commit();
        // The app's statics outlive a test in this JVM: start each test as a new process would,
        // with the update check pointed at the stand-in server's update folder.
        GGlobals.APPLICATION_CONTEXT = app;
        // ABase's static INIT is set to false and PROGRESS to null through reflection, with
        // setAccessible letting the set through whatever their access modifiers.
        for (String name : new String[]{"INIT", "PROGRESS"}) {
            Field f = ABase.class.getDeclaredField(name);
            f.setAccessible(true);
            f.set(null, name.equals("INIT") ? (Object) false : null);
        }
        // A new CSettings object replaces whatever the previous test left in ABase.settings. The
        // trailing slash in the update folder is allowed because VersionRetriever.localized strips
        // trailing slashes before adding the file name.
        ABase.settings = new CSettings("app.settings");
        ABase.settings.load(app);
        ABase.settings.set(VersionRetriever.SETTING_UPDATE_ADDRESS, server.address() + "/latest/");
        ABase.settings.save(app);
    }

    @After
    public void stopServer() {
        // what the test's worker threads post must not run in the next test
        waitForWorkers();
        server.stop();
    }

    /**
     * Runs the main looper until the worker threads that the test's screens started (the app's
     * unnamed threads) have ended and nothing is queued (20 s at most).
     */
    protected void waitForWorkers() {
        // "Thread-..." is the default name of unnamed Java threads, and only those missing from
        // the start snapshot are awaited. The looper must be idle at the same check, since a
        // worker's last act may be to post to it.
        waitUntil("worker threads to end", () -> Thread.getAllStackTraces().keySet().stream()
                .noneMatch(t -> t.getName().startsWith("Thread-") && !threadsAtStart.contains(t))
                && shadowOf(Looper.getMainLooper()).isIdle());
    }

    /** Runs the main looper, letting worker threads go on, until the condition holds (20 s at most). */
    protected static void waitUntil(String what, BooleanSupplier condition) {
        // Each round first runs everything queued on the main looper and then tests the condition,
        // so work posted by workers is seen. The 20 ms sleep gives worker threads time to run, and
        // fail throws, which ends the loop after 20 s.
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) fail("timed out waiting for " + what);
            try { Thread.sleep(20); } catch (InterruptedException e) { throw new RuntimeException(e); }
        }
    }

    /** Starts an activity the way the system does for an intent. */
    protected static <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup() takes the activity through create, start and resume and makes it visible; the
        // idle then runs what those steps posted.
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Waits for the next activity that {@code from} starts, checks its class and starts it. */
    protected static <T extends Activity> T next(Activity from, Class<T> type) {
        final Intent[] started = new Intent[1];
        // A one-element array carries the intent out of the lambda; getNextStartedActivity takes
        // it off the shadow's queue, so each started intent is seen once.
        waitUntil(type.getSimpleName() + " to be started", () -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
        if (!started[0].getComponent().getClassName().equals(type.getName()))
            fail("expected " + type.getName() + ", started " + started[0].getComponent().getClassName());
        // The activity is built from the started intent itself, so its extras reach the new
        // screen.
        return start(type, started[0]);
    }

    /** Launches the app through its launcher activity and returns the screen it forwards to. */
    protected static <T extends Activity> T launch(Class<T> firstScreen) {
        return next(start(AFirstUseWelcomeScreen.class, new Intent(RuntimeEnvironment.getApplication(), AFirstUseWelcomeScreen.class)), firstScreen);
    }

    /** Launches the app and fills its login screen (global mode) as a user does. */
    protected static AAuthentication fill(String taxNumber, String companyPassword, String username, String password) {
        return fill(launch(AAuthentication.class), taxNumber, companyPassword, username, password);
    }

    /** Fills the login screen (global mode) as a user does. */
    protected static AAuthentication fill(AAuthentication auth, String taxNumber, String companyPassword, String username, String password) {
        // The form may appear only after loading, so the button's presence is awaited. setText
        // then puts in each whole value at once, firing any text watcher once per field.
        waitUntil("login form", () -> auth.findViewById(R.id.Authentication_Button_0) != null);
        type(auth, R.id.Authentication_AutoCompleteTextView_0, taxNumber);
        type(auth, R.id.Authentication_EditText_0, companyPassword);
        type(auth, R.id.Authentication_AutoCompleteTextView_1, username);
        type(auth, R.id.Authentication_EditText_2, password);
        return auth;
    }

    /** Logs in on the login screen as a user does (global mode) and returns the menu screen. */
    protected static ANavigation login(String taxNumber, String companyPassword, String username, String password) {
        AAuthentication auth = fill(taxNumber, companyPassword, username, password);
        click(auth, R.id.Authentication_Button_0);
        return next(auth, ANavigation.class);
    }

    /** Logs in with the first user of the stand-in server's data. */
    protected static ANavigation login() {
        // These values have to match the StubServer's data for the login to reach ANavigation.
        return login("12345678", "podjetje", "ana", "geslo");
    }

    /** The visible texts of the activity's screen, in screen order. */
    protected static List<String> texts(Activity a) {
        idle();
        return AppHost.texts(a.getWindow().getDecorView());
    }

    /** Waits until a shown view has this text and takes clicks, itself or through a parent, and returns the one that takes them. */
    protected static View withText(Activity a, String text) {
        View[] hit = new View[1];
        // Text views are checked in tree order and only while shown. From a match, the walk climbs
        // parents until one has a click listener, e.g. a label inside a clickable row returns the
        // row; (hit[0] = v) != null stores the view and yields true.
        waitUntil("'" + text + "' shown and clickable", () -> {
            for (TextView t : all(a, TextView.class))
                if (text.contentEquals(t.getText()) && t.isShown())
                    for (View v = t; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null)
                        if (v.hasOnClickListeners()) return (hit[0] = v) != null;
            return false;
        });
        return hit[0];
    }

    /** Clicks the view that shows this text, or the nearest parent that takes clicks. */
    protected static void tap(Activity a, String text) {
        withText(a, text).performClick();
        idle();
    }

    /** The views of this type in the tree under root, in tree order. */
    protected static <T> List<T> all(View root, Class<T> type) {
        // Depth-first with the root before its children, which gives the tree order the finders
        // rely on.
        List<T> found = new ArrayList<>();
        if (type.isInstance(root)) found.add(type.cast(root));
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) found.addAll(all(((ViewGroup) root).getChildAt(i), type));
        return found;
    }

    protected static <T> List<T> all(Activity a, Class<T> type) {
        return all(a.getWindow().getDecorView(), type);
    }

    /** The first shown view under root whose text is exactly this, or null. */
    protected static TextView find(View root, String text) {
        // contentEquals compares characters only, so styled text matches too; the first shown
        // match in tree order wins.
        for (TextView t : all(root, TextView.class))
            if (text.contentEquals(t.getText()) && t.isShown()) return t;
        return null;
    }

    protected static TextView find(Activity a, String text) {
        return find(a.getWindow().getDecorView(), text);
    }

    /** Hands a finished screen's result back to the screen that started it, as the system does. */
    protected static void returnResult(Activity caller, Activity finished) {
        // The finished screen's own intent names the request it answers; its result code and data
        // are read from its shadow.
        shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        idle();
    }

    /** Lets posted work and worker threads run for the given time (to let a screen settle, or see that nothing more happens). */
    protected static void settle(long millis) {
        long end = System.currentTimeMillis() + millis;
        // The condition turns true only once the time is up, so a wait longer than 20000 ms would
        // hit waitUntil's limit and fail.
        waitUntil("time", () -> System.currentTimeMillis() > end);
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The screen as the system rebuilds it from its saved state (rotation, process restore). */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T rebuilt(T a) {
        Bundle state = new Bundle();
        // onSaveInstanceState fills the bundle, which setup(state) hands to the new instance's
        // creation and restore steps; the old instance is left as it was.
        new Instrumentation().callActivityOnSaveInstanceState(a, state);
        T again = (T) Robolectric.buildActivity(a.getClass(), a.getIntent()).setup(state).get();
        idle();
        return again;
    }

    /** Chooses an item of the screen's drawer or options menu. */
    protected static void menu(Activity a, int itemId) {
        // The item is built with only its id and passed straight to onOptionsItemSelected, so no
        // menu needs to be inflated or visible.
        a.onOptionsItemSelected(new RoboMenuItem(itemId));
        idle();
    }

    /**
     * Sets the text directly, without focus or key events; the view must be a TextView or the cast
     * fails.
     */
    protected static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    protected static void click(Activity a, int id) {
        View v = a.findViewById(id);
        // performClick runs the click listener at once; the idle then runs what it posted.
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
