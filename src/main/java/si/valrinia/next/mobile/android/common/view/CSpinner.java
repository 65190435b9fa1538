/*
 * Adds only getItemResource to the support spinner, returning a fixed item layout for whoever
 * builds its adapter.
 */
package si.valrinia.next.mobile.android.common.view;

import android.content.Context;
import android.support.v7.widget.AppCompatSpinner;
import android.util.AttributeSet;

import si.valrinia.next.mobile.R;

/**
 * Spinner that knows the layout its closed item is drawn with, for the adapter built for it.
 */
public class CSpinner extends AppCompatSpinner {

    public CSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public int getItemResource() {
        return R.layout.misc_spinner_item_white;
    }
}
