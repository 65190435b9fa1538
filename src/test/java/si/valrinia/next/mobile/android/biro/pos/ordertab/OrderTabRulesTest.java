/*
 * Checks single order-tab rules against the stub server. A test that needs an altered reply
 * registers a "pos" handler that passes each call to a fresh PosHandler and changes only the calls
 * whose parameters.type matches. The tab is then driven with helpers from OrderTabTestBase.
 * Captured one-element arrays such as mode, failed and armed let a test flip the handler's
 * behaviour after the tab is open, so the calls made while opening still get normal replies. Other
 * tests work on OrdertabIntentFactory, DllPOSGetResponse or COrderTabCache directly, without the
 * screen.
 */
package si.valrinia.next.mobile.android.biro.pos.ordertab;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Spinner;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import si.valrinia.next.mobile.R;
import si.valrinia.next.mobile.android.ABase;
import si.valrinia.next.mobile.android.api.communication.Responses.DllPOSGetResponse;
import si.valrinia.next.mobile.android.biro.pos.ADiscountsForm;
import si.valrinia.next.mobile.android.biro.pos.ADocumentRenderer;
import si.valrinia.next.mobile.android.biro.pos.AOpenTablesList;
import si.valrinia.next.mobile.android.biro.pos.APaymentForm;
import si.valrinia.next.mobile.android.caching.COrderTabCache;
import si.valrinia.next.mobile.android.security.AAuthentication;
import si.valrinia.next.mobile.stubserver.PosHandler;
import si.valrinia.next.mobile.stubserver.StubServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class OrderTabRulesTest extends OrderTabTestBase {

    /** The POS value type name of a single call, or null for a batch. */
    private static String name(StubServer.Call c) {
        // Only an object body has parameters.type to read, while a batch carries a JSON array.
        // Handlers compare with the literal on the left, so a null name never throws.
        return c.json.isJsonObject() ? c.json.getAsJsonObject().getAsJsonObject("parameters").get("type").getAsString() : null;
    }

    @Test
    public void factoryModesAndLogoutButtons() {
        Activity a = Robolectric.buildActivity(Activity.class).get();
        Intent pos = OrdertabIntentFactory.FromString(a, "POS");
        // The POS intent must list exactly 14 command buttons to render.
        assertEquals(14, pos.getStringArrayExtra(OrdertabIntentFactory.EXTRA_COMMAND_BUTTONS_TO_RENDER).length);
        Intent odpis = OrdertabIntentFactory.FromString(a, "Odpis|MP");
        assertEquals("Odpis|MP", odpis.getStringExtra(OrdertabIntentFactory.EXTRA_ORDERTAB_TYPE));
        // The default given is true, so a false result shows the factory set the extra to false
        // explicitly.
        assertFalse(odpis.getBooleanExtra(OrdertabIntentFactory.EXTRA_IS_SELLING_ARTICLE, true));
        assertEquals("VPRacun", OrdertabIntentFactory.FromString(a, "VPRacun").getStringExtra(OrdertabIntentFactory.EXTRA_ORDERTAB_TYPE));
        // An unknown ordertab type still yields an intent, but one with no component, so nothing
        // would be started from it.
        assertNull(OrdertabIntentFactory.FromString(a, "Nekaj").getComponent());
        // Of the four labels, only XOBRAČUN and STORNIRAJ map to Android logout screens, kept in
        // input order; IZHOD and NAZAJ NA SEZNAM yield nothing.
        assertArrayEquals(new String[]{OrdertabIntentFactory.LOGOUT_SCREEN_XObracun, OrdertabIntentFactory.LOGOUT_SCREEN_StornirajRacun},
                OrdertabIntentFactory.BirolangLogoutButtonsToAndroidLogoutButtons("XOBRAČUN|IZHOD|STORNIRAJ|NAZAJ NA SEZNAM"));
    }

    @Test
    public void getTablesKeepsTheLastTable() throws Throwable {
        // The first entry carries index -2 and a tag, unlike the two plain tables after it. The
        // assertion pins that the entry at position 2, table B, is still in the list, so getTables
        // keeps the final entry.
        DllPOSGetResponse r = new Gson().fromJson("{\"get\":[{\"description\":\"VSTL\",\"tag\":\"VSTL\",\"status\":\"\",\"index\":\"-2\"},"
                + "{\"description\":\"A\",\"tag\":\"\",\"status\":\"\",\"index\":\"0\"},{\"description\":\"B\",\"tag\":\"\",\"status\":\"Active\",\"index\":\"1\"}]}", DllPOSGetResponse.class);
        assertEquals("B", r.getTables().get(2).getName());
    }

    @Test
    public void cacheKeysHoldAccountAndOrdertabType() {
        login();
        ABase.settings.set("currentAccount", "ana@1");
        // Cache entries are keyed by both currentAccount and ordertab type. A POS entry is not
        // seen by an Inventura|CE cache or by another account.
        COrderTabCache pos = new COrderTabCache("POS");
        pos.setItemTypes("[{\"get\":[{\"description\":\"Pijače\",\"index\":\"1\"}]}]");
        assertEquals("Pijače", pos.getItemTypes().get(0).getDescription());
        assertNull(new COrderTabCache("Inventura|CE").getItemTypes());
        ABase.settings.set("currentAccount", "bor@1");
        assertNull(new COrderTabCache("POS").getItemTypes());
        // invalidate takes the account as an argument, so it can clear ana@1's entries while bor@1
        // is current. After switching back to ana@1, the POS entry is gone.
        pos.invalidate("ana@1");
        ABase.settings.set("currentAccount", "ana@1");
        assertNull(new COrderTabCache("POS").getItemTypes());
    }

    @Test
    public void invoiceOfThreeLinesIsNotShown() throws Throwable {
        PosHandler pos = new PosHandler();
        server.register("pos", (s, c) -> {
            String r = pos.handle(s, c);
            if (!"NarediRacun".equals(name(c))) return r;
            // Drops rows from the front of the NarediRacun invoice data until at most three
            // remain. The test then relies on the tab not rendering a document for such an
            // invoice.
            JsonObject o = new Gson().fromJson(r, JsonObject.class);
            while (o.getAsJsonObject("invoice").getAsJsonArray("data").size() > 3) o.getAsJsonObject("invoice").getAsJsonArray("data").remove(0);
            return o.toString();
        });
        AOrderTab tab = openPos();
        addItems(tab, "Pijače", "Kava espresso");
        tap(tab, "NAREDI RAČUN");
        APaymentForm form = next(tab, APaymentForm.class);
        // Three payment methods in the spinner prove the form has its server data before Confirm
        // is pressed.
        waitUntil("payment form", () -> !busy() && ((Spinner) form.findViewById(R.id.pos_payment_form_payment_methods)).getCount() == 3);
        click(form, R.id.OrdersTab_PaymentForm_Confirm);
        returnResult(tab, form);
        // One remaining row is the header alone, so the invoice was made and the grid emptied.
        waitUntil("empty grid", () -> AOrderTab.ordersForSelectedTable.rows.size() == 1 && !busy());
        Intent started;
        // Drains every activity the tab started; none may be the document renderer.
        while ((started = shadowOf(tab).getNextStartedActivity()) != null)
            assertFalse(started.getComponent().getClassName().equals(ADocumentRenderer.class.getName()));
    }

    @Test
    public void discountTypesWithQuotesComeBackFromTheCacheAndNoneAskForAValue() {
        PosHandler pos = new PosHandler();
        // The label mixes single and double quotes, so the pair list must survive caching and come
        // back unchanged.
        JsonArray types = new Gson().fromJson("[{\"id\":\"D5\",\"label\":\"Kava 'na dom' \\\"VIP\\\"\"}]", JsonArray.class);
        server.register("pos", (s, c) -> {
            String r = pos.handle(s, c);
            if (!"GetVrstePopustov".equals(name(c))) return r;
            JsonObject o = new Gson().fromJson(r, JsonObject.class);
            // Every GetVrstePopustov reply gets this same array object, so later edits to it
            // change later replies too.
            o.add("pairList", types);
            return o.toString();
        });
        AOrderTab tab = openPos();
        addItems(tab, "Pijače", "Kava espresso");
        tap(tab, "POPUST");
        ADiscountsForm form = next(tab, ADiscountsForm.class);
        waitUntil("discount types", () -> ((Spinner) form.findViewById(R.id.pos_discount_form_discount_types)).getCount() == 1 && !busy());
        assertEquals("Kava 'na dom' \"VIP\"", ((Spinner) form.findViewById(R.id.pos_discount_form_discount_types)).getItemAtPosition(0));
        // Emptying the array and invalidating the cache forces the next POPUST to fetch an empty
        // list from the server instead of reusing the cached one.
        types.remove(0);
        new COrderTabCache(AOrderTab.ordertabType).invalidate(ABase.settings.get("currentAccount", "DEFAULT"));
        tap(tab, "POPUST");
        ADiscountsForm none = next(tab, ADiscountsForm.class);
        // With no discount types, the value field is visible. Pressing All afterwards must leave
        // the form open.
        waitUntil("value field", () -> none.findViewById(R.id.pos_discount_form_layout_discount_value).getVisibility() == View.VISIBLE && !busy());
        click(none, R.id.OrdersTab_DiscountForm_All);
        assertFalse(none.isFinishing());
    }

    @Test
    public void openTablesShowAFailedCallAndLogOutOnARestartDemand() {
        PosHandler pos = new PosHandler();
        // Mode 0 passes every call through. Mode 1 fails GetGridOpenTables with status 500 and a
        // message, and mode 2 answers it with the bare text Restart.
        int[] mode = {0};
        server.register("pos", (s, c) -> {
            if (mode[0] == 1 && "GetGridOpenTables".equals(name(c))) throw new StubServer.Fault(500, "Odprte mize niso na voljo.");
            if (mode[0] == 2 && "GetGridOpenTables".equals(name(c))) return "Restart";
            return pos.handle(s, c);
        });
        AOrderTab tab = openPos();
        page(tab, 3);
        mode[0] = 1;
        tap(tab, "ODPRTE MIZE");
        next(tab, AOpenTablesList.class);
        // The fault's message must reach the user as a toast.
        waitUntil("error shown", () -> "Odprte mize niso na voljo.".equals(ShadowToast.getTextOfLatestToast()));
        mode[0] = 2;
        tap(tab, "ODPRTE MIZE");
        // A Restart reply makes the open-tables list start the authentication screen.
        next(next(tab, AOpenTablesList.class), AAuthentication.class);
    }

    @Test
    public void chosenItemTypeIsToldToTheServerOnACacheMiss() {
        AOrderTab tab = openPos();
        // Clearing the item cache forces the tap on Pijače to ask the server for that type's
        // items. Seven items starting with Kava espresso show the chosen type was sent.
        AOrderTab.itemTypeToItemCache.clear();
        page(tab, 1);
        tap(tab, "Pijače");
        waitUntil("items of Pijače", () -> AOrderTab.items != null && AOrderTab.items.size() == 7 && !busy());
        assertEquals("Kava espresso", AOrderTab.items.get(0).getDescription());
    }

    @Test
    public void restartedSessionWhileLoadingTheBuyerRetriesTheOrdersReload() {
        PosHandler pos = new PosHandler();
        // Only the first GetPOSKupec gets an empty reply; every later call passes through.
        boolean[] failed = {false};
        server.register("pos", (s, c) -> {
            if ("GetPOSKupec".equals(name(c)) && !failed[0]) { failed[0] = true; return ""; }
            return pos.handle(s, c);
        });
        AOrderTab tab = openPos();
        // Nulling the grid makes the wait prove that a fresh load happened after the failed buyer
        // call.
        AOrderTab.ordersForSelectedTable = null;
        page(tab, 3);
        waitUntil("grid loaded after the retry", () -> failed[0] && AOrderTab.ordersForSelectedTable != null && !busy());
    }

    @Test
    public void secondLookAtTheGridShowsTheNewerGrid() throws Throwable {
        PosHandler pos = new PosHandler();
        // The latch holds the add-item call until one GetGrid has been answered. The grid reload
        // triggered by setAmount therefore returns the older grid, and the item lands only after
        // it. The tab's second look must then replace it with the newer grid. The five-second cap
        // keeps a missing GetGrid from hanging the server thread.
        CountDownLatch firstGrid = new CountDownLatch(1);
        boolean[] armed = {false};
        server.register("pos", (s, c) -> {
            if (armed[0] && "TouchscreenArtikelNaGrid".equals(name(c))) firstGrid.await(5, TimeUnit.SECONDS);
            String r = pos.handle(s, c);
            if (armed[0] && "GetGrid".equals(name(c))) firstGrid.countDown();
            return r;
        });
        AOrderTab tab = openPos();
        page(tab, 2);
        // Arming only now leaves the calls made while opening and paging untouched.
        armed[0] = true;
        tab.callAddItemToOrder("A001");
        tab.setAmount("2"); // no row selected: only the grid reload and its second look
        waitUntil("newer grid", () -> gridItems().equals(Collections.singletonList("Kava espresso")) && !busy());
    }
}
