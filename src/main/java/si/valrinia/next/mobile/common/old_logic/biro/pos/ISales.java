/*
 * Declares void Load(Object tag, ICallbackJson callback) and nothing else.
 */
package si.valrinia.next.mobile.common.old_logic.biro.pos;

import si.valrinia.next.mobile.common.misc.ICallbackJson;

public interface ISales {
    void Load(Object tag, ICallbackJson callback);
}
