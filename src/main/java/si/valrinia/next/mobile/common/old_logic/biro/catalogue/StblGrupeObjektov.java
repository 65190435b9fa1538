/*
 * Mutable data holder with paired accessors and no checks between fields. GrupaGrupObjektov and
 * SifraGrupe are plain strings, and this class does no lookup or matching on them. toString
 * returns Naziv unchanged, which is null until set.
 */
package si.valrinia.next.mobile.common.old_logic.biro.catalogue;

public class StblGrupeObjektov {


    private String GrupaGrupObjektov = null;
    private String Naziv = null;
    private int Recno = 0;
    private String SifraGrupe = null;
    /**
     * StPostelj and Zaporedje are shorts, capped at 32767; a caller casting a larger int wraps, so
     * (short) 32768 stored here reads back as -32768.
     */
    private short StPostelj = 0;
    private java.util.UUID SyncId = new java.util.UUID(0,0);
    private String YearCode = null;
    /**
     * Zaporedje is only stored: nothing in this class sorts or compares instances by it.
     */
    private short Zaporedje = 0;

    public String getGrupaGrupObjektov() {
        return GrupaGrupObjektov;
    }

    public void setGrupaGrupObjektov(String grupaGrupObjektov) {
        this.GrupaGrupObjektov = grupaGrupObjektov;
    }

    public String getNaziv() {
        return Naziv;
    }

    public void setNaziv(String naziv) {
        this.Naziv = naziv;
    }

    public int getRecno() {
        return Recno;
    }

    public void setRecno(int recno) {
        this.Recno = recno;
    }

    public String getSifraGrupe() {
        return SifraGrupe;
    }

    public void setSifraGrupe(String sifraGrupe) {
        this.SifraGrupe = sifraGrupe;
    }

    public short getStPostelj() {
        return StPostelj;
    }

    public void setStPostelj(short stPostelj) {
        this.StPostelj = stPostelj;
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

    public short getZaporedje() {
        return Zaporedje;
    }

    public void setZaporedje(short zaporedje) {
        this.Zaporedje = zaporedje;
    }

    public String toString() {
        return this.Naziv;
    }
}
