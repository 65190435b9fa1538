/*
 * Callback contract for receiving a DllResponse once a VPDocument call finishes.
 */
package si.valrinia.next.mobile.android.dynamic.vpdocument;

import si.valrinia.next.mobile.common.misc.structs.DllResponse;

public interface AfterVPDocumentCallListener {

    public void AfterVPDocumentCall(DllResponse response);

}
