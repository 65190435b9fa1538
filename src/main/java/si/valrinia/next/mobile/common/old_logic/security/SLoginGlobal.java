/*
 * Adds the taxNumber and companyPassword keys to the payload fields inherited from SLogin.
 */
package si.valrinia.next.mobile.common.old_logic.security;

import com.google.gson.annotations.SerializedName;

public class SLoginGlobal extends SLogin {
    @SerializedName("taxNumber")
    private String taxNumber;
    @SerializedName("companyPassword")
    private String companyPassword;

    public SLoginGlobal(String taxNumber, String companyPassword, String nameUser, String passwordUser) {
        // super runs first, so the device identifier is read before these two fields are set.
        super(nameUser, passwordUser);
        this.taxNumber = taxNumber;
        this.companyPassword = companyPassword;
    }
}
