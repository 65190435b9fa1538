/*
 * Numeric edit text limited to plain digits, with no decimal point or minus sign since neither
 * number flag is added; set after DllEditText's constructor runs.
 */
package si.valrinia.next.mobile.android.dynamic.views;

import android.content.Context;
import android.text.InputType;

import si.valrinia.next.mobile.android.dynamic.cumulatives.OnParameterFillListener;
import si.valrinia.next.mobile.common.misc.structs.DllView;

public class DllEditTextInteger extends DllEditText {

    public DllEditTextInteger(Context context, DllView dllView, OnParameterFillListener onViewChange) {
        super(context, dllView, onViewChange);
        setInputType(InputType.TYPE_CLASS_NUMBER);
    }

}
