package si.valrinia.next.mobile.android.dynamic;

/**
 * Receives the clicked view's code and its code-list key code, key column and value column.
 */
public interface OnLupaClickListener {
    void onLupaClicked(String code, String codeListKeyCode, String codeListKeyColumn, String codeListValueColumn);
}
