/*
 * Tests code lists reached from the "Šifranti" menu through AGenericCyphrantSearch (the filter
 * form) and CodeListDataDynamic (the result pages). Paging, picking, inserting, updating and
 * deleting are each driven by tapping labelled buttons. The tests wait on the rows shown, the
 * recorded server calls or the toasts, because every step goes through the stub server in the
 * background. Results travel back through returnResult from the child activity to its caller. That
 * is how a picked row reaches the search screen and how a saved record refreshes the data page.
 */
package si.valrinia.next.mobile.android.biro.cyphrants;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import si.valrinia.next.mobile.android.dynamic.CodeListTestBase;
import si.valrinia.next.mobile.android.dynamic.codelist.CodeListDataDynamic;
import si.valrinia.next.mobile.android.dynamic.codelist.CodeListInsertDynamic;
import si.valrinia.next.mobile.android.dynamic.codelist.CodeListUpdateDynamic;
import si.valrinia.next.mobile.android.navigation.ANavigation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Code lists opened from the menu: search and page, pick, add, edit, delete. */
public class CodeListTest extends CodeListTestBase {

    /**
     * Looks up the form field by its code and casts it to EditText. A field of any other view type
     * throws a ClassCastException.
     */
    private static void typeInto(Activity a, String code, String text) {
        ((EditText) field(a, code)).setText(text);
    }

    @Test
    public void searchesAndPagesNeverBelowTheFirst() {
        // Makes the stub server record each call in calls. The paging test counts these calls and
        // reads them.
        countCalls();
        AGenericCyphrantSearch search = openFromMenu("Partnerji");
        typeInto(search, "Naziv", "O");
        CodeListDataDynamic data = show(search);
        assertEquals(10, rows(data).size());
        assertTrue(rows(data).get(0).startsWith("P001|Mlinotest d.o.o.|Ljubljana|SI10000001"));
        // "Prejšnji" on the first page reloads page 1 instead of going lower. The third recorded
        // call shows that reload happened, and settle lets it finish before the next tap.
        tap(data, "Prejšnji");
        waitUntil("page 1 again", () -> calls.size() == 3);
        settle(700);
        tap(data, "Naslednji");
        // 11 names hold an "o" (not Cvetličarna): page 2 is the 11th alone.
        waitUntil("page 2", () -> rows(data).size() == 1);
        assertEquals("P011|Mesnica Krajnc d.o.o.|Ljubljana|SI10000011|DA|2025-07-01", rows(data).get(0));
        tap(data, "Prejšnji");
        waitUntil("page 1", () -> rows(data).size() == 10);
        // calls.get(1) is the first data call after the form loads. It is also passed as the
        // assertion message, so a failure shows which call came instead.
        assertTrue(calls.get(1), calls.get(1).startsWith("PartnerOpis Data"));
    }

    @Test
    public void pickedRowReturnsItsKeyAndValueColumns() {
        AGenericCyphrantSearch search = openFromMenu("Partnerji");
        CodeListDataDynamic data = show(search);
        // Selecting P003 and tapping "Zapri" closes the data page. Its result is handed to the
        // search screen, which finishes with the row's "sifra" and "item" extras.
        tapRow(data, "P003");
        tap(data, "Zapri");
        assertTrue(data.isFinishing());
        returnResult(search, data);
        assertTrue(search.isFinishing());
        Intent picked = shadowOf(search).getResultIntent();
        assertEquals(Arrays.asList("P003", "Kmetija Novak"), Arrays.asList(picked.getStringExtra("sifra"), picked.getStringExtra("item")));

    }

    @Test
    public void lupaWritesThePickedCodeAndRefreshesTheForm() {
        AGenericCyphrantSearch articles = openFromMenu("Artikli");
        // Two groups named "Iskanje" both show, each with its own fields.
        assertTrue(field(articles, "CenaDo") != null && field(articles, "Zadetki") != null);
        // Completing the lookup with P007 writes the code into SifraPartnerja at once. The
        // supplier's name and the hit count ("2") arrive with the form refresh that follows, which
        // is why the name is polled.
        pickWithLupa(articles, "P007");
        assertEquals("P007", ((EditText) field(articles, "SifraPartnerja")).getText().toString());
        waitUntil("supplier's name", () -> ((EditText) field(articles, "NazivPartnerja")).getText().toString().equals("Vinarstvo Zupan"));
        assertEquals("2", ((EditText) field(articles, "Zadetki")).getText().toString());
    }

    @Test
    public void addsARecordAndShowsTheServersRefusal() {
        AGenericCyphrantSearch search = openFromMenu("Partnerji");
        typeInto(search, "Naziv", "pekarna");
        CodeListDataDynamic data = show(search);
        assertEquals(1, rows(data).size());
        tap(data, "Dodaj");
        CodeListInsertDynamic insert = next(data, CodeListInsertDynamic.class);
        waitUntil("record form", () -> field(insert, "Sifra") != null);
        // P001 already exists, so the server refuses the insert. The form must stay open with the
        // refusal shown as a toast, so the user can correct the code and save again.
        typeInto(insert, "Sifra", "P001");
        typeInto(insert, "Naziv", "Pekarna Klas");
        tap(insert, "Shrani");
        waitUntil("refusal", () -> "Napaka: Šifra P001 že obstaja.".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(!insert.isFinishing());
        typeInto(insert, "Sifra", "P013");
        typeInto(insert, "Kraj", "Celje");
        tap(insert, "Shrani");
        waitUntil("stored", insert::isFinishing);
        returnResult(data, insert);
        waitUntil("new row", () -> rows(data).size() == 2);
        // Fields left empty are saved blank, so the new row ends in three empty columns.
        assertEquals("P013|Pekarna Klas|Celje|||", rows(data).get(1));
    }

    @Test
    public void editsTheChosenRecord() {
        AGenericCyphrantSearch search = openFromMenu("Partnerji");
        CodeListDataDynamic data = show(search);
        tap(data, "Popravi");
        // "Popravi" with no row selected only shows this toast and opens nothing.
        assertEquals("Prosimo izberite zapis", ShadowToast.getTextOfLatestToast());
        tapRow(data, "P005");
        tap(data, "Popravi");
        CodeListUpdateDynamic update = next(data, CodeListUpdateDynamic.class);
        waitUntil("record form", () -> field(update, "Naziv") != null);
        assertEquals("Trgovina Kos s.p.", ((EditText) field(update, "Naziv")).getText().toString());
        // The key field "Sifra" is disabled on the update form, so only the other fields can be
        // changed.
        assertTrue(!field(update, "Sifra").isEnabled());
        typeInto(update, "Naziv", "Trgovina Kos in drugi");
        tap(update, "Shrani");
        waitUntil("stored", update::isFinishing);
        returnResult(data, update);
        waitUntil("changed row", () -> rows(data).contains("P005|Trgovina Kos in drugi|Celje|10000005|NE|2024-06-30"));
    }

    @Test
    public void formsAndPagesThatCannotBeLoadedSaySo() {
        ANavigation nav = login();
        tap(nav, "Šifranti");
        tap(nav, "Partnerji");
        AGenericCyphrantSearch search = next(nav, AGenericCyphrantSearch.class);
        waitUntil("filter form", () -> field(search, "Naziv") != null);
        CodeListDataDynamic data = show(search);
        tapRow(data, "P005");
        // With the server stopped, every following load fails. Each screen opened after this point
        // must report the failure instead of crashing.
        server.stop();
        tap(data, "Dodaj");
        failureShown(next(data, CodeListInsertDynamic.class), null);
        tap(data, "Popravi");
        failureShown(next(data, CodeListUpdateDynamic.class), null);
        tap(data, "Naslednji");
        // A failed page change keeps the data page open and shows the connection error from the
        // network layer.
        failureShown(data, "Connection refused");
        tap(nav, "Partnerji");
        failureShown(next(nav, AGenericCyphrantSearch.class), null);
    }

    @Test
    public void deletesTheChosenRecordAfterConfirming() {
        AGenericCyphrantSearch search = openFromMenu("Partnerji");
        typeInto(search, "Naziv", "Cvetli");
        CodeListDataDynamic data = show(search);
        tapRow(data, "P012");
        tap(data, "Briši");
        // The confirmation is a support-library AlertDialog. Its positive button confirms the
        // delete. The "Cvetli" filter left only P012, so an empty list means the row was removed.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil("row gone", () -> rows(data).isEmpty());
    }
}
