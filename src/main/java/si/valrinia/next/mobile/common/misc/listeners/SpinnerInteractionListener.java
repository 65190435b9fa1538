/*
 * Forwards spinner selections to an OnParameterFillListener only when a touch came before them, so
 * selections set from code are ignored. onTouch raises a flag and returns false, so the spinner
 * still handles the touch itself. The next onItemSelected passes the stored code to
 * onParameterFilled and then clears the flag, so each touch lets through at most one callback.
 */
package si.valrinia.next.mobile.common.misc.listeners;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;

import si.valrinia.next.mobile.android.dynamic.cumulatives.OnParameterFillListener;

public class SpinnerInteractionListener implements AdapterView.OnItemSelectedListener, View.OnTouchListener {
    private Activity activity;
    OnParameterFillListener onSpinnerOptionChanged;
    /**
     * Starts false, so any selection reported before the first touch is not forwarded.
     */
    private boolean spinnerValueChangedBecauseOfUserAction = false;
    String code;
    public SpinnerInteractionListener(Activity activity, OnParameterFillListener onSpinnerOptionChanged, String code) {
        this.activity = activity;
        this.onSpinnerOptionChanged = onSpinnerOptionChanged;
        this.code=code;
    }

    public boolean onTouch(View v, MotionEvent event) {
        // Spinner is manipulated by the user - not programmatically
        spinnerValueChangedBecauseOfUserAction = true;
        return false;
    }

    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Only if manipulated by the user
        if (spinnerValueChangedBecauseOfUserAction) {
            try

            {
                // Exceptions from the callback are caught here, so the flag below is still cleared
                // and the next touch starts fresh.
                this.onSpinnerOptionChanged.onParameterFilled(code);
            }

            catch (

            Exception e)

            {

            }

            spinnerValueChangedBecauseOfUserAction = false;
        }
    }
    public void onNothingSelected(AdapterView<?> parent) { }

}
