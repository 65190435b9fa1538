/*
 * Prints invoices through the shared AidlUtil instance: constructing a handler initializes the
 * printer, and the static methods print an invoice's text, with printInvoice then adding its QR
 * code.
 */
package si.valrinia.next.mobile.android.biro.pos.printer.utils.sunmi_printer.utils;

import android.content.Context;

import si.valrinia.next.mobile.android.api.communication.Responses.DllPOSInvoiceResponse;

public class SunmiHandler {
	public SunmiHandler(Context mContext){
		AidlUtil.getInstance().initPrinter();
	}
	public static void printInvoice(DllPOSInvoiceResponse.DllInvoice invoice){
		AidlUtil.getInstance().printText(invoice.toString(),23,true,false);
		AidlUtil.getInstance().printQr(invoice.getQrCode(), 7, 0);
	}

	public static void printObracun(DllPOSInvoiceResponse.DllInvoice invoice){
		AidlUtil.getInstance().printText(invoice.toString(),23,true,false);
	}
}
