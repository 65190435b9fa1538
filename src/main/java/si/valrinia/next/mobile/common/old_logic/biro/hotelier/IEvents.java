/*
 * Load returns void, so any outcome can reach callers only through the ICallbackJson.
 */
package si.valrinia.next.mobile.common.old_logic.biro.hotelier;

import si.valrinia.next.mobile.common.misc.ICallbackJson;

public interface IEvents {
    void Load(Object tag, ICallbackJson callback);
}
