/*
 * Callback through which generated parameter views report the code of a parameter whose value
 * changed.
 */
package si.valrinia.next.mobile.android.dynamic.cumulatives;

public interface OnParameterFillListener 
{
    public void onParameterFilled(String changedParameterCode);
}
