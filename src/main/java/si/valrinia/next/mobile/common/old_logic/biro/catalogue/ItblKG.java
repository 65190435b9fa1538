/*
 * Extends IRestGeneric with Exists, which takes an untyped id and reports its answer through an
 * ICallbackJson callback.
 */
package si.valrinia.next.mobile.common.old_logic.biro.catalogue;

import si.valrinia.next.mobile.common.misc.ICallbackJson;
import si.valrinia.next.mobile.common.old_logic.IRestGeneric;

public interface ItblKG extends IRestGeneric
{
    void Exists(Object id, ICallbackJson cb);
}
