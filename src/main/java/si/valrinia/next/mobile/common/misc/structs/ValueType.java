/*
 * Gson bean for a type, a value and an optional code, set only through its constructors and read
 * through getters.
 */
package si.valrinia.next.mobile.common.misc.structs;

import com.google.gson.annotations.SerializedName;

/**
 * Gson bean holding one parameter: its type (or name), its value and the field code.
 */
public class ValueType
{
    @SerializedName("type")
    private String type;

    @SerializedName("value")
    private String value;

    @SerializedName("code")
    private String code;

    /**
     * Leaves code null; the three-argument form calls this one and then sets code.
     */
    public ValueType(String type, String value)
    {
        this.type = type;
        this.value = value;
    }

    public ValueType(String type, String value, String code)
    {
        this(type, value);
        this.code = code;
    }

    public String getType()
    {
        return type;
    }

    public String getValue()
    {
        return value;
    }

    public String getCode()
    {
        return code;
    }
}
