package si.valrinia.next.mobile.android.biro.pos.pojos;

import java.util.ArrayList;

/**
 * One order row as an ordered list of column strings; TableOrders turns each string into one cell.
 * mockColumns returns 8 placeholder strings, "Cell 0" to "Cell 7".
 */
public class Order {
    ArrayList<String> columns;

    public Order(ArrayList<String> columns) {
        this.columns = columns;
    }

    public ArrayList<String> getColumns() {
        return columns;
    }

    public static ArrayList<String> mockColumns() {
        ArrayList<String> mockColumns = new ArrayList<>();
        for (int i = 0; i < 8; i++) {
            mockColumns.add("Cell " + i);
        }
        return mockColumns;
    }
}
