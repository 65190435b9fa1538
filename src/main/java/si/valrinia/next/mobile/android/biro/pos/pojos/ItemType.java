/*
 * A category of items built from a POSElement. It starts with an empty item list that addItem
 * fills one item at a time. Gson maps its fields, including the nested items list, to the keys
 * named in @SerializedName.
 */
package si.valrinia.next.mobile.android.biro.pos.pojos;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import si.valrinia.next.mobile.android.biro.pos.communication.DllPOSResponse;

public class ItemType {

    @SerializedName("backgroundColor")
    private String backgroundColor;

    @SerializedName("description")
    private final String description;

    @SerializedName("foregroundColor")
    private String foregroundColor;

    @SerializedName("index")
    private final String index;

    @SerializedName("items")
    ArrayList<Item> items;

    public ItemType(DllPOSResponse.POSElement posElement) {
        this.backgroundColor = posElement.getBackgroundColor();
        this.description = posElement.getDescription();
        this.foregroundColor = posElement.getForegroundColor();
        this.index = posElement.getIndex();
        // The list is created here, so addItem never finds it null on an object built by this
        // constructor.
        this.items = new ArrayList<>();
    }

    public void addItem(Item item) {
        this.items.add(item);
    }

    public String getBackgroundColor() {
        return backgroundColor;
    }

    public String getDescription() {
        return description;
    }

    public String getForegroundColor() {
        return foregroundColor;
    }

    public String getIndex() {
        return index;
    }

    /**
     * Returns the live list rather than a copy, so callers that change it change this item type
     * too.
     */
    public ArrayList<Item> getItems() {
        return this.items;
    }
}
