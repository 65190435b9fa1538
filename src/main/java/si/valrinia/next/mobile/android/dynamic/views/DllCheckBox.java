/*
 * Checkbox built from a DllView that keeps the view's code, group, type, label and flags for the
 * form, and reports its state as the strings true or false. Read-only views cannot be clicked or
 * focused and are dimmed. When the DllView has an event, each change of the checked state calls
 * onViewChange with this view's code.
 */
package si.valrinia.next.mobile.android.dynamic.views;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.support.v7.widget.AppCompatCheckBox;
import android.widget.CompoundButton;

import si.valrinia.next.mobile.R;
import si.valrinia.next.mobile.android.dynamic.cumulatives.OnParameterFillListener;
import si.valrinia.next.mobile.common.misc.structs.DllView;

public class DllCheckBox extends AppCompatCheckBox implements DllViewInterface {

    private String code;
    private String group;
    private String type;
    private boolean hasButton;
    private boolean hasEvent;
    private String codeListKeyColumn;
    private String label;
    private Activity activity;

    public DllCheckBox(Activity activity, final DllView dllView, final OnParameterFillListener onViewChange) {
        super(activity);
        setCode(dllView.getCode());
        // Read as "1" or true (with or without surrounding double quotes) here, but getValue
        // reports "true"/"false", and setValue accepts only those two strings.
        setChecked(dllView.getValue().equals("1") || dllView.getValue().equals("true") || dllView.getValue().equals("\"true\""));
        setGroup(dllView.getGroup());
        setHasButton(dllView.getHasButton());
        setHasEvent(dllView.getHasEvent());

        handleReadOnly(dllView.getReadOnly());

        setCodeListKeyColumn(dllView.getCodeListKeyColumn());
        setTextAlignment(dllView.getTextAlignment());
        setType(dllView.getType());
        setCodeListKeyColumn(dllView.getCodeListKeyColumn());
        setLabel(dllView.getLabel());

        // The activity must be set before setStyling, which reads its resources for the tint
        // colour.
        setActivity(activity);
        setStyling();

        // The listener is attached after the initial setChecked, so loading the value does not
        // notify onViewChange; without hasEvent, changes are never reported.
        if (hasEvent) {
            setOnCheckedChangeListener(new OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                    onViewChange.onParameterFilled(getCode());
                }
            });
        }

    }

    /**
     * Read-only turns off focus and clicks and sets opacity to 25%; a false argument only
     * re-enables focus and clicks and leaves alpha as it is.
     */
    void handleReadOnly(boolean readOnly) {
        setFocusable(!readOnly);
        setClickable(!readOnly);

        if (readOnly) {
            setAlpha(0.25f);
        }
    }

    @Override
    public String getCode() {
        return code;
    }

    @Override
    public void setCode(String code) {
        this.code = code;
    }

    // Reports the checked state as "true" or "false".
    @Override
    public String getValue() {

        return isChecked() ? "true" : "false";
    }

    /**
     * Any other string, such as 1, which the constructor does accept, leaves the checked state
     * unchanged.
     */
    @Override
    public void setValue(String value) {
        if (value.equals("true")) {
            setChecked(true);
        } else if (value.equals("false")) {
            setChecked(false);
        }
    }

    @Override
    public String getGroup() {
        return group;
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
        this.hasEvent = hasEvent;
    }

    /**
     * No key code is kept: the getter returns null and the setter discards its argument, so a
     * CodeListButton for this view passes null.
     */
    @Override
    public String getCodeListKeyCode() {
        return null;
    }

    @Override
    public void setCodeListKeyCode(String codeListKeyCode) {

    }

    @Override
    public String getCodeListKeyColumn() {
        return codeListKeyColumn;
    }

    @Override
    public void setCodeListKeyColumn(String codeListKeyColumn) {
        this.codeListKeyColumn = codeListKeyColumn;
    }

    /**
     * Likewise no value column is kept, so this getter returns null.
     */
    @Override
    public String getCodeListValueColumn() {
        return null;
    }

    @Override
    public void setCodeListValueColumn(String codeListValueColumn) {

    }

    @Override
    public String getLabel() {
        return label;
    }

    @Override
    public void setLabel(String label) {
        this.label = label;
    }

    /**
     * Tints the box with the w8_skyblue_light colour resource, which needs activity to be set.
     */
    @Override
    public void setStyling() {
        ColorStateList colorStateList = ColorStateList.valueOf(activity.getResources().getColor(R.color.w8_skyblue_light));
        setButtonTintList(colorStateList);
    }

    @Override
    public void setGroup(String group) {
        this.group = group;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }
}
