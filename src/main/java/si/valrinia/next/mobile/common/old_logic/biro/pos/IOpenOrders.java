/*
 * A single Load operation that takes an Object tag and an ICallbackJson callback.
 */
package si.valrinia.next.mobile.common.old_logic.biro.pos;

import si.valrinia.next.mobile.common.misc.ICallbackJson;

public interface IOpenOrders {
    void Load(Object tag, ICallbackJson callback);
}
