/*
 * Opens the payment form for the selected table when that table has orders, passing the current
 * buyer label, and otherwise shows a toast. The press is recorded on the tab before the check, so
 * it is recorded even when the form does not open.
 */
package si.valrinia.next.mobile.android.biro.pos.ordertab.buttons.commandbuttons;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.view.View;

import si.valrinia.next.mobile.R;
import si.valrinia.next.mobile.android.ABase;
import si.valrinia.next.mobile.android.biro.pos.APaymentForm;
import si.valrinia.next.mobile.android.biro.pos.ordertab.AOrderTab;

@SuppressLint("ViewConstructor")
public class CreateInvoiceButton extends CommandButton {

    public CreateInvoiceButton(Context context, final AOrderTab aOrdersTab) {
        super(context);
        setBackgroundColor(getResources().getColor(R.color.w8_green_dark));
        setText("NAREDI RAČUN");
        setOnClickListener(createInvoiceOnClickListener(context, aOrdersTab));
    }

    @NonNull
    private View.OnClickListener createInvoiceOnClickListener(final Context context, final AOrderTab aOrdersTab) {
        return new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                aOrdersTab.setLastCommandButtonPressed(R.string.button_name_create_invoice);

                // The && skips selectedTableHasOrders when no table index is selected. A selected
                // table with no orders falls through to the same toast.
                if (aOrdersTab.getGuiState().getSelectedTableIndex() != null && aOrdersTab.selectedTableHasOrders()) {
                    Intent intent = new Intent(aOrdersTab, APaymentForm.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    // The static buyer label is read at click time, not when the button is built.
                    intent.putExtra("POSPAYMENTFORMSELECTEDBUYER", AOrderTab.currentBuyerLabel);
                    // The payment form's result returns under APaymentForm.RESULT_CODE.
                    aOrdersTab.startActivityForResult(intent, APaymentForm.RESULT_CODE);
                } else {
                    ((ABase) context).showToast(R.string.no_table_is_selected);
                }
            }

        };
    }
}
