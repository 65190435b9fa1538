/*
 * A dark green button labeled "Tiskaj" whose click calls aOrdersTab.tiskajDialog and leaves any
 * checks to that method.
 */
package si.valrinia.next.mobile.android.biro.pos.ordertab.buttons.commandbuttons;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;

import si.valrinia.next.mobile.R;
import si.valrinia.next.mobile.android.biro.pos.ordertab.AOrderTab;

@SuppressLint("ViewConstructor")
public class PrintReceiptButton extends CommandButton {
    private final Context context;

    public PrintReceiptButton(Context context, final AOrderTab aOrdersTab) {
        super(context);
        this.context = context;
        setText("Tiskaj");
        setBackgroundColor(getResources().getColor(R.color.w8_green_dark));
        setOnClickListener(createListener(aOrdersTab));
    }

    @NonNull
    private View.OnClickListener createListener(final AOrderTab aOrdersTab) {
        return new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // Runs on every click with no check here, so each repeated tap calls tiskajDialog
                // again.
                aOrdersTab.tiskajDialog();
            }
        };
    }
}
