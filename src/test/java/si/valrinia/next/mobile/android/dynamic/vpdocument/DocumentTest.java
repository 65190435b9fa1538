/*
 * Drives the Računi document screen, opened from the menu, against the server's document handler.
 * Toolbar commands move between, search, save, add, delete and show a picture for documents, and
 * the Specifikacija list adds, deletes and edits lines. Assertions read both the screen, through
 * value and lines, and the documents stored in server.shared, so each command is checked on both
 * sides. openDocuments must come first because it waits until the last document, number 3, is
 * shown, and later waits rely on Stevilka changing. Failures are injected by re-registering the
 * vpdocument handler or by stopping the server.
 */
package si.valrinia.next.mobile.android.dynamic.vpdocument;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import si.valrinia.next.mobile.android.biro.cumulatives.APictureView;
import si.valrinia.next.mobile.android.dynamic.CodeListTestBase;
import si.valrinia.next.mobile.android.dynamic.views.DllSpinner;
import si.valrinia.next.mobile.android.dynamic.views.DllViewInterface;
import si.valrinia.next.mobile.android.navigation.ANavigation;
import si.valrinia.next.mobile.stubserver.DocumentHandler;
import si.valrinia.next.mobile.stubserver.ReportHandler;
import si.valrinia.next.mobile.stubserver.StubServer;

import static org.junit.Assert.assertEquals;

/** "VPDokument|Racun" from the menu: the document form's commands and the document's lines. */
public class DocumentTest extends CodeListTestBase {

    /**
     * getValue works for every widget kind, not only text fields. A missing field gives a
     * NullPointerException, which is why the waits check field(...) != null first.
     */
    private static String value(Activity a, String code) {
        return ((DllViewInterface) field(a, code)).getValue();
    }

    private AVPDocument openDocuments() {
        ANavigation nav = login();
        tap(nav, "Računi");
        AVPDocument doc = next(nav, AVPDocument.class);
        // The screen opens on the last document, number 3; the null check stops value from being
        // read before the form exists.
        waitUntil("the last document", () -> field(doc, "Stevilka") != null && "3".equals(value(doc, "Stevilka")));
        return doc;
    }

    /** The server's documents of type Racun. */
    private JsonArray documents() {
        // Reads the handler's stored documents straight from server.shared, in creation order:
        // index 0 is document 1 and index 3 is the added one.
        return ((JsonObject) server.shared.get("vpdoc:12345678")).getAsJsonArray("Racun");
    }

    private static EditText dialogText(Dialog d) {
        // The first EditText in the dialog's view tree is taken as the search input.
        return all(d.getWindow().getDecorView(), EditText.class).get(0);
    }

    @Test
    public void toolbarCommandsMoveSearchChangeAddDeleteAndPrintTheDocument() {
        AVPDocument doc = openDocuments();
        tap(doc, "Prejšnji");
        waitUntil("document 2", () -> "2".equals(value(doc, "Stevilka")));
        assertEquals("Pekarna Žito d.o.o.", value(doc, "NazivPartnerja"));

        tap(doc, "Išči");
        Dialog search = ShadowDialog.getLatestDialog();
        dialogText(search).setText("1");
        // IME_ACTION_DONE submits the search the way the keyboard's done key would, with no button
        // press.
        dialogText(search).onEditorAction(EditorInfo.IME_ACTION_DONE);
        waitUntil("document 1", () -> "1".equals(value(doc, "Stevilka")));

        ((EditText) field(doc, "Opomba")).setText("Nujno");
        tap(doc, "Popravi");
        // Popravi is checked on the server side: the first stored document's Opomba must become
        // Nujno.
        waitUntil("saved", () -> documents().get(0).getAsJsonObject().get("Opomba").getAsString().equals("Nujno"));

        tap(doc, "Dodaj");
        waitUntil("document 4", () -> "4".equals(value(doc, "Stevilka")));
        // The added document, number 4, is stored at index 3 with partner code P001.
        assertEquals("P001", documents().get(3).getAsJsonObject().get("SifraPartnerja").getAsString());

        tap(doc, "Briši");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil("document 4 gone", () -> "3".equals(value(doc, "Stevilka")));
        assertEquals(3, documents().size());

        tap(doc, "Slika");
        APictureView picture = next(doc, APictureView.class);
        // The record number and the temporary flag reach the picture screen as intent extras, and
        // the default of 0 makes a missing extra fail the check.
        assertEquals(1001, picture.getIntent().getIntExtra(APictureView.EXTRA_RECNO, 0));
        assertEquals(1, picture.getIntent().getIntExtra(APictureView.EXTRA_ISTMP, 0));
    }

    @Test
    public void commandsAndLinesTheServerCannotAnswerAreShown() {
        AVPDocument doc = openDocuments();
        // From here on every vpdocument call fails with status 500 and this message. The screen
        // must show the message as it is and stay on document 3.
        server.register("vpdocument", (s, c) -> { throw new StubServer.Fault(500, "Dokument je zaklenjen."); });
        tap(doc, "Prejšnji");
        failureShown(doc, "Dokument je zaklenjen.");
        assertEquals("3", value(doc, "Stevilka"));
        // With the server stopped, the connection error is shown on the document screen, and again
        // on the line list that Specifikacija opens.
        server.stop();
        tap(doc, "Prejšnji");
        failureShown(doc, "Connection refused");
        tap(doc, "Specifikacija");
        failureShown(next(doc, AVPDocumentSeznam.class), "Connection refused");
    }

    /** Data rows of the line list, each as its cells joined with "|". */
    private static List<String> lines(Activity a) {
        List<String> rows = rows(a);
        // rows() keeps the line list's header because it starts with Št., not Šifra, so the header
        // is removed here.
        rows.removeIf(r -> r.startsWith("Št."));
        return rows;
    }

    @Test
    public void specifikacijaAddsEditsAndDeletesLinesNumberedByPosition() {
        AVPDocument doc = openDocuments();
        tap(doc, "Prejšnji");
        waitUntil("document 2", () -> "2".equals(value(doc, "Stevilka")));
        tap(doc, "Specifikacija");
        AVPDocumentSeznam list = next(doc, AVPDocumentSeznam.class);
        waitUntil("lines", () -> lines(list).size() == 1);
        // Document 2 has a single line: position, article code, name, quantity, price and amount.
        assertEquals("1|A003|Čaj|4|14.6|58.40", lines(list).get(0));

        tap(list, "Dodaj postavko");
        AVPDocumentSeznamDodaj add = next(list, AVPDocumentSeznamDodaj.class);
        waitUntil("line form", () -> field(add, "Kolicina") != null);
        ((EditText) field(add, "SifraArtikla")).setText("A002");
        ((EditText) field(add, "Kolicina")).setText("2");
        ((EditText) field(add, "Cena")).setText("1.8");
        tap(add, "OK");
        waitUntil("added", add::isFinishing);
        // The add form's result is handed to the list after the form finishes, and the list then
        // reloads to two lines.
        returnResult(list, add);
        waitUntil("two lines", () -> lines(list).size() == 2);
        // The new line is numbered 2 by its position. The quantity shows as 2.0 and the amount is
        // 2 × 1.8 = 3.60.
        assertEquals("2|A002|Kava z mlekom|2.0|1.8|3.60", lines(list).get(1));

        // Lines are picked by the position number in their first cell.
        tapRow(list, "1");
        tap(list, "Briši postavko");
        waitUntil("line 1 deleted", () -> lines(list).size() == 1);
        // The former line 2 is now line 1, and Popravi of line 1 edits it.
        assertEquals("1|A002|Kava z mlekom|2.0|1.8|3.60", lines(list).get(0));
        tapRow(list, "1");
        tap(list, "Popravi postavko");
        AVPDocumentSeznamUpdate edit = next(list, AVPDocumentSeznamUpdate.class);
        waitUntil("line values", () -> field(edit, "SifraArtikla") != null && "A002".equals(value(edit, "SifraArtikla")));
        ((EditText) field(edit, "Kolicina")).setText("5");
        tap(edit, "OK");
        waitUntil("edited", edit::isFinishing);
        returnResult(list, edit);
        // A quantity of 5 gives 5 × 1.8 = 9.00, and exactly one line remains.
        waitUntil("edited line", () -> lines(list).equals(Collections.singletonList("1|A002|Kava z mlekom|5.0|1.8|9.00")));
    }

    @Test
    public void fieldChangeAfterACommandRefreshesTheDocumentForm() {
        // A local log replaces countCalls so that document calls and cumulative calls are both
        // recorded; any cumulative request during the refresh would show up.
        List<String> calls = Collections.synchronizedList(new ArrayList<>());
        DocumentHandler documents = new DocumentHandler();
        ReportHandler reports = new ReportHandler();
        server.register("vpdocument", (s, c) -> { calls.add("vpdocument " + c.methodField("key") + " " + c.methodField("action")); return documents.handle(s, c); });
        server.register("cumulative", (s, c) -> { calls.add("cumulative " + c.methodField("key")); return reports.handle(s, c); });
        AVPDocument doc = openDocuments();
        tap(doc, "Prejšnji");
        waitUntil("document 2", () -> "2".equals(value(doc, "Stevilka")) && "Kartica".equals(value(doc, "NacinPlacila")));
        // Clearing the log once document 2 has loaded leaves only the calls caused by the payment
        // change.
        calls.clear();

        // The payment select of document 2 replaced that of document 3; the user picks another way.
        DllSpinner payment = field(doc, "NacinPlacila");
        long now = SystemClock.uptimeMillis();
        // A touch first, as with a user's tap, and then the selection listener is called directly
        // with position 2.
        payment.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        payment.getOnItemSelectedListener().onItemSelected(payment, null, 2, 2);
        waitUntil("refresh", () -> !calls.isEmpty());
        settle(700);
        // Exactly one Parameters call on Racun must follow, with no repeat and no cumulative call.
        assertEquals("[vpdocument Racun Parameters]", calls.toString());
    }
}
