/*
 * A single Load(tag, callback) operation, where the tag is an untyped Object left to
 * implementations.
 */
package si.valrinia.next.mobile.common.old_logic.biro.hotelier;

import si.valrinia.next.mobile.common.misc.ICallbackJson;

public interface IHotelCapacitiesOverview {
    void Load(Object tag, ICallbackJson callback);
}
