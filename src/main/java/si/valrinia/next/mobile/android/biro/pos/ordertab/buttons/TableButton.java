/*
 * Shows a Table's name on a one-line button colored from the table's own colors. setTable replaces
 * the table and reapplies its attributes, and getTable returns the current one.
 */
package si.valrinia.next.mobile.android.biro.pos.ordertab.buttons;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import si.valrinia.next.mobile.android.biro.pos.ordertab.buttons.commandbuttons.CommandButton;
import si.valrinia.next.mobile.android.biro.pos.pojos.Table;

@SuppressLint("ViewConstructor")
public class TableButton extends CommandButton {

    /**
     * Package-private, so code in this package can read or replace it without going through
     * applyTable.
     */
    Table table;

    public TableButton(Context context, Table table) {
        super(context);
        this.table = table;

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f);
        layoutParams.setMargins(4, 4, 4, 4);
        setLayoutParams(layoutParams);
        applyTable();
        setLines(1);
        setEllipsize(TextUtils.TruncateAt.END);
    }

    /**
     * Null attributes are skipped, so after setTable they keep the previous table's values. A
     * color string that Color.parseColor does not recognize makes it throw.
     */
    private void applyTable() {
        if (table.getBackgroundColor() != null) {
            setBackgroundColor(Color.parseColor(table.getBackgroundColor()));
        }
        if (table.getName() != null) {
            setText(table.getName());
        }
        if (table.getForegroundColor() != null) {
            setTextColor(Color.parseColor(table.getForegroundColor()));
        }
    }

    public void setTable(Table table) {
        this.table = table;
        applyTable();
    }

    public Table getTable() {
        return table;
    }
}
