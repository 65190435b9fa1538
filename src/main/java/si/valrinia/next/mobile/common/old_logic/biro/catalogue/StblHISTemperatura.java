/*
 * Mutable data holder with one getter and setter per field, no validation and no toString
 * override, so converting it to text gives the class name and hash form inherited from Object.
 * Data holds a Joda-Time DateTime that starts as null. The numeric fields start at zero, and
 * SyncId starts as a UUID with both halves zero.
 */
package si.valrinia.next.mobile.common.old_logic.biro.catalogue;

import org.joda.time.DateTime;

public class StblHISTemperatura {
    private DateTime Data = null;
    private short FanCoil = 0;
    private int IDLuogo = 0;
    private short Luogo = 0;
    private int Recno = 0;
    /**
     * Stato and the four Temperatura fields are signed bytes, range -128 to 127. An int cast to
     * byte wraps, so (byte) 200 reads back as -56, and values outside that range cannot be stored
     * without loss.
     */
    private byte Stato = 0;
    private java.util.UUID SyncId = new java.util.UUID(0,0);
    private byte Temperatura1 = 0;
    private byte Temperatura2 = 0;
    private byte Temperatura3 = 0;
    private byte Temperatura4 = 0;
    private String YearCode = null;

    public DateTime getData() {
        return Data;
    }

    /**
     * The DateTime reference is stored as given. Joda-Time DateTime is immutable, so the stored
     * instant cannot change afterward, but null is accepted and then returned by getData.
     */
    public void setData(DateTime data) {
        this.Data = data;
    }

    public short getFanCoil() {
        return FanCoil;
    }

    public void setFanCoil(short fanCoil) {
        this.FanCoil = fanCoil;
    }

    public int getIDLuogo() {
        return IDLuogo;
    }

    public void setIDLuogo(int IDLuogo) {
        this.IDLuogo = IDLuogo;
    }

    public short getLuogo() {
        return Luogo;
    }

    public void setLuogo(short luogo) {
        this.Luogo = luogo;
    }

    public int getRecno() {
        return Recno;
    }

    public void setRecno(int recno) {
        this.Recno = recno;
    }

    public byte getStato() {
        return Stato;
    }

    public void setStato(byte stato) {
        this.Stato = stato;
    }

    public java.util.UUID getSyncId() {
        return SyncId;
    }

    public void setSyncId(java.util.UUID syncId) {
        this.SyncId = syncId;
    }

    public byte getTemperatura1() {
        return Temperatura1;
    }

    public void setTemperatura1(byte temperatura1) {
        this.Temperatura1 = temperatura1;
    }

    public byte getTemperatura2() {
        return Temperatura2;
    }

    public void setTemperatura2(byte temperatura2) {
        this.Temperatura2 = temperatura2;
    }

    public byte getTemperatura3() {
        return Temperatura3;
    }

    public void setTemperatura3(byte temperatura3) {
        this.Temperatura3 = temperatura3;
    }

    public byte getTemperatura4() {
        return Temperatura4;
    }

    public void setTemperatura4(byte temperatura4) {
        this.Temperatura4 = temperatura4;
    }

    public String getYearCode() {
        return YearCode;
    }

    public void setYearCode(String yearCode) {
        this.YearCode = yearCode;
    }
}
