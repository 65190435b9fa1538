/*
 * Keeps one mutable static ABase reference, which is null until some code assigns it.
 */
package si.valrinia.next.mobile.common.misc;

import si.valrinia.next.mobile.android.ABase;

public class GActivityHelper {

    public static ABase CurrentActivity = null;

}
