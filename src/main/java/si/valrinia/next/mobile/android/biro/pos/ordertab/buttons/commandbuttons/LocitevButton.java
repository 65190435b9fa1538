/*
 * A dark red button labeled "Ločitev" whose click calls aOrdersTab.addLocitev directly, without
 * first checking the selected table or order.
 */
package si.valrinia.next.mobile.android.biro.pos.ordertab.buttons.commandbuttons;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;

import si.valrinia.next.mobile.R;
import si.valrinia.next.mobile.android.biro.pos.ordertab.AOrderTab;

@SuppressLint("ViewConstructor")
public class LocitevButton extends CommandButton {
    public LocitevButton(Context context, final AOrderTab aOrdersTab) {
        super(context);
        setText("Ločitev");
        setBackgroundColor(getResources().getColor(R.color.w8_red_dark));
        setListener(aOrdersTab);
    }

    private void setListener(final AOrderTab aOrdersTab) {
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any check on the tab's state has to happen inside addLocitev, since this
                // listener makes none.
                aOrdersTab.addLocitev();
            }
        });
    }
}
