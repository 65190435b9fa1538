/*
 * Date picker dialog bound to a TextView: it opens on the date written in that view in "d. M.
 * yyyy" form, or on the first day of the current month when the view is empty, and writes the
 * picked date back in the same form.
 */
package si.valrinia.next.mobile.android.common.view;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.widget.DatePicker;
import android.widget.TextView;

import org.joda.time.DateTime;

import si.valrinia.next.mobile.common.conversion.GConv;

public class FDatePicker extends DialogFragment implements DatePickerDialog.OnDateSetListener {

    private TextView datePicker;

    /**
     * The target view is kept only in a field, not in the fragment arguments, so a fragment
     * recreated by the system has it null and onCreateDialog dismisses itself.
     */
    public static FDatePicker newInstance(TextView datePicker) {
        FDatePicker fragment = new FDatePicker();
        fragment.datePicker = datePicker;
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Rebuilt by the system (rotation, process restore) without its field: nothing to fill.
        if (datePicker == null) {
            setShowsDialog(false);
            dismiss();
            return null;
        }
        String dateFormat = "d. M. yyyy";
        DateTime currentDate = DateTime.now().withTimeAtStartOfDay();
        String currentDateFirstOfMonth = GConv.dtToDtStr(currentDate.withDayOfMonth(1) , dateFormat);
        String initialDate;
        if (datePicker.getText().toString().equals("")) {
            initialDate = currentDateFirstOfMonth;
        } else {
            initialDate = datePicker.getText().toString();
        }

        // Joda months run 1 to 12 while DatePickerDialog counts from 0, so March (3) is passed as
        // 2; onDateSet adds the one back.
        DateTime dt = GConv.dtStrToDt(initialDate, dateFormat);
        return new DatePickerDialog(
                getActivity(), this, dt.getYear(), dt.getMonthOfYear() - 1, dt.getDayOfMonth());
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int day) {
        // The time is fixed at midnight because only the date part is formatted.
        DateTime dt = new DateTime(year, month + 1, day, 0, 0);
        datePicker.setText(GConv.dtToDtStr(dt, "d. M. yyyy"));
    }

}
