/*
 * Holds a request for the POS service: a DllMethod and a ValueType parameter value, which Gson
 * writes under the JSON keys "method" and "parameters".
 */
package si.valrinia.next.mobile.android.biro.pos.communication;

import com.google.gson.annotations.SerializedName;

import si.valrinia.next.mobile.common.misc.structs.DllMethod;
import si.valrinia.next.mobile.common.misc.structs.ValueType;

public class DllPOSRequest {

    public static class Type {
        /**
         * Get is a static String field holding the text "Get", not a compile-time constant.
         */
        public static String Get = "Get";
    }

    @SerializedName("method")private DllMethod method;
    @SerializedName("parameters")private ValueType parameters;

    /**
     * Both values can be replaced later through the setters; only the method has a getter here.
     */
    public DllPOSRequest(DllMethod method, ValueType parameters) {
        this.method = method;
        this.parameters = parameters;
    }

    public void setParameters(ValueType parameters) {
        this.parameters = parameters;
    }

    public DllMethod getMethod() {
        return method;
    }

    public void setMethod(DllMethod method) {
        this.method = method;
    }

}
