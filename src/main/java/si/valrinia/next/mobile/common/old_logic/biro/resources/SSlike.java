/*
 * Mutable holder with ten private fields, each with a plain getter and setter and no validation.
 * Eight fields start as null, RecNo starts at 0 and SyncId starts as new UUID(0, 0). toString
 * returns Vrsta alone.
 */
package si.valrinia.next.mobile.common.old_logic.biro.resources;

import java.util.UUID;

import org.joda.time.DateTime;

public class SSlike {
    /**
     * Datum is a Joda DateTime while DatumVnosa is a plain String, and nothing here converts one
     * into the other.
     */
    private DateTime Datum = null;
    private String DatumVnosa = null;
    private String Komentar = null;
    private String Oznaka = null;
    private int RecNo = 0;
    /**
     * Because this starts as a UUID object rather than null, getSyncId returns non-null until
     * setSyncId is passed null.
     */
    private UUID SyncId = new UUID(0, 0);
    private String Vnasalec = null;
    private String Vrsta = null;
    private String Vsebina = null;
    private String YearCode = null;

    public DateTime getDatum() {
        return Datum;
    }

    public void setDatum(DateTime datum) {
        Datum = datum;
    }

    public String getDatumVnosa() {
        return DatumVnosa;
    }

    public void setDatumVnosa(String datumVnosa) {
        DatumVnosa = datumVnosa;
    }

    public String getKomentar() {
        return Komentar;
    }

    public void setKomentar(String komentar) {
        Komentar = komentar;
    }

    public String getOznaka() {
        return Oznaka;
    }

    public void setOznaka(String oznaka) {
        Oznaka = oznaka;
    }

    public int getRecNo() {
        return RecNo;
    }

    public void setRecNo(int recNo) {
        RecNo = recNo;
    }

    public UUID getSyncId() {
        return SyncId;
    }

    public void setSyncId(UUID syncId) {
        SyncId = syncId;
    }

    public String getVnasalec() {
        return Vnasalec;
    }

    public void setVnasalec(String vnasalec) {
        Vnasalec = vnasalec;
    }

    public String getVrsta() {
        return Vrsta;
    }

    public void setVrsta(String vrsta) {
        Vrsta = vrsta;
    }

    public String getVsebina() {
        return Vsebina;
    }

    public void setVsebina(String vsebina) {
        Vsebina = vsebina;
    }

    public String getYearCode() {
        return YearCode;
    }

    public void setYearCode(String yearCode) {
        YearCode = yearCode;
    }

    @Override
    public String toString() {
        // Returns Vrsta as it is, so before setVrsta is called this yields null instead of text.
        return Vrsta;
    }
}
