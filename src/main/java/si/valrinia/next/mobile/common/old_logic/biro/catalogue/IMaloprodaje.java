/*
 * Extends IRestGeneric and contributes no members of its own.
 */
package si.valrinia.next.mobile.common.old_logic.biro.catalogue;

import si.valrinia.next.mobile.common.old_logic.IRestGeneric;

public interface IMaloprodaje extends IRestGeneric
{
}
