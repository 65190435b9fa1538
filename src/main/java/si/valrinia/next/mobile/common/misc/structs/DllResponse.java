/*
 * Gson model of a response. On top of DllBaseResponse's fields it holds table data, an excel
 * payload as a string, and parameter groups, each with a label and a list of DllView elements.
 */
package si.valrinia.next.mobile.common.misc.structs;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import si.valrinia.next.mobile.android.api.communication.Responses.DllBaseResponse;

public class DllResponse extends DllBaseResponse
{
    @SerializedName("data")
    private DllData data;

    @SerializedName("excelData")
    private String excelData;

    @SerializedName("parameters")
    private ArrayList<Group> parameters;

    public ArrayList<Group> getParameters()
    {
        return this.parameters;
    }
    public DllData getData() { return this.data; }
    public String getExcelData() { return this.excelData; }

    public class Group
    {
        /**
         * Read from the JSON key "elements".
         */
        @SerializedName("elements")
        private ArrayList<DllView> views;

        @SerializedName("label")
        private String label;

        @SerializedName("type")
        private String type;

        public ArrayList<DllView> getViews() { return this.views; }
        public String getLabel() { return this.label; }
    }
}
