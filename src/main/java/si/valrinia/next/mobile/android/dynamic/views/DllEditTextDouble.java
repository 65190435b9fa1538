/*
 * Numeric edit text that accepts decimal numbers; the input type is set after DllEditText's
 * constructor, so it replaces any input type set there.
 */
package si.valrinia.next.mobile.android.dynamic.views;

import android.content.Context;
import android.text.InputType;

import si.valrinia.next.mobile.android.dynamic.cumulatives.OnParameterFillListener;
import si.valrinia.next.mobile.common.misc.structs.DllView;

public class DllEditTextDouble extends DllEditText {

    public DllEditTextDouble(Context context, DllView dllView, OnParameterFillListener onViewChange) {
        super(context, dllView, onViewChange);
        setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
    }
}
