/*
 * A dark green button whose click sends the tab's order and then sets the static
 * AOrderTab.currentPage to 2.
 */
package si.valrinia.next.mobile.android.biro.pos.ordertab.buttons.commandbuttons;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;

import si.valrinia.next.mobile.R;
import si.valrinia.next.mobile.android.biro.pos.ordertab.AOrderTab;

@SuppressLint("ViewConstructor")
public class SendOrderButton extends CommandButton {

    public SendOrderButton(Context context, final AOrderTab aOrdersTab) {
        super(context);
        setText("NAROČILO");
        setBackgroundColor(getResources().getColor(R.color.w8_green_dark));
        setListener(aOrdersTab);
    }

    private void setListener(final AOrderTab aOrdersTab) {
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                aOrdersTab.sendOrder();
                // This is set after sendOrder returns, whatever sendOrder did, as long as it did
                // not throw. Because the field is static, the change applies to every AOrderTab.
                AOrderTab.currentPage = 2;
            }
        });
    }
}
