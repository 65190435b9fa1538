package si.valrinia.next.mobile.android.biro.pos.pojos;

/**
 * Table and item type are held as index strings. The item is held as a grid position.
 */
public class GuiState {
    private String selectedTableIndex;
    private String selectedItemTypeIndex;
    private int selectedItemIndex;

    public String getSelectedTableIndex() {
        return selectedTableIndex;
    }

    public String getSelectedItemTypeIndex() {
        return selectedItemTypeIndex;
    }

    public int getSelectedItemGridPosition() {
        return selectedItemIndex;
    }

    public void setSelectedTableIndex(String selectedTableIndex) {
        this.selectedTableIndex = selectedTableIndex;
    }

    public void setSelectedItemTypeIndex(String selectedItemTypeIndex) {
        this.selectedItemTypeIndex = selectedItemTypeIndex;
    }

    /**
     * Stored in the field named selectedItemIndex.
     */
    public void setSelectedItemGridPosition(int selectedItemIndex) {
        this.selectedItemIndex = selectedItemIndex;
    }

}
