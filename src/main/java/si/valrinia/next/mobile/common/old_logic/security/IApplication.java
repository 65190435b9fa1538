/*
 * Adds LoadByCode to IRestGeneric, overloaded with and without a String-to-String map of path
 * parameters.
 */
package si.valrinia.next.mobile.common.old_logic.security;

import java.util.Map;

import si.valrinia.next.mobile.common.misc.ICallbackJson;
import si.valrinia.next.mobile.common.old_logic.IRestGeneric;

public interface IApplication extends IRestGeneric {
    void LoadByCode(Object tag, Map<String, String> pathParams, ICallbackJson callback);
    void LoadByCode(Object tag, ICallbackJson callback);
}
