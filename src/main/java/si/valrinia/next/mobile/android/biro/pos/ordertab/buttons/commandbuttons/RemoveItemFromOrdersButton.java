package si.valrinia.next.mobile.android.biro.pos.ordertab.buttons.commandbuttons;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;

import si.valrinia.next.mobile.R;
import si.valrinia.next.mobile.android.biro.pos.ordertab.AOrderTab;

@SuppressLint("ViewConstructor")
public class RemoveItemFromOrdersButton extends CommandButton {

    public RemoveItemFromOrdersButton(Context context, final AOrderTab aOrdersTab) {
        super(context);
        setText("IZBRIŠI");
        setBackgroundColor(getResources().getColor(R.color.w8_red_dark));
        setListener(aOrdersTab);
    }

    /**
     * Clicks that fail the check, or come while no grid is loaded, are ignored with no feedback.
     */
    private void setListener(final AOrderTab aOrdersTab) {
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                //if there is more than 1 row in ordersForSelectedTable and the selected order isn't the first one
                if (aOrdersTab.selectedTableHasOrders() && aOrdersTab.getSelectedOrderIndex() > 0) {
                    aOrdersTab.removeItemFromOrders();
                }
            }
        });
    }
}
