/*
 * A menu item copied field by field from a POSElement received from the POS. Gson writes and reads
 * it under the keys named in @SerializedName, which match the field names. Only the index is
 * final; the other fields have no setters in this class.
 */
package si.valrinia.next.mobile.android.biro.pos.pojos;

import com.google.gson.annotations.SerializedName;

import si.valrinia.next.mobile.android.biro.pos.communication.DllPOSResponse;

public class Item {

    @SerializedName("description")
    private String description;

    @SerializedName("foregroundColor")
    private String foregroundColor;

    @SerializedName("backgroundColor")
    private String backgroundColor;

    @SerializedName("index")
    private final String index;

    @SerializedName("tag")
    private String tag;


    /**
     * The tag is copied here but not in ItemType, so only items keep their tag.
     */
    public Item(DllPOSResponse.POSElement posElement) {
        this.backgroundColor = posElement.getBackgroundColor();
        this.description = posElement.getDescription();
        this.foregroundColor = posElement.getForegroundColor();
        this.index = posElement.getIndex();
        this.tag = posElement.getTag();
    }

    public String getDescription() {
        return description;
    }

    public String getForegroundColor() {
        return foregroundColor;
    }

    public String getBackgroundColor() {
        return backgroundColor;
    }

    public String getIndex() {
        return index;
    }

    public String getTag() {
        return tag;
    }
}
