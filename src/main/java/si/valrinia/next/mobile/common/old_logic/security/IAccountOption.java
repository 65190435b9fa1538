/*
 * Extends IRestGeneric with two LoadByName overloads: one adds a map of path parameters, and the
 * other passes only the tag and the callback.
 */
package si.valrinia.next.mobile.common.old_logic.security;

import java.util.Map;

import si.valrinia.next.mobile.common.misc.ICallbackJson;
import si.valrinia.next.mobile.common.old_logic.IRestGeneric;

public interface IAccountOption extends IRestGeneric {
    void LoadByName(Object tag, Map<String, String> pathParams, ICallbackJson callback);
    void LoadByName(Object tag, ICallbackJson callback);
}
