/*
 * Same Load(Object tag, ICallbackJson callback) shape as its sibling hotelier interfaces.
 */
package si.valrinia.next.mobile.common.old_logic.biro.hotelier;

import si.valrinia.next.mobile.common.misc.ICallbackJson;

public interface IHotelCurrentCapacities {
    void Load(Object tag, ICallbackJson callback);
}
