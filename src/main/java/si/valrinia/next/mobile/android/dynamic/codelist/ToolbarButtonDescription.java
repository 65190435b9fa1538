/*
 * Plain mutable holder for one server-described toolbar button; all three fields are public and
 * are set straight from the constructor arguments.
 */
package si.valrinia.next.mobile.android.dynamic.codelist;

/**
 * One toolbar button as the server describes it: its code, its label and its type ("Action" or
 * another type).
 */
public class ToolbarButtonDescription {
    public String code;
    public String label;
    public String type;

    public ToolbarButtonDescription(String code, String label, String type) {
        this.code = code;
        this.label = label;
        this.type = type;
    }
}
