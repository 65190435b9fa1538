package si.valrinia.next.mobile.android.dynamic;

// common interface for toolbar button click handlers.
public interface ToolbarClickListener {
	/**
	 * Called with the clicked button's code and its label.
	 */
	void onToolbarButtonClick(String code, String label);
}
