/*
 * Request body for a method call, serialized by Gson under the keys Method, Parameters, Page and
 * ScreenWidth. The two-argument constructor starts at page 0, and setPage and setParameters change
 * those values later.
 */
package si.valrinia.next.mobile.common.misc.structs;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class DllRequest
{
    // Constructor.
    public DllRequest(DllMethod method, ArrayList<ValueType> parameters)
    {
        this.method = method;
        this.page = 0;
        this.parameters = parameters;
    }
    /**
     * Leaves method and parameters null and the int fields at 0 until the setters are called.
     */
    public DllRequest() {}

    public void setParameters(ArrayList<ValueType> parameters)
    {
        this.parameters = parameters;
    }

    // METHOD.
    @SerializedName("Method")
    private DllMethod method;

    // GETTER/SETTER.
    public DllMethod getMethod()
    {
        return this.method;
    }

    public void setMethod(DllMethod method)
    {
        this.method = method;
    }

    // PARAMETERS.
    @SerializedName("Parameters")
    private ArrayList<ValueType> parameters;

    // PAGE.
    @SerializedName("Page")
    private int page;

    // SCREEN WIDTH.
    @SerializedName("ScreenWidth")
    private int screenWidth;

    // SETTER.
    public void setPage(int page)
    {
        this.page = page;
    }

    public static class Type
    {
        public static String Get = "isGlobal";
    }
}
