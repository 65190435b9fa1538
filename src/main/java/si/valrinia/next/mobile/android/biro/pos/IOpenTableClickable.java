/*
 * Callback through which the open-tables grid reports the tapped row; AOpenTablesList implements
 * it.
 */
package si.valrinia.next.mobile.android.biro.pos;

import si.valrinia.next.mobile.common.misc.structs.DllData;

public interface IOpenTableClickable
{
    void onTableClick(DllData.Row row);
}
