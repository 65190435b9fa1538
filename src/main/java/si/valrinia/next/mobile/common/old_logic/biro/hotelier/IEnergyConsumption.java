/*
 * One Load method takes a caller-supplied tag object and an ICallbackJson, and returns nothing.
 */
package si.valrinia.next.mobile.common.old_logic.biro.hotelier;

import si.valrinia.next.mobile.common.misc.ICallbackJson;

public interface IEnergyConsumption {
    void Load(Object tag, ICallbackJson callback);
}
