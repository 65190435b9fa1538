/*
 * A text field that holds an hour picked from a time dialog and exposes it through
 * DllViewInterface. The constructor copies the DllView settings into its own fields and wires a
 * click listener that opens a 24-hour TimePickerDialog. It then applies read-only state and
 * styling. Last, it attaches a DynamicTextWatcher that carries the control's code and event flag
 * to the given listener. The dialog result replaces the text, and getValue reads that text back
 * unchanged.
 */
package si.valrinia.next.mobile.android.dynamic.views;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.view.Gravity;
import android.view.View;
import android.widget.TimePicker;

import java.util.Calendar;

import si.valrinia.next.mobile.R;
import si.valrinia.next.mobile.android.dynamic.cumulatives.OnParameterFillListener;
import si.valrinia.next.mobile.common.misc.listeners.DynamicTextWatcher;
import si.valrinia.next.mobile.common.misc.structs.DllView;
import si.valrinia.next.mobile.common.misc.structs.DynamicTextView;

public class DllHourPicker extends DynamicTextView implements DllViewInterface {

    private Activity activity;

    private String code;
    private String type;
    private String codeListKeyColumn;
    private String label;
    private DllView dllView;

    private boolean hasEvent;
    private boolean hasButton;

    private String group;

    /**
     * Only passed on to the DynamicTextWatcher; this class never calls it directly.
     */
    OnParameterFillListener onHourChanged;

    public DllHourPicker(Activity activity, DllView dllView, OnParameterFillListener onHourChanged) {
        super(activity);//get context and pass to superclass

        this.activity = activity;

        this.onHourChanged = onHourChanged;

        setCode(dllView.getCode());
        setText(dllView.getValue());

        setGroup(dllView.getGroup());
        setHasButton(dllView.getHasButton());

        setHasEvent(dllView.getHasEvent());
        setCodeListKeyColumn(dllView.getCodeListKeyColumn());
        // A disabled view does not dispatch clicks, so a read-only picker never opens the dialog.
        addTimePickerOnClickListenerToTextView(this);
        if(dllView.getReadOnly())
            this.setEnabled(false);
        this.setBackgroundResource(R.color.transparent);
        // Not focusable, so the field cannot take keyboard focus and input comes only through the
        // dialog.
        this.setFocusable(false);

        setType(dllView.getType());
        setLabel(dllView.getLabel());

        // setStyling reads dllView, so the field must be stored before that call.
        setDllView(dllView);
        setStyling();

        // getCode() and hasEvent are read here, so both must already be set; the watcher is
        // attached only after the initial setText above.
        DynamicTextWatcher dynamicTextWatcher = new DynamicTextWatcher(activity, onHourChanged, getCode(), hasEvent);
        setDynamicTextWatcher(dynamicTextWatcher);

        // Stores the type under the widget_type key so code holding only the View can read it from
        // the tag.
        this.setTag(R.string.widget_type, dllView.getType());
    }


    private void addTimePickerOnClickListenerToTextView(final DynamicTextView textView){
        textView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The dialog opens at the current clock time each time, not at the hour already
                // shown.
                Calendar mcurrentTime = Calendar.getInstance();
                int hour = mcurrentTime.get(Calendar.HOUR_OF_DAY);
                int minute = mcurrentTime.get(Calendar.MINUTE);
                TimePickerDialog mTimePicker = new TimePickerDialog(activity, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {
                        // Only the hour is kept, padded to two digits: choosing 7:45 writes "07"
                        // and the minute is dropped.
                        textView.setText(String.format("%02d",selectedHour));
                    }
                }, hour, minute, true);
                mTimePicker.setTitle(R.string.select_time);
                mTimePicker.show();

            }
        });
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
        // Returns the raw text, such as "07" after a dialog pick, or the initial DllView value
        // unchanged.
        return getTextInDllFormat();
    }

    @Override
    public void setValue(String value) {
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
    public void setStyling()
    {
        setTextAlignment(dllView.getTextAlignment());
        setTextColor(activity.getResources().getColor(R.color.black));
        setGravity(Gravity.CENTER_VERTICAL);

    }

    /**
     * Takes the part before the first colon and pads a single character: "9:30" gives "09", "14"
     * stays "14", and an empty text gives an empty string.
     */
    public String getTextInVisualFormat(){
        String value = getText().toString();
        String[] valueSplit = value.split(":");
        String hour = valueSplit[0];
        if(hour.length() == 1)
            hour = "0" + hour;
        return hour;
    }

    private String getTextInDllFormat(){
        return getText().toString();
    }

    public void setDllView(DllView dllView) {
        this.dllView = dllView;
    }
}
