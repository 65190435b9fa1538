/*
 * An event that carries a message and the position of the chosen table button; TablesGrid sends
 * the 1-based position among ordinary tables.
 */
package si.valrinia.next.mobile.android.biro.pos.pojos;

public class TableChosenEvent {
    public final String message;
    public int selectedTableIndex;

    public TableChosenEvent(String message, int selectedTableIndex) {
        this.message = message;
        this.selectedTableIndex = selectedTableIndex;
    }
}
