/*
 * The shared contract of the dynamic controls. Each one exposes its code, a string value, group,
 * type, label, event and button flags, code-list settings and a styling hook, so callers can read
 * any control the same way.
 */
package si.valrinia.next.mobile.android.dynamic.views;

public interface DllViewInterface {
    public String getCode();
    public void setCode(String code);
    public String getValue();
    public void setValue(String value);
    public String getGroup();
    public void setGroup(String group);
    public String getType();
    public void setType(String type);
    public boolean getHasButton();
    public void setHasButton(boolean hasButton);
    public boolean getHasEvent();
    public void setHasEvent(boolean hasEvent);
    public String getCodeListKeyCode();
    public void setCodeListKeyCode(String codeListKeyCode);
    public String getCodeListKeyColumn();
    public void setCodeListKeyColumn(String codeListKeyColumn);
    public String getCodeListValueColumn();
    public void setCodeListValueColumn(String codeListValueColumn);
    public String getLabel();
    public void setLabel(String label);
    public void setStyling();
}
