/*
 * Gson bean for the JSON fields key and type; it has only getters, so the values come from Gson.
 */
package si.valrinia.next.mobile.common.misc.structs;

import com.google.gson.annotations.SerializedName;

/**
 * Gson bean with a key and a type.
 */
public class TypeKey
{
    @SerializedName("key")
    private String key;

    @SerializedName("type")
    private String type;

    public String getKey()
    {
        return key;
    }

    public String getType()
    {
        return type;
    }
}
