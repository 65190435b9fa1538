/*
 * Gson-mapped record whose fields are bound by @SerializedName to snake_case JSON keys, with
 * public getters and setters that do no checks. The class keeps its implicit no-arg constructor,
 * so Gson runs the field initializers. Keys absent from the JSON therefore leave code and name as
 * empty strings, isEnabled false and both dates null.
 */
package si.valrinia.next.mobile.common.old_logic.security;

import com.google.gson.annotations.SerializedName;

import org.joda.time.DateTime;

public class SApplication {
    @SerializedName("pk_security_application_id")
    private int pkSecurityApplicationId = 0;
    @SerializedName("code")
    private String code = "";
    @SerializedName("name")
    private String name = "";
    @SerializedName("is_enabled")
    private boolean isEnabled = false;
    @SerializedName("created_dt")
    private DateTime createdDt = null;
    @SerializedName("modified_dt")
    private DateTime modifiedDt = null;

    public int getPkSecurityApplicationId() {
        return pkSecurityApplicationId;
    }

    public void setPkSecurityApplicationId(int pkSecurityApplicationId) {
        this.pkSecurityApplicationId = pkSecurityApplicationId;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean getIsEnabled() {
        return isEnabled;
    }

    public void setIsEnabled(boolean isEnabled) {
        this.isEnabled = isEnabled;
    }

    public DateTime getCreatedDt() {
        return createdDt;
    }

    public void setCreatedDt(DateTime createdDt) {
        this.createdDt = createdDt;
    }

    public DateTime getModifiedDt() {
        return modifiedDt;
    }

    public void setModifiedDt(DateTime modifiedDt) {
        this.modifiedDt = modifiedDt;
    }
}
