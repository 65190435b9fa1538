/*
 * Date-picker dialog fragment that edits the text of a given TextView. It opens on the date
 * already in the field, or on the first day of the current month when the field is empty, and
 * writes the chosen date back in the same "d. M. yyyy" format. Because the same pattern is used to
 * parse and to write, a date picked once is read back correctly when the dialog opens again.
 */
package si.valrinia.next.mobile.common.misc.structs;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.widget.DatePicker;
import android.widget.TextView;

import org.joda.time.DateTime;

import si.valrinia.next.mobile.android.common.view.FDatePicker;
import si.valrinia.next.mobile.common.conversion.GConv;

public class DynamicDatePicker extends FDatePicker {

    private TextView dateField;

    /**
     * The field is kept in a plain member rather than in fragment arguments, which is why a
     * fragment re-created by the system finds it null.
     */
    public static DynamicDatePicker newInstance(TextView dateField) {

        DynamicDatePicker fragment = new DynamicDatePicker();
        fragment.dateField = dateField;
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // Rebuilt by the system (rotation, process restore) without its field: nothing to fill.
        if (dateField == null) {
            setShowsDialog(false);
            dismiss();
            return null;
        }
        // set start date
        String selectedDate = "";
        if (dateField.getText().toString().equals(""))
            selectedDate = firstDayOfMonth();
        else
            selectedDate = dateField.getText().toString();
        DateTime datetime = GConv.dtStrToDt(selectedDate, "d. M. yyyy");

        // create instance of date picker
        return new DatePickerDialog(getActivity(), this, datetime.getYear(), datetime.getMonthOfYear()-1, datetime.getDayOfMonth());
    }

    private String firstDayOfMonth() {
        return GConv.dtToDtStr(DateTime.now().withTimeAtStartOfDay().withDayOfMonth(1), "d. M. yyyy");
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int day) {

        // save date to text field
        DateTime datetime = new DateTime(year, month+1, day, 0, 0);
        String dateGeneralFormat = GConv.dtToDtStr(datetime, "d. M. yyyy");
        dateField.setText(dateGeneralFormat);
    }
}
