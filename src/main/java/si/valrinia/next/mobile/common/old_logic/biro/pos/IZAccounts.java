/*
 * Like ISales, offers only a Load that takes a tag and an ICallbackJson.
 */
package si.valrinia.next.mobile.common.old_logic.biro.pos;

import si.valrinia.next.mobile.common.misc.ICallbackJson;

public interface IZAccounts {
    void Load(Object tag, ICallbackJson callback);
}
