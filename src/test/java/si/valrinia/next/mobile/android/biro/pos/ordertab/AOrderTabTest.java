/*
 * Tests the point-of-sale screen AOrderTab through its pages. In these tests page 0 shows the
 * tables, page 1 the item types, page 2 the items, and page 3 the command buttons and the order
 * grid. The screen keeps its state in statics such as selectedTableIndex, tables,
 * ordersForSelectedTable, currentBuyerLabel and mainViewPager, which the tests read directly. Each
 * step sends calls to the stub POS handler in the background. The tests therefore wait for
 * !busy(), for serverActiveTable() or serverGrid(), or for gridCell values before they check
 * anything. They also cover session restarts, failed startup calls and reloads that are cut short.
 */
package si.valrinia.next.mobile.android.biro.pos.ordertab;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.widget.Spinner;

import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import si.valrinia.next.mobile.R;
import si.valrinia.next.mobile.android.biro.pos.ADiscountsForm;
import si.valrinia.next.mobile.android.biro.pos.AOpenTablesList;
import si.valrinia.next.mobile.android.navigation.ANavigation;
import si.valrinia.next.mobile.android.security.AAuthentication;
import si.valrinia.next.mobile.stubserver.PosHandler;
import si.valrinia.next.mobile.stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class AOrderTabTest extends OrderTabTestBase {

    @Test
    public void startupShowsTablesItemTypesItemsAndCommandButtons() {
        AOrderTab tab = openPos();
        assertNotNull(find(tab, "Miza 5"));
        assertNotNull(find(tab, "VSTL"));
        // selectedTableIndex is a String and holds "1" right after startup.
        assertEquals("1", AOrderTab.selectedTableIndex);
        page(tab, 1);
        assertNotNull(find(tab, "Pijače"));
        tap(tab, "Hrana");
        waitUntil("items", () -> find(tab, "Sendvič s šunko") != null);
        page(tab, 3);
        for (String b : new String[]{"KOLIČINA", "KOMENTAR", "IZBRIŠI", "POPUST", "NAROČILO", "NAREDI RAČUN", "Ločitev", "IZBERI ARTIKEL", "ODPRTE MIZE"})
            assertNotNull(b, find(tab, b));
        // "Tiskaj" must not be among the command buttons.
        assertNull(find(tab, "Tiskaj"));
    }

    @Test
    public void typedTableNumberAndTappedItemsLandInThatTablesGrid() throws Throwable {
        AOrderTab tab = openPos();
        tap(tab, "VSTL");
        // "VSTL" opens a number prompt, and typeDone submits "3". serverActiveTable() can throw
        // while a call is still running, so the lambda returns false to keep waiting.
        typeDone("3");
        waitUntil("table 3", () -> { try { return "Miza 3".equals(serverActiveTable()) && !busy(); } catch (Throwable e) { return false; } });
        addItems(tab, "Hrana", "Rogljič", "Sendvič s šunko");
        // After two items, row 3 is the totals row "Skupaj". Column 5 is the summed amount, 5.10.
        assertEquals("Skupaj", gridCell(3, 0));
        assertEquals("5.10", gridCell(3, 5));
        page(tab, 0);
        waitUntil("table 3 shown active", () -> "3".equals(AOrderTab.selectedTableIndex));
    }

    @Test
    public void amountCommentAndDiscountChangeTheSelectedRows() throws Throwable {
        AOrderTab tab = openPos();
        addItems(tab, "Pijače", "Kava espresso", "Kava z mlekom", "Čaj");
        clickRow("Kava z mlekom");
        tap(tab, "KOLIČINA");
        typeDone("3");
        // Column 1 of a grid row is the amount. Row 2 is "Kava z mlekom", which was added second.
        waitUntil("amount", () -> gridCell(2, 1).equals("3") && !busy());
        clickRow("Kava z mlekom");
        tap(tab, "KOMENTAR");
        // The comment is typed into the dialog's input and confirmed with the positive button. It
        // must appear in column 4 of the same row.
        dialogInput().setText("brez sladkorja");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitUntil("comment", () -> gridCell(2, 4).equals("brez sladkorja") && !busy());
        clickRow("Čaj");
        tap(tab, "POPUST");
        ADiscountsForm form = next(tab, ADiscountsForm.class);
        waitUntil("discount types", () -> ((Spinner) form.findViewById(R.id.pos_discount_form_discount_types)).getCount() == 2);
        // "Selected" applies the first discount type only to the selected "Čaj". Row 1 keeps an
        // empty discount column, and the amount in column 5 becomes 1.52.
        click(form, R.id.OrdersTab_DiscountForm_Selected);
        returnResult(tab, form);
        waitUntil("discount on Čaj", () -> gridCell(3, 3).equals("5 %") && gridCell(1, 3).isEmpty() && !busy());
        assertEquals("1.52", gridCell(3, 5));
        tap(tab, "POPUST");
        ADiscountsForm all = next(tab, ADiscountsForm.class);
        waitUntil("discount types", () -> ((Spinner) all.findViewById(R.id.pos_discount_form_discount_types)).getCount() == 2);
        ((Spinner) all.findViewById(R.id.pos_discount_form_discount_types)).setSelection(1);
        click(all, R.id.OrdersTab_DiscountForm_All);
        returnResult(tab, all);
        waitUntil("discount on all", () -> gridCell(1, 3).equals("10 %") && gridCell(3, 3).equals("10 %") && !busy());
    }

    @Test
    public void deletingSelectedRowsGoesFromTheHighestPositionDown() throws Throwable {
        AOrderTab tab = openPos();
        addItems(tab, "Pijače", "Kava espresso", "Kava z mlekom", "Čaj", "Pivo 0,5 l");
        clickRow("Kava espresso");
        clickRow("Čaj");
        // Two rows are selected. Rows are deleted from the highest position down, so removing one
        // row does not move the position of a row still waiting to be deleted.
        assertEquals(2, tab.selectedOrderIndices.size());
        tap(tab, "IZBRIŠI");
        waitForGrid(tab, "Kava z mlekom", "Pivo 0,5 l");
    }

    @Test
    public void aSelectionEndsWithTheGridItWasMadeOn() throws Throwable {
        AOrderTab tab = openPos();
        addItems(tab, "Pijače", "Kava espresso");
        clickRow("Kava espresso");
        page(tab, 2);
        tap(tab, "Čaj");
        page(tab, 3);
        // Adding "Čaj" on the items page reloads the grid and ends the earlier selection. The
        // amount change below must reach only "Čaj" in row 2, leaving "Kava espresso" at 1.
        waitForGrid(tab, "Kava espresso", "Čaj");
        clickRow("Čaj");
        tap(tab, "KOLIČINA");
        typeDone("2");
        waitUntil("amount", () -> gridCell(2, 1).equals("2") && !busy());
        assertEquals("1", gridCell(1, 1));
    }

    /** Going back through Open tables to the table chosen before sets it on the server again. */
    @Test
    public void aTableSetOnTheServerIsTheAppsActiveTable() throws Throwable {
        AOrderTab tab = openPos();
        addItems(tab, "Pijače", "Kava espresso");
        page(tab, 0);
        // Table 5 becomes the server's active table and "Hrana" is loaded for it. Choosing "Miza
        // 1" from the open tables must set table 1 again, so its grid with "Kava espresso" is
        // shown.
        tap(tab, "Miza 5");
        waitUntil("table 5", () -> { try { return "Miza 5".equals(serverActiveTable()) && !busy(); } catch (Throwable e) { return false; } });
        tap(tab, "Hrana");
        waitUntil("items of Hrana", () -> find(tab, "Rogljič") != null && !busy());
        page(tab, 3);
        tap(tab, "ODPRTE MIZE");
        AOpenTablesList list = next(tab, AOpenTablesList.class);
        tap(list, "Miza 1");
        returnResult(tab, list);
        waitForGrid(tab, "Kava espresso");
    }

    @Test
    public void orderSeparatorTableNameAndOpenTables() throws Throwable {
        AOrderTab tab = openPos();
        addItems(tab, "Pijače", "Kava espresso");
        tap(tab, "NAROČILO");
        // serverGrid() is called only to see whether the server answers. The check is the sent
        // colour in the first row's JSON after the reload.
        waitUntil("row shown as sent", () -> { try { serverGrid(); } catch (Throwable e) { return false; }
            return new Gson().toJson(AOrderTab.ordersForSelectedTable.rows.get(1)).contains("#1B5E20") && !busy(); });
        tap(tab, "Ločitev");
        waitUntil("separator", () -> { try { return serverGrid().equals(Arrays.asList("Kava espresso", "--- Ločitev ---")); } catch (Throwable e) { return false; } });
        tap(tab, "NASTAVI IME MIZE");
        typeDone("Vrt");
        // The rename is read back from AOrderTab.tables. Picking "Vrt" from the open tables must
        // keep selectedTableIndex at "1", the table that was renamed.
        waitUntil("renamed", () -> AOrderTab.tables != null && AOrderTab.tables.get(3).getName().equals("Vrt") && !busy());
        page(tab, 3);
        tap(tab, "ODPRTE MIZE");
        AOpenTablesList list = next(tab, AOpenTablesList.class);
        tap(list, "Vrt");
        returnResult(tab, list);
        page(tab, 3);
        waitForGrid(tab, "Kava espresso", "--- Ločitev ---");
        assertEquals("1", AOrderTab.selectedTableIndex);
    }

    /** A startup call that fails leaves for the login screen with a message; the app goes on. */
    @Test
    public void aFailedStartupCallLeavesForTheLoginScreenWithAMessage() {
        PosHandler pos = new PosHandler();
        String[] failing = {"CommandButtons"};
        // Any POS or batch request whose JSON contains failing[0] gets "Restart"; all others go to
        // PosHandler. failing is an array so the loop can change the failing call inside the
        // lambda.
        StubServer.DllHandler handler = (s, c) -> c.json.toString().contains(failing[0]) ? "Restart" : pos.handle(s, c);
        server.register("pos", handler).register("batch", handler);
        String error = RuntimeEnvironment.getApplication().getString(R.string.server_error);
        ANavigation menu = login();
        tap(menu, "Prodaja");
        for (String call : new String[]{"CommandButtons", "TouchVrste"}) { // logout buttons; item types on a first start
            failing[0] = call;
            tap(menu, "Blagajna");
            AOrderTab tab = next(menu, AOrderTab.class);
            Intent[] started = new Intent[1];
            // The assignment inside the lambda stores the started intent, so the assertions can
            // read its component and extras.
            waitUntil("login screen", () -> (started[0] = shadowOf(tab).getNextStartedActivity()) != null);
            assertEquals(AAuthentication.class.getName(), started[0].getComponent().getClassName());
            // A failed "TouchVrste" call passes the error to the login screen as EXTRA_ON_ERROR. A
            // failed "CommandButtons" call shows the error as a toast instead.
            waitUntil("message", () -> !busy() && error.equals(call.equals("TouchVrste") ? started[0].getStringExtra(AAuthentication.EXTRA_ON_ERROR) : ShadowToast.getTextOfLatestToast()));
        }
    }

    /** Separator, buyer and discount calls that meet a session restart are sent again. */
    @Test
    public void callsMetByASessionRestartAreSentAgain() throws Throwable {
        AOrderTab tab = openPos();
        addItems(tab, "Pijače", "Kava espresso");
        waitForWorkers(); // the orders page looks at the grid again 250 ms after loading it
        // After restartSessions, the next call meets a session restart. Each action must still
        // reach the server, as the separator check then shows.
        server.restartSessions();
        tap(tab, "Ločitev");
        waitUntil("separator", () -> !busy());
        assertEquals(Arrays.asList("Kava espresso", "--- Ločitev ---"), serverGrid());
        tap(tab, "KUPEC: NOT SET");
        Intent picker = shadowOf(tab).getNextStartedActivity();
        server.restartSessions();
        // The buyer picker returns only the code "P002". The label is expected to become the name
        // the server reports for that code.
        shadowOf(tab).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("sifra", "P002"));
        waitUntil("buyer", () -> "Pekarna Žito d.o.o.".equals(AOrderTab.currentBuyerLabel) && !busy());
        waitForWorkers(); // as above, after the reload that follows the buyer
        tap(tab, "POPUST");
        ADiscountsForm all = next(tab, ADiscountsForm.class);
        waitUntil("discount types", () -> ((Spinner) all.findViewById(R.id.pos_discount_form_discount_types)).getCount() == 2);
        ((Spinner) all.findViewById(R.id.pos_discount_form_discount_types)).setSelection(1);
        server.restartSessions();
        click(all, R.id.OrdersTab_DiscountForm_All);
        returnResult(tab, all);
        waitUntil("discount on all", () -> gridCell(1, 3).equals("10 %") && !busy());
    }

    /** With the grid not loaded, the order, invoice and discount buttons open nothing. */
    @Test
    public void orderButtonsDoNothingWhileNoGridIsLoaded() {
        AOrderTab tab = openPos();
        tap(tab, "Miza 2");
        waitUntil("table 2", () -> { try { return "Miza 2".equals(serverActiveTable()) && !busy(); } catch (Throwable e) { return false; } });
        server.stop(); // the orders page can't load the grid
        page(tab, 3);
        tap(tab, "NAROČILO");
        tap(tab, "NAREDI RAČUN");
        tap(tab, "POPUST");
        tap(tab, "KOLIČINA");
        tap(tab, "KOMENTAR");
        tap(tab, "IZBRIŠI");
        // With no grid loaded, none of the order, invoice, discount, amount, comment or delete
        // buttons may start an activity or leave a call running.
        assertNull(shadowOf(tab).getNextStartedActivity());
        assertFalse(busy());
    }

    /** A grid reload while the items page shows stays on that page. */
    @Test
    public void aGridReloadStaysOnThePageShown() {
        AOrderTab tab = openPos();
        page(tab, 2);
        tab.setAmount("2"); // no row selected: only the grid reload
        waitForWorkers();
        waitUntil("reload", () -> !busy());
        // After the reload, the pager must still show page 2, where the amount was set.
        assertEquals(2, AOrderTab.mainViewPager.getCurrentItem());
    }

    /** Leaving the orders page before its reload ends does not keep the next visit from reloading. */
    @Test
    public void eachVisitToTheOrdersPageLoadsTheGrid() {
        AOrderTab tab = openPos();
        AOrderTab.mainViewPager.setCurrentItem(3);
        // Going to page 3 and leaving it at once cuts off its grid load. The later visit to page 3
        // must still load the grid that contains "Kava espresso".
        AOrderTab.mainViewPager.setCurrentItem(1);
        waitForWorkers();
        tap(tab, "Pijače");
        tap(tab, "Kava espresso");
        waitForWorkers();
        AOrderTab.mainViewPager.setCurrentItem(3);
        waitForGrid(tab, "Kava espresso");
    }
}
