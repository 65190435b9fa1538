/*
 * Prints invoices and the obracun printout to a paired Bluetooth thermal printer, or hands them to
 * SunmiHandler on Sunmi devices. Each static entry point makes up to five attempts and drops the
 * handler after any IOException, so the next attempt looks up the adapter, paired devices and
 * printer again. A print opens an RFCOMM socket to the printer whose address is stored in settings
 * and writes the text lines as raw bytes with printer commands, then closes that socket. For
 * invoices it then opens a second connection through the driver to print the QR code. Five seconds
 * after each print, a background thread reopens the text socket.
 */
package si.valrinia.next.mobile.android.biro.pos.printer;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.os.SystemClock;
import android.util.Log;

import com.mocoo.hang.rtprinter.driver.BarcodeType;
import com.mocoo.hang.rtprinter.driver.HsBluetoothPrintDriver;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Set;
import java.util.UUID;

import me.xuender.unidecode.Unidecode;

import si.valrinia.next.mobile.R;
import si.valrinia.next.mobile.android.ABase;
import si.valrinia.next.mobile.android.api.communication.Responses.DllPOSInvoiceResponse.DllInvoice;
import si.valrinia.next.mobile.android.biro.pos.printer.utils.PrinterCommands;
import si.valrinia.next.mobile.android.biro.pos.printer.utils.sunmi_printer.utils.SunmiHandler;
import si.valrinia.next.mobile.common.BaseApp;

/**
 * One instance holds one printer connection's state, and the reconnect thread started by each
 * print writes the same socket and stream fields as the print methods do.
 */
public class ThermalPrinterHandler {

    /**
     * Package-visible so the static retry methods log under the same tag.
     */
    static final String TAG = "my_BLUETOOTH";

    /**
     * The adapter, the bonded-device set and the printer are looked up once and cached for the
     * life of the instance, so a printer paired after the first lookup is seen only by a new
     * handler.
     */
    private BluetoothAdapter bluetoothAdapter;
    private Set<BluetoothDevice> pairedDevices;
    private BluetoothDevice printer;
    /**
     * The socket and stream carry the raw text output.
     */
    private BluetoothSocket socket;
    private OutputStream outputStream;
    /**
     * Service UUID passed to createRfcommSocketToServiceRecord when the text socket is first
     * created.
     */
    private final UUID uuid = UUID.fromString("00001101-0000-1000-8000-00805f9b34fb");
    /**
     * Separate connection used only for QR codes, fetched from the driver's getInstance on every
     * QR print.
     */
    private HsBluetoothPrintDriver hsBluetoothPrintDriver;
    /**
     * Supplies the resource strings for error messages and starts the request to enable Bluetooth.
     */
    private Activity activity;

    public ThermalPrinterHandler(Activity activity) {
        this.activity = activity;
    }

    /**
     * Sunmi devices skip Bluetooth and the retry loop. Otherwise up to five attempts are made, and
     * only the last failure's message is shown as a toast. Setting the parameter to null replaces
     * only the local copy, so the caller's handler is left as it was.
     */
    public static void printInvoiceWithRetry(DllInvoice dllInvoice, ThermalPrinterHandler thermalPrinterHandler, ABase ctx) {
        if (BaseApp.IS_SUNMI) {
            new SunmiHandler(ctx);
            SunmiHandler.printInvoice(dllInvoice);
            return;
        }

        Log.d(ThermalPrinterHandler.TAG, "buttonPrintInvoice");
        boolean exception = true;
        String message = "";
        // Example: two IOExceptions followed by a success give one printout and no toast, while
        // five IOExceptions show the fifth message.
        for(int i=0 ; i<5 ; i++) {
            try {
                if(thermalPrinterHandler == null)
                    thermalPrinterHandler = new ThermalPrinterHandler(ctx);
                // A failure after the text has already gone out, for example while connecting for
                // the QR code, makes the next attempt print the text again.
                thermalPrinterHandler.printInvoice(dllInvoice);
                exception = false;
            } catch(IOException ex) {
                ex.printStackTrace();
                Log.d(ThermalPrinterHandler.TAG, ex.getMessage());
                exception = true;
                message = ex.getMessage();
                // Discarding the handler makes the next attempt build a fresh adapter, device and
                // socket lookup instead of reusing a half-open socket.
                thermalPrinterHandler = null;
            }
            if(!exception) {
                break;
            }
        }
        if(exception) {
            ctx.showToast(message);
        }
    }

    /**
     * Same retry scheme as the invoice path, but only the text lines are printed and no QR code.
     */
    public static void printObracunWithRetry(DllInvoice dllInvoice, ThermalPrinterHandler thermalPrinterHandler, ABase ctx) {
        if (BaseApp.IS_SUNMI) {
            new SunmiHandler(ctx);
            SunmiHandler.printObracun(dllInvoice);
            return;
        }

        Log.d(ThermalPrinterHandler.TAG, "buttonPrintInvoice");
        boolean exception = true;
        String message = "";
        for(int i=0 ; i<5 ; i++) {
            try {
                if(thermalPrinterHandler == null)
                    thermalPrinterHandler = new ThermalPrinterHandler(ctx);
                thermalPrinterHandler.printObracun(dllInvoice);
                exception = false;
            } catch(IOException ex) {
                ex.printStackTrace();
                Log.d(ThermalPrinterHandler.TAG, ex.getMessage());
                exception = true;
                message = ex.getMessage();
                thermalPrinterHandler = null;
            }
            if(!exception) {
                break;
            }
        }
        if(exception) {
            ctx.showToast(message);
        }
    }

    /**
     * The test print has no Sunmi branch, so it always goes over Bluetooth with the same
     * five-attempt retry.
     */
    public static void printInvoiceTestWithRetry(ThermalPrinterHandler thermalPrinterHandler, ABase ctx) {
        boolean exception = true;
        String message = "";
        for(int i=0 ; i<5 ; i++) {
            try {
                if(thermalPrinterHandler == null)
                    thermalPrinterHandler = new ThermalPrinterHandler(ctx);
                thermalPrinterHandler.testPrinter();
                exception = false;
            } catch(IOException ex) {
                ex.printStackTrace();
                Log.d(ThermalPrinterHandler.TAG, ex.getMessage());
                exception = true;
                message = ex.getMessage();
                thermalPrinterHandler = null;
            }
            if(!exception) {
                break;
            }
        }
        if(exception) {
            ctx.showToast(message);
        }
    }


    /**
     * The text socket is closed before the driver opens its own connection for the QR code, so
     * within this method the two connections are not open at the same time.
     */
    private void printInvoice(DllInvoice dllInvoice) throws IOException {
        Log.d(TAG, "START PRINT INVOICE METHOD");
        // Reconnects only when there is no socket, the socket is not connected, or no stream was
        // obtained.
        if(socket == null || socket.isConnected() == false || outputStream == null) {
            connectToPrinterForPrintingText();
        }
        Log.d(TAG, "CONNECT TO PRINTER FOR PRINTING TEXT");
        printInvoiceText(dllInvoice.getInvoiceLines());
        Log.d(TAG, "PRINT INVOICE TEXT FINISH");
        disconnectFromPrinterForPrintingText();
        // A null QR code is taken as an empty one: the driver still connects but prints nothing,
        // so the text already printed is not printed again by the retry loop.
        connectToPrinterForPrintingQrCode(dllInvoice.getQrCode() == null ? "" : dllInvoice.getQrCode());
        // The QR body is printed only for a non-empty code.
        if(dllInvoice.getQrCode() != null && dllInvoice.getQrCode().equals("") == false)
            printInvoiceQrCode(dllInvoice.getQrCode());
        Log.d(TAG, "PRINT INVOICE QR CODE");
        disconnectFromPrinterForPrintingQrCode();


        // after finish printing prepare printer socket again for printing text, after 5s
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                SystemClock.sleep(5000);
                // Exceptions are swallowed here, so a failed reconnect shows up only as a fresh
                // connection attempt on the next print.
                try {
                    connectToPrinterForPrintingText();
                } catch (Exception e) {
                    // pass in silence
                }
            }
        });
        thread.start();
    }

    /**
     * Same text sequence as printInvoice, without any driver connection for a QR code.
     */
    private void printObracun(DllInvoice dllInvoice) throws IOException {
        Log.d(TAG, "START PRINT INVOICE METHOD");
        if(socket == null || socket.isConnected() == false || outputStream == null) {
            connectToPrinterForPrintingText();
        }
        Log.d(TAG, "CONNECT TO PRINTER FOR PRINTING TEXT");
        printInvoiceText(dllInvoice.getInvoiceLines());
        Log.d(TAG, "PRINT INVOICE TEXT FINISH");
        disconnectFromPrinterForPrintingText();
        // after finish printing prepare printer socket again for printing text, after 5s
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                SystemClock.sleep(5000);
                try {
                    connectToPrinterForPrintingText();
                } catch (Exception e) {
                    // pass in silence
                }
            }
        });
        thread.start();
    }


    private void testPrinter() throws IOException {
        printInvoiceTest();
    }


    /**
     * Resolves the printer once per instance. An empty printer setting fails at once, and an
     * address that matches no bonded device leaves printer null and fails with the
     * no-paired-devices message. The stream is taken only after the socket connects.
     */
    private void connectToPrinterForPrintingText() throws IOException {
        fetchBluetoothAdapter();
        fetchPairedDevices();
        if(printer == null) {
            String printerAddress = ABase.settings.get("printer", "");
            if(printerAddress.equals("")) {
                throw new IOException(this.activity.getResources().getString(R.string.printer_not_set));
            }
            fetchPrinterFromPairedDevices(printerAddress);
        }
        if(printer == null) {
            throw new IOException(this.activity.getResources().getString(R.string.no_bluetooth_paired_devices_found));
        }
        testPrinterConnectionForPrintingText();
        outputStream = socket.getOutputStream();
    }

    /**
     * Returns true only when this call made a new connection. An already connected socket yields
     * false, which testPrinterConnectionForPrintingText turns into a connection-unsuccessful
     * IOException.
     */
    private boolean connectSocket() throws IOException {
        if(socket.isConnected() == false) {
                try {
                    socket.connect();
                    return true;
                } catch (IOException e) {
                    Log.d("BLUETOOTH","Socket closed, opening backup socket.");
                    try {
                        // fall back to the hidden createRfcommSocket(int) on channel 1
                        Method m = printer.getClass().getMethod("createRfcommSocket",new Class[]{int.class});
                        // The socket made by reflection replaces the field, so the later stream
                        // lookup and close act on it.
                        socket = (BluetoothSocket)m.invoke(printer, 1);
                        socket.connect();
                        return true;
                    } catch (IllegalAccessException | InvocationTargetException | NoSuchMethodException | IOException err) {
                        err.printStackTrace();
                        // The cause is only printed and not chained, so callers see this fixed
                        // message.
                        throw new IOException("Could not connect to bluetooth socket");
                    }
                }
        }
        return false;
    }

    /**
     * With a null stream nothing is written. Each non-empty line gets a font command, its text and
     * one feed, an empty line gets only a feed, and two extra feeds end the block. Example: lines
     * "A", empty, "B" write five feeds in all.
     */
    private void printInvoiceText(ArrayList<DllInvoice.InvoiceLine> invoiceLines) throws IOException {
        if(outputStream != null) {
            outputStream.write(PrinterCommands.ESC_ALIGN_LEFT);
            for (DllInvoice.InvoiceLine invoiceLine : invoiceLines) {
                if(invoiceLine.isNotEmpty()) {
                    setFontStyle(invoiceLine);
                    printInvoiceLine(outputStream, invoiceLine);
                    outputStream.write(PrinterCommands.FEED_LINE);
                } else {
                    outputStream.write(PrinterCommands.FEED_LINE);
                }
            }
            outputStream.write(PrinterCommands.FEED_LINE);
            outputStream.write(PrinterCommands.FEED_LINE);
        }
    }

    /**
     * Only NORMAL and LARGE send a command, so for any other value the height chosen for an
     * earlier line stays in effect. A null font throws NullPointerException from the switch.
     */
    private void setFontStyle(DllInvoice.InvoiceLine invoiceLine) throws IOException {
        switch (invoiceLine.getFont()) {
            case NORMAL:
                outputStream.write(PrinterCommands.FONT_HEIGHT_DOUBLE_DISABLE);
                break;
            case LARGE:
                outputStream.write(PrinterCommands.FONT_HEIGHT_DOUBLE_ENABLE);
                break;
        }
    }

    /**
     * Without a charset, Unidecode transliterates the text to ASCII and it is encoded with the
     * platform default. With a charset, the line's charset command bytes are written first,
     * followed by the text encoded in that charset.
     */
    private void printInvoiceLine(OutputStream outputStream, DllInvoice.InvoiceLine invoiceLine) throws IOException {
        if(invoiceLine.getCharset() == null) {
            outputStream.write(Unidecode.decode(invoiceLine.getText()).getBytes());
        } else {
            outputStream.write(invoiceLine.getCharsetCommand());
            outputStream.write(invoiceLine.getText().getBytes(invoiceLine.getCharset()));
        }
    }

    /**
     * The stream and socket are closed but not set to null, so the next print finds a disconnected
     * socket and reconnects.
     */
    private void disconnectFromPrinterForPrintingText() throws IOException {
        if(outputStream != null)
            outputStream.close();

        if(socket != null)
            socket.close();
    }

    /**
     * A disabled adapter only triggers the system enable request. This method neither waits for
     * the user's answer nor checks the result.
     */
    private void fetchBluetoothAdapter() throws IOException {
        if(bluetoothAdapter == null) {
            bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        }
        if(bluetoothAdapter == null) {
            Log.d("BLUETOOTH", "No bluetooth adapter available");
            throw new IOException(this.activity.getResources().getString(R.string.bluetooth_unsupported));
        }

        if(!bluetoothAdapter.isEnabled()) {
            Intent enableBluetoothIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            this.activity.startActivityForResult(enableBluetoothIntent, 0);
        }
    }

    /**
     * Uses the printer resolved by connectToPrinterForPrintingText, so it has to run after that
     * method. The three one-second pauses add at least three seconds to every invoice print.
     */
    private void connectToPrinterForPrintingQrCode(String qrCode) throws IOException {
        if(qrCode == null)
            throw new IOException("Empty QR code.");
        hsBluetoothPrintDriver = HsBluetoothPrintDriver.getInstance();
        SystemClock.sleep(1000);
        hsBluetoothPrintDriver.start();
        SystemClock.sleep(1000);
        hsBluetoothPrintDriver.connect(printer);
        SystemClock.sleep(1000);
    }

    /**
     * Stops the driver itself, so disconnectFromPrinterForPrintingQrCode stops it a second time
     * afterwards.
     */
    private void printInvoiceQrCode(String qrCode) {
        hsBluetoothPrintDriver.AddCodePrint(BarcodeType.QR_CODE,qrCode);
        hsBluetoothPrintDriver.CR();
        hsBluetoothPrintDriver.LF();
        hsBluetoothPrintDriver.CR();
        hsBluetoothPrintDriver.LF();
        hsBluetoothPrintDriver.CR();
        hsBluetoothPrintDriver.LF();
        hsBluetoothPrintDriver.CR();
        hsBluetoothPrintDriver.LF();
        hsBluetoothPrintDriver.stop();
    }

    private void disconnectFromPrinterForPrintingQrCode() {
        hsBluetoothPrintDriver.stop();
    }

    /**
     * Reads the cached adapter, so fetchBluetoothAdapter has to run first.
     */
    private void fetchPairedDevices() {
        if(pairedDevices == null) {
            pairedDevices = bluetoothAdapter.getBondedDevices();
        }
    }

    /**
     * Addresses are matched by exact string comparison with the stored setting. The first match
     * wins, and no match leaves printer unchanged.
     */
    private void fetchPrinterFromPairedDevices(String printerAddress) {
        if (pairedDevices.size() > 0) {
            for (BluetoothDevice device : pairedDevices) {
                if(device.getAddress().equals(printerAddress)) {
                    printer = device;
                    break;
                }
            }
        }
    }

    /**
     * A socket is created from the UUID only when none exists. A closed socket kept from an
     * earlier print is reused, and if its connect fails, connectSocket falls back to channel 1.
     */
    private void testPrinterConnectionForPrintingText() throws IOException {
        if(socket == null) {
            socket = printer.createRfcommSocketToServiceRecord(uuid);
        }
        boolean connectionResult = connectSocket();
        if(!connectionResult) {
            throw new IOException(this.activity.getResources().getString(R.string.printer_connection_unsuccessful));
        }
    }

    /**
     * Builds a fixed sample: a title and one line without a charset, both transliterated, plus
     * eight lines each encoded in a different code page, so the printout shows which encoding
     * renders the accented characters. A fixed QR string exercises the QR path. Charset.forName
     * throws an unchecked exception for an unsupported name, and the IOException retry loop does
     * not catch it.
     */
    private void printInvoiceTest() throws IOException {
        DllInvoice dllInvoice = new DllInvoice();
        ArrayList<DllInvoice.InvoiceLine> invoiceLines = new ArrayList<>();
        invoiceLines.add(new DllInvoice.InvoiceLine("              TEST              ", DllInvoice.InvoiceLine.InvoiceLineFont.NORMAL));
        invoiceLines.add(new DllInvoice.InvoiceLine("Default:      šđčćž             ", DllInvoice.InvoiceLine.InvoiceLineFont.NORMAL));
        invoiceLines.add(new DllInvoice.InvoiceLine("IBM437:       šđčćž             ", DllInvoice.InvoiceLine.InvoiceLineFont.NORMAL,Charset.forName("IBM437")));
        invoiceLines.add(new DllInvoice.InvoiceLine("IBM850:       šđčćž             ", DllInvoice.InvoiceLine.InvoiceLineFont.NORMAL,Charset.forName("IBM850")));
        invoiceLines.add(new DllInvoice.InvoiceLine("IBM860:       šđčćž             ", DllInvoice.InvoiceLine.InvoiceLineFont.NORMAL,Charset.forName("IBM860")));
        invoiceLines.add(new DllInvoice.InvoiceLine("IBM863:       šđčćž             ", DllInvoice.InvoiceLine.InvoiceLineFont.NORMAL,Charset.forName("IBM863")));
        invoiceLines.add(new DllInvoice.InvoiceLine("windows-1252: šđčćž             ", DllInvoice.InvoiceLine.InvoiceLineFont.NORMAL,Charset.forName("windows-1252")));
        invoiceLines.add(new DllInvoice.InvoiceLine("windows-1253: šđčćž             ", DllInvoice.InvoiceLine.InvoiceLineFont.NORMAL,Charset.forName("windows-1253")));
        invoiceLines.add(new DllInvoice.InvoiceLine("IBM852:       šđčćž             ", DllInvoice.InvoiceLine.InvoiceLineFont.NORMAL,Charset.forName("IBM852")));
        invoiceLines.add(new DllInvoice.InvoiceLine("IBM00858:     šđčćž             ", DllInvoice.InvoiceLine.InvoiceLineFont.NORMAL,Charset.forName("IBM00858")));
        dllInvoice.setInvoiceLines(invoiceLines);

        dllInvoice.setQrCode("319250611969715048178968355446236339895104977491808291705126");

        printInvoice(dllInvoice);
    }
}
