/*
 * Extends IRestGeneric with two lookups. Each takes an untyped key and passes its result to an
 * ICallbackJson instead of returning a value.
 */
package si.valrinia.next.mobile.common.old_logic.biro.catalogue;

import si.valrinia.next.mobile.common.misc.ICallbackJson;
import si.valrinia.next.mobile.common.old_logic.IRestGeneric;

public interface IPartner extends IRestGeneric
{
    /**
     * The key is typed Object, so nothing here limits what kind of value a caller may pass.
     */
    void LoadByPartner(Object pSifraKomerciale, ICallbackJson pCallback);
    void LoadBySifraPartnerja(Object pSifraPartnerja, ICallbackJson pCallback);
}
