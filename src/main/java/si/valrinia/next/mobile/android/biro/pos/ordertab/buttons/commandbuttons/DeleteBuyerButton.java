/*
 * A button whose click passes an empty string to aOrdersTab.callSetKupec, with no check of the
 * tab's state and no confirmation step.
 */
package si.valrinia.next.mobile.android.biro.pos.ordertab.buttons.commandbuttons;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;

import si.valrinia.next.mobile.R;
import si.valrinia.next.mobile.android.biro.pos.ordertab.AOrderTab;

@SuppressLint("ViewConstructor")
public class DeleteBuyerButton extends CommandButton {
    private final Context context;

    public DeleteBuyerButton(Context context, final AOrderTab aOrdersTab) {
        super(context);
        this.context = context;
        setText("IZBRIŠI KUPCA");
        setBackgroundColor(getResources().getColor(R.color.w8_skyblue_light));
        setOnClickListener(createDeleteBuyerOnClickListener(aOrdersTab));
    }

    @NonNull
    private View.OnClickListener createDeleteBuyerOnClickListener(final AOrderTab aOrdersTab) {
        return new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // Whatever the tab does with this value, including any label refresh, happens
                // inside callSetKupec.
                aOrdersTab.callSetKupec("");
            }
        };
    }
}
