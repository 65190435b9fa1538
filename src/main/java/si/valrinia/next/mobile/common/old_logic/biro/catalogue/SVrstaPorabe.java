/*
 * Wraps a single String, Tip, read and written through its accessors; toString hands back Tip
 * itself, so it is null before setTip runs.
 */
package si.valrinia.next.mobile.common.old_logic.biro.catalogue;

public class SVrstaPorabe {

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
