/*
 * Opens the partner search from the order tab so a buyer can be picked, with the result going back
 * to that tab.
 */
package si.valrinia.next.mobile.android.biro.pos.ordertab.buttons.commandbuttons;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.view.View;

import si.valrinia.next.mobile.R;
import si.valrinia.next.mobile.android.biro.cyphrants.CCyphrantSearchIntentBuilder;
import si.valrinia.next.mobile.android.biro.pos.ordertab.AOrderTab;

@SuppressLint("ViewConstructor")
public class ChooseBuyerButton extends CommandButton {
    private final Context context;

    public ChooseBuyerButton(Context context, final AOrderTab aOrdersTab) {
        super(context);
        this.context = context;
        // The static AOrderTab.currentBuyerLabel is read once, so a later change shows only on a
        // button built afterwards. Java string concatenation prints a null label as "null".
        setText("KUPEC: " + AOrderTab.currentBuyerLabel);
        setBackgroundColor(getResources().getColor(R.color.w8_skyblue_dark));
        setOnClickListener(createChooseBuyerOnClickListener(aOrdersTab));
    }

    @NonNull
    private View.OnClickListener createChooseBuyerOnClickListener(final AOrderTab aOrdersTab) {
        return new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                Intent intent = CCyphrantSearchIntentBuilder.partners(aOrdersTab);
                // Reorders an already running search activity to the front instead of starting
                // another instance.
                intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                // The request code marks the result of the partner search when it returns to
                // aOrdersTab.
                aOrdersTab.startActivityForResult(intent, CCyphrantSearchIntentBuilder.PARTNERS_RESULT_CODE);
            }
        };
    }
}
