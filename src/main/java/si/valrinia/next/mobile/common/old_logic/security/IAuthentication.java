/*
 * Login takes a caller tag and a callback, while Logout takes only a callback.
 */
package si.valrinia.next.mobile.common.old_logic.security;

import si.valrinia.next.mobile.common.misc.ICallbackJson;

public interface IAuthentication {
    void Login(Object tag, ICallbackJson callback);

    void Logout(ICallbackJson callback);
}
