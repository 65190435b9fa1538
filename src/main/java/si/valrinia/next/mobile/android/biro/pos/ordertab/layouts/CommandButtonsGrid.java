/*
 * Builds a grid of command buttons for the order tab, 3 rows of 4 buttons. It first creates one
 * instance of every known button, keyed by name. Then it walks the order tab's
 * commandButtonsToRender names in order and queues the matching instances. Names hidden by the
 * current GTrznicaMode setting are skipped. The grid drains the queue four views per row, so after
 * filtering the list must yield at least twelve names that are palette keys. With fewer,
 * Queue.remove throws NoSuchElementException; extra queued views are never shown.
 */
package si.valrinia.next.mobile.android.biro.pos.ordertab.layouts;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Queue;

import si.valrinia.next.mobile.android.biro.pos.ordertab.AOrderTab;
import si.valrinia.next.mobile.android.biro.pos.ordertab.buttons.commandbuttons.ChooseArticleButton;
import si.valrinia.next.mobile.android.biro.pos.ordertab.buttons.commandbuttons.ChooseBuyerButton;
import si.valrinia.next.mobile.android.biro.pos.ordertab.buttons.commandbuttons.CommandButton;
import si.valrinia.next.mobile.android.biro.pos.ordertab.buttons.commandbuttons.CreateInvoiceButton;
import si.valrinia.next.mobile.android.biro.pos.ordertab.buttons.commandbuttons.DeleteBuyerButton;
import si.valrinia.next.mobile.android.biro.pos.ordertab.buttons.commandbuttons.DiscountFormButton;
import si.valrinia.next.mobile.android.biro.pos.ordertab.buttons.commandbuttons.EmptyButton;
import si.valrinia.next.mobile.android.biro.pos.ordertab.buttons.commandbuttons.LocitevButton;
import si.valrinia.next.mobile.android.biro.pos.ordertab.buttons.commandbuttons.OpenTablesButton;
import si.valrinia.next.mobile.android.biro.pos.ordertab.buttons.commandbuttons.PrintReceiptButton;
import si.valrinia.next.mobile.android.biro.pos.ordertab.buttons.commandbuttons.QuickArticleButton;
import si.valrinia.next.mobile.android.biro.pos.ordertab.buttons.commandbuttons.RemoveItemFromOrdersButton;
import si.valrinia.next.mobile.android.biro.pos.ordertab.buttons.commandbuttons.SendOrderButton;
import si.valrinia.next.mobile.android.biro.pos.ordertab.buttons.commandbuttons.SetAmountButton;
import si.valrinia.next.mobile.android.biro.pos.ordertab.buttons.commandbuttons.SetCommentButton;
import si.valrinia.next.mobile.android.biro.pos.ordertab.buttons.commandbuttons.SetTableNameButton;
import si.valrinia.next.mobile.common.misc.persistent_preferences.GTrznicaMode;

public class CommandButtonsGrid extends LinearLayout {
    private final Context context;
    /**
     * The number of button columns that should fit across the screen width; it divides
     * pxScreenWidth to get each button's width.
     */
    private int columnsSeenOnScreen;
    /**
     * The number of buttons in each grid row. When fewer columns are meant to be visible, the row
     * is wider than the screen; for example, 1080 px with 3 visible columns gives 360 px buttons
     * and a 1440 px row.
     */
    private final int columns = 4;
    private int pxScreenWidth;
    private int pxButtonWidth;

    public CommandButtonsGrid(Context context, AOrderTab aOrdersTab, int columnsSeenOnScreen, int pxScreenWidth) {
        super(context);
        this.context = context;
        this.columnsSeenOnScreen = columnsSeenOnScreen;
        this.pxScreenWidth = pxScreenWidth;
        // This must come after the two assignments above, because calculateButtonWidth reads both
        // fields.
        this.pxButtonWidth = calculateButtonWidth();

        this.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
        this.setOrientation(LinearLayout.VERTICAL);

        // Create the command buttons to render
        Queue<View> views = getCommandButtons(aOrdersTab, aOrdersTab.commandButtonsToRender);

        // Emplace buttons in grid (3x4) to screen.
        EmplaceButtonsInGrid(aOrdersTab, views);
    }

    /**
     * Returns the views in render order. A name that is not a palette key queues null, so every
     * name in buttonsToRender must match a key from getButtonPalette.
     */
    private Queue<View> getCommandButtons(AOrderTab aOrdersTab, String[] buttonsToRender) {
        // Instantiate HashMap
        HashMap<String, CommandButton> map = getButtonPalette(aOrdersTab);

        Queue<View> views = new LinkedList<>();
        // Pick buttons in render order, skipping those not available in the current mode
        for (String btnName : buttonsToRender) {
            // In market mode the table-name and open-tables buttons are dropped; outside it, the
            // quick-article button is dropped. For example, a 14-name list that holds all three
            // names yields 12 views in market mode and 13 outside it, and the thirteenth is never
            // placed.
            if (GTrznicaMode.isTrznicaMode() == true && (btnName.equals("btnNastaviImeMize") || btnName.equals("btnOdprteMize")))
                continue;

            if (GTrznicaMode.isTrznicaMode() == false && btnName.equals("btnHitriArtikel"))
                continue;

            // The map holds one instance per name, so a name listed twice queues the same view
            // twice.
            views.add(map.get(btnName));
        }

        return views;
    }

    private void EmplaceButtonsInGrid(AOrderTab aOrdersTab, Queue<View> views) {
        // TODO: Fix magic numbers
        for (int i = 0; i < 3; i++) {
            LinearLayout itemsRow = new LinearLayout(getContext());
            itemsRow.setOrientation(LinearLayout.HORIZONTAL);
            // The row width is the per-button width times four, and the height comes from the
            // shared AOrderTab.gridRowHeight.
            itemsRow.setLayoutParams(new LinearLayout.LayoutParams((pxButtonWidth * columns),
                    AOrderTab.gridRowHeight));

            for (int j = 0; j < columns; j++) {
                View view = views.remove();
                // The palette holds a single EmptyButton, and an Android view can have only one
                // parent. Each empty slot therefore gets a fresh EmptyButton, which lets
                // "btnEmpty" fill several slots.
                if (view instanceof EmptyButton) {
                    itemsRow.addView(new EmptyButton(getContext(), aOrdersTab));
                }
                else
                {
                    itemsRow.addView(view);
                }
            }
            this.addView(itemsRow);
        }
    }

    /**
     * @return HashMap - 'Unique Button Name' to 'CommandButton Instance'
     */
    HashMap<String, CommandButton> getButtonPalette(AOrderTab aOrdersTab) {
        HashMap<String, CommandButton> map = new HashMap<>();

        map.put("btnKolicina", new SetAmountButton(getContext(), aOrdersTab));
        map.put("btnKomentar", new SetCommentButton(getContext(), aOrdersTab));
        map.put("btnPopust", new DiscountFormButton(getContext(), aOrdersTab));
        map.put("btnIzbrisi", new RemoveItemFromOrdersButton(getContext(), aOrdersTab));
        map.put("btnIzbrisiKupca", new DeleteBuyerButton(getContext(), aOrdersTab));
        map.put("btnNarocilo", new SendOrderButton(getContext(), aOrdersTab));
        map.put("btnNarediRacun", new CreateInvoiceButton(getContext(), aOrdersTab));
        map.put("btnLocitev", new LocitevButton(getContext(), aOrdersTab));
        map.put("btnKupec", new ChooseBuyerButton(getContext(), aOrdersTab));
        map.put("btnIzberiArtikle", new ChooseArticleButton(getContext(), aOrdersTab));
        map.put("btnNastaviImeMize", new SetTableNameButton(getContext(), aOrdersTab));
        map.put("btnOdprteMize", new OpenTablesButton(getContext(), aOrdersTab));
        map.put("btnTiskaj", new PrintReceiptButton(getContext(), aOrdersTab));
        map.put("btnHitriArtikel", new QuickArticleButton(getContext(), aOrdersTab));
        map.put("btnEmpty", new EmptyButton(getContext(), aOrdersTab));

        return map;
    }

    /**
     * Uses integer division; for example, 1080 px over 3 visible columns gives 360 px. A column
     * count of zero would throw ArithmeticException.
     */
    private int calculateButtonWidth() {
        return pxScreenWidth / columnsSeenOnScreen;
    }
}
