/*
 * An event carrying a message text and the index of the chosen item; only the message is public.
 */
package si.valrinia.next.mobile.android.biro.pos.pojos;

public class ItemChosenEvent {
    public final String message;
    private int selectedItemIndex;

    public ItemChosenEvent(String message, int selectedItemIndex) {
        this.message = message;
        this.selectedItemIndex = selectedItemIndex;
    }

    public int getSelectedItemIndex() {
        return selectedItemIndex;
    }
}
