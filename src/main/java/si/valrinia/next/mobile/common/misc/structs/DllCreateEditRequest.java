/*
 * Carries a method and a record of strings for Gson to serialize under the keys "Method" and
 * "Record"; only the method can be read back.
 */
package si.valrinia.next.mobile.common.misc.structs;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class DllCreateEditRequest
{
    @SerializedName("Method")
    private DllMethod method;

    @SerializedName("Record")
    private ArrayList<String> record;

    public DllCreateEditRequest(DllMethod method, ArrayList<String> record)
    {
        this.method = method;
        this.record = record;
    }

    public DllMethod getMethod()
    {
        return this.method;
    }
}
