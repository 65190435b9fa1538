/*
 * Loads purchase stock for a statement object and reports back through a JSON callback.
 */
package si.valrinia.next.mobile.common.old_logic.biro.valrinia.stock;

import si.valrinia.next.mobile.common.misc.ICallbackJson;

public interface IPurchaseStock {

    void Load(Object objStatement, ICallbackJson objCallback);

}
