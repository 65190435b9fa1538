/*
 * Stand-in wrapper over the Sunmi built-in printer service, a device service that only exists on
 * Sunmi terminals. It binds the service by intent and calls back only when the service really
 * connects; elsewhere (and under Robolectric) it never does, so printing stays on Bluetooth.
 * Calls used on woyou.aidlservice.jiuiv5.IWoyouService:
 *   void printerInit() throws RemoteException;
 *   void setFontSize(float size) throws RemoteException;
 *   void printTextWithFont(String text, String typeface, float fontsize) throws RemoteException;
 *   void printQRCode(String data, int modulesize, int errorlevel) throws RemoteException;
 *   void lineWrap(int n) throws RemoteException;
 *   static IWoyouService Stub.asInterface(IBinder)
 */
package si.valrinia.next.mobile.android.biro.pos.printer.utils.sunmi_printer.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import java.util.concurrent.Callable;

import woyou.aidlservice.jiuiv5.IWoyouService;

/**
 * One shared instance holds the service handle for the whole app. connectPrinterService must be
 * called first; only after its callback has run do initPrinter, printText and printQr reach the
 * service, and before that, or after a disconnect, they return without printing.
 */
public class AidlUtil {
    private static final String TAG = "AidlUtil_K";
    private static final String SERVICE_PACKAGE = "woyou.aidlservice.jiuiv5";
    private static final String SERVICE_ACTION = "woyou.aidlservice.jiuiv5.IWoyouService";

    private static final AidlUtil instance = new AidlUtil();

    /**
     * Null until the service connects; every print call is then skipped.
     */
    private IWoyouService woyouService = null;

    private AidlUtil() {
    }

    public static AidlUtil getInstance() {
        return instance;
    }

    /**
     * Binds through the application context, so the binding is not tied to the activity that asks.
     * onConnected runs on the main thread each time the service connects; its exceptions are
     * logged, not thrown.
     */
    public void connectPrinterService(Context context, final Callable<Integer> onConnected) {
        Intent intent = new Intent();
        intent.setPackage(SERVICE_PACKAGE);
        intent.setAction(SERVICE_ACTION);
        try {
            context.getApplicationContext().bindService(intent, new ServiceConnection() {
                @Override
                public void onServiceConnected(ComponentName name, IBinder service) {
                    // asInterface gives null for a null binder, and the callback then does not
                    // run.
                    woyouService = IWoyouService.Stub.asInterface(service);
                    if (woyouService == null) return;
                    try {
                        onConnected.call();
                    } catch (Exception e) {
                        Log.d(TAG, Log.getStackTraceString(e));
                    }
                }

                @Override
                public void onServiceDisconnected(ComponentName name) {
                    // With BIND_AUTO_CREATE the binding stays, so a restarted service connects
                    // again and onConnected runs once more.
                    woyouService = null;
                }
            }, Context.BIND_AUTO_CREATE);
        } catch (SecurityException e) {
            // A refused binding leaves the service null, so every print call is skipped.
            Log.d(TAG, Log.getStackTraceString(e));
        }
    }

    public void initPrinter() {
        if (woyouService == null) return;
        try {
            woyouService.printerInit();
        } catch (RemoteException e) {
            Log.d(TAG, Log.getStackTraceString(e));
        }
    }

    /**
     * The service interface has no bold or underline call, so those two are not applied.
     */
    public void printText(String text, float size, boolean bold, boolean underline) {
        if (woyouService == null) return;
        try {
            // The same size is set as the current font size and also passed with the text.
            woyouService.setFontSize(size);
            woyouService.printTextWithFont(text, "", size);
            // Ends the line, so each call prints on its own line.
            woyouService.lineWrap(1);
        } catch (RemoteException e) {
            Log.d(TAG, Log.getStackTraceString(e));
        }
    }

    public void printQr(String data, int moduleSize, int errorLevel) {
        // Null data is skipped before any remote call.
        if (woyouService == null || data == null) return;
        try {
            woyouService.printQRCode(data, moduleSize, errorLevel);
            // Feeds three lines after the code, more than a text line gets.
            woyouService.lineWrap(3);
        } catch (RemoteException e) {
            Log.d(TAG, Log.getStackTraceString(e));
        }
    }
}
