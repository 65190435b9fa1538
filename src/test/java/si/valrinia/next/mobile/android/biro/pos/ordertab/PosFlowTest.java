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
import si.valrinia.next.mobile.android.biro.pos.ADocumentRenderer;
import si.valrinia.next.mobile.android.biro.pos.APaymentForm;
import si.valrinia.next.mobile.android.biro.cyphrants.AGenericCyphrantSearch;
import si.valrinia.next.mobile.common.misc.persistent_preferences.GQuickArticleSifra;
import si.valrinia.next.mobile.common.misc.persistent_preferences.GTrznicaMode;
import si.valrinia.next.mobile.common.storage.CCache;
import si.valrinia.next.mobile.stubserver.PosStore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PosFlowTest extends OrderTabTestBase {

    private PosStore store() {
        return (PosStore) server.shared.get("pos:12345678");
    }

    @Test
    public void invoiceIsMadeOnTheServerShownAndTheGridEmptied() throws Throwable {
        AOrderTab tab = openPos();
        addItems(tab, "Hrana", "Pica", "Solata");
        tap(tab, "NAREDI RAČUN");
        APaymentForm form = next(tab, APaymentForm.class);
        waitUntil("payment methods", () -> ((Spinner) form.findViewById(R.id.pos_payment_form_payment_methods)).getCount() == 3 && !busy());
        assertEquals("13,50 €", ((TextView) form.findViewById(R.id.pos_payment_form_total)).getText().toString());
        ((Spinner) form.findViewById(R.id.pos_payment_form_payment_methods)).setSelection(1);
        type(form, R.id.pos_payment_form_name_tax_number, "87654321");
        click(form, R.id.OrdersTab_PaymentForm_Confirm);
        returnResult(tab, form);
        ADocumentRenderer doc = next(tab, ADocumentRenderer.class);
        assertTrue(((TextView) doc.findViewById(R.id.tvDocument)).getText().toString().contains("SKUPAJ: 13.50 EUR"));
        PosStore.Invoice inv = store().invoices.get(0);
        assertEquals("Kartica", inv.paymentMethod);
        assertEquals("87654321", inv.taxNumber);
        assertEquals("POS", inv.documentType);
        assertEquals(2, inv.lines.size());
        waitUntil("empty grid", () -> AOrderTab.ordersForSelectedTable.rows.size() == 1 && !busy());
    }

    @Test
    public void buyerArticleAndQuickArticlePickers() throws Throwable {
        AOrderTab tab = openPos();
        page(tab, 3);
        tap(tab, "KUPEC: NOT SET");
        Intent picker = shadowOf(tab).getNextStartedActivity();
        assertEquals(AGenericCyphrantSearch.class.getName(), picker.getComponent().getClassName());
        assertEquals("PartnerOpis", picker.getStringExtra(AGenericCyphrantSearch.EXTRA_DLLMETHODNAME));
        shadowOf(tab).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("sifra", "P002"));
        waitUntil("buyer", () -> "Novak s.p.".equals(AOrderTab.currentBuyerLabel) && find(tab, "KUPEC: Novak s.p.") != null);
        tap(tab, "IZBRIŠI KUPCA");
        waitUntil("no buyer", () -> "NOT SET".equals(AOrderTab.currentBuyerLabel) && !busy());
        tap(tab, "IZBERI ARTIKEL");
        picker = shadowOf(tab).getNextStartedActivity();
        assertEquals("ArtikelOpis", picker.getStringExtra(AGenericCyphrantSearch.EXTRA_DLLMETHODNAME));
        shadowOf(tab).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("sifra", "A009"));
        waitForGrid(tab, "Sladoled");
        shadowOf(tab).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("sifra", "X999"));
        waitUntil("unknown article toast", () -> "Artikel X999 ne obstaja.".equals(ShadowToast.getTextOfLatestToast()));
        GTrznicaMode.SetGlobal(true);
        GQuickArticleSifra.Set("A004");
        try {
            AOrderTab market = start(AOrderTab.class, OrdertabIntentFactory.POS(tab));
            waitUntil("market page", () -> find(market, "HITRI ARTIKEL") != null && !busy());
            assertNull(find(market, "ODPRTE MIZE"));
            tap(market, "HITRI ARTIKEL");
            waitForGrid(market, "Sladoled", "Voda");
        } finally {
            GTrznicaMode.SetGlobal(false);
        }
    }

    @Test
    public void inventoryModeHasItsButtonsAndPrintsItsDocumentWithTheIntroText() throws Throwable {
        AOrderTab tab = open("Prodaja", "Inventura");
        assertEquals("Inventura|CE", AOrderTab.ordertabType);
        addItems(tab, "Sladice", "Torta");
        assertNull(find(tab, "NAREDI RAČUN"));
        tap(tab, "Tiskaj");
        dialogInput().setText("Popis skladišča");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitUntil("document", () -> store() != null && store().invoices.size() == 1);
        assertEquals("Inventura|CE", store().invoices.get(0).documentType);
        assertEquals("Torta", store().invoices.get(0).lines.get(0).description);
        waitUntil("empty grid", () -> AOrderTab.ordersForSelectedTable.rows.size() == 1 && !busy());
    }

    @Test
    public void scannedBarcodeAddsTheArticle() throws Throwable {
        new CCache("").storeString("IZBERI_ARTIKEL_BARCODE_OPTION", "CAMERA");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        AOrderTab tab = openPos();
        page(tab, 3);
        Field beep = AOrderTab.class.getDeclaredField("beepManager");
        beep.setAccessible(true);
        ((BeepManager) beep.get(tab)).setBeepEnabled(false); // no sound player under the JVM
        Field f = AOrderTab.class.getDeclaredField("callback");
        f.setAccessible(true);
        ((BarcodeCallback) f.get(tab)).barcodeResult(new BarcodeResult(new Result("A003", null, null, BarcodeFormat.CODE_39), null));
        waitForGrid(tab, "Sok");
    }

    @Test
    public void barcodeOptionWithoutCameraPermissionOpensWithTheScannerHidden() {
        new CCache("").storeString("IZBERI_ARTIKEL_BARCODE_OPTION", "CAMERA");
        AOrderTab tab = openPos();
        assertEquals(View.GONE, tab.findViewById(R.id.barcode_scanner).getVisibility());
    }
}
