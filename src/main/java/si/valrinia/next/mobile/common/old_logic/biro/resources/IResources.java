/*
 * Gives access to IDocuments and ISlike, and both extend IRestGeneric.
 */
package si.valrinia.next.mobile.common.old_logic.biro.resources;

public interface IResources {
    IDocuments getDocuments();

    ISlike getSlike();
}
