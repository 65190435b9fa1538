package si.valrinia.next.mobile.common.old_logic.biro.valrinia;

/**
 * Declares no members; it serves as the type IBiro.getValrinia returns.
 */
public interface IValrinia {

}
