package si.valrinia.next.mobile.android.security.version_update;

import android.app.DownloadManager;
import android.content.Context;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.net.URL;

import si.valrinia.next.mobile.AppTestBase;
import si.valrinia.next.mobile.R;
import si.valrinia.next.mobile.android.ABase;
import si.valrinia.next.mobile.android.navigation.ANavigation;
import si.valrinia.next.mobile.android.security.AAuthentication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class UpdateTest extends AppTestBase {

    @Test
    public void aNewerReleaseIsOfferedAndItsPackageDownloaded() throws Exception {
        server.latestVersion = "0.9.0";
        AAuthentication auth = launch(AAuthentication.class);
        AUpdateLandingPage page = next(auth, AUpdateLandingPage.class);
        click(page, R.id.btn_version_update);
        AppUpdaterActivity updater = next(page, AppUpdaterActivity.class);
        DownloadManager downloads = (DownloadManager) updater.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(1, shadowOf(downloads).getRequestCount());
        long id = 0;
        while (shadowOf(downloads).getRequest(id) == null) id++;
        String apk = shadowOf(shadowOf(downloads).getRequest(id)).getUri().toString();
        assertEquals(server.address() + "/latest/next.apk", apk);
        try (InputStream in = new URL(apk).openStream()) {
            byte[] start = new byte[2];
            assertEquals(2, in.read(start));
            assertEquals("PK", new String(start, "US-ASCII"));
        }
    }

    @Test
    public void skippingTheUpdateGoesOnToTheLogin() {
        server.latestVersion = "0.9.0";
        AAuthentication auth = launch(AAuthentication.class);
        AUpdateLandingPage page = next(auth, AUpdateLandingPage.class);
        click(page, R.id.btn_version_update_cancel);
        shadowOf(auth).receiveResult(page.getIntent(), shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
        type(auth, R.id.Authentication_AutoCompleteTextView_0, "12345678");
        type(auth, R.id.Authentication_EditText_0, "podjetje");
        type(auth, R.id.Authentication_AutoCompleteTextView_1, "ana");
        type(auth, R.id.Authentication_EditText_2, "geslo");
        click(auth, R.id.Authentication_Button_0);
        next(auth, ANavigation.class);
    }

    /** A version name compares part by part, a version code as a number; any failure is up to date. */
    @Test
    public void theInstalledVersionIsComparedWithTheLatest() {
        Context app = RuntimeEnvironment.getApplication();
        assertTrue(VersionRetriever.isMostRecent(app));
        for (String older : new String[]{"0.8.5", "0.7.9.9", "155"}) {
            server.latestVersion = older;
            assertTrue(older, VersionRetriever.isMostRecent(app));
        }
        for (String newer : new String[]{"0.8.6.1", "0.10", "157"}) {
            server.latestVersion = newer;
            assertFalse(newer, VersionRetriever.isMostRecent(app));
        }
        server.latestVersion = "nova";
        assertTrue(VersionRetriever.isMostRecent(app));
        ABase.settings.set(VersionRetriever.SETTING_UPDATE_ADDRESS, server.address() + "/missing/");
        assertTrue(VersionRetriever.isMostRecent(app));
        ABase.settings.set(VersionRetriever.SETTING_UPDATE_ADDRESS, "");
        assertEquals(GUpdateConstants.LATEST_APK_NEXT, VersionRetriever.getApkAddress());
    }
}
