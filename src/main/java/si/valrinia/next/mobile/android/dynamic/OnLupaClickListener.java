package si.valrinia.next.mobile.android.dynamic;

/**
 * Receives the clicked code, partner code, order code and the selected row tags joined by commas.
 */
public interface OnLupaClickListener {
    void onLupaClicked(String code, String partnerCode, String orderCode, String commaSeparatedRowTags);
}
