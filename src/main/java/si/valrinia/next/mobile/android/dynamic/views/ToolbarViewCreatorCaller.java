/*
 * Receives the code and label of a clicked toolbar button.
 */
package si.valrinia.next.mobile.android.dynamic.views;

public interface ToolbarViewCreatorCaller {
    public abstract void onToolbarBaseClick(String code, String label);
}
