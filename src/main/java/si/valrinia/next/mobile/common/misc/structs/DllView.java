/*
 * Plain holder for one view definition read from JSON by Gson, with each field filled from the key
 * named in its @SerializedName. Callers read the definition through the getters, and
 * getTextAlignment turns the stored text into an Android View alignment constant. group has no
 * annotation, so Gson maps it from a key with the same name as the field, and it can also be set
 * in code. hasButton and the three codeList fields have no setters, so their values come only from
 * the parsed data.
 */
package si.valrinia.next.mobile.common.misc.structs;

import android.view.View;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class DllView {
    @SerializedName("code")
    private String code;
    @SerializedName("label")
    private String label;
    @SerializedName("type")
    private String type;
    @SerializedName("value")
    private String value;
    @SerializedName("dataSet")
    private ArrayList<String> dataSet;
    @SerializedName("readOnly")
    private boolean readOnly;
    @SerializedName("textAlignment")
    private String textAlignment;
    @SerializedName("minValue")
    private int minValue;
    @SerializedName("maxValue")
    private int maxValue;
    @SerializedName("hasEvent")
    private boolean hasEvent;
    @SerializedName("hasButton")
    private boolean hasButton;
    @SerializedName("codeListKeyColumn")
    private String codeListKeyColumn;
    @SerializedName("codeListValueColumn")
    private String codeListValueColumn;
    @SerializedName("codeListKeyCode")
    private String codeListKeyCode;
    private String group;

    public DllView() {
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public ArrayList<String> getDataSet() {
        return dataSet;
    }

    public void setDataSet(ArrayList dataSet) {
        this.dataSet = dataSet;
    }

    public boolean getReadOnly() {
        return readOnly;
    }

    public void setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
    }

    /**
     * Maps "left" and "right" to the view start and end constants, so right-to-left layouts mirror
     * them; any other text falls back to start. textAlignment must be non-null, because a switch
     * on a null String throws NullPointerException.
     */
    public int getTextAlignment() {
        switch (textAlignment) {
            case "left": return View.TEXT_ALIGNMENT_VIEW_START;
            case "center": return View.TEXT_ALIGNMENT_CENTER;
            case "right": return View.TEXT_ALIGNMENT_VIEW_END;
            default: return View.TEXT_ALIGNMENT_VIEW_START;
        }
    }

    public void setTextAlignment(String textAlignment) {
        this.textAlignment = textAlignment;
    }

    public int getMinValue() {
        return minValue;
    }

    public void setMinValue(int minValue) {
        this.minValue = minValue;
    }

    public int getMaxValue() {
        return maxValue;
    }

    public void setMaxValue(int maxValue) {
        this.maxValue = maxValue;
    }

    public boolean getHasEvent() {
        return hasEvent;
    }

    public void setHasEvent(boolean hasEvent) {
        this.hasEvent = hasEvent;
    }

    public void setGroup(String group) {
        this.group = group;
    }

    public String getGroup() {
        return this.group;
    }

    public boolean getHasButton() {
        return hasButton;
    }

    public String getCodeListKeyColumn() {
        return codeListKeyColumn;
    }

    public String getCodeListValueColumn() {
        return codeListValueColumn;
    }

    public String getCodeListKeyCode() {
        return codeListKeyCode;
    }
}
