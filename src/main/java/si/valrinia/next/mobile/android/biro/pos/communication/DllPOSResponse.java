/*
 * Gson model of a POS response, read on top of the fields inherited from DllBaseResponse. It
 * carries a DllData block, an info string and a list of POSElement entries. Each POSElement holds
 * display attributes (colors, description, index, status, tag) as plain strings, exactly as they
 * appear in the JSON.
 */
package si.valrinia.next.mobile.android.biro.pos.communication;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import si.valrinia.next.mobile.android.api.communication.Responses.DllBaseResponse;
import si.valrinia.next.mobile.common.misc.structs.DllData;

public class DllPOSResponse extends DllBaseResponse {

    @SerializedName("data")private DllData data;
    /**
     * Filled from the JSON key "get", not "elements"; if that key is absent Gson leaves the field
     * null, so callers must check before iterating.
     */
    @SerializedName("get")private ArrayList<POSElement> elements;

    public DllData getData() {
        return data;
    }

    public ArrayList<POSElement> getElements() {
        return elements;
    }

    public String getInfo() {
        return info;
    }

    /**
     * Declared after its getter; Gson maps by the annotation, so field order has no effect on
     * parsing.
     */
    @SerializedName("info")private String info;

    /**
     * Every field, including index and the two colors, stays a raw string, so any numeric or color
     * parsing is left to the code that reads the element.
     */
    public static class POSElement {

        @SerializedName("backgroundColor")private String backgroundColor;
        @SerializedName("description")private String description;
        @SerializedName("foregroundColor")private String foregroundColor;
        @SerializedName("index")private String index;
        @SerializedName("status")private String status;
        @SerializedName("tag")private String tag;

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

        public String getStatus() {
            return status;
        }

        public String getTag() {
            return tag;
        }

        public void setBackgroundColor(String backgroundColor) {
            this.backgroundColor = backgroundColor;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public void setForegroundColor(String foregroundColor) {
            this.foregroundColor = foregroundColor;
        }

        public void setIndex(String index) {
            this.index = index;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public void setTag(String tag) {
            this.tag = tag;
        }
    }

}
