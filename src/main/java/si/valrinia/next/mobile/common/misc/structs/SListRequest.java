/*
 * Paging, sorting and filter request that Gson sends under the snake_case keys named in
 * @SerializedName. Free-form parameters live in a transient map that Gson skips, and that map is
 * mirrored into parametersString as serialized text, which is the form sent and received.
 * addParameter keeps the two in step, and getParameter rebuilds the map from the text once a
 * request has been deserialized.
 */
package si.valrinia.next.mobile.common.misc.structs;

import com.google.gson.annotations.SerializedName;

import java.util.HashMap;
import java.util.Map;

import si.valrinia.next.mobile.common.conversion.GSerialization;

public class SListRequest {
    @SerializedName("full_list")
    private boolean fullList = false;
    @SerializedName("items_per_page")
    private int itemsPerPage = 10;
    @SerializedName("current_page")
    private int currentPage = 0;
    @SerializedName("method")
    private String method = "";
    @SerializedName("sort_field")
    private String sortField = "";
    @SerializedName("sort_descending")
    private boolean sortDescending = false;
    @SerializedName("extras")
    private String extras = "";
    /**
     * Gson skips transient fields; with the implicit no-argument constructor this starts as an
     * empty map after parsing, which lets getParameter rebuild it from parametersString.
     */
    private transient Map<String, String> parameters = new HashMap<>();
    @SerializedName("parameters")
    private String parametersString = "";
    @SerializedName("show_deleted")
    private boolean showDeleted = false;

    public boolean getIsFullList() { return fullList; }

    public void setFullList(boolean fullList) {
        this.fullList = fullList;
    }

    public int getItemsPerPage() {
        return itemsPerPage;
    }

    public void setItemsPerPage(int itemsPerPage) {
        this.itemsPerPage = itemsPerPage;
    }

    public int getCurrentPage() {
        return currentPage;
    }

    public void setCurrentPage(int currentPage) {
        this.currentPage = currentPage;
    }

    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public String getSortField() {
        return sortField;
    }

    public void setSortField(String sortField) {
        this.sortField = sortField;
    }

    public boolean getIsSortDescending() {
        return sortDescending;
    }

    public void setSortDescending(boolean sortDescending) {
        this.sortDescending = sortDescending;
    }

    public String getExtras() {
        return extras;
    }

    public void setExtras(String extras) {
        this.extras = extras;
    }

    public Map<String, String> getParameters() {
        return parameters;
    }

    /**
     * Replaces only the map; parametersString keeps its old text until the next addParameter, so a
     * map set here is not serialized until then.
     */
    public void setParameters(Map<String, String> parameters) {
        this.parameters = parameters;
    }

    public boolean getShowDeleted() {
        return showDeleted;
    }

    public void setShowDeleted(boolean showDeleted) {
        this.showDeleted = showDeleted;
    }

    public void addParameter(String key, String value) {
        // Null and empty values are both stored as null, and the whole map is serialized again
        // after every addition.
        this.parameters.put(key, value == null || value.equals("") ? null : value);
        this.parametersString = GSerialization.serialize(this.parameters);
    }

    public String getParameter(String key) {
        // Deserializes only while the map is still empty and text exists, so after the first call,
        // or after any addParameter, lookups read the map directly.
        if (this.parameters.isEmpty() && this.parametersString != null && !this.parametersString.isEmpty()) { //We prevent constant deserialization, we do it only once
            this.parameters = GSerialization.deserialize(Map.class, this.parametersString);
        }

        return this.parameters.get(key);
    }
}
