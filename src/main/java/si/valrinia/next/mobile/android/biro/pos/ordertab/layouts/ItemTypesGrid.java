/*
 * Lays out one button per item type in rows of columnCount, each row as tall as pxScreenWidth /
 * columnCount. A type with a non-empty description gets a click listener that passes the type's
 * index to the order tab's callSetVrsta. A type without one is shown but does nothing when
 * clicked. The last row is padded with blank buttons, so every row has exactly columnCount cells.
 * An empty list adds no rows.
 */
package si.valrinia.next.mobile.android.biro.pos.ordertab.layouts;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;

import si.valrinia.next.mobile.android.biro.pos.ordertab.AOrderTab;
import si.valrinia.next.mobile.android.biro.pos.ordertab.buttons.ItemTypeButton;
import si.valrinia.next.mobile.android.biro.pos.pojos.ItemType;

public class ItemTypesGrid extends LinearLayout {

    private final Context context;
    private ArrayList<ItemType> itemTypes;
    private int selectedItemTypeIndex;
    private int columnCount;
    private int pxScreenWidth;

    public ItemTypesGrid(final Context context, final AOrderTab aOrdersTab, ArrayList<ItemType> itemTypes, int selectedItemTypeIndex, int columnCount, int pxScreenWidth)
    {
        super(context);
        this.context = context;
        this.itemTypes = itemTypes;
        this.selectedItemTypeIndex = selectedItemTypeIndex;
        this.columnCount = columnCount;
        this.pxScreenWidth = pxScreenWidth;

        this.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
        this.setOrientation(LinearLayout.VERTICAL);
        
        // itemTypeIndex counts the buttons placed so far; comparing it with the count detects the
        // last type, which closes the final row.
        int itemTypeIndex = 0, itemTypesCount = itemTypes.size();

        LinearLayout itemTypesRow = new LinearLayout(getContext());
        itemTypesRow.setOrientation(LinearLayout.HORIZONTAL);
        // The row height is one column's share of the screen width, so cells come out roughly
        // square; for example, 1080 px over 6 columns gives 180 px rows.
        itemTypesRow.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                pxScreenWidth / this.columnCount));

        int columnIndex = 0;

        for (final ItemType itemType : itemTypes) {
            ItemTypeButton itemTypeButton = new ItemTypeButton(getContext(), itemType);

            // A fixed copy of the loop counter is needed because the anonymous listener can only
            // capture a final local.
            final int finalItemTypeIndex = itemTypeIndex;
            if (itemType.getDescription() != null && !itemType.getDescription().equals("")) {
                itemTypeButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onItemTypeClick(view, aOrdersTab, itemType, this.itemTypeButton, finalItemTypeIndex);
                    }

                    private ItemTypeButton itemTypeButton;

                    // Anonimna metoda.
                    private OnClickListener init(ItemTypeButton itemTypeButton) {
                        // init stores the button in the listener and returns the listener itself.
                        // This lets the button reach onClick through this.itemTypeButton inside
                        // the same expression that creates it.
                        this.itemTypeButton = itemTypeButton;
                        return(this);
                    }
                }.init(itemTypeButton));
            }

            itemTypesRow.addView(itemTypeButton);
            itemTypeIndex++;
            columnIndex++;

            // While types remain, a full row is added and a new one is started. The last type
            // always goes to the else branch, which pads the row and adds it. For example, 7 types
            // in 3 columns give the rows [0,1,2], [3,4,5] and [6, blank, blank].
            if (itemTypeIndex < itemTypesCount) {
                if (columnIndex >= this.columnCount) {
                    this.addView(itemTypesRow);

                    itemTypesRow = new LinearLayout(getContext());
                    itemTypesRow.setOrientation(LinearLayout.HORIZONTAL);
                    itemTypesRow.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                            pxScreenWidth / this.columnCount));

                    columnIndex = 0;
                }
            } else {
                // If the last row is already full, this loop adds nothing and the row is added as
                // it is.
                for (; columnIndex < this.columnCount; columnIndex++) {
                    itemTypesRow.addView(createBlankItemTypeButton());
                }

                this.addView(itemTypesRow);

                // The break only ends a loop that was finishing anyway, since this branch runs
                // only for the last type.
                break;
            }
        }
    }

    public void onItemTypeClick(View view, final AOrderTab aOrdersTab, final ItemType itemType, ItemTypeButton itemTypeButton, final int itemTypeIndex) {
        // Only the type's index is used; the view, button and position arguments are ignored.
        aOrdersTab.callSetVrsta(itemType.getIndex());
    }

    /**
     * Builds each blank cell from the first type whose position differs from selectedItemTypeIndex
     * and clears its text. For example, with 0 selected it uses type 1, and with 2 selected it
     * uses type 0. With a single type, the fallback is itemTypes.get(0). This method is only
     * called after at least one type has been placed, so that get does not fail.
     */
    private ItemTypeButton createBlankItemTypeButton() {
        ItemType blankItemType = itemTypes.get(0);

        for (int i = 0; i < itemTypes.size(); i++) {
            if (selectedItemTypeIndex != i) {
                blankItemType = itemTypes.get(i);
                break;
            }
        }

        ItemTypeButton blankItemTypeButton = new ItemTypeButton(context, blankItemType);
        blankItemTypeButton.setText("");

        return blankItemTypeButton;
    }
}
