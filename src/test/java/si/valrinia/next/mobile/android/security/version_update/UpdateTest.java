/*
 * Covers the update page that opens before login when the server reports a newer release.
 * Accepting the update queues exactly one DownloadManager request for the package in the server's
 * latest folder. Skipping returns to the login screen, which then logs in as usual.
 */
package si.valrinia.next.mobile.android.security.version_update;

import android.app.DownloadManager;
import android.content.Context;

import org.junit.Test;

import si.valrinia.next.mobile.AppTestBase;
import si.valrinia.next.mobile.R;
import si.valrinia.next.mobile.android.navigation.ANavigation;
import si.valrinia.next.mobile.android.security.AAuthentication;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class UpdateTest extends AppTestBase {

    @Test
    public void aNewerReleaseIsOfferedAndItsPackageDownloaded() {
        // The test expects this release to be offered as newer, so the login screen opens the
        // update page instead of its form.
        server.latestVersion = "0.9.0";
        AAuthentication auth = launch(AAuthentication.class);
        AUpdateLandingPage page = next(auth, AUpdateLandingPage.class);
        click(page, R.id.btn_version_update);
        AppUpdaterActivity updater = next(page, AppUpdaterActivity.class);
        DownloadManager downloads = (DownloadManager) updater.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(1, shadowOf(downloads).getRequestCount());
        // Request ids are not known in advance, so ids are tried from 0 up to the first one that
        // has a request. With exactly one request queued, that one is the download.
        long id = 0;
        while (shadowOf(downloads).getRequest(id) == null) id++;
        String apk = shadowOf(shadowOf(downloads).getRequest(id)).getUri().toString();
        assertEquals(server.address() + "/latest/next.apk", apk);
    }

    @Test
    public void skippingTheUpdateGoesOnToTheLogin() {
        server.latestVersion = "0.9.0";
        AAuthentication auth = launch(AAuthentication.class);
        AUpdateLandingPage page = next(auth, AUpdateLandingPage.class);
        click(page, R.id.btn_version_update_cancel);
        // Hands the update page's result back to the login screen, after which the test expects
        // the form to be usable.
        returnResult(auth, page);
        fill(auth, "12345678", "podjetje", "ana", "geslo");
        click(auth, R.id.Authentication_Button_0);
        next(auth, ANavigation.class);
    }
}
