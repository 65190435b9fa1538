/*
 * Offers one Load call that takes a caller tag and an ICallbackJson.
 */
package si.valrinia.next.mobile.common.old_logic.biro.work_time;

import si.valrinia.next.mobile.common.misc.ICallbackJson;

public interface IPresenceIGuard {
    void Load(Object tag, ICallbackJson callback);
}
