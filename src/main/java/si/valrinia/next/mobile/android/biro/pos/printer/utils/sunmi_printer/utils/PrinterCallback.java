/*
 * Callback contract that receives a string result and returns it on request.
 */
package si.valrinia.next.mobile.android.biro.pos.printer.utils.sunmi_printer.utils;

public interface PrinterCallback {
	void onReturnString(String result);
	String getResult();
}
