/*
 * Holds one navigation favourite, made of a functionality type, a functionality name, a display
 * label and a color int, which GNavigationFavourites stores and restores field by field.
 */
package si.valrinia.next.mobile.common.misc.persistent_preferences.navigation_favourites;

public class SNavigationItem
{
    private String functionalityType;
    /**
     * GNavigationFavourites.Delete matches favourites by this value.
     */
    private String functionalityName;
    private String displayName;
    /**
     * Stored as decimal text and read back with Integer.parseInt.
     */
    private int color;

    // Constructor.
    public SNavigationItem(String functionalityType, String functionalityName, String displayName, int color)
    {
        this.functionalityType = functionalityType;
        this.functionalityName = functionalityName;
        this.displayName = displayName;
        this.color = color;
    }

    /**
     * Used by GNavigationFavourites.fromString, which fills every field through the setters.
     */
    public SNavigationItem() {}

    public String getFunctionalityType()
    {
        return this.functionalityType;
    }

    public void setFunctionalityType(String functionalityType)
    {
        this.functionalityType = functionalityType;
    }

    public String getFunctionalityName()
    {
        return functionalityName;
    }

    public void setFunctionalityName(String functionalityName)
    {
        this.functionalityName = functionalityName;
    }

    public String getDisplayName()
    {
        return displayName;
    }

    public void setDisplayName(String displayName)
    {
        this.displayName = displayName;
    }

    public int getColor()
    {
        return color;
    }
    public void setColor(int color)
    {
        this.color = color;
    }
}
