/*
 * Gson bean for one backend call, filled from the JSON fields key, name, action and type or built
 * directly with all four.
 */
package si.valrinia.next.mobile.common.misc.structs;

import com.google.gson.annotations.SerializedName;

/**
 * Gson bean naming one backend call: key, endpoint name, action (verb) and type.
 */
public class DllMethod
{
    @SerializedName("key")
    private String key;

    @SerializedName("name")
    private String name;

    @SerializedName("action")
    private String action;

    @SerializedName("type")
    private String type;

    /**
     * Empty constructor for Gson, which then sets the fields by their serialized names.
     */
    public DllMethod() {}

    public DllMethod(String key, String name, String action, String type)
    {
        this.key = key;
        this.name = name;
        this.action = action;
        this.type = type;
    }

    public String getKey()
    {
        return key;
    }

    public String getName()
    {
        return name;
    }

    public String getType()
    {
        return type;
    }
}
