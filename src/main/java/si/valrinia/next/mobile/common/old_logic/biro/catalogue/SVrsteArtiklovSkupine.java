/*
 * Mutable data holder with a getter and setter for each field and no validation. toString returns
 * Display when it is non-empty and Ime otherwise, so a fresh instance, whose Display is the empty
 * string, shows Ime.
 */
package si.valrinia.next.mobile.common.old_logic.biro.catalogue;

public class SVrsteArtiklovSkupine {

    private String DatumVnosa = null;
    private String Ime = null;
    private int RecNo = 0;
    private java.util.UUID SyncId = new java.util.UUID(0,0);
    private String Vnasalec = null;
    private String YearCode = null;
    /**
     * Display must stay non-null: toString calls isEmpty on it, so setDisplay with null would make
     * toString throw NullPointerException.
     */
    private String Display = "";

    public String getDatumVnosa() {
        return DatumVnosa;
    }

    public void setDatumVnosa(String datumVnosa) {
        this.DatumVnosa = datumVnosa;
    }

    public String getIme() {
        return Ime;
    }

    public void setIme(String ime) {
        this.Ime = ime;
    }

    public int getRecNo() {
        return RecNo;
    }

    public void setRecNo(int recNo) {
        this.RecNo = recNo;
    }

    public java.util.UUID getSyncId() {
        return SyncId;
    }

    public void setSyncId(java.util.UUID syncId) {
        this.SyncId = syncId;
    }

    public String getVnasalec() {
        return Vnasalec;
    }

    public void setVnasalec(String vnasalec) {
        this.Vnasalec = vnasalec;
    }

    public String getYearCode() {
        return YearCode;
    }

    public void setYearCode(String yearCode) {
        this.YearCode = yearCode;
    }

    public String getDisplay() {
        return Display;
    }

    public void setDisplay(String display) {
        this.Display = display;
    }

    /**
     * For example, Ime set to X with Display still empty gives X; setting Display to Y then gives
     * Y.
     */
    @Override
    public String toString(){
        return Display.isEmpty()? Ime : Display;
    }
}
