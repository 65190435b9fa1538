/*
 * Number picker dialog bound to a TextView: it opens on the integer shown in the view, passing 5,
 * 50 and the title resource to NumberPickerDialog, and writes the chosen number back as text.
 */
package si.valrinia.next.mobile.android.common.view;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.widget.TextView;

public class FNumberPicker extends DialogFragment implements NumberPickerDialog.OnNumberSetListener {

    private TextView numberPicker;
    private int title;

    public static FNumberPicker newInstance(TextView numberPicker, int title) {
        FNumberPicker fragment = new FNumberPicker();
        fragment.numberPicker = numberPicker;
        fragment.title = title;
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Rebuilt by the system (rotation, process restore) without its field: nothing to fill.
        if (numberPicker == null) {
            setShowsDialog(false);
            dismiss();
            return null;
        }
        // The view must hold a plain integer; empty or other text makes parseInt throw
        // NumberFormatException before the dialog is built.
        int number = Integer.parseInt(numberPicker.getText().toString());
        return new NumberPickerDialog(getActivity(), this, number, 5, 50, title);
    }

    @Override
    public void onNumberSet(int number) {
        numberPicker.setText(String.valueOf(number));
    }
}
