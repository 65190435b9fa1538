/*
 * Exposes one void Load that takes an Object tag and an ICallbackJson callback.
 */
package si.valrinia.next.mobile.common.old_logic.biro.hotelier;

import si.valrinia.next.mobile.common.misc.ICallbackJson;

public interface IHotelStatistics {
    void Load(Object tag, ICallbackJson callback);
}
