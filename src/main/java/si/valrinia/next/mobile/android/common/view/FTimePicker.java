/*
 * Time picker dialog bound to a TextView: it parses the view's "HH:mm" text into an hour and
 * minute for a 24-hour TimePickerDialog and writes the chosen time back in the same form.
 */
package si.valrinia.next.mobile.android.common.view;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.widget.TextView;
import android.widget.TimePicker;

import org.joda.time.DateTime;

import si.valrinia.next.mobile.common.conversion.GConv;

public class FTimePicker extends DialogFragment implements TimePickerDialog.OnTimeSetListener {

    private TextView timePicker;

    public static FTimePicker newInstance(TextView timePicker) {
        FTimePicker fragment = new FTimePicker();
        fragment.timePicker = timePicker;
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Rebuilt by the system (rotation, process restore) without its field: nothing to fill.
        if (timePicker == null) {
            setShowsDialog(false);
            dismiss();
            return null;
        }
        // Unlike the date picker there is no fallback for empty text, so the view must already
        // hold a time such as "07:30", giving hour 7 and minute 30.
        DateTime dt = GConv.dtStrToDt(timePicker.getText().toString(), "HH:mm");
        return new TimePickerDialog(getActivity(), this, dt.getHourOfDay(), dt.getMinuteOfHour(), true);
    }

    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minuteOfHour) {
        // Only the time part is used, the date is a placeholder.
        DateTime dt = new DateTime(0, 1, 1, hourOfDay, minuteOfHour);
        // "HH:mm" pads both parts to two digits, so hour 7 and minute 5 become "07:05", the same
        // form onCreateDialog parses.
        timePicker.setText(GConv.dtToDtStr(dt, "HH:mm"));

    }
}
