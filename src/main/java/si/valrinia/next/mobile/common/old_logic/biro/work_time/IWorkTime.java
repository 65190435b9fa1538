/*
 * Groups IPresenceIGuard and IWorkTimeOverview, each of which has a callback-based Load.
 */
package si.valrinia.next.mobile.common.old_logic.biro.work_time;

public interface IWorkTime {
    IPresenceIGuard getPresenceIGuard();

    IWorkTimeOverview getWorkTimeOverview();
}
