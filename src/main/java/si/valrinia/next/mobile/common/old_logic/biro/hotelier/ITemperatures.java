/*
 * Load pairs a caller tag with an ICallbackJson, and nothing is returned directly.
 */
package si.valrinia.next.mobile.common.old_logic.biro.hotelier;

import si.valrinia.next.mobile.common.misc.ICallbackJson;

public interface ITemperatures {
    void Load(Object tag, ICallbackJson callback);
}
