/*
 * Opens the discount form for the orders selected on the tab and expects its result back on the
 * tab. A click does nothing while the selected table has no orders.
 */
package si.valrinia.next.mobile.android.biro.pos.ordertab.buttons.commandbuttons;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.view.View;

import si.valrinia.next.mobile.R;
import si.valrinia.next.mobile.android.biro.pos.ADiscountsForm;
import si.valrinia.next.mobile.android.biro.pos.ordertab.AOrderTab;

@SuppressLint("ViewConstructor")
public class DiscountFormButton extends CommandButton {
    private final Context context;

    public DiscountFormButton(Context context, final AOrderTab aOrdersTab) {
        super(context);
        this.context = context;
        setText("POPUST");
        setBackgroundColor(getResources().getColor(R.color.w8_skyblue_light));
        setOnClickListener(createDiscountOnClickListener(aOrdersTab));
    }

    @NonNull
    private View.OnClickListener createDiscountOnClickListener(final AOrderTab aOrdersTab) {
        return new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // Only selectedTableHasOrders is checked here, unlike SetAmountButton, so the form
                // opens whatever getSelectedOrderIndex returns. The selected indices are passed on
                // as they are.
                if(aOrdersTab.selectedTableHasOrders()) {
                    Intent intent = new Intent(aOrdersTab, ADiscountsForm.class);
                    // The selected order indices go to the discount form under this key. The
                    // form's result returns under ADiscountsForm.RESULT_CODE.
                    intent.putExtra("POSORDERTABSELECTEDORDERS", aOrdersTab.selectedOrderIndices);
                    // Brings an already running discount form to the front instead of starting a
                    // second one.
                    intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    aOrdersTab.startActivityForResult(intent, ADiscountsForm.RESULT_CODE);
                }
            }
        };
    }
}
