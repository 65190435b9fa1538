/*
 * Mutable data holder with a getter and setter per field and no checks or links between fields.
 * Its only logic is in toString, which prefers the Display text and falls back to Ime when Display
 * is empty. Code that shows the object through toString can therefore get a different label
 * without Ime being changed.
 */
package si.valrinia.next.mobile.common.old_logic.biro.catalogue;

public class SVrsteArtiklov {

    private String DatumVnosa = null;
    private String Ime = null;
    /**
     * The eight Rabat doubles are independent: setting one does not touch, limit or total the
     * others, and each starts at 0.0.
     */
    private double Rabat1 = 0.0;
    private double Rabat2 = 0.0;
    private double Rabat3 = 0.0;
    private double Rabat4 = 0.0;
    private double Rabat5 = 0.0;
    private double Rabat6 = 0.0;
    private double Rabat7 = 0.0;
    private double Rabat8 = 0.0;
    private int RecNo = 0;
    private short SifraVrste = 0;
    private String Skupina = null;
    private java.util.UUID SyncId = new java.util.UUID(0,0);
    private String Vnasalec = null;
    private String YearCode = null;
    /**
     * Display starts as the empty string, not null, which lets toString call isEmpty on a fresh
     * instance without a NullPointerException and return Ime.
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

    public double getRabat1() {
        return Rabat1;
    }

    public void setRabat1(double rabat1) {
        this.Rabat1 = rabat1;
    }

    public double getRabat2() {
        return Rabat2;
    }

    public void setRabat2(double rabat2) {
        this.Rabat2 = rabat2;
    }

    public double getRabat3() {
        return Rabat3;
    }

    public void setRabat3(double rabat3) {
        this.Rabat3 = rabat3;
    }

    public double getRabat4() {
        return Rabat4;
    }

    public void setRabat4(double rabat4) {
        this.Rabat4 = rabat4;
    }

    public double getRabat5() {
        return Rabat5;
    }

    public void setRabat5(double rabat5) {
        this.Rabat5 = rabat5;
    }

    public double getRabat6() {
        return Rabat6;
    }

    public void setRabat6(double rabat6) {
        this.Rabat6 = rabat6;
    }

    public double getRabat7() {
        return Rabat7;
    }

    public void setRabat7(double rabat7) {
        this.Rabat7 = rabat7;
    }

    public double getRabat8() {
        return Rabat8;
    }

    public void setRabat8(double rabat8) {
        this.Rabat8 = rabat8;
    }

    public int getRecNo() {
        return RecNo;
    }

    public void setRecNo(int recNo) {
        this.RecNo = recNo;
    }

    public short getSifraVrste() {
        return SifraVrste;
    }

    public void setSifraVrste(short sifraVrste) {
        this.SifraVrste = sifraVrste;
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

    /**
     * Passing null here makes the next toString call throw NullPointerException, because toString
     * calls isEmpty on Display; pass an empty string to go back to showing Ime.
     */
    public void setDisplay(String display) {
        this.Display = display;
    }

    /**
     * Example: with Ime set to A and Display left empty, toString returns A; after setDisplay with
     * B it returns B; a Display of one space is not empty, so the space itself is returned.
     */
    @Override
    public String toString(){
        return Display.isEmpty()? Ime : Display;
    }
}
