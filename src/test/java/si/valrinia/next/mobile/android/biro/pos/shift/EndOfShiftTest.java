package si.valrinia.next.mobile.android.biro.pos.shift;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import android.content.ComponentName;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import si.valrinia.next.mobile.R;
import si.valrinia.next.mobile.android.ABase;
import si.valrinia.next.mobile.android.biro.cumulatives.AGenericCummulative;
import si.valrinia.next.mobile.android.biro.pos.ADocumentRenderer;
import si.valrinia.next.mobile.android.biro.pos.ALogoutForm;
import si.valrinia.next.mobile.android.biro.pos.APaymentForm;
import si.valrinia.next.mobile.android.biro.pos.ordertab.AOrderTab;
import si.valrinia.next.mobile.android.biro.pos.ordertab.OrderTabTestBase;
import si.valrinia.next.mobile.android.biro.pos.printer.ShadowPrinter;
import si.valrinia.next.mobile.android.navigation.ANavigation;
import si.valrinia.next.mobile.android.security.AAuthentication;
import si.valrinia.next.mobile.common.BaseApp;
import si.valrinia.next.mobile.common.storage.CCache;
import si.valrinia.next.mobile.stubserver.PosStore;

import woyou.aidlservice.jiuiv5.IWoyouService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@Config(shadows = ShadowPrinter.class)
public class EndOfShiftTest extends OrderTabTestBase {

    @After
    public void forgetPrinter() {
        ABase.settings.set("printer", "");
    }

    /** Two invoices of the open shift: 2 x Pica in cash (16.00) and a card one (5.50). */
    private PosStore seed() {
        PosStore store = new PosStore();
        server.shared.put("pos:12345678", store);
        store.add(invoice("Gotovina", "A001", "Pica", 2, 8));
        store.add(invoice("Kartica", "A005", "Kava", 5, 1.1));
        return store;
    }

    private static PosStore.Invoice invoice(String method, String code, String name, double quantity, double price) {
        PosStore.Invoice inv = new PosStore.Invoice();
        inv.paymentMethod = method;
        inv.documentType = "POS";
        inv.table = "Miza 1";
        PosStore.Line l = new PosStore.Line();
        l.code = code;
        l.description = name;
        l.quantity = quantity;
        l.price = price;
        inv.lines.add(l);
        return inv;
    }

    /** Back on the order tab opens the end-of-shift screen. */
    private static ALogoutForm logoutForm(AOrderTab tab) {
        tab.onBackPressed();
        return next(tab, ALogoutForm.class);
    }

    private static List<String> buttons(ALogoutForm form) {
        List<String> out = new ArrayList<>();
        LinearLayout rows = form.findViewById(R.id.OrdersTab_Logout);
        for (int i = 0; i < rows.getChildCount(); i++)
            out.add(((TextView) ((ViewGroup) rows.getChildAt(i)).getChildAt(0)).getText().toString());
        return out;
    }

    private static String document(Activity from) {
        ADocumentRenderer doc = next(from, ADocumentRenderer.class);
        return ((TextView) doc.findViewById(R.id.tvDocument)).getText().toString();
    }

    private static void documentNumber(String number) {
        waitUntil("last document shown", () -> ShadowDialog.getLatestDialog() != null
                && find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Številka zadnjega dokumenta: 2") != null);
        typeDone(number);
    }

    @Test
    public void xAndZReportsAreComputedFromTheInvoicesAndZClosesTheShift() {
        PosStore store = seed();
        AOrderTab tab = openPos();
        ALogoutForm form = logoutForm(tab);
        assertEquals(Arrays.asList("XObračun", "ZObračun", "Ponovi ZObracun", "ZObracun od včeraj", "Pregled dokumentov",
                "Ponovno tiskaj", "Spremeni obstoječ dokument", "Storniraj", "Nazaj na seznam", "Izhod"), buttons(form));

        tap(form, "XObračun");
        String x = document(form);
        assertTrue(x, x.startsWith("X OBRAČUN\n") && x.contains("Gotovina                   16.00") && x.contains("SKUPAJ EUR 21.50"));
        assertEquals(0, store.lastZReport);

        tap(form, "ZObračun");
        String z = document(form);
        assertTrue(z, z.startsWith("Z OBRAČUN ŠT. 1\n") && z.contains("Kartica                     5.50") && z.contains("SKUPAJ EUR 21.50"));
        assertEquals(1, store.lastZReport);
        assertEquals(1, store.invoices.get(1).zReport);
        tap(form, "ZObračun");
        waitUntil("nothing to close", () -> "Ni odprtih dokumentov za ZObračun.".equals(ShadowToast.getTextOfLatestToast()));

        tap(form, "Ponovi ZObracun");
        typeDone("1");
        assertTrue(document(form).startsWith("Z OBRAČUN ŠT. 1\n"));
        tap(form, "ZObracun od včeraj");
        assertTrue(document(form).contains("SKUPAJ EUR 21.50"));
    }

    @Test
    public void reprintPrintsStornoCancelsAndChangeReopensTheDocumentOnTheOrderTab() {
        PosStore store = seed();
        AOrderTab tab = openPos();
        ShadowPrinter.pair("RPP02N", "00:11:22:33:44:55");
        ABase.settings.set("printer", "00:11:22:33:44:55");
        ALogoutForm form = logoutForm(tab);

        tap(form, "Ponovno tiskaj");
        documentNumber("1");
        ADocumentRenderer doc = next(form, ADocumentRenderer.class);
        assertTrue(((TextView) doc.findViewById(R.id.tvDocument)).getText().toString().startsWith("RAČUN 1\nMiza: Miza 1\nPica 2 x 8.00 = 16.00"));
        click(doc, R.id.btnPrint);
        String printed = ShadowPrinter.printed();
        assertTrue(printed, printed.contains("\u001b!\u0010RACUN 1\n\u001b!\u0000Miza: Miza 1\n"));
        assertTrue(printed, printed.contains("1P0DOC|1|16.00"));
        assertTrue(doc.isFinishing());

        tap(form, "Storniraj");
        documentNumber("2");
        assertTrue(document(form).startsWith("STORNO RAČUN 2\n"));
        assertTrue(store.invoices.get(1).storno);

        tap(form, "Spremeni obstoječ dokument");
        documentNumber("1");
        waitUntil("form closed", () -> form.isFinishing());
        assertEquals("-1", shadowOf(form).getResultIntent().getStringExtra("CLICKEDTABLEINDEX"));
        returnResult(tab, form);
        waitUntil("document back on the order tab", () -> gridItems().equals(Arrays.asList("Pica")));
        assertEquals("16.00", gridCell(1, 5));
    }

    @Test
    public void reissuedDocumentReplacesItsInvoiceAndLeavesTheTablesAloneAndAnUnknownOneIsRefused() {
        seed();
        AOrderTab tab = openPos();
        ALogoutForm form = logoutForm(tab);
        tap(form, "Spremeni obstoječ dokument");
        documentNumber("9");
        waitUntil("unknown document refused", () -> "Dokument 9 ne obstaja.".equals(ShadowToast.getTextOfLatestToast()) && !busy());
        assertFalse(form.isFinishing());
        tap(form, "Spremeni obstoječ dokument");
        documentNumber("1");
        waitUntil("form closed", () -> form.isFinishing());
        returnResult(tab, form);
        waitUntil("document back on the order tab", () -> gridItems().equals(Arrays.asList("Pica")));
        page(tab, 3);
        waitForWorkers(); // the orders page looks at the grid again 250 ms after loading it
        tap(tab, "IZBERI ARTIKEL");
        shadowOf(tab).receiveResult(shadowOf(tab).getNextStartedActivity(), Activity.RESULT_OK, new Intent().putExtra("sifra", "A001"));
        waitForGrid(tab, "Pica", "Kava espresso");
        tap(tab, "NAREDI RAČUN");
        APaymentForm pay = next(tab, APaymentForm.class);
        waitUntil("payment methods", () -> ((Spinner) pay.findViewById(R.id.pos_payment_form_payment_methods)).getCount() == 3 && !busy());
        click(pay, R.id.OrdersTab_PaymentForm_Confirm);
        returnResult(tab, pay);
        assertTrue(document(tab).startsWith("RAČUN 1\n"));
        page(tab, 0);
        assertNotNull(find(tab, "Šank"));
        ALogoutForm again = logoutForm(tab);
        tap(again, "XObračun");
        String x = document(again);
        assertTrue(x, x.contains("SKUPAJ EUR 23.00"));
    }

    @Test
    public void documentReviewBackToTheListAndLogout() {
        seed();
        AOrderTab tab = openPos();
        ALogoutForm form = logoutForm(tab);
        tap(form, "Pregled dokumentov");
        Intent review = shadowOf(form).getNextStartedActivity();
        assertEquals(AGenericCummulative.class.getName(), review.getComponent().getClassName());
        assertEquals("Promet partnerjev", review.getStringExtra(AGenericCummulative.EXTRA_FUNCTIONALITY_NAME));

        tap(form, "Nazaj na seznam");
        assertTrue(form.isFinishing());
        assertNull("no menu on Nazaj na seznam", shadowOf(form).getNextStartedActivity());
        ALogoutForm again = logoutForm(tab);
        again.onBackPressed();
        assertEquals(ANavigation.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());

        ALogoutForm last = logoutForm(tab);
        tap(last, "Izhod");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        next(last, AAuthentication.class);
    }

    @Test
    public void otherOrderTabsGetTheirOwnButtons() {
        AOrderTab tab = open("Prodaja", "Dobavnica");
        assertEquals(Arrays.asList("Ponovno tiskaj", "Nazaj na seznam", "Izhod"), buttons(logoutForm(tab)));
    }

    /** The failed call closed its progress and told the user. */
    private static void failureShown(String what) {
        waitUntil(what + " failure shown", () -> ShadowToast.getTextOfLatestToast() != null && !busy());
        ShadowToast.reset();
    }

    @Test
    public void failedShiftCallsCloseTheProgressTellTheUserAndDoNotKillTheApp() {
        final Throwable[] crash = new Throwable[1];
        Thread.UncaughtExceptionHandler old = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> crash[0] = e);
        try {
            seed();
            AOrderTab tab = openPos();
            ALogoutForm form = logoutForm(tab);
            tap(form, "Spremeni obstoječ dokument");
            waitUntil("number asked", () -> !busy());
            server.stop();
            typeDone("1");
            failureShown("change");
            assertFalse(form.isFinishing());
            for (String button : new String[]{"ZObračun", "XObračun", "ZObracun od včeraj", "Storniraj"}) {
                tap(form, button);
                failureShown(button);
            }
            tap(form, "Izhod");
            assertTrue("logout offered", ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
            assertNull(String.valueOf(crash[0]), crash[0]);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(old);
        }
    }

    @Test
    public void remoteStornoCancelsTheInvoiceOnTheServer() {
        PosStore store = seed();
        new CCache("").storeString("RACUN_PRINT_LOCATION", "REMOTE");
        ALogoutForm form = logoutForm(openPos());
        tap(form, "Storniraj");
        documentNumber("1");
        waitUntil("storno on the server", () -> store.invoices.get(0).storno);
        assertFalse(store.invoices.get(1).storno);
    }

    @Test
    public void onASunmiDeviceTheDocumentPrintsThroughItsPrinterService() {
        StringBuilder got = new StringBuilder();
        IWoyouService.Stub service = new IWoyouService.Stub() {
            public void printerInit() { got.append("init\n"); }
            public void setFontSize(float size) { }
            public void printTextWithFont(String text, String typeface, float size) { got.append(text); }
            public void printQRCode(String data, int moduleSize, int errorLevel) { got.append("QR ").append(data); }
            public void lineWrap(int n) { }
        };
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("woyou.aidlservice.jiuiv5.IWoyouService").setPackage("woyou.aidlservice.jiuiv5"),
                new ComponentName("woyou.aidlservice.jiuiv5", "woyou.aidlservice.jiuiv5.PrinterService"), service);
        RuntimeEnvironment.getApplication().onCreate();
        try {
            waitUntil("printer service bound", () -> BaseApp.IS_SUNMI);
            seed();
            ALogoutForm form = logoutForm(openPos());
            tap(form, "Ponovno tiskaj");
            documentNumber("1");
            ADocumentRenderer doc = next(form, ADocumentRenderer.class);
            click(doc, R.id.btnPrint);
            assertTrue(got.toString(), got.toString().startsWith("init\nRAČUN 1\nMiza: Miza 1\n") && got.toString().endsWith("QR DOC|1|16.00"));
        } finally {
            BaseApp.IS_SUNMI = false;
        }
    }
}
