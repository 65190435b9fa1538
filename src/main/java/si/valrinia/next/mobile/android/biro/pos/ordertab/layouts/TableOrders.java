/*
 * Shows a list of orders as rows of a TableLayout. updateOrders first removes every existing row
 * and then adds one TableRow per order, so each call replaces the whole table and never merges
 * with it. Each row gets one OrderCell for each column string of its order, in list order.
 */
package si.valrinia.next.mobile.android.biro.pos.ordertab.layouts;

import android.content.Context;
import android.widget.TableLayout;
import android.widget.TableRow;

import java.util.ArrayList;

import si.valrinia.next.mobile.android.biro.pos.pojos.Order;
import si.valrinia.next.mobile.android.biro.pos.views.misc.OrderCell;

class TableOrders extends TableLayout {

    private final Context context;

    public TableOrders(Context context) {
        super(context);
        this.context = context;
    } //Constructor

    public void updateOrders(ArrayList<Order> orders) {
        clearTable();
        insertNewOrders(orders);
    }

    /**
     * Clears current table view from all views.
     */
    private void clearTable() {
        removeAllViews();
    }

    /**
     * Rows are appended in the order of the list, so row i shows orders.get(i); an empty list
     * leaves the table blank.
     */
    private void insertNewOrders(ArrayList<Order> orders) {
        for (int i = 0; i < orders.size(); i++) {
            addView(createRow(orders.get(i)));
        }
    }

    /**
     * A row has as many cells as its order has columns, so orders of different lengths give rows
     * of different lengths.
     */
    private TableRow createRow(Order order) {
        TableRow row = new TableRow(context);
        for (String column : order.getColumns()) {
            row.addView(new OrderCell(context, column));
        }
        return row;
    }
}
