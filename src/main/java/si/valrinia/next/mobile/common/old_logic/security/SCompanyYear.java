/*
 * Company-year record bound to JSON by Gson @SerializedName keys. The key fk_entity_company_id
 * repeats the name of the pk_entity_company_id key in SCompany, so the two can be matched by that
 * int. Getters and setters pass values through unchecked, and the field initializers supply the
 * defaults for keys the JSON leaves out.
 */
package si.valrinia.next.mobile.common.old_logic.security;

import com.google.gson.annotations.SerializedName;

import org.joda.time.DateTime;

public class SCompanyYear {
    @SerializedName("pk_entity_company_year_id")
    private int pkEntityCompanyYearId = 0;
    /**
     * Nothing here checks that this id exists, and a missing key leaves it at 0.
     */
    @SerializedName("fk_entity_company_id")
    private int fkEntityCompanyId = 0;
    /**
     * year is an int kept apart from yearCode, and neither is derived from the other here.
     */
    @SerializedName("year")
    private int year = 0;
    @SerializedName("year_code")
    private String yearCode = "";
    /**
     * remoteVersion and remotePartnershipId are plain ints that default to 0, with no range
     * checks.
     */
    @SerializedName("remote_version")
    private int remoteVersion = 0;
    @SerializedName("remote_partnership_id")
    private int remotePartnershipId = 0;
    @SerializedName("is_active")
    private boolean isActive = false;
    /**
     * Same long sync_ts field as in SCompany, defaulting to 0.
     */
    @SerializedName("sync_ts")
    private long syncTs = 0;
    @SerializedName("created_dt")
    private DateTime createdDt = null;
    @SerializedName("modified_dt")
    private DateTime modifiedDt = null;

    public int getPkEntityCompanyYearId() {
        return pkEntityCompanyYearId;
    }

    public void setPkEntityCompanyYearId(int pkEntityCompanyYearId) {
        this.pkEntityCompanyYearId = pkEntityCompanyYearId;
    }

    public int getFkEntityCompanyId() {
        return fkEntityCompanyId;
    }

    public void setFkEntityCompanyId(int fkEntityCompanyId) {
        this.fkEntityCompanyId = fkEntityCompanyId;
    }

    public int getYear() {
        return year;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public String getYearCode() {
        return yearCode;
    }

    public void setYearCode(String yearCode) {
        this.yearCode = yearCode;
    }

    public int getRemoteVersion() {
        return remoteVersion;
    }

    public void setRemoteVersion(int remoteVersion) {
        this.remoteVersion = remoteVersion;
    }

    public int getRemotePartnershipId() {
        return remotePartnershipId;
    }

    public void setRemotePartnershipId(int remotePartnershipId) {
        this.remotePartnershipId = remotePartnershipId;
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
        // Joins year and yearCode with " - ". With the defaults, year 0 and an empty code, the
        // result is "0 - ", and a null yearCode prints as "null", giving "0 - null".
        return year + " - " + yearCode;
    }
}
