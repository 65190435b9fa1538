package si.valrinia.next.mobile.android.biro.hotelier;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.widget.EditText;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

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
        assertTrue("another app may start ABooking", target.activityInfo.exported);
        ABooking b = start(ABooking.class, intent);

        assertEquals("MARJETA", text(b, R.id.Booking_EditText_0));
        assertEquals("NOVAK", text(b, R.id.Booking_EditText_1));
        assertEquals("1990-03-05", text(b, R.id.Booking_EditText_2));
        assertEquals("SVN", text(b, R.id.Booking_EditText_4));
        assertEquals("00123456", text(b, R.id.Booking_EditText_5));
        assertEquals("2020-01-01", text(b, R.id.Booking_EditText_7));
        assertEquals(Color.RED, ((EditText) b.findViewById(R.id.Booking_EditText_7)).getCurrentTextColor());
        assertTrue(b.findViewById(R.id.Booking_Button_1).isEnabled());

        click(b, R.id.Booking_Button_1);
        waitUntil("the saved toast", () -> b.getString(R.string.inserting_data_successful).equals(ShadowToast.getTextOfLatestToast()));
        List<JsonObject> guests = RegisterPostHandler.list(server, "guests:12345678");
        assertEquals(1, guests.size());
        assertEquals("NOVAK", guests.get(0).get("LastName").getAsString());
        assertEquals("00123456", guests.get(0).get("DocumentNumber").getAsString());
        assertEquals("IdentityCard", guests.get(0).get("DocumentType").getAsString());
        assertEquals("Woman", guests.get(0).get("Sex").getAsString());
    }

    @Test
    public void aGuestTheServerRefusesIsReportedAsNotSaved() {
        login();
        ABooking b = start(ABooking.class, fromScanner("<<<<<<<<<"));
        click(b, R.id.Booking_Button_1);
        waitUntil("the refusal toast", () -> b.getString(R.string.inserting_data_unsuccessful).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(RegisterPostHandler.list(server, "guests:12345678").isEmpty());
    }

    @Test
    public void scanStartsTheInstalledScanningApp() {
        login();
        ComponentName scanner = new ComponentName("com.microblink.blinkid", "com.microblink.blinkid.MenuActivity");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(scanner);
        ABooking b = start(ABooking.class, new Intent(RuntimeEnvironment.getApplication(), ABooking.class));
        click(b, R.id.Booking_Button_0);
        Intent started = shadowOf(b).getNextStartedActivity();
        assertEquals(scanner, started.getComponent());
        assertEquals("yes", started.getStringExtra("cameFromValrinia"));
        assertTrue(b.isFinishing());
    }
}
