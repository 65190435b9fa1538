/*
 * A linear container with fixed layout parameters. getLayoutParams always returns its own
 * MATCH_PARENT params with weight 1, whatever setLayoutParams stored, and addStyling paints it
 * white.
 */
package si.valrinia.next.mobile.android.dynamic.views;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import si.valrinia.next.mobile.R;

public class GuiWindow extends LinearLayout {

    private final LayoutParams layoutParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

    public GuiWindow(Context context) {
        super(context);
        layoutParams.weight = 1;
    }

    @Override
    public LayoutParams getLayoutParams() {

        return layoutParams;
    }

    public void addStyling() {

        setBackgroundColor(getResources().getColor(R.color.white));
    }
}
