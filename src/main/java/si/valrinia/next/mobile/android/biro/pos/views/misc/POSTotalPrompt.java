/*
 * Builds and immediately shows a payment dialog with a centered black title, the inflated payment
 * form inside a vertical container, and confirm and cancel buttons. Constructing the object is
 * enough to display it, and no further call is needed.
 */
package si.valrinia.next.mobile.android.biro.pos.views.misc;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import si.valrinia.next.mobile.R;
import si.valrinia.next.mobile.android.biro.pos.ordertab.AOrderTab;

class POSTotalPrompt extends AlertDialog.Builder{


    public POSTotalPrompt(Context context, AOrderTab aOrderTab) {
        super(context);
        this.create();

        TextView title = new TextView(context);
        title.setText(context.getString(R.string.payment));
        title.setPadding(10, 10, 10, 10);
        title.setGravity(Gravity.CENTER);
        title.setTextColor(Color.BLACK);
        title.setTextSize(20);
        this.setCustomTitle(title);

        LinearLayout viewHolder = new LinearLayout(context);
        viewHolder.setOrientation(LinearLayout.VERTICAL);
        viewHolder.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        // The form is inflated through the order tab's inflater with no parent, so the layout
        // attributes on the XML root are not applied; the vertical container supplies the
        // full-width layout instead.
        LinearLayout paymentForm = (LinearLayout) aOrderTab.getLayoutInflater().inflate(R.layout.pos_payment_form,null);
        viewHolder.addView(paymentForm);
        this.setView(viewHolder);

        // Both button listeners are empty, so either button just dismisses the dialog and the
        // form's contents are not read.
        this.setPositiveButton(context.getString(R.string.confirm), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        this.setNegativeButton(context.getString(R.string.CANCEL), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        AlertDialog dialog = this.create();
        dialog.show();
    }
}
