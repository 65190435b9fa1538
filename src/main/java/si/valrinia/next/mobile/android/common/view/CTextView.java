/*
 * A plain AppCompatTextView; only the constructor used for XML inflation is defined.
 */
package si.valrinia.next.mobile.android.common.view;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

/**
 * Text view the form screens can switch between editable and read-only.
 */
public class CTextView extends AppCompatTextView {

    public CTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
