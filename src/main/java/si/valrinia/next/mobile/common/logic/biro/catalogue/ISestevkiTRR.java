/*
 * Declares an interface with no members, so implementing it adds no methods.
 */
package si.valrinia.next.mobile.common.logic.biro.catalogue;

public interface ISestevkiTRR
{

}
