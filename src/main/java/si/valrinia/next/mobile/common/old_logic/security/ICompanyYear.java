/*
 * Like ICompany, an empty IRestGeneric subtype, handed out by ISecurity.getCompanyYear.
 */
package si.valrinia.next.mobile.common.old_logic.security;

import si.valrinia.next.mobile.common.old_logic.IRestGeneric;

public interface ICompanyYear extends IRestGeneric {
}
