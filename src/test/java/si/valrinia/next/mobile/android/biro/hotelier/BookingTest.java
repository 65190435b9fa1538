/*
 * Tests ABooking, which fills a guest form from the extras an ID-scanning app sends back and saves
 * the guest on the stub server. fromScanner builds that returning intent, with dates in YYMMDD
 * form and fields padded with '<'. The tests check how these are shown, saved, refused and
 * corrected. The last two tests cover the "scan" button: it starts the installed scanner, or, when
 * none is installed, downloads it through DownloadManager and watches the download on a thread
 * that logs "KILLED" under the tag "THREAD" when it ends.
 */
package si.valrinia.next.mobile.android.biro.hotelier;

import android.Manifest;
import android.app.DownloadManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.os.Environment;
import android.widget.EditText;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

import si.valrinia.next.mobile.AppTestBase;
import si.valrinia.next.mobile.R;
import si.valrinia.next.mobile.stubserver.RegisterPostHandler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class BookingTest extends AppTestBase {

    /** The intent with which the ID-scanning app returns to ABooking. */
    private static Intent fromScanner(String documentNumber) {
        // The intent names ABooking by package and class instead of a Context, as another app
        // would. This lets resolveActivity check the manifest entry. "cameFromBlink" set to "yes"
        // marks the return from the scanner.
        return new Intent().setComponent(new ComponentName("si.valrinia.next.mobile", ABooking.class.getName()))
                .putExtra("cameFromBlink", "yes").putExtra("Name", "MARJETA").putExtra("Surname", "NOVAK")
                .putExtra("DateOfBirth", "900305").putExtra("Sex", "F").putExtra("Issuer", "SVN<")
                .putExtra("DocumentNumber", documentNumber).putExtra("DocumentCode", "ID<").putExtra("DateOfExpiry", "200101");
    }

    private static String text(ABooking b, int id) {
        return ((EditText) b.findViewById(id)).getText().toString();
    }

    @Test
    public void scannedGuestIsShownAndAddSavesItOnTheServer() {
        login();
        Intent intent = fromScanner("00123456<");
        ResolveInfo target = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
        // resolveActivity must find ABooking and report it as exported; otherwise the scanner
        // could not return to it.
        assertTrue("another app may start ABooking", target.activityInfo.exported);
        ABooking b = start(ABooking.class, intent);

        assertEquals("MARJETA", text(b, R.id.Booking_EditText_0));
        assertEquals("NOVAK", text(b, R.id.Booking_EditText_1));
        // "900305" must be shown as 1990-03-05 and the expiry "200101" as 2020-01-01. That expiry
        // date is in the past, and the date is shown in red.
        assertEquals("1990-03-05", text(b, R.id.Booking_EditText_2));
        assertEquals("SVN", text(b, R.id.Booking_EditText_4));
        // The trailing '<' padding is removed from the issuer and the document number.
        assertEquals("00123456", text(b, R.id.Booking_EditText_5));
        assertEquals("2020-01-01", text(b, R.id.Booking_EditText_7));
        assertEquals(Color.RED, ((EditText) b.findViewById(R.id.Booking_EditText_7)).getCurrentTextColor());
        assertTrue(b.findViewById(R.id.Booking_Button_1).isEnabled());

        click(b, R.id.Booking_Button_1);
        waitUntil("the saved toast", () -> b.getString(R.string.inserting_data_successful).equals(ShadowToast.getTextOfLatestToast()));
        // RegisterPostHandler.list returns what the server stored under "guests:12345678". The
        // scanner codes are mapped on saving: "ID<" becomes "IdentityCard" and "F" becomes
        // "Woman".
        List<JsonObject> guests = RegisterPostHandler.list(server, "guests:12345678");
        assertEquals(1, guests.size());
        assertEquals("NOVAK", guests.get(0).get("LastName").getAsString());
        assertEquals("00123456", guests.get(0).get("DocumentNumber").getAsString());
        assertEquals("IdentityCard", guests.get(0).get("DocumentType").getAsString());
        assertEquals("Woman", guests.get(0).get("Sex").getAsString());
    }

    @Test
    public void aValueTheUserCorrectsIsSavedAsCorrected() {
        login();
        ABooking b = start(ABooking.class, fromScanner("00123456<"));
        // The edited surname replaces the scanned one. The saved record must carry the text from
        // the field, not the intent extra.
        type(b, R.id.Booking_EditText_1, "NOVAK KOS");
        click(b, R.id.Booking_Button_1);
        waitUntil("the saved toast", () -> b.getString(R.string.inserting_data_successful).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("NOVAK KOS", RegisterPostHandler.list(server, "guests:12345678").get(0).get("LastName").getAsString());
    }

    @Test
    public void aGuestTheServerRefusesIsReportedAsNotSaved() {
        login();
        // A document number made only of '<' is refused by the server, so nothing is stored and
        // the refusal toast appears.
        ABooking b = start(ABooking.class, fromScanner("<<<<<<<<<"));
        click(b, R.id.Booking_Button_1);
        waitUntil("the refusal toast", () -> b.getString(R.string.inserting_data_unsuccessful).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(RegisterPostHandler.list(server, "guests:12345678").isEmpty());
    }

    @Test
    public void scanStartsTheInstalledScanningApp() {
        login();
        ComponentName scanner = new ComponentName("com.microblink.blinkid", "com.microblink.blinkid.MenuActivity");
        // Registers the scanner's activity with the package manager, so the app sees it as
        // installed and starts it with the "cameFromValrinia" extra before finishing itself.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(scanner);
        ABooking b = start(ABooking.class, new Intent(RuntimeEnvironment.getApplication(), ABooking.class));
        click(b, R.id.Booking_Button_0);
        Intent started = shadowOf(b).getNextStartedActivity();
        assertEquals(scanner, started.getComponent());
        assertEquals("yes", started.getStringExtra("cameFromValrinia"));
        assertTrue(b.isFinishing());
    }

    /** Without the scanning app, scan downloads it over https; a download that fails ends the watcher. */
    @Test
    public void scanWithoutTheAppDownloadsItOverHttpsAndAFailedDownloadEndsTheWatcher() {
        login();
        // The write permission is granted before the tap because the download goes to external
        // storage.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // As on a device, the public Download folder lies in the external storage the file provider shares.
        ShadowEnvironment.setExternalStorageDirectory(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getParentFile().toPath());
        ABooking b = start(ABooking.class, new Intent(RuntimeEnvironment.getApplication(), ABooking.class));
        click(b, R.id.Booking_Button_0);
        // The private downloadId field is read by reflection to find the request in the shadow
        // DownloadManager.
        long id = ReflectionHelpers.getField(b, "downloadId");
        DownloadManager.Request download = shadowOf((DownloadManager) b.getSystemService(Context.DOWNLOAD_SERVICE)).getRequest(id);
        // Marking the download as failed must end the watcher thread. That thread logs "KILLED"
        // under the tag "THREAD" when it ends.
        shadowOf(download).setStatus(DownloadManager.STATUS_FAILED);
        assertEquals("https", shadowOf(download).getUri().getScheme());
        waitUntil("the watcher to end", () -> ShadowLog.getLogsForTag("THREAD").stream().anyMatch(l -> l.msg.equals("KILLED")));
    }
}
