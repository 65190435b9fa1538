/*
 * With the stub.address system property set, the global address preference and the update address
 * in app.settings point at that server before the welcome screen is built. show renders the screen
 * at a fixed 1080×1920, and texts walks the view tree depth first, skipping hidden branches.
 */
package si.valrinia.next.mobile.host;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import si.valrinia.next.mobile.android.security.AFirstUseWelcomeScreen;
import si.valrinia.next.mobile.android.security.version_update.VersionRetriever;
import si.valrinia.next.mobile.common.storage.CSettings;

import static org.robolectric.Shadows.shadowOf;

/**
 * Launches the app as the device would: the launcher activity with the manifest's Application,
 * then each activity it starts, until one stays. Writes target/start/&lt;Activity&gt;.png and prints
 * the visible texts of that screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppHost {

    @Test
    public void start() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        String address = System.getProperty("stub.address");
        if (address != null) {
            app.getSharedPreferences("PREF_GLOBAL_ADDRESS", 0).edit().putString("PREF_GLOBAL_ADDRESS", address).commit();
            // the update check asks the stand-in server's update folder
            CSettings settings = new CSettings("app.settings");
            settings.load(app);
            settings.set(VersionRetriever.SETTING_UPDATE_ADDRESS, address + "/latest/");
            settings.save(app);
        }
        show(follow(Robolectric.buildActivity(AFirstUseWelcomeScreen.class).setup().get()));
    }

    /** Starts each activity the given one starts, until one starts none. */
    private static Activity follow(Activity activity) throws Exception {
        Intent next;
        while ((next = shadowOf(activity).getNextStartedActivity()) != null) {
            ShadowLooper.idleMainLooper();
            activity = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
            ShadowLooper.idleMainLooper();
        }
        return activity;
    }

    /** Writes the screen to target/start and prints its visible texts. */
    public static void show(Activity activity) throws Exception {
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/start");
        dir.mkdirs();
        File png = new File(dir, activity.getClass().getSimpleName() + ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen " + activity.getClass().getSimpleName() + " -> " + png.getPath());
        for (String text : texts(root)) System.out.println("  " + text);
    }

    /** Texts and hints of the visible TextViews (buttons and fields included), in screen order. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) return out;
        if (view instanceof TextView) {
            TextView tv = (TextView) view;
            if (tv.getText().length() > 0) out.add(tv.getText().toString());
            else if (tv.getHint() != null) out.add("[" + tv.getHint() + "]");
        }
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) out.addAll(texts(((ViewGroup) view).getChildAt(i)));
        return out;
    }
}
