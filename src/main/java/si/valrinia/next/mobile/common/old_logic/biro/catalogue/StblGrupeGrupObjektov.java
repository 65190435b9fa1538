/*
 * Mutable data holder with one getter and setter per field and no validation or derived values.
 * toString returns Naziv, so a new instance renders as null until setNaziv is called.
 */
package si.valrinia.next.mobile.common.old_logic.biro.catalogue;

public class StblGrupeGrupObjektov {

    private String MPO = null;
    private String Naziv = null;
    private String Oznaka = null;
    /**
     * OznakaRampe is a short, so it holds -32768 to 32767; an int cast to short wraps, so (short)
     * 40000 becomes -25536.
     */
    private short OznakaRampe = 0;
    private int Recno = 0;
    /**
     * Starts as a UUID with both halves zero, not null, so getSyncId returns an object on a fresh
     * instance.
     */
    private java.util.UUID SyncId = new java.util.UUID(0,0);
    private String YearCode = null;

    public String getMPO() {
        return MPO;
    }

    public void setMPO(String MPO) {
        this.MPO = MPO;
    }

    public String getNaziv() {
        return Naziv;
    }

    public void setNaziv(String naziv) {
        this.Naziv = naziv;
    }

    public String getOznaka() {
        return Oznaka;
    }

    public void setOznaka(String oznaka) {
        this.Oznaka = oznaka;
    }

    public short getOznakaRampe() {
        return OznakaRampe;
    }

    public void setOznakaRampe(short oznakaRampe) {
        this.OznakaRampe = oznakaRampe;
    }

    public int getRecno() {
        return Recno;
    }

    public void setRecno(int recno) {
        this.Recno = recno;
    }

    public java.util.UUID getSyncId() {
        return SyncId;
    }

    public void setSyncId(java.util.UUID syncId) {
        this.SyncId = syncId;
    }

    public String getYearCode() {
        return YearCode;
    }

    public void setYearCode(String yearCode) {
        this.YearCode = yearCode;
    }

    public String toString() {
        return this.Naziv;
    }
}
