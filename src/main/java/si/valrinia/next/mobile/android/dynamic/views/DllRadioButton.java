/*
 * A radio button bound to one DllView, whose value is the string "true" or "false". The
 * constructor copies the DllView settings, sets the initial checked state, and applies read-only
 * handling and tinting. Only then does it install a change listener, which reports the control's
 * code to the given listener when the event flag is on.
 */
package si.valrinia.next.mobile.android.dynamic.views;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.support.v7.widget.AppCompatRadioButton;
import android.widget.CompoundButton;

import si.valrinia.next.mobile.R;
import si.valrinia.next.mobile.android.dynamic.cumulatives.OnParameterFillListener;
import si.valrinia.next.mobile.common.misc.structs.DllView;

public class DllRadioButton extends AppCompatRadioButton implements DllViewInterface {

    private Activity activity;

    private String code;
    private String type;
    private String codeListKeyColumn;
    private String label;

    private boolean hasEvent;
    private boolean hasButton;

    private String group;

    public DllRadioButton(final Activity activity, DllView dllView, final OnParameterFillListener onViewChange) {
        super(activity);//get context and pass to superclass

        setCode(dllView.getCode());
        // Any value other than exactly "true" starts unchecked, and the value must not be null.
        // This runs before the listener is installed, so the initial state reports nothing.
        setChecked(dllView.getValue().equals("true"));

        setGroup(dllView.getGroup());
        setHasButton(dllView.getHasButton());

        setHasEvent(dllView.getHasEvent());
        setCodeListKeyColumn(dllView.getCodeListKeyColumn());
        handleReadOnly(dllView.getReadOnly());
        setTextAlignment(dllView.getTextAlignment());
        setType(dllView.getType());
        setLabel(dllView.getLabel());

        // setStyling reads the activity's resources, so the activity must be set first.
        setActivity(activity);

        setStyling();

        setOnCheckedChangeListener(new OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Runs on every change of the checked state, including changes made through
                // setValue. It reports only when hasEvent was set from the DllView.
                if(hasEvent)
                {
                    onViewChange.onParameterFilled(getCode());
                }
            }


        });
    }

    /**
     * A read-only button takes no clicks or focus and is drawn at quarter opacity. It stays
     * enabled, so setChecked and setValue can still change it.
     */
    void handleReadOnly(boolean readOnly) {

        setFocusable(!readOnly);
        setClickable(!readOnly);

        if (readOnly) {
            setAlpha(.25f);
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


    @Override
    public String getValue() {
        return isChecked() ? "true" : "false";
    }


    /**
     * Strings other than exactly "true" or "false" leave the state unchanged, and a null value
     * throws on the equals call.
     */
    @Override
    public void setValue(String value) {
        if(value.equals("true"))
            setChecked(true);
        else if (value.equals("false"))
            setChecked(false);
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
    public void setHasButton(boolean hasButton){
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

    @Override
    public void setStyling() {

        // ColorStateList.valueOf gives the same light sky-blue tint for every button state.
        ColorStateList colorStateList = ColorStateList.valueOf(activity.getResources().getColor(R.color.w8_skyblue_light));
        setButtonTintList(colorStateList);
    }

    public void setActivity(Activity activity) {

        this.activity = activity;
    }
}
