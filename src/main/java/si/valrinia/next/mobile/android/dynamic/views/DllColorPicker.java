/*
 * Edit text whose background shows the colour held in the DllView value, with the code-list button
 * turned off.
 */
package si.valrinia.next.mobile.android.dynamic.views;

import android.content.Context;
import android.graphics.Color;

import si.valrinia.next.mobile.android.dynamic.cumulatives.OnParameterFillListener;
import si.valrinia.next.mobile.common.misc.structs.DllView;

public class DllColorPicker extends DllEditText {

    public DllColorPicker(Context context, DllView dllView, OnParameterFillListener onViewChange) {
        super(context, dllView, onViewChange);

        String val = dllView.getValue();
        // A non-empty value is read as a decimal ARGB int, e.g. -16711936 is opaque green; an
        // empty value falls back to #00ff00.
        if(val.length() > 0) {
            int color = Integer.parseInt(dllView.getValue());
            setBackgroundColor(color);
        } else {
            setBackgroundColor(Color.parseColor("#00ff00"));
        }
        setHasButton(false);
    }
}
