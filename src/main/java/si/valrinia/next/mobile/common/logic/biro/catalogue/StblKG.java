/*
 * Plain mutable bean for one StblKG record: private fields with getters and setters, and no checks
 * on what is set.
 */
package si.valrinia.next.mobile.common.logic.biro.catalogue;

import org.joda.time.DateTime;

/**
 * Guest-book record. Spol is 0 for male and -1 for female; VrstaOsebnegaDokumenta is "I", "ID"
 * or "P".
 */
public class StblKG {

    /**
     * All fields start empty: strings and dates null, numbers 0, so a new record reads Spol 0
     * before any setter runs.
     */
    private String Ime = null;
    private String Priimek = null;
    /**
     * A short holds both codes in use, 0 and -1; nothing here rejects other values.
     */
    private short Spol = 0;
    private String Drzava = null;
    private String StevilkaOsebnegaDokumenta = null;
    /**
     * Kept as a free string; its setter accepts anything, not only the listed codes.
     */
    private String VrstaOsebnegaDokumenta = null;
    private DateTime DatumRojstva = null;
    private DateTime DatumPrihoda = null;
    /**
     * UraPrihoda is an int kept apart from DatumPrihoda, with a default of 0.
     */
    private int UraPrihoda = 0;

    public String getIme() {
        return Ime;
    }

    public void setIme(String ime) {
        this.Ime = ime;
    }

    public String getPriimek() {
        return Priimek;
    }

    public void setPriimek(String priimek) {
        this.Priimek = priimek;
    }

    public short getSpol() {
        return Spol;
    }

    public void setSpol(short spol) {
        this.Spol = spol;
    }

    public String getDrzava() {
        return Drzava;
    }

    public void setDrzava(String drzava) {
        this.Drzava = drzava;
    }

    public String getStevilkaOsebnegaDokumenta() {
        return StevilkaOsebnegaDokumenta;
    }

    public void setStevilkaOsebnegaDokumenta(String stevilkaOsebnegaDokumenta) {
        this.StevilkaOsebnegaDokumenta = stevilkaOsebnegaDokumenta;
    }

    public String getVrstaOsebnegaDokumenta() {
        return VrstaOsebnegaDokumenta;
    }

    public void setVrstaOsebnegaDokumenta(String vrstaOsebnegaDokumenta) {
        this.VrstaOsebnegaDokumenta = vrstaOsebnegaDokumenta;
    }

    public DateTime getDatumRojstva() {
        return DatumRojstva;
    }

    public void setDatumRojstva(DateTime datumRojstva) {
        this.DatumRojstva = datumRojstva;
    }

    public void setDatumPrihoda(DateTime datumPrihoda) {
        this.DatumPrihoda = datumPrihoda;
    }

    public void setUraPrihoda(int uraPrihoda) {
        this.UraPrihoda = uraPrihoda;
    }
}
