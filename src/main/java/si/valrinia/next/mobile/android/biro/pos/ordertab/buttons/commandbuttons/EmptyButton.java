/*
 * An invisible button that fills a weighted slot, so the other buttons in its row keep their
 * widths.
 */
package si.valrinia.next.mobile.android.biro.pos.ordertab.buttons.commandbuttons;

import android.annotation.SuppressLint;
import android.content.Context;

import si.valrinia.next.mobile.android.biro.pos.ordertab.AOrderTab;

@SuppressLint("ViewConstructor")
public class EmptyButton extends CommandButton {

    public EmptyButton(Context context, final AOrderTab activity) {
        super(context);
        setVisibility(INVISIBLE);
    }

}
