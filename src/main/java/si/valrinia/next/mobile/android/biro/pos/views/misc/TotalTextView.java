/*
 * A label showing the POS total, sized by weight to share the width of a horizontal LinearLayout.
 */
package si.valrinia.next.mobile.android.biro.pos.views.misc;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.widget.LinearLayout;

import si.valrinia.next.mobile.R;

/***
 * Displays the total amount on the POS
 */

public class TotalTextView extends AppCompatTextView{

    public TotalTextView(Context context, float totalValue){
        super(context);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1);
        this.setLayoutParams(params);
        // The float is appended as Java prints it: 12.5 shows as the total label, then ": ", then
        // 12.5, and a total of 10 shows as 10.0.
        String totalLabel = getResources().getString(R.string.total) + ": " + totalValue;
        this.setText(totalLabel);
    }

}
