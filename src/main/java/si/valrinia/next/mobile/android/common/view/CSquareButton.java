/*
 * Tile that forces a square shape in onMeasure and accepts clicks itself.
 */
package si.valrinia.next.mobile.android.common.view;

import android.content.Context;
import android.widget.LinearLayout;

/**
 * Menu tile whose height always equals its width; its content is laid out as in a LinearLayout.
 */
public class CSquareButton extends LinearLayout {

    public CSquareButton(Context context) {
        super(context);
        // Lets the layout take clicks and pressed state itself, not only through its children.
        setClickable(true);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Measuring with the width spec for both sides makes the tile square.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }
}
