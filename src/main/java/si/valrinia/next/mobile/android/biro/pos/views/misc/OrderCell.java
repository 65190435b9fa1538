/*
 * A bordered text cell for table rows, given its text at construction.
 */
package si.valrinia.next.mobile.android.biro.pos.views.misc;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.AppCompatTextView;
import android.widget.TableRow;

public class OrderCell extends AppCompatTextView{
    public OrderCell(Context context, String text) {
        super(context);
        this.setText(text);
        this.setBorder();
        this.setSize();
    }

    private void setBorder(){
        GradientDrawable border = new GradientDrawable();
        border.setColor(0xFFFFFFFF);
        // One-pixel black stroke with an alpha of 0x0F, so the border is faint over the white
        // fill.
        border.setStroke(1, 0x0F000000);
        this.setBackgroundDrawable(border);
    }

    private void setSize(){
        // TableRow parameters, so the cell expects a TableRow parent; width wraps the text and
        // height is fixed at 100 pixels.
        TableRow.LayoutParams params = new TableRow.LayoutParams(
                TableRow.LayoutParams.WRAP_CONTENT,
                100
        );
        this.setLayoutParams(params);
    }
}
