/*
 * Declares one Load method that takes a caller-supplied tag object and an ICallbackJson callback.
 */
package si.valrinia.next.mobile.common.old_logic.biro.hotelier;

import si.valrinia.next.mobile.common.misc.ICallbackJson;

public interface IBooking {
    void Load(Object tag, ICallbackJson callback);
}
