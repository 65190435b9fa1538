/*
 * Subtype of IRestGeneric with no members of its own, returned by IResources.getDocuments.
 */
package si.valrinia.next.mobile.common.old_logic.biro.resources;

import si.valrinia.next.mobile.common.old_logic.IRestGeneric;

public interface IDocuments extends IRestGeneric {

}
