/*
 * An event that delivers the items of a chosen item type together with that type's index and a
 * message; the list reference is stored as given.
 */
package si.valrinia.next.mobile.android.biro.pos.pojos;

import java.util.ArrayList;

public class ItemTypeChosenEvent {
    public final String message;
    private final ArrayList<Item> items;
    private final int itemTypeIndex;

    public ItemTypeChosenEvent(ArrayList<Item> items, int itemTypeIndex, String message) {
        this.message = message;
        this.items = items;
        this.itemTypeIndex = itemTypeIndex;
    }

    public ArrayList<Item> getItems() {
        return items;
    }

    public int getItemTypeIndex() {
        return itemTypeIndex;
    }
}
