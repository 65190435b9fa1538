/*
 * Holds the GUI's current selection: the chosen table index and item-type index as strings, and
 * the item grid position as an int. Nothing is validated; the strings stay null and the position
 * stays 0 until set.
 */
package si.valrinia.next.mobile.android.biro.pos.pojos;

public class GuiState {
    private String selectedTableIndex;
    private String selectedItemTypeIndex;
    private int selectedItemGridPosition;

    public String getSelectedTableIndex() {
        return selectedTableIndex;
    }

    public String getSelectedItemTypeIndex() {
        return selectedItemTypeIndex;
    }

    public int getSelectedItemGridPosition() {
        return selectedItemGridPosition;
    }

    public void setSelectedTableIndex(String selectedTableIndex) {
        this.selectedTableIndex = selectedTableIndex;
    }

    public void setSelectedItemTypeIndex(String selectedItemTypeIndex) {
        this.selectedItemTypeIndex = selectedItemTypeIndex;
    }

    public void setSelectedItemGridPosition(int selectedItemGridPosition) {
        this.selectedItemGridPosition = selectedItemGridPosition;
    }

}
