/*
 * Company record mapped to JSON through Gson @SerializedName keys such as pk_entity_company_id and
 * tax_number, with getters and setters that copy values unchecked. The implicit no-arg constructor
 * lets Gson run the field initializers, so their defaults survive for keys the JSON omits.
 * toString shows only the name, so any text built from the object carries nothing else.
 */
package si.valrinia.next.mobile.common.old_logic.security;

import com.google.gson.annotations.SerializedName;

import org.joda.time.DateTime;

public class SCompany {
    @SerializedName("pk_entity_company_id")
    private int pkEntityCompanyId = 0;
    @SerializedName("name")
    private String name = "";
    @SerializedName("tax_number")
    private String taxNumber = "";
    @SerializedName("version")
    private int version = 0;
    @SerializedName("is_active")
    private boolean isActive = false;
    /**
     * syncTs is a long, unlike the int id and version fields, so values above 2147483647 fit
     * without overflow.
     */
    @SerializedName("sync_ts")
    private long syncTs = 0;
    @SerializedName("created_dt")
    private DateTime createdDt = null;
    @SerializedName("modified_dt")
    private DateTime modifiedDt = null;

    public int getPkEntityCompanyId() {
        return pkEntityCompanyId;
    }

    public void setPkEntityCompanyId(int pkEntityCompanyId) {
        this.pkEntityCompanyId = pkEntityCompanyId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTaxNumber() {
        return taxNumber;
    }

    public void setTaxNumber(String taxNumber) {
        this.taxNumber = taxNumber;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public boolean getIsActive() {
        return isActive;
    }

    public void setIsActive(boolean isActive) {
        this.isActive = isActive;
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
    @Override
    public String toString() {
        // Returns name as stored, which is an empty string by default or null if setName(null) was
        // called.
        return name;
    }
}
