/*
 * Connects to a printer service when the application starts and records a successful connection in
 * a static flag.
 */
package si.valrinia.next.mobile.common;

import android.support.multidex.MultiDexApplication;

import java.util.concurrent.Callable;

import si.valrinia.next.mobile.android.biro.pos.printer.utils.sunmi_printer.utils.AidlUtil;

public class BaseApp extends MultiDexApplication {
    /**
     * Starts false and becomes true only once the connection callback runs, so code that reads it
     * before then sees false.
     */
    public static boolean IS_SUNMI = false;

    @Override
    public void onCreate() {
        super.onCreate();
        AidlUtil.getInstance().connectPrinterService(this, new Callable<Integer>() {
            @Override
            public Integer call() throws Exception {
                onConnectionSuccessful();
                return null;
            }
        });
    }

    public void onConnectionSuccessful() {
        IS_SUNMI = true;
    }
}
