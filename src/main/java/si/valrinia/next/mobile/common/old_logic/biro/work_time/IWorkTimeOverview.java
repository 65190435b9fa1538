/*
 * Same single Load(Object tag, ICallbackJson callback) shape as IPresenceIGuard.
 */
package si.valrinia.next.mobile.common.old_logic.biro.work_time;

import si.valrinia.next.mobile.common.misc.ICallbackJson;

public interface IWorkTimeOverview {
    void Load(Object tag, ICallbackJson callback);
}
