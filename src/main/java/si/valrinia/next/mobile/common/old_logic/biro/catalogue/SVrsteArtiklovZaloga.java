/*
 * Mutable data holder with one getter and setter per field, none of which validate or depend on
 * one another; Skupina is free text with no lookup done here. toString shows Display when it has
 * any characters and otherwise Ime.
 */
package si.valrinia.next.mobile.common.old_logic.biro.catalogue;

public class SVrsteArtiklovZaloga {

    private String DatumVnosa = null;
    private String Ime = null;
    private int RecNo = 0;
    private String Skupina = null;
    private java.util.UUID SyncId = new java.util.UUID(0,0);
    private String Vnasalec = null;
    private String YearCode = null;
    /**
     * Starts as the empty string so toString falls back to Ime on a new instance; storing null
     * here would make toString throw NullPointerException at isEmpty.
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

    public String getSkupina() {
        return Skupina;
    }

    public void setSkupina(String skupina) {
        this.Skupina = skupina;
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
     * A Display of a single space counts as non-empty, so the space, not Ime, would be returned.
     */
    @Override
    public String toString(){
        return Display.isEmpty()? Ime : Display;
    }
}
