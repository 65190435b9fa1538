/*
 * Top-level access point holding the current IBiro, the session token and the UI culture, the last
 * two with setters.
 */
package si.valrinia.next.mobile.common.old_logic;

import si.valrinia.next.mobile.common.old_logic.biro.IBiro;
import si.valrinia.next.mobile.common.old_logic.security.SToken;

public interface IBiroNext {

    IBiro getBiro();
    SToken getToken();
    int getUICulture();


    void setToken(SToken objToken);
    void setUICulture(int intUICulture);


}
