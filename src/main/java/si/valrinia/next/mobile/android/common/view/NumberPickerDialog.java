/*
 * Wraps a NumberPicker in an alert dialog with confirm and cancel buttons; the dialog itself
 * handles the confirm click and forwards the picked value.
 */
package si.valrinia.next.mobile.android.common.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.NumberPicker;

import si.valrinia.next.mobile.R;

/**
 * Dialog for choosing a whole number between min and max; confirming passes it to the listener.
 */
public class NumberPickerDialog extends AlertDialog implements DialogInterface.OnClickListener {

    public interface OnNumberSetListener {
        void onNumberSet(int number);
    }

    private final NumberPicker numberPicker;
    private final OnNumberSetListener listener;

    public NumberPickerDialog(Context context, OnNumberSetListener listener, int current, int min, int max, int titleResId) {
        super(context);
        this.listener = listener;

        numberPicker = new NumberPicker(context);
        numberPicker.setMinValue(min);
        numberPicker.setMaxValue(max);
        // Out-of-range starting values are clamped: with min 1 and max 10, a current value of 15
        // starts at 10 and 0 starts at 1.
        numberPicker.setValue(Math.max(min, Math.min(max, current)));
        // Scrolling stops at min and max instead of wrapping from one to the other.
        numberPicker.setWrapSelectorWheel(false);

        setTitle(titleResId);
        setView(numberPicker);
        setButton(BUTTON_POSITIVE, context.getString(R.string.confirm), this);
        // No listener here, so cancel only dismisses the dialog.
        setButton(BUTTON_NEGATIVE, context.getString(R.string.cancel), (OnClickListener) null);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Only confirm calls the listener, without a null check, so a listener must be given.
        if (which == BUTTON_POSITIVE) {
            // Takes a value still being typed into the picker's field.
            numberPicker.clearFocus();
            listener.onNumberSet(numberPicker.getValue());
        }
    }
}
