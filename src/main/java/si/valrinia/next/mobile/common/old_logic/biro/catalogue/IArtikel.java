/*
 * Extends IRestGeneric without adding anything, so every method it exposes comes from that parent.
 */
package si.valrinia.next.mobile.common.old_logic.biro.catalogue;

import si.valrinia.next.mobile.common.old_logic.IRestGeneric;

public interface IArtikel extends IRestGeneric
{
}
