/*
 * Navigation entry mapped by Gson @SerializedName to snake_case JSON keys, with unchecked getters
 * and setters and no behaviour of its own. The parent key repeats the name
 * pk_security_navigation_id, and the application key repeats the pk_security_application_id key of
 * SApplication, so an entry can be matched to each by int.
 */
package si.valrinia.next.mobile.common.old_logic.security;

import com.google.gson.annotations.SerializedName;

import org.joda.time.DateTime;

public class SNavigation {
    @SerializedName("pk_security_navigation_id")
    private int pkSecurityNavigationId = 0;
    /**
     * Defaults to 0 when the JSON omits it, and nothing here tells a 0 parent apart from a real
     * id.
     */
    @SerializedName("fk_security_navigation_id_parent")
    private int fkSecurityNavigationIdParent = 0;
    @SerializedName("fk_security_application_id")
    private int fkSecurityApplicationId = 0;
    /**
     * fkSecurityTokenId is only stored, and this class does not resolve it.
     */
    @SerializedName("fk_security_token_id")
    private int fkSecurityTokenId = 0;
    @SerializedName("code")
    private String code = "";
    @SerializedName("display")
    private String display = "";
    /**
     * code, display, command, target and extras are free-form strings that default to empty. No
     * format is parsed here, so extras stays a single raw String.
     */
    @SerializedName("command")
    private String command = "";
    @SerializedName("target")
    private String target = "";
    @SerializedName("extras")
    private String extras = "";
    /**
     * A long like the sync_ts fields of SCompany and SCompanyYear, defaulting to 0.
     */
    @SerializedName("sync_ts")
    private long syncTs = 0;
    /**
     * Both dates start as null and stay null if the JSON lacks them.
     */
    @SerializedName("created_dt")
    private DateTime createdDt = null;
    @SerializedName("modified_dt")
    private DateTime modifiedDt = null;

    public int getPkSecurityNavigationId() {
        return pkSecurityNavigationId;
    }

    public void setPkSecurityNavigationId(int pkSecurityNavigationId) {
        this.pkSecurityNavigationId = pkSecurityNavigationId;
    }

    public int getFkSecurityNavigationIdParent() {
        return fkSecurityNavigationIdParent;
    }

    public void setFkSecurityNavigationIdParent(int fkSecurityNavigationIdParent) {
        this.fkSecurityNavigationIdParent = fkSecurityNavigationIdParent;
    }

    public int getFkSecurityApplicationId() {
        return fkSecurityApplicationId;
    }

    public void setFkSecurityApplicationId(int fkSecurityApplicationId) {
        this.fkSecurityApplicationId = fkSecurityApplicationId;
    }

    public int getFkSecurityTokenId() {
        return fkSecurityTokenId;
    }

    public void setFkSecurityTokenId(int fkSecurityTokenId) {
        this.fkSecurityTokenId = fkSecurityTokenId;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getDisplay() {
        return display;
    }

    public void setDisplay(String display) {
        this.display = display;
    }

    public String getCommand() {
        return command;
    }

    public void setCommand(String command) {
        this.command = command;
    }

    public String getTarget() {
        return target;
    }

    public void setTarget(String target) {
        this.target = target;
    }

    public String getExtras() {
        return extras;
    }

    public void setExtras(String extras) {
        this.extras = extras;
    }

    public long getSyncTs() {
        return syncTs;
    }

    public void setSyncTs(long syncTs) {
        this.syncTs = syncTs;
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
