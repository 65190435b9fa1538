/*
 * Holds one text value, Tip, behind a getter and setter; toString returns that value, which is
 * null until set.
 */
package si.valrinia.next.mobile.common.old_logic.biro.catalogue;

public class SVrstaDatuma {


    private String Tip = null;

    public String getTip() {
        return Tip;
    }

    public void setTip(String tip) {
        this.Tip = tip;
    }

    public String toString() {

        return this.Tip;

    }
}
