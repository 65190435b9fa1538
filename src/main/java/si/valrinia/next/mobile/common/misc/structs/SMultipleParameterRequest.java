/*
 * Request carrying free-form key and value parameters and an extras string. As in SListRequest,
 * the map is transient, and Gson sends it as the serialized text in parametersString. addParameter
 * re-serializes the map on each addition, and getParameter restores the map from the text when it
 * is empty.
 */
package si.valrinia.next.mobile.common.misc.structs;

import com.google.gson.annotations.SerializedName;

import java.util.HashMap;
import java.util.Map;

import si.valrinia.next.mobile.common.conversion.GSerialization;

public class SMultipleParameterRequest {
    @SerializedName("extras")
    private String extras = "";
    private transient Map<String, String> parameters = new HashMap<>();
    @SerializedName("parameters")
    private String parametersString = "";

    public String getExtras() {
        return extras;
    }

    public void setExtras(String extras) {
        this.extras = extras;
    }

    public Map<String, String> getParameters() { return this.parameters; }
    public void setParameters(Map<String, String> parameters) { this.parameters = parameters; }

    public void addParameter(String key, String value) {
        // Unlike SListRequest, the value is stored exactly as given, including an empty string.
        this.parameters.put(key, value);
        this.parametersString = GSerialization.serialize(this.parameters);
    }

    public String getParameter(String key) {
        // Deserializes only while the map is empty and text is present, so the text is parsed at
        // most once per filled map.
        if (this.parameters.isEmpty() && this.parametersString != null && !this.parametersString.isEmpty()) //We prevent constant deserialization, we do it only once
            this.parameters = GSerialization.deserialize(Map.class, this.parametersString);

        return this.parameters.get(key);
    }
}
