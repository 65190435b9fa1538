package si.valrinia.next.mobile.android.biro.pos.printer;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.v7.app.AlertDialog;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;

import si.valrinia.next.mobile.AppTestBase;
import si.valrinia.next.mobile.R;
import si.valrinia.next.mobile.android.ABase;
import si.valrinia.next.mobile.android.api.communication.Responses.DllPOSInvoiceResponse.DllInvoice;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@Config(shadows = ShadowPrinter.class)
public class PrinterSettingsTest extends AppTestBase {

    /** Chooses a drawer item as the user does. */
    public static void drawer(Activity a, int item) {
        ((NavigationView) a.findViewById(R.id.left_drawer)).getMenu().performIdentifierAction(item, 0);
    }

    private static void broadcast(Intent intent) {
        RuntimeEnvironment.getApplication().sendBroadcast(intent);
        waitUntil("broadcast", () -> true);
    }

    @Test
    public void choosePrinterPairsTheSupportedOneStoresAndTestsIt() {
        ABase.settings.set("printer", "");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        Activity nav = login();
        drawer(nav, R.id.MenuItem_ChangePrinter);
        APrinterSettings screen = next(nav, APrinterSettings.class);
        TextView shown = screen.findViewById(R.id.PrinterSettings_Textview_Printer);
        assertEquals(screen.getString(R.string.NO_PRINTER_SELECTED), shown.getText().toString());

        click(screen, R.id.PrinterSettings_Button_ChooseAnotherPrinter);
        assertTrue("Bluetooth turned on", BluetoothAdapter.getDefaultAdapter().isEnabled());
        BluetoothDevice printer = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        shadowOf(printer).setName("RPP02N");
        BluetoothDevice headset = ShadowBluetoothDevice.newInstance("66:77:88:99:AA:BB");
        shadowOf(headset).setName("Headset");
        for (BluetoothDevice d : new BluetoothDevice[]{headset, printer})
            broadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, d));
        ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("RPP02N: 00:11:22:33:44:55", list.getAdapter().getItem(0));

        list.performItemClick(list.getChildAt(0), 0, 0);
        broadcast(new Intent(BluetoothDevice.ACTION_PAIRING_REQUEST).putExtra(BluetoothDevice.EXTRA_DEVICE, printer));
        assertArrayEquals("0000".getBytes(), shadowOf(printer).getPin());
        broadcast(new Intent(BluetoothDevice.ACTION_BOND_STATE_CHANGED).putExtra(BluetoothDevice.EXTRA_DEVICE, printer)
                .putExtra(BluetoothDevice.EXTRA_PREVIOUS_BOND_STATE, BluetoothDevice.BOND_BONDING)
                .putExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.BOND_BONDED));
        waitUntil("printer shown", () -> shown.getText().toString().equals("00:11:22:33:44:55"));
        assertEquals("00:11:22:33:44:55", ABase.settings.get("printer", ""));

        ShadowPrinter.pair("RPP02N", "00:11:22:33:44:55");
        click(screen, R.id.PrinterSettings_Button_TestPrinter);
        String out = ShadowPrinter.printed();
        assertTrue(out, out.contains("\u001b!\u0000TEST"));
        assertTrue("transliterated without a code page", out.contains("Default:      sdccz"));
        assertTrue("IBM852 line after ESC t 18", out.contains("\u001bt\u0012IBM852:       "
                + new String("šđčćž".getBytes(Charset.forName("IBM852")), Charset.forName("ISO-8859-1"))));
        assertTrue("QR code", out.contains("1P0319250611969715048178968355446236339895104977491808291705126"));
    }

    @Test
    public void printingRetriesAnUnreachablePrinterPrintsOnceWithoutQrAndReportsAnUnpairedPrinterOrNoBluetooth() {
        ShadowPrinter.pair("RPP02N", "00:11:22:33:44:55");
        Activity nav = login();
        ABase.settings.set("printer", "AA:BB:CC:DD:EE:FF");
        drawer(nav, R.id.MenuItem_ChangePrinter);
        APrinterSettings screen = next(nav, APrinterSettings.class);
        click(screen, R.id.PrinterSettings_Button_TestPrinter);
        assertEquals(screen.getString(R.string.no_bluetooth_paired_devices_found), ShadowToast.getTextOfLatestToast());
        assertEquals("", ShadowPrinter.printed());

        ABase.settings.set("printer", "00:11:22:33:44:55");
        ShadowPrinter.failedConnects = 2; // the socket and its fallback
        ShadowToast.reset();
        click(screen, R.id.PrinterSettings_Button_TestPrinter);
        String out = ShadowPrinter.printed();
        assertEquals(out, out.indexOf("TEST"), out.lastIndexOf("TEST"));
        assertTrue(out, out.contains("IBM00858:"));
        assertNull(ShadowToast.getTextOfLatestToast());

        DllInvoice noQr = new DllInvoice();
        noQr.setInvoiceLines(new ArrayList<>(Collections.singletonList(new DllInvoice.InvoiceLine("RACUN 7", DllInvoice.InvoiceLine.InvoiceLineFont.NORMAL))));
        ThermalPrinterHandler.printInvoiceWithRetry(noQr, null, screen);
        out = ShadowPrinter.printed();
        assertEquals(out, out.indexOf("RACUN 7"), out.lastIndexOf("RACUN 7"));
        assertNull(ShadowToast.getTextOfLatestToast());

        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        click(screen, R.id.PrinterSettings_Button_TestPrinter);
        assertEquals(screen.getString(R.string.bluetooth_unsupported), ShadowToast.getTextOfLatestToast());
        ShadowBluetoothAdapter.setIsBluetoothSupported(true);
        ABase.settings.set("printer", "");
    }
}
