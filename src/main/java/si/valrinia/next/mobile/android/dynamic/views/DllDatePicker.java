/*
 * Text view for a date field built from a DllView: tapping it opens a DynamicDatePicker dialog for
 * this view, and a DynamicTextWatcher is attached with the field's code and event flag. Values
 * arrive hyphenated as year-month-day and are displayed as day. month. year without leading zeros.
 * getValue turns the displayed text back into the zero-padded hyphenated form, while setValue
 * ignores its input. The dllView and activity fields must be set before setStyling runs.
 */
package si.valrinia.next.mobile.android.dynamic.views;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;

import si.valrinia.next.mobile.R;
import si.valrinia.next.mobile.android.dynamic.cumulatives.OnParameterFillListener;
import si.valrinia.next.mobile.common.misc.listeners.DynamicTextWatcher;
import si.valrinia.next.mobile.common.misc.structs.DllView;
import si.valrinia.next.mobile.common.misc.structs.DynamicDatePicker;
import si.valrinia.next.mobile.common.misc.structs.DynamicTextView;

public class DllDatePicker extends DynamicTextView implements DllViewInterface {

    private String code;
    private String group;
    private String type;
    private boolean hasButton;
    private boolean hasEvent;
    private String codeListKeyColumn;
    private String label;
    private DllView dllView;

    Activity activity;

    public DllDatePicker(final Activity activity, final DllView dllView, OnParameterFillListener onDatePicked) {
        super(activity);
        this.activity = activity;
        setCode(dllView.getCode());
        setGroup(dllView.getGroup());
        setHasButton(dllView.getHasButton());
        setHasEvent(dllView.getHasEvent());

        addDatePickerOnClickListenerToEdittext(this, activity);

        // A disabled view receives no clicks, so a read-only date cannot open the picker.
        if(dllView.getReadOnly()) {
            setEnabled(false);
        }

        setBackgroundResource(R.color.transparent);
        setFocusable(false);

        setType(dllView.getType());
        setLabel(dllView.getLabel());

        // If the current text already holds a hyphenated date it is converted in place; otherwise
        // the DllView value is shown, converted only when it contains a hyphen.
        if (textInDllFormat(getText().toString())) {
            setText(getTextInVisualFormat(getText().toString()));
        } else {
            setText(reformatDate(dllView.getValue()));
        }

        // setStyling reads dllView, so this assignment has to come first.
        setDllView(dllView);
        setStyling();

        // Receives onDatePicked, the code and hasEvent, so whether a change is reported is left to
        // the watcher.
        DynamicTextWatcher dynamicTextWatcher = new DynamicTextWatcher(activity, onDatePicked, getCode(), getHasEvent());
        setDynamicTextWatcher(dynamicTextWatcher);
    }

    private String reformatDate(String date) {
        if (textInDllFormat(date)) {
            return getTextInVisualFormat(date);
        } else {
            return date;
        }
    }

    private void addDatePickerOnClickListenerToEdittext(final DynamicTextView editText, final Activity activity) {
        editText.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                DynamicDatePicker.newInstance(editText).show(activity.getFragmentManager(), "datepicker");
            }
        });
    }

    /**
     * A hyphen anywhere counts as the server format; empty text gives false.
     */
    private boolean textInDllFormat(String date) {
        for (int i = 0; i < date.length(); i++) {
            if (date.substring(i, i+1).equals("-")) {
                return true;
            }
        }
        return false;
    }

    private String addSpaceToDateAfterEachDot(String date) {
        return date.replace(".", ". ");
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getValue() {
        return getTextInDllFormat();
    }

    /**
     * Ignores its argument; this view's text is not changed by setValue.
     */
    public void setValue(String value) {

    }

    public String getGroup() {
        return group;
    }

    public void setGroup(String group) {
        this.group = group;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public boolean getHasButton() {
        return hasButton;
    }

    public void setHasButton(boolean hasButton) {
        this.hasButton = hasButton;
    }

    public boolean getHasEvent() {
        return hasEvent;
    }

    public void setHasEvent(boolean hasEvent) {
        this.hasEvent = hasEvent;
    }

    /**
     * Date fields keep no key code or value column; both getters return null.
     */
    public String getCodeListKeyCode() {
        return null;
    }

    public void setCodeListKeyCode(String codeListKeyCode) {

    }

    public String getCodeListKeyColumn() {
        return codeListKeyColumn;
    }

    public void setCodeListKeyColumn(String codeListKeyColumn) {
        this.codeListKeyColumn = codeListKeyColumn;
    }

    public String getCodeListValueColumn() {
        return null;
    }

    public void setCodeListValueColumn(String codeListValueColumn) {

    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    /**
     * Alignment comes from the stored DllView; the text is black and vertically centred.
     */
    public void setStyling() {
        setTextAlignment(dllView.getTextAlignment());
        setTextColor(activity.getResources().getColor(R.color.black));
        setGravity(Gravity.CENTER_VERTICAL);
    }

    /**
     * Needs three hyphen-separated parts and strips one leading zero from month and day, e.g.
     * Y-07-04 becomes 4. 7. Y; text without a hyphen is returned unchanged.
     */
    public String getTextInVisualFormat(String date) {
        if (textInDllFormat(date)) {
            if (date.equals("")) {
                return "";
            }
            String[] dllDateFormatTokens = date.split("-");
            String year = dllDateFormatTokens[0];
            String month;
            if (dllDateFormatTokens[1].startsWith("0")) {
                month = dllDateFormatTokens[1].substring(1);
            } else {
                month = dllDateFormatTokens[1];
            }
            String day;
            if (dllDateFormatTokens[2].startsWith("0")) {
                day = dllDateFormatTokens[2].substring(1);
            } else {
                day = dllDateFormatTokens[2];
            }
            return day + ". " + month + ". " + year;
        } else {
            return date;
        }
    }

    /**
     * Reverses the display format: dots are removed, the text is split on single spaces into day,
     * month and year, and any part not exactly two characters long gets a leading 0, e.g. 4. 7. Y
     * becomes Y-07-04. Empty text gives an empty string; fewer than three parts throws
     * ArrayIndexOutOfBoundsException.
     */
    private String getTextInDllFormat() {
        String dateText = getText().toString();
        if (dateText.equals("")) {
            return "";
        }
        String[] visualDateFormatTokens = dateText.replace(".", "").split(" ");
        String year = visualDateFormatTokens[2];
        String month;
        if (visualDateFormatTokens[1].length() == 2) {
            month = visualDateFormatTokens[1];
        } else {
            month = "0" + visualDateFormatTokens[1];
        }
        String day;
        if (visualDateFormatTokens[0].length() == 2) {
            day = visualDateFormatTokens[0];
        } else {
            day = "0" + visualDateFormatTokens[0];
        }
        return year + "-" + month + "-" + day;
    }

    public void setDllView(DllView dllView) {
        this.dllView = dllView;
    }
}
