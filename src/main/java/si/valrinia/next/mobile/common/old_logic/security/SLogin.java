/*
 * Login payload with the Gson keys username, password and deviceidentifier; it has no getters, so
 * its values are read only through reflection such as serialization.
 */
package si.valrinia.next.mobile.common.old_logic.security;

import com.google.gson.annotations.SerializedName;

import si.valrinia.next.mobile.common.misc.persistent_preferences.GDeviceUniqueIdentifier;

public class SLogin {
    @SerializedName("username")
    private String username;
    @SerializedName("password")
    private String password;
    @SerializedName("deviceidentifier")
    private String deviceIdentifier;

    public SLogin(String nameUser, String passwordUser) {
        username = nameUser;
        password = passwordUser;
        // The device identifier is fetched once, when the object is constructed, not when it is
        // sent.
        deviceIdentifier = GDeviceUniqueIdentifier.Get();
    }
}
