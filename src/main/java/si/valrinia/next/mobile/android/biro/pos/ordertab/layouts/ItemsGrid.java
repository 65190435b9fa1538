/*
 * Lays out one button per sale item in rows of columnCount, each row as tall as pxScreenWidth /
 * columnCount. A null or empty list is replaced by 32 placeholder items with empty descriptions.
 * Leading items without a description are then rotated to the end of the list. An item with a
 * non-empty description gets a click listener that adds the item's tag to the order through
 * callAddItemToOrder. The same click turns the button blue for about 100 ms and then restores the
 * item's background colour on the UI thread. The last row is padded with blank buttons built from
 * the first item.
 */
package si.valrinia.next.mobile.android.biro.pos.ordertab.layouts;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;

import si.valrinia.next.mobile.android.biro.pos.communication.DllPOSResponse;
import si.valrinia.next.mobile.android.biro.pos.ordertab.AOrderTab;
import si.valrinia.next.mobile.android.biro.pos.ordertab.buttons.ItemButton;
import si.valrinia.next.mobile.android.biro.pos.pojos.Item;

public class ItemsGrid extends LinearLayout {
    private final Context context;
    private int columnCount;
    private int pxScreenWidth;

    public ItemsGrid(final Context context, final AOrderTab aOrdersTab, ArrayList<Item> items, int columnCount, int pxScreenWidth)
    {
        super(context);

        this.context = context;
        this.columnCount = columnCount;
        this.pxScreenWidth = pxScreenWidth;

        this.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));

        this.setOrientation(LinearLayout.VERTICAL);

        // Placeholders keep the grid filled when nothing is loaded; for example, 32 placeholders
        // in 8 columns give 4 rows of inert buttons.
        if (items == null || items.size() == 0) {
            items = mockItems();
        }

        // shiftEmptyItems removes and re-adds entries in the list it is given, so the caller's
        // list is reordered in place.
        items = shiftEmptyItems(items);

        if (items == null)
            return;

        int itemIndex = 0, itemsCount = items.size();

        LinearLayout itemsRow = new LinearLayout(getContext());
        itemsRow.setOrientation(LinearLayout.HORIZONTAL);
        itemsRow.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                pxScreenWidth / this.columnCount));

        int columnIndex = 0;

        for (final Item item : items) {
            ItemButton itemButton = new ItemButton(getContext(), item);

            final int finalItemIndex = itemIndex;
            if (item.getDescription() != null && !item.getDescription().equals("")) {
                itemButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onItemClick(view, aOrdersTab, item, this.itemButton, finalItemIndex);
                    }

                    private ItemButton itemButton;

                    // Anonimna metoda.
                    private OnClickListener init(ItemButton itemButton) {
                        this.itemButton = itemButton;
                        return(this);
                    }
                }.init(itemButton));
            }

            itemsRow.addView(itemButton);
            itemIndex++;
            columnIndex++;

            // The last-item check runs before the full-row check, so a final row that is exactly
            // full gets no padding and is added only once.
            if (itemIndex >= itemsCount) {
                for (; columnIndex < this.columnCount; columnIndex++) {
                    // After shifting, items.get(0) is a described item unless every item is empty.
                    // Its text is cleared, so only its styling shows.
                    itemsRow.addView(createBlankItemButton(items.get(0)));
                }

                this.addView(itemsRow);

                break;
            }

            if (columnIndex >= this.columnCount) {
                this.addView(itemsRow);

                itemsRow = new LinearLayout(getContext());
                itemsRow.setOrientation(LinearLayout.HORIZONTAL);
                itemsRow.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        pxScreenWidth / this.columnCount));

                columnIndex = 0;
            }
        }
    }

    public void onItemClick(View view, final AOrderTab aOrdersTab, final Item item, final ItemButton itemButton, final int itemIndex) {
        aOrdersTab.callAddItemToOrder(item.getTag());

        AnimationOnItemClick(view, aOrdersTab, itemButton, item);
    }

    /**
     * Moves leading items whose description is null or empty to the end, one at a time, and stops
     * at the first described item. For example, [e, e, A, B] becomes [A, B, e, e] after two moves.
     * Empty items in the middle are not moved. The list must be non-empty, because get(0) is read
     * on the first pass; the constructor ensures this by substituting placeholders.
     */
    private ArrayList<Item> shiftEmptyItems(ArrayList<Item> items) {
        int shiftedCount = 0;

        while (true) {
            if (items.get(0).getDescription() == null || items.get(0).getDescription().equals("")) {
                Item item = items.get(0);

                items.remove(0);
                items.add(item);

                shiftedCount++;
            }
            else {
                break;
            }

            // The cap stops the loop once every entry has been moved once. Without it, a list of
            // only empty items would rotate forever; with n such items, it stops after n moves,
            // with the order unchanged.
            if (shiftedCount >= items.size()) {
                break;
            }
        }

        return items;
    }


    /**
     * All 32 placeholders are built from a single element with empty description, tag and index,
     * and a grey background and text colour.
     */
    private ArrayList<Item> mockItems() {
        DllPOSResponse.POSElement posElementMock = new DllPOSResponse.POSElement();
        posElementMock.setBackgroundColor("#E0E0E0");
        posElementMock.setDescription("");
        posElementMock.setForegroundColor("#E0E0E0");
        posElementMock.setIndex("");
        posElementMock.setStatus("");
        posElementMock.setTag("");

        ArrayList<Item> items = new ArrayList<>();

        for (int i = 0; i < 32; i++) {
            items.add(new Item(posElementMock));
        }

        return items;
    }

    private ItemButton createBlankItemButton(Item blankItem) {
        ItemButton blankItemButton = new ItemButton(context, blankItem);
        blankItemButton.setText("");

        return blankItemButton;
    }

    /**
     * The button turns blue at once on the clicking UI thread. A background thread then sleeps for
     * 100 ms and posts the restore through runOnUiThread, because views may only be changed on the
     * UI thread.
     */
    private void AnimationOnItemClick(View view, final AOrderTab aOrdersTab, final ItemButton itemButton, final Item item) {
        itemButton.setBackgroundColor(Color.BLUE);

        new Thread(new Runnable() {
            @Override
            public void run() {
                try
                {
                    // An interrupted sleep is swallowed, so the colour is still restored.
                    Thread.sleep(100);
                }
                catch(Exception e) {
                }

                aOrdersTab.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        GradientDrawable border = new GradientDrawable();
                        // Color.parseColor throws IllegalArgumentException when the item's
                        // background colour string cannot be parsed.
                        border.setColor(Color.parseColor(item.getBackgroundColor()));
                        itemButton.setBackground(border);
                    }
                });
            }
        }).start();
    }
}
