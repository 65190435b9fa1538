/*
 * Bundles the Activity, the screen logic object and an optional functionality name that the
 * dynamic views share, so widgets such as table rows can reach both the UI context and the screen
 * logic through one reference.
 */
package si.valrinia.next.mobile.common.misc.structs;

import android.app.Activity;

import si.valrinia.next.mobile.android.dynamic.ABiroGenericFunctionality;

public class DynamicContext {
    public Activity activity;
    public ABiroGenericFunctionality aBiroGenericFunctionality;
    public String functionalityName;

    public DynamicContext(Activity activity, ABiroGenericFunctionality aBiroGenericFunctionality, String functionalityName) {
        this.activity = activity;
        this.aBiroGenericFunctionality = aBiroGenericFunctionality;
        this.functionalityName = functionalityName;
    }

    /**
     * Leaves functionalityName null.
     */
    public DynamicContext(Activity activity, ABiroGenericFunctionality aBiroGenericFunctionality) {
        this.activity = activity;
        this.aBiroGenericFunctionality = aBiroGenericFunctionality;
    }
}
