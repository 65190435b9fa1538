/*
 * Mutable data holder whose private fields are each read and written only through their own getter
 * and setter, with no validation, conversion or coupling between fields, so callers can fill them
 * in any order. A new instance holds null in the text fields and zero in the numeric ones until a
 * setter runs. The only behaviour beyond storage is toString, which exposes the IME text and
 * nothing else.
 */
package si.valrinia.next.mobile.common.old_logic.biro.catalogue;

public class SVDDobavitelji {

    /**
     * The short fields here and below hold whatever 16-bit value a caller passes, from -32768 to
     * 32767. Nothing in this class limits them to 0 and 1 or gives any value a meaning.
     */
    private short AnalitikNe = 0;
    /**
     * DatumVnosa is kept as a String rather than a date type, so no parsing or format check
     * happens here; whatever text is set comes back unchanged.
     */
    private String DatumVnosa = null;
    /**
     * Davek is a double, so amounts are held in binary floating point; 0.1 plus 0.2 read back from
     * such fields sums to 0.30000000000000004, so comparisons of stored values should allow for
     * rounding.
     */
    private double Davek = 0.0;
    private short Deleted = 0;
    private String FORMULAR = null;
    /**
     * IME is the only field that affects toString, so changing any other field, such as SIFRA,
     * leaves the text form of the object unchanged.
     */
    private String IME = null;
    private String InfoKonto = null;
    private String Komentar = null;
    private short NeUpostevajOdbitniDelez = 0;
    private short NeUpostevajPlacaneRealizacije = 0;
    private short Nepremicnina = 0;
    private short OdbijDDV = 0;
    private String Opisdavka = null;
    private short OsnovnoSredstvo = 0;
    private String PE = null;
    private short PrejemnikPlacnikDDV = 0;
    /**
     * RecNo is a plain int with no numbering or uniqueness check in this class; a new instance
     * reports 0 until setRecNo is called.
     */
    private int RecNo = 0;
    private String SIFRA = null;
    private String SIFRE = null;
    private String SKLIC1 = null;
    private String SKLIC2 = null;
    private String Sifra1 = null;
    private String Sifra2 = null;
    private String Sifra3 = null;
    private String SifraDavka = null;
    private String SifraOsnoveTujina = null;
    private String StevilkaKreditaTujina = null;
    /**
     * SyncId starts as a non-null UUID built from two zero longs, so getSyncId on a fresh instance
     * returns an object rather than null; setSyncId can still store null, after which getSyncId
     * returns null.
     */
    private java.util.UUID SyncId = new java.util.UUID(0,0);
    private String TextDDV = null;
    private short UvozniDDV = 0;
    private String VELJA = null;
    private String VRSTA = null;
    private String Vnasalec = null;
    private String VrstaVD = null;
    private String YearCode = null;

    public short getAnalitikNe() {
        return AnalitikNe;
    }

    /**
     * Like every setter in this class, this assigns the argument as given, with no range or null
     * check, and when a field is set twice the last call wins.
     */
    public void setAnalitikNe(short analitikNe) {
        this.AnalitikNe = analitikNe;
    }

    public String getDatumVnosa() {
        return DatumVnosa;
    }

    public void setDatumVnosa(String datumVnosa) {
        this.DatumVnosa = datumVnosa;
    }

    public double getDavek() {
        return Davek;
    }

    public void setDavek(double davek) {
        this.Davek = davek;
    }

    public short getDeleted() {
        return Deleted;
    }

    public void setDeleted(short deleted) {
        this.Deleted = deleted;
    }

    public String getFORMULAR() {
        return FORMULAR;
    }

    public void setFORMULAR(String FORMULAR) {
        this.FORMULAR = FORMULAR;
    }

    public String getIME() {
        return IME;
    }

    public void setIME(String IME) {
        this.IME = IME;
    }

    public String getInfoKonto() {
        return InfoKonto;
    }

    public void setInfoKonto(String infoKonto) {
        this.InfoKonto = infoKonto;
    }

    public String getKomentar() {
        return Komentar;
    }

    public void setKomentar(String komentar) {
        this.Komentar = komentar;
    }

    public short getNeUpostevajOdbitniDelez() {
        return NeUpostevajOdbitniDelez;
    }

    public void setNeUpostevajOdbitniDelez(short neUpostevajOdbitniDelez) {
        this.NeUpostevajOdbitniDelez = neUpostevajOdbitniDelez;
    }

    public short getNeUpostevajPlacaneRealizacije() {
        return NeUpostevajPlacaneRealizacije;
    }

    public void setNeUpostevajPlacaneRealizacije(short neUpostevajPlacaneRealizacije) {
        this.NeUpostevajPlacaneRealizacije = neUpostevajPlacaneRealizacije;
    }

    public short getNepremicnina() {
        return Nepremicnina;
    }

    public void setNepremicnina(short nepremicnina) {
        this.Nepremicnina = nepremicnina;
    }

    public short getOdbijDDV() {
        return OdbijDDV;
    }

    public void setOdbijDDV(short odbijDDV) {
        this.OdbijDDV = odbijDDV;
    }

    public String getOpisdavka() {
        return Opisdavka;
    }

    public void setOpisdavka(String opisdavka) {
        this.Opisdavka = opisdavka;
    }

    public short getOsnovnoSredstvo() {
        return OsnovnoSredstvo;
    }

    public void setOsnovnoSredstvo(short osnovnoSredstvo) {
        this.OsnovnoSredstvo = osnovnoSredstvo;
    }

    public String getPE() {
        return PE;
    }

    public void setPE(String PE) {
        this.PE = PE;
    }

    public short getPrejemnikPlacnikDDV() {
        return PrejemnikPlacnikDDV;
    }

    public void setPrejemnikPlacnikDDV(short prejemnikPlacnikDDV) {
        this.PrejemnikPlacnikDDV = prejemnikPlacnikDDV;
    }

    public int getRecNo() {
        return RecNo;
    }

    public void setRecNo(int recNo) {
        this.RecNo = recNo;
    }

    public String getSIFRA() {
        return SIFRA;
    }

    public void setSIFRA(String SIFRA) {
        this.SIFRA = SIFRA;
    }

    public String getSIFRE() {
        return SIFRE;
    }

    public void setSIFRE(String SIFRE) {
        this.SIFRE = SIFRE;
    }

    public String getSKLIC1() {
        return SKLIC1;
    }

    public void setSKLIC1(String SKLIC1) {
        this.SKLIC1 = SKLIC1;
    }

    public String getSKLIC2() {
        return SKLIC2;
    }

    public void setSKLIC2(String SKLIC2) {
        this.SKLIC2 = SKLIC2;
    }

    public String getSifra1() {
        return Sifra1;
    }

    public void setSifra1(String sifra1) {
        this.Sifra1 = sifra1;
    }

    public String getSifra2() {
        return Sifra2;
    }

    public void setSifra2(String sifra2) {
        this.Sifra2 = sifra2;
    }

    public String getSifra3() {
        return Sifra3;
    }

    public void setSifra3(String sifra3) {
        this.Sifra3 = sifra3;
    }

    public String getSifraDavka() {
        return SifraDavka;
    }

    public void setSifraDavka(String sifraDavka) {
        this.SifraDavka = sifraDavka;
    }

    public String getSifraOsnoveTujina() {
        return SifraOsnoveTujina;
    }

    public void setSifraOsnoveTujina(String sifraOsnoveTujina) {
        this.SifraOsnoveTujina = sifraOsnoveTujina;
    }

    public String getStevilkaKreditaTujina() {
        return StevilkaKreditaTujina;
    }

    public void setStevilkaKreditaTujina(String stevilkaKreditaTujina) {
        this.StevilkaKreditaTujina = stevilkaKreditaTujina;
    }

    public java.util.UUID getSyncId() {
        return SyncId;
    }

    /**
     * UUID is immutable, so storing the caller's reference directly means later code cannot alter
     * the stored value through that reference.
     */
    public void setSyncId(java.util.UUID syncId) {
        this.SyncId = syncId;
    }

    public String getTextDDV() {
        return TextDDV;
    }

    public void setTextDDV(String textDDV) {
        this.TextDDV = textDDV;
    }

    public short getUvozniDDV() {
        return UvozniDDV;
    }

    public void setUvozniDDV(short uvozniDDV) {
        this.UvozniDDV = uvozniDDV;
    }

    public String getVELJA() {
        return VELJA;
    }

    public void setVELJA(String VELJA) {
        this.VELJA = VELJA;
    }

    public String getVRSTA() {
        return VRSTA;
    }

    public void setVRSTA(String VRSTA) {
        this.VRSTA = VRSTA;
    }

    public String getVnasalec() {
        return Vnasalec;
    }

    public void setVnasalec(String vnasalec) {
        this.Vnasalec = vnasalec;
    }

    public String getVrstaVD() {
        return VrstaVD;
    }

    public void setVrstaVD(String vrstaVD) {
        this.VrstaVD = vrstaVD;
    }

    public String getYearCode() {
        return YearCode;
    }

    public void setYearCode(String yearCode) {
        this.YearCode = yearCode;
    }

    /**
     * Returns the IME reference itself, not a copy or formatted text, so before setIME runs
     * toString yields null, and string concatenation of the object then gives the four letters
     * null.
     */
    @Override
    public String toString(){
        return this.IME;
    }
}
