/*
 * Overrides the filter threshold and focus handling so the drop-down opens on focus with the
 * current text, even when that text is empty.
 */
package si.valrinia.next.mobile.android.common.view;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.AppCompatAutoCompleteTextView;
import android.util.AttributeSet;

import si.valrinia.next.mobile.R;

/**
 * Autocomplete field that shows its suggestions as soon as it gains focus, before anything is
 * typed.
 */
public class CInstantAutoComplete extends AppCompatAutoCompleteTextView {

    public CInstantAutoComplete(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public int getItemResource() {
        return R.layout.misc_spinner_dropdown_item;
    }

    @Override
    public boolean enoughToFilter() {
        // True even for zero characters, so filtering never waits for a minimum length.
        return true;
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        // Nothing is shown without an adapter, or while the window is not visible.
        if (focused && getAdapter() != null && getWindowVisibility() == VISIBLE) {
            performFiltering(getText(), 0);
            showDropDown();
        }
    }
}
