/*
 * Base for the order tab's buttons: it sets white text and layout params that give each button an
 * equal share of a horizontal LinearLayout row, with 2 pixel margins. Subclasses may replace these
 * params.
 */
package si.valrinia.next.mobile.android.biro.pos.ordertab.buttons.commandbuttons;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.AppCompatButton;
import android.view.ViewGroup;
import android.widget.LinearLayout;

@SuppressLint("ViewConstructor")
public class CommandButton extends AppCompatButton {
    public CommandButton(Context context) {
        super(context);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f);
        layoutParams.setMargins(2, 2, 2, 2);
        setLayoutParams(layoutParams);
        setTextColor(Color.WHITE);
    }
}
