/*
 * Drives the advanced settings screen, which is opened from the order tab's drawer. Each segment
 * of its switches must write its word into the cache, and "DA" must turn market mode on. Picking a
 * quick article goes through the article search and is saved. Going back reopens the order tab,
 * and on that tab the quick article button fills the grid. With a paired printer, an order is
 * printed on the local printer.
 */
package si.valrinia.next.mobile.android.biro.pos.shift;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;

import org.junit.After;
import org.junit.Test;
import org.robolectric.annotation.Config;

import si.valrinia.next.mobile.R;
import si.valrinia.next.mobile.android.ABase;
import si.valrinia.next.mobile.android.biro.cyphrants.AGenericCyphrantSearch;
import si.valrinia.next.mobile.android.biro.pos.AAdvancedSettings;
import si.valrinia.next.mobile.android.biro.pos.ordertab.AOrderTab;
import si.valrinia.next.mobile.android.biro.pos.ordertab.OrderTabTestBase;
import si.valrinia.next.mobile.android.biro.pos.printer.PrinterSettingsTest;
import si.valrinia.next.mobile.android.biro.pos.printer.ShadowPrinter;
import si.valrinia.next.mobile.common.misc.persistent_preferences.GQuickArticleSifra;
import si.valrinia.next.mobile.common.misc.persistent_preferences.GTrznicaMode;
import si.valrinia.next.mobile.common.storage.CCache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Swaps every `BluetoothDevice` for `ShadowPrinter`, so the order printing in this test writes
 * into its buffer.
 */
@Config(shadows = ShadowPrinter.class)
public class SettingsAndLocalPrintingTest extends OrderTabTestBase {

    /**
     * Clears the saved printer address after each test, so later tests do not start with one
     * already chosen.
     */
    @After
    public void forgetPrinter() {
        ABase.settings.set("printer", "");
    }

    /**
     * Clicks one segment of a switch by child index: index 0 is the first child of the switch's
     * layout, and 1 is the second.
     */
    private static void tab(AAdvancedSettings screen, int switchId, int tab) {
        ((ViewGroup) screen.findViewById(switchId)).getChildAt(tab).performClick();
    }

    @Test
    public void advancedSettingsAreStoredAndBackReopensTheOrderTabWithThemPrintingOrdersLocally() {
        AOrderTab tab = openPos();
        PrinterSettingsTest.drawer(tab, R.id.MenuItem_PrintingLocationSettings);
        AAdvancedSettings screen = next(tab, AAdvancedSettings.class);
        CCache cache = new CCache("");
        // For the invoice print location, the second segment stores "REMOTE", and the first
        // segment of the order switch stores "LOCAL".
        tab(screen, R.id.switchButton_RacunPrintLocation, 1);
        assertEquals("REMOTE", cache.loadString("RACUN_PRINT_LOCATION", ""));
        tab(screen, R.id.switchButton_NarociloPrintLocation, 0);
        assertEquals("LOCAL", cache.loadString("NAROCILO_PRINT_LOCATION", ""));
        tab(screen, R.id.switchButton_ArtikelChoiceBarcode, 0);
        assertEquals("BARCODE", cache.loadString("IZBERI_ARTIKEL_BARCODE_OPTION", ""));
        tab(screen, R.id.switchButton_ArtikelChoiceBarcode, 1);
        assertEquals("LIST", cache.loadString("IZBERI_ARTIKEL_BARCODE_OPTION", ""));

        // Taps the button labelled "DA"; market mode is read back through `GTrznicaMode`.
        tap(screen, "DA");
        assertTrue("DA turns market mode on", GTrznicaMode.isTrznicaMode());

        click(screen, R.id.btn_HitriArtikel);
        // The quick article button does not set a value itself; it starts the article search with
        // the "ArtikelOpis" method. The key returned in the result's "sifra" extra becomes the
        // saved quick article.
        Intent search = shadowOf(screen).getNextStartedActivity();
        assertEquals(AGenericCyphrantSearch.class.getName(), search.getComponent().getClassName());
        assertEquals("ArtikelOpis", search.getStringExtra(AGenericCyphrantSearch.EXTRA_DLLMETHODNAME));
        shadowOf(screen).receiveResult(search, Activity.RESULT_OK, new Intent().putExtra("sifra", "A009"));
        assertEquals("A009", GQuickArticleSifra.Get());

        screen.onBackPressed();
        Intent back = shadowOf(screen).getNextStartedActivity();
        // The mask tests only the CLEAR_TOP and NO_HISTORY bits, so the back intent may carry
        // other flags as well.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_HISTORY,
                back.getFlags() & (Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_HISTORY));
        // The order tab is started from the intent that back produced, as the system would do.
        AOrderTab again = start(AOrderTab.class, back);
        tap(again, "HITRI ARTIKEL");
        // The quick article saved above, A009, is the one that shows up in the grid.
        waitForGrid(again, "Kozarec vina 0,1 l");

        ShadowPrinter.pair("RPP02N", "00:11:22:33:44:55");
        // The saved address matches the paired printer; with any other address, printing stops at
        // "no paired devices".
        ABase.settings.set("printer", "00:11:22:33:44:55");
        tap(again, "NAROČILO");
        // The printed heading has no caron, and busy must clear so the order's work has finished
        // before the bytes are read.
        waitUntil("order printed", () -> ShadowPrinter.printed().contains("NAROCILO\n") && !busy());
        // Each order line is printed as name, quantity x unit price = total, here 1 x 1.90 = 1.90.
        assertTrue(ShadowPrinter.printed(), ShadowPrinter.printed().contains("Kozarec vina 0,1 l 1 x 1.90 = 1.90\n"));
    }
}
