/*
 * Declares a class with no fields or methods, so it carries no data.
 */
package si.valrinia.next.mobile.common.old_logic.security;

public class SAccountOption {
}
