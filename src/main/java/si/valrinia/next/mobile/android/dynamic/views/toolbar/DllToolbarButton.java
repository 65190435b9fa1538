/*
 * Shows one backend-described toolbar entry as a single-line button with a replaced background.
 * The constructor copies the DllView's code, text, group, flags, code-list columns, type and label
 * into fields, applies the read-only state, and then styles the button from that same DllView. The
 * button's value is its displayed text rather than a field, so getValue and setValue read and
 * write what the user sees.
 */
package si.valrinia.next.mobile.android.dynamic.views.toolbar;

import android.content.Context;
import android.support.v7.widget.AppCompatButton;

import si.valrinia.next.mobile.R;
import si.valrinia.next.mobile.android.dynamic.views.DllViewInterface;
import si.valrinia.next.mobile.common.misc.structs.DllView;

public class DllToolbarButton extends AppCompatButton implements DllViewInterface {
    private String code;
    private String group;
    private String type;
    private boolean hasButton;
    private boolean hasEvent;
    private String codeListKeyCode;
    private String codeListKeyColumn;
    private String codeListValueColumn;
    private String label;
    /**
     * Kept only so that setStyling can read the text alignment; it is set in the constructor just
     * before setStyling runs.
     */
    private DllView dllView;

    public DllToolbarButton(Context context, DllView dllView) {
        super(context);
        this.setCode(dllView.getCode());
        // The incoming value becomes the button's text, which later serves as the button's value.
        this.setText(dllView.getValue());
        this.setGroup(dllView.getGroup());
        this.setHasButton(dllView.getHasButton());
        this.setHasEvent(dllView.getHasEvent());
        // A read-only entry loses both focus and clickability, so taps on it do nothing.
        this.handleReadOnly(dllView.getReadOnly());
        this.setCodeListKeyCode(dllView.getCodeListKeyCode());
        this.setCodeListKeyColumn(dllView.getCodeListKeyColumn());
        this.setCodeListValueColumn(dllView.getCodeListValueColumn());
        this.setType(dllView.getType());
        this.setLabel(dllView.getLabel());
        // This must come before setStyling, which dereferences dllView; in the opposite order
        // setStyling would throw a NullPointerException.
        this.setDllView(dllView);
        this.setStyling();
    }

    /**
     * Both flags are set to the inverse of readOnly, so calling this with false makes a button
     * focusable and clickable again.
     */
    void handleReadOnly(boolean readOnly) {
        this.setFocusable(!readOnly);
        this.setClickable(!readOnly);
    }

    @Override
    public String getCode() {
        return this.code;
    }

    @Override
    public void setCode(String code) {
        this.code = code;
    }

    /**
     * Reads the live text, so after construction this equals the DllView's value until setValue or
     * the user changes it.
     */
    @Override
    public String getValue() {
        return this.getText().toString();
    }

    @Override
    public void setValue(String value) {
        this.setText(value);
    }

    @Override
    public String getGroup() {
        return this.group;
    }

    @Override
    public void setGroup(String group) {
        this.group = group;
    }

    @Override
    public String getType() {
        return this.type;
    }

    @Override
    public void setType(String type) {
        this.type = type;
    }

    @Override
    public boolean getHasButton() {
        return this.hasButton;
    }

    @Override
    public void setHasButton(boolean hasButton) {
        this.hasButton = hasButton;
    }

    @Override
    public boolean getHasEvent() {
        return this.hasEvent;
    }

    @Override
    public void setHasEvent(boolean hasEvent) {
        this.hasEvent = hasEvent;
    }

    @Override
    public String getCodeListKeyCode() {
        return this.codeListKeyCode;
    }

    @Override
    public void setCodeListKeyCode(String codeListKeyCode) {
        this.codeListKeyCode = codeListKeyCode;
    }

    @Override
    public String getCodeListKeyColumn() {
        return this.codeListKeyColumn;
    }

    @Override
    public void setCodeListKeyColumn(String codeListKeyColumn) {
        this.codeListKeyColumn = codeListKeyColumn;
    }

    @Override
    public String getCodeListValueColumn() {
        return this.codeListValueColumn;
    }

    @Override
    public void setCodeListValueColumn(String codeListValueColumn) {
        this.codeListValueColumn = codeListValueColumn;
    }

    @Override
    public String getLabel() {
        return this.label;
    }

    @Override
    public void setLabel(String label) {
        this.label = label;
    }

    @Override
    public void setStyling() {
        // The alignment comes from the stored DllView rather than from a parameter, which is why
        // dllView must be set first.
        this.setTextAlignment(dllView.getTextAlignment());
        // A single line keeps long text from wrapping to extra lines.
        this.setSingleLine(true);
        // Replaces the default button background with the R.color.transparent colour resource.
        this.setBackgroundResource(R.color.transparent);
    }

    public void setDllView(DllView dllView) {
        this.dllView = dllView;
    }
}
