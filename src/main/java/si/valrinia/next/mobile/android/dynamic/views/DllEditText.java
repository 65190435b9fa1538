/*
 * Builds an editable text view from a server field description, copying its attributes into fields
 * that the DllViewInterface getters return. The starting value and the read-only flag come from
 * the description. The change watcher is attached last and is muted whenever text is set from
 * code, so only typing reaches the listener. getValue and setValue map the form value straight to
 * the view's text.
 */
package si.valrinia.next.mobile.android.dynamic.views;

import android.app.Activity;
import android.content.Context;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;

import si.valrinia.next.mobile.R;
import si.valrinia.next.mobile.android.dynamic.cumulatives.OnParameterFillListener;
import si.valrinia.next.mobile.common.misc.listeners.DynamicTextWatcher;
import si.valrinia.next.mobile.common.misc.structs.DllView;
import si.valrinia.next.mobile.common.misc.structs.DynamicTextView;

/**
 * Free-text field of a server-described form ("Input"). Its value is its text. Only the user's
 * typing reports a change (when hasEvent), not text set from code.
 */
public class DllEditText extends DynamicTextView implements DllViewInterface {

    /**
     * These mirror the description at construction; changing them later does not update dllView.
     */
    private String code;
    private String group;
    private String type;
    private String label;
    private boolean hasButton;
    private boolean hasEvent;
    private String codeListKeyCode;
    private String codeListKeyColumn;
    private String codeListValueColumn;
    /**
     * Kept for setStyling, which reads its text alignment.
     */
    private DllView dllView;

    public DllEditText(Context context, DllView dllView, OnParameterFillListener onViewChange) {
        super(context);
        this.dllView = dllView;

        setCode(dllView.getCode());
        setGroup(dllView.getGroup());
        setType(dllView.getType());
        setLabel(dllView.getLabel());
        setHasButton(dllView.getHasButton());
        setHasEvent(dllView.getHasEvent());
        setCodeListKeyCode(dllView.getCodeListKeyCode());
        setCodeListKeyColumn(dllView.getCodeListKeyColumn());
        setCodeListValueColumn(dllView.getCodeListValueColumn());

        // Plain text keyboard, with no number or other restriction.
        setInputType(InputType.TYPE_CLASS_TEXT);
        setText(dllView.getValue());
        // A read-only field is disabled, so the user cannot edit it.
        if (dllView.getReadOnly())
            setEnabled(false);

        setStyling();

        // Added after the starting value, so filling it in reports nothing.
        setDynamicTextWatcher(new DynamicTextWatcher((Activity) context, onViewChange, getCode(), hasEvent));
    }

    /**
     * Text set from code (a renewed form, a lookup pick) is not reported as a change, so a
     * refresh that sets the text does not start another refresh. The same text leaves the field
     * as it is, cursor included, so a refresh while typing does not move the cursor.
     */
    @Override
    public void setText(CharSequence text, BufferType type) {
        // Null while the superclass constructor sets its first text.
        DynamicTextWatcher watcher = (DynamicTextWatcher) getDynamicTextWatcher();
        // The early return needs an existing watcher, so the constructor's first value is always
        // set.
        if (watcher != null && TextUtils.equals(text, getText())) return;
        // The watcher is muted only for this call and turned back on right after it.
        if (watcher != null) watcher.setEnabled(false);
        super.setText(text, type);
        if (watcher != null) watcher.setEnabled(true);
    }

    @Override
    public String getCode() {
        return code;
    }

    @Override
    public void setCode(String code) {
        // The watcher keeps the code it was given at construction; a later code change does not
        // reach it.
        this.code = code;
    }

    @Override
    public String getValue() {
        // The text as typed, with no trimming.
        return getText().toString();
    }

    @Override
    public void setValue(String value) {
        // Goes through the overridden setText, so a value set by the form is not reported, and an
        // unchanged value does not move the cursor.
        setText(value);
    }

    @Override
    public String getGroup() {
        return group;
    }

    @Override
    public void setGroup(String group) {
        this.group = group;
    }

    @Override
    public String getType() {
        return type;
    }

    @Override
    public void setType(String type) {
        this.type = type;
    }

    @Override
    public boolean getHasButton() {
        return hasButton;
    }

    @Override
    public void setHasButton(boolean hasButton) {
        this.hasButton = hasButton;
    }

    @Override
    public boolean getHasEvent() {
        return hasEvent;
    }

    @Override
    public void setHasEvent(boolean hasEvent) {
        // The watcher received hasEvent at construction, so changing it here does not change
        // whether typing is reported.
        this.hasEvent = hasEvent;
    }

    @Override
    public String getCodeListKeyCode() {
        return codeListKeyCode;
    }

    @Override
    public void setCodeListKeyCode(String codeListKeyCode) {
        this.codeListKeyCode = codeListKeyCode;
    }

    @Override
    public String getCodeListKeyColumn() {
        return codeListKeyColumn;
    }

    @Override
    public void setCodeListKeyColumn(String codeListKeyColumn) {
        this.codeListKeyColumn = codeListKeyColumn;
    }

    @Override
    public String getCodeListValueColumn() {
        return codeListValueColumn;
    }

    @Override
    public void setCodeListValueColumn(String codeListValueColumn) {
        this.codeListValueColumn = codeListValueColumn;
    }

    @Override
    public String getLabel() {
        return label;
    }

    @Override
    public void setLabel(String label) {
        this.label = label;
    }

    @Override
    public void setStyling() {
        // Alignment comes from the server description; the colour and vertical centring are fixed.
        setTextAlignment(dllView.getTextAlignment());
        setTextColor(getResources().getColor(R.color.black));
        setGravity(Gravity.CENTER_VERTICAL);
    }
}
