/*
 * Receives the item type and functionality name when a favourite button is tapped or long-pressed.
 */
package si.valrinia.next.mobile.android.navigation;

public interface IFavouriteCallback{
    public void onFavouriteClick(String type, String functionalityName);
    public void onFavouriteLongClick(String type, String functionalityName);
}
