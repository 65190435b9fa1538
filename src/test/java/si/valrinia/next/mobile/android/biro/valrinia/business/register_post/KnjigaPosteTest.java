/*
 * Tests the "Knjiga pošte" form, which the server builds and which is opened from the menu. The
 * partner comes from a code list and the subject and type are filled in. Choosing a picture
 * through `AGallerySelect` submits the entry, so the test checks the toast and the stub server's
 * stored rows. An empty picture must be refused and nothing stored. Backing out of the partner
 * search must leave the form open with an empty partner field.
 */
package si.valrinia.next.mobile.android.biro.valrinia.business.register_post;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.Base64;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.LocalDate;
import java.util.List;

import si.valrinia.next.mobile.R;
import si.valrinia.next.mobile.android.dynamic.CodeListTestBase;
import si.valrinia.next.mobile.android.dynamic.views.CodeListButton;
import si.valrinia.next.mobile.android.dynamic.views.DllSpinner;
import si.valrinia.next.mobile.android.navigation.ANavigation;
import si.valrinia.next.mobile.stubserver.RegisterPostHandler;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class KnjigaPosteTest extends CodeListTestBase {

    /** A 1x1 PNG. */
    static final byte[] PNG = Base64.decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8DwHwAFBQIAX8jx0gAAAABJRU5ErkJggg==", Base64.DEFAULT);

    @Test
    public void entryWithPictureIsStoredAndTheUserIsTold() throws Exception {
        AKnjigaPoste form = openForm();
        // The partner field's magnifier opens the partners' code list; the picked row's key fills it.
        pickWithLupa(form, "P002");
        assertEquals("P002", ((TextView) field(form, "PartnerOpis")).getText().toString());
        ((TextView) field(form, "Zadeva")).setText("Račun za december");
        ((DllSpinner) field(form, "TipPoste")).setSelection(1);

        // No save button is pressed: after the picture comes back, the test only waits for the
        // toast.
        choosePicture(form, PNG);

        waitUntil("the success toast", () -> form.getString(R.string.inserting_data_successful).equals(ShadowToast.getTextOfLatestToast()));
        // Reads the entries that the stub server stored for this company's post register.
        List<JsonObject> entries = RegisterPostHandler.list(server, "registerpost:12345678");
        assertEquals(1, entries.size());
        JsonObject e = entries.get(0);
        // Selecting index 1 stores the label of the second type, not its index.
        assertEquals("Poslana pošta", e.get("TipPoste").getAsString());
        assertEquals("P002", e.get("PartnerOpis").getAsString());
        assertEquals("Račun za december", e.get("Zadeva").getAsString());
        // The test never sets the date, so the form fills in today's date in ISO form, for example
        // 2024-01-31.
        assertEquals(LocalDate.now().toString(), e.get("Datum").getAsString());
        // The picture arrives Base64-encoded and must decode back to exactly the file's bytes.
        assertArrayEquals(PNG, Base64.decode(e.get("IMAGE").getAsString(), Base64.DEFAULT));
    }

    @Test
    public void anEmptyPictureIsRefusedAndTheUserIsTold() throws Exception {
        AKnjigaPoste form = openForm();
        // A zero-byte file still reaches the form, which must answer with the failure toast rather
        // than store an entry.
        choosePicture(form, new byte[0]);
        waitUntil("the failure toast", () -> form.getString(R.string.inserting_data_unsuccessful).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(RegisterPostHandler.list(server, "registerpost:12345678").isEmpty());
    }

    @Test
    public void backingOutOfThePartnerSearchKeepsTheForm() {
        AKnjigaPoste form = openForm();
        // The first code-list button on the form is the partner field's magnifier.
        all(form, CodeListButton.class).get(0).performClick();
        ShadowActivity.IntentForResult search = shadowOf(form).getNextStartedActivityForResult();
        // A cancelled search comes back with no data intent, so the form must handle a null result
        // without closing.
        shadowOf(form).receiveResult(search.intent, Activity.RESULT_CANCELED, null);
        assertFalse(form.isFinishing());
        assertEquals("", ((TextView) field(form, "PartnerOpis")).getText().toString());
    }

    /** Opens "Knjiga pošte" from the menu and waits for the server's form. */
    private static AKnjigaPoste openForm() {
        ANavigation menu = login();
        tap(menu, "Knjiga pošte");
        AKnjigaPoste form = next(menu, AKnjigaPoste.class);
        // The form is filled in after the server answers, so the fields can only be reached once
        // the window is visible.
        waitUntil("the RegisterPost form", () -> form.guiWindow.getVisibility() == View.VISIBLE);
        return form;
    }

    /** The toolbar button opens AGallerySelect, whose system picker hands back a file with these bytes. */
    private static void choosePicture(AKnjigaPoste form, byte[] picture) throws Exception {
        tap(form, "Izberi sliko");
        ShadowActivity.IntentForResult choice = shadowOf(form).getNextStartedActivityForResult();
        // The test pins the request code the form uses for the gallery; if the form changes it,
        // this check fails.
        assertEquals(37122, choice.requestCode);
        // Robolectric does not launch a started activity, so the gallery screen is built from the
        // intent the form sent.
        AGallerySelect gallery = Robolectric.buildActivity(AGallerySelect.class, choice.intent).setup().get();
        ShadowActivity.IntentForResult picker = shadowOf(gallery).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.getAction());
        // The picture is written to a real file in the app's cache and handed back as a file Uri,
        // as the system picker would.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "posta.png");
        try (FileOutputStream out = new FileOutputStream(file)) { out.write(picture); }
        shadowOf(gallery).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        // Once the gallery has handed on the picked file, it must finish before its result goes
        // back to the form.
        assertTrue(gallery.isFinishing());
        returnResult(form, gallery);
    }
}
