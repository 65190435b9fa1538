/*
 * Runs whole order-tab flows against the stub server: making an invoice, switching tables, picking
 * buyers and articles, printing an inventory and scanning barcodes. Each test opens the tab
 * through OrderTabTestBase and drives it by tapping labels. Pickers are answered with
 * receiveResult, standing for the activity they started. Results are checked both on screen and in
 * the stub's PosStore, read from server.shared. Settings such as market mode, the quick article
 * and the barcode option are written before the tab that should use them is started.
 */
package si.valrinia.next.mobile.android.biro.pos.ordertab;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.google.zxing.client.android.BeepManager;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

import si.valrinia.next.mobile.R;
import si.valrinia.next.mobile.android.biro.pos.ABarcodeScanner;
import si.valrinia.next.mobile.android.biro.pos.ADocumentRenderer;
import si.valrinia.next.mobile.android.biro.pos.APaymentForm;
import si.valrinia.next.mobile.android.biro.cyphrants.AGenericCyphrantSearch;
import si.valrinia.next.mobile.common.misc.persistent_preferences.GQuickArticleSifra;
import si.valrinia.next.mobile.common.misc.persistent_preferences.GTrznicaMode;
import si.valrinia.next.mobile.common.storage.CCache;
import si.valrinia.next.mobile.stubserver.PosStore;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PosFlowTest extends OrderTabTestBase {

    private PosStore store() {
        // The stub keeps its store under this shared key. The store can be null until the server
        // has created it, which the inventory test waits out.
        return (PosStore) server.shared.get("pos:12345678");
    }

    @Test
    public void invoiceIsMadeOnTheServerShownAndTheGridEmptied() throws Throwable {
        AOrderTab tab = openPos();
        addItems(tab, "Pijače", "Mineralna voda 0,5 l", "Pomarančni sok");
        tap(tab, "NAREDI RAČUN");
        APaymentForm form = next(tab, APaymentForm.class);
        waitUntil("payment methods", () -> ((Spinner) form.findViewById(R.id.pos_payment_form_payment_methods)).getCount() == 3 && !busy());
        // The form shows the total with a decimal comma, while the rendered document shows SKUPAJ:
        // 4.50 EUR.
        assertEquals("4,50 €", ((TextView) form.findViewById(R.id.pos_payment_form_total)).getText().toString());
        ((Spinner) form.findViewById(R.id.pos_payment_form_payment_methods)).setSelection(1);
        // Spinner position 1 is the method recorded as Kartica, and this tax number is checked on
        // the stored invoice below.
        type(form, R.id.pos_payment_form_name_tax_number, "87654321");
        click(form, R.id.OrdersTab_PaymentForm_Confirm);
        // Hands the form's result back to the tab, which must then start the document renderer.
        returnResult(tab, form);
        ADocumentRenderer doc = next(tab, ADocumentRenderer.class);
        assertTrue(((TextView) doc.findViewById(R.id.tvDocument)).getText().toString().contains("SKUPAJ: 4.50 EUR"));
        PosStore.Invoice inv = store().invoices.get(0);
        assertEquals("Kartica", inv.paymentMethod);
        assertEquals("87654321", inv.taxNumber);
        assertEquals("POS", inv.documentType);
        // Two items were added, so the stored invoice must hold exactly two lines.
        assertEquals(2, inv.lines.size());
        waitUntil("empty grid", () -> AOrderTab.ordersForSelectedTable.rows.size() == 1 && !busy());
    }

    /** A table tap drops the grid; the orders page then loads it, whichever way the loop guard stands. */
    @Test
    public void anotherTablesOrdersPageLoadsItsGrid() throws Throwable {
        AOrderTab tab = openPos();
        tap(tab, "Miza 2");
        // The server must hold Miza 2 active before the tea is added, so the order goes to that
        // table.
        waitUntil("table 2", () -> { try { return "Miza 2".equals(serverActiveTable()) && !busy(); } catch (Throwable e) { return false; } });
        tap(tab, "Pijače");
        tap(tab, "Čaj");
        AOrderTab.loop_guard = false; // as an odd number of orders-page events leaves it, e.g. after an invoice
        // Calling setCurrentItem directly, not through page, keeps loop_guard false for this page
        // change.
        AOrderTab.mainViewPager.setCurrentItem(3);
        waitForGrid(tab, "Čaj");
    }

    @Test
    public void buyerArticleAndQuickArticlePickersTakeTheCodeListsRecords() throws Throwable {
        AOrderTab tab = openPos();
        page(tab, 3);
        // NOT SET is the label shown while no buyer is chosen.
        tap(tab, "KUPEC: NOT SET");
        Intent picker = shadowOf(tab).getNextStartedActivity();
        assertEquals(AGenericCyphrantSearch.class.getName(), picker.getComponent().getClassName());
        assertEquals("PartnerOpis", picker.getStringExtra(AGenericCyphrantSearch.EXTRA_DLLMETHODNAME));
        // Answers the picker the way the code list would, with the chosen code in the sifra extra.
        shadowOf(tab).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("sifra", "P002"));
        waitUntil("buyer", () -> "Pekarna Žito d.o.o.".equals(AOrderTab.currentBuyerLabel) && find(tab, "KUPEC: Pekarna Žito d.o.o.") != null);
        tap(tab, "IZBRIŠI KUPCA");
        waitUntil("no buyer", () -> "NOT SET".equals(AOrderTab.currentBuyerLabel) && !busy());
        tap(tab, "IZBERI ARTIKEL");
        picker = shadowOf(tab).getNextStartedActivity();
        assertEquals("ArtikelOpis", picker.getStringExtra(AGenericCyphrantSearch.EXTRA_DLLMETHODNAME));
        shadowOf(tab).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("sifra", "A009"));
        waitForGrid(tab, "Kozarec vina 0,1 l");
        // The same picker intent is reused with an unknown code. That adds nothing and only shows
        // a toast naming the code.
        shadowOf(tab).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("sifra", "X999"));
        waitUntil("unknown article toast", () -> "Artikel X999 ne obstaja.".equals(ShadowToast.getTextOfLatestToast()));
        // Market mode and the quick article are global settings. The finally block turns market
        // mode off so later tests get the normal tab.
        GTrznicaMode.SetTrznicaMode(true);
        GQuickArticleSifra.Set("A004");
        try {
            // A second tab started from the POS intent picks up market mode: it has HITRI ARTIKEL
            // and no ODPRTE MIZE.
            AOrderTab market = start(AOrderTab.class, OrdertabIntentFactory.POS(tab));
            waitUntil("market page", () -> find(market, "HITRI ARTIKEL") != null && !busy());
            assertNull(find(market, "ODPRTE MIZE"));
            tap(market, "HITRI ARTIKEL");
            // The quick article A004 joins the grid after the wine added earlier.
            waitForGrid(market, "Kozarec vina 0,1 l", "Rogljič");
        } finally {
            GTrznicaMode.SetTrznicaMode(false);
        }
    }

    @Test
    public void inventoryModeHasItsButtonsAndPrintsItsDocumentWithTheIntroText() throws Throwable {
        AOrderTab tab = open("Prodaja", "Inventura");
        // The Inventura entry sets this ordertab type. That changes the picker to
        // ArtikelNabavaOpis and hides NAREDI RAČUN.
        assertEquals("Inventura|CE", AOrderTab.ordertabType);
        page(tab, 3);
        waitForWorkers(); // the orders page looks at the grid again 250 ms after loading it
        tap(tab, "IZBERI ARTIKEL");
        Intent picker = shadowOf(tab).getNextStartedActivity();
        assertEquals("ArtikelNabavaOpis", picker.getStringExtra(AGenericCyphrantSearch.EXTRA_DLLMETHODNAME));
        shadowOf(tab).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("sifra", "N001"));
        waitForGrid(tab, "Kava v zrnju");
        assertNull(find(tab, "NAREDI RAČUN"));
        tap(tab, "Tiskaj");
        // Sets the text of the print dialog, which the positive button then submits with the
        // document.
        dialogInput().setText("Popis skladišča");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // store() may be null until the server has recorded the document.
        waitUntil("document", () -> store() != null && store().invoices.size() == 1);
        assertEquals("Inventura|CE", store().invoices.get(0).documentType);
        assertEquals("Kava v zrnju", store().invoices.get(0).lines.get(0).description);
        waitUntil("empty grid", () -> AOrderTab.ordersForSelectedTable.rows.size() == 1 && !busy());
    }

    @Test
    public void scannedBarcodeAddsTheArticle() throws Throwable {
        // Both the barcode option and the camera permission are set before opening, so the tab
        // shows its scanner.
        new CCache("").storeString("IZBERI_ARTIKEL_BARCODE_OPTION", "CAMERA");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        AOrderTab tab = openPos();
        page(tab, 3);
        // beepManager and callback are private, so reflection reaches them. Calling the callback
        // directly feeds a decoded code without a camera.
        Field beep = AOrderTab.class.getDeclaredField("beepManager");
        beep.setAccessible(true);
        ((BeepManager) beep.get(tab)).setBeepEnabled(false); // no sound player under the JVM
        Field f = AOrderTab.class.getDeclaredField("callback");
        f.setAccessible(true);
        ((BarcodeCallback) f.get(tab)).barcodeResult(new BarcodeResult(new Result("A003", null, null, BarcodeFormat.CODE_39), null));
        waitForGrid(tab, "Čaj");
    }

    @Test
    public void scannerAsksForTheCameraAgainAfterARefusal() {
        // Even with the rationale flag set after a refusal, the scanner must request CAMERA again
        // as it starts.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        ABarcodeScanner scanner = start(ABarcodeScanner.class, new Intent());
        assertArrayEquals(new String[]{Manifest.permission.CAMERA}, shadowOf(scanner).getLastRequestedPermission().requestedPermissions);
    }

    @Test
    public void barcodeOptionWithoutCameraPermissionOpensWithTheScannerHidden() {
        // The same option without a granted permission must leave the scanner view GONE.
        new CCache("").storeString("IZBERI_ARTIKEL_BARCODE_OPTION", "CAMERA");
        AOrderTab tab = openPos();
        assertEquals(View.GONE, tab.findViewById(R.id.barcode_scanner).getVisibility());
    }
}
