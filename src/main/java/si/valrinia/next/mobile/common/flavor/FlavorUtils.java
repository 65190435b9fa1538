/*
 * Declares an empty public class with no fields and no methods.
 */
package si.valrinia.next.mobile.common.flavor;

public class FlavorUtils
{
}
