/*
 * Shared steps for order-tab tests. Each test starts from reset AOrderTab statics and opens the
 * tab through the menu of a logged-in app, then moves pages, taps rows and waits on the grid.
 * Because the tab keeps its state in statics, the helpers read AOrderTab.ordersForSelectedTable
 * and mainViewPager directly. busy() must be false before a step counts as finished. serverGrid
 * and serverActiveTable ask the stub server through DllPOSApi, and serverGrid overwrites the
 * static grid with what it reads.
 */
package si.valrinia.next.mobile.android.biro.pos.ordertab;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import org.junit.Before;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import si.valrinia.next.mobile.AppTestBase;
import si.valrinia.next.mobile.android.api.DllPOSApi;
import si.valrinia.next.mobile.android.biro.pos.pojos.Table;
import si.valrinia.next.mobile.android.navigation.ANavigation;
import si.valrinia.next.mobile.common.misc.structs.DllData;

/** Opens the order tab from the menu of a logged-in app and finds its views by their text. */
public abstract class OrderTabTestBase extends AppTestBase {

    @Before
    public void resetOrderTabStatics() {
        // Statics outlive a test in the same JVM. Each test therefore clears the selected table,
        // grid, buyer and tables and puts loop_guard back to true.
        AOrderTab.selectedTableIndex = null;
        AOrderTab.ordersForSelectedTable = null;
        AOrderTab.currentBuyerLabel = null;
        AOrderTab.currentBuyerOznaka = null;
        AOrderTab.tables = null;
        AOrderTab.loop_guard = true;
    }

    /** Logs in, taps the menu folder and leaf and waits until the order tab shows its tables. */
    protected AOrderTab open(String folder, String leaf) {
        ANavigation menu = login();
        tap(menu, folder);
        tap(menu, leaf);
        AOrderTab tab = next(menu, AOrderTab.class);
        waitUntil("startup", () -> AOrderTab.mainViewPager != null && AOrderTab.mainViewPager.getAdapter() != null && !busy());
        return tab;
    }

    /**
     * open does not wait for tables, so this helper also waits until Miza 1 is drawn.
     */
    protected AOrderTab openPos() {
        AOrderTab tab = open("Prodaja", "Blagajna");
        waitUntil("tables", () -> find(tab, "Miza 1") != null);
        return tab;
    }

    /** A progress dialog is showing. */
    protected static boolean busy() {
        Dialog d = ShadowDialog.getLatestDialog();
        // Only a showing ProgressDialog counts as busy. Any other latest dialog, or none, means
        // idle.
        return d instanceof ProgressDialog && d.isShowing();
    }

    /** Shows a page of the view pager as a swipe does. */
    protected static void page(AOrderTab tab, int page) {
        // Setting loop_guard to true before every move gives each page change the same start,
        // whatever earlier orders-page events left it at.
        AOrderTab.loop_guard = true;
        AOrderTab.mainViewPager.setCurrentItem(page);
        waitUntil("page " + page, () -> AOrderTab.mainViewPager.getCurrentItem() == page && !busy());
    }

    /** Waits until the order grid on screen holds these item rows (header and sum row aside). */
    protected static void waitForGrid(AOrderTab tab, String... descriptions) {
        // Matching rows alone is not enough for a non-empty wait. The grid view must also be
        // attached and show the last description, because the data can be set before the view is
        // rebuilt. On timeout, the rethrown error adds the rows, the busy state, the attachment
        // and the lookup result.
        try { waitUntil("grid " + String.join(",", descriptions), () -> gridItems().equals(Arrays.asList(descriptions)) && !busy()
                && (descriptions.length == 0 || AOrderTab.tableOrders != null && AOrderTab.tableOrders.isAttachedToWindow()
                && find(AOrderTab.tableOrders, descriptions[descriptions.length - 1]) != null)); }
        catch (AssertionError e) { throw new AssertionError(gridItems() + " " + busy() + " " + (AOrderTab.tableOrders == null ? null : AOrderTab.tableOrders.isAttachedToWindow() + " " + find(AOrderTab.tableOrders, descriptions[descriptions.length - 1])), e); }
    }

    /** Taps the grid row that shows this text. */
    protected void clickRow(String text) {
        waitForWorkers(); // the rebuilt grid reselects its row after 100 ms
        // Climbs from the matched text view to the nearest ancestor that has a click listener,
        // which is the row that gets clicked.
        View v = find(AOrderTab.tableOrders, text);
        while (!v.hasOnClickListeners()) v = (View) v.getParent();
        v.performClick();
        waitUntil("idle", () -> true);
    }

    /** The name of the table the server holds active. */
    protected static String serverActiveTable() throws Throwable {
        // Returns the name of the first table whose status is Active, or null if none is.
        for (Table t : new DllPOSApi(null).getTables().getTables())
            if (t.getStatus().equals("Active")) return t.getName();
        return null;
    }

    protected static List<String> gridItems() {
        List<String> out = new ArrayList<>();
        DllData d = AOrderTab.ordersForSelectedTable;
        if (d == null) return out;
        // Index 0 is skipped as the header, and rows whose first column has type Sum are skipped
        // too. For example, rows header, Čaj, Sum give [Čaj].
        for (int i = 1; i < d.rows.size(); i++)
            if (!d.rows.get(i).columns.get(0).type.equals("Sum")) out.add(d.rows.get(i).columns.get(0).value);
        return out;
    }

    protected static String gridCell(int row, int column) {
        return AOrderTab.ordersForSelectedTable.rows.get(row).columns.get(column).value;
    }

    /** The order grid the server now holds for the active table, read with the app's own call. */
    protected static List<String> serverGrid() throws Throwable {
        // Replaces the tab's static grid, so gridItems and any later wait see the server's state.
        AOrderTab.ordersForSelectedTable = new DllPOSApi(null).getOrdersForSelectedTable().getData();
        return gridItems();
    }

    /** The text field of the latest dialog. */
    protected static EditText dialogInput() {
        return all(ShadowDialog.getLatestDialog().getWindow().getDecorView(), EditText.class).get(0);
    }

    /** Types into the latest dialog's field and presses Done, as on the soft keyboard. */
    protected static void typeDone(String text) {
        EditText e = dialogInput();
        e.setText(text);
        // Fires the Done action the soft keyboard would send, so the dialog's editor listener
        // runs.
        e.onEditorAction(EditorInfo.IME_ACTION_DONE);
        waitUntil("idle", () -> true);
    }

    /** Adds items of an item type to the active table's grid and shows the orders page. */
    protected static void addItems(AOrderTab tab, String type, String... items) {
        page(tab, 1);
        tap(tab, type);
        waitUntil("items of " + type, () -> find(tab, items[0]) != null && !busy());
        // Each tap must raise the server's grid to n items before the next tap. This keeps the
        // adds in order and one at a time. A failing read counts as not yet done.
        for (int i = 0; i < items.length; i++) {
            int n = i + 1;
            tap(tab, items[i]);
            waitUntil("item on the server", () -> {
                try { return serverGrid().size() == n; } catch (Throwable e) { return false; }
            });
        }
        // Page 3 is the orders page, where the added items must show.
        page(tab, 3);
        waitForGrid(tab, items);
    }
}
