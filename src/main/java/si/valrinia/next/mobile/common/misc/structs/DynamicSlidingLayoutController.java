/*
 * Static helpers that drive the results panel views held by ABiroGenericFunctionality. They empty
 * the data container, put a new horizontally scrolling table into it, and reset the sliding panel
 * to list mode. The helpers keep no state, so every effect lands on the views of the context
 * passed in.
 */
package si.valrinia.next.mobile.common.misc.structs;

import android.view.View;
import android.widget.HorizontalScrollView;

import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import si.valrinia.next.mobile.android.AForm;

public class DynamicSlidingLayoutController {

    public static void clearResultsPanel(DynamicContext dynamicContext) {
        // Call this before fillResultsPanelWithData, otherwise the new table is added next to the
        // old one.
        dynamicContext.aBiroGenericFunctionality.viewLayoutData.removeAllViews();
    }

    public static void fillResultsPanelWithData(DynamicContext dynamicContext, HorizontalScrollView horizontalScrollView) {
        dynamicContext.aBiroGenericFunctionality.viewLayoutData.addView(horizontalScrollView);
    }

    public static void prepareResultsPanelForViewing(DynamicContext dynamicContext) {
        // reset visibility of pagination view
        dynamicContext.aBiroGenericFunctionality.viewLayoutPagination.setVisibility(View.GONE);
        // Switching to list mode is done together with hiding pagination, so both are reset on
        // every call.
        dynamicContext.aBiroGenericFunctionality.mode = AForm.LIST_MODE;

        // reset sliding pannel
        dynamicContext.aBiroGenericFunctionality.viewSlidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        // The drag handle is reassigned on each call.
        dynamicContext.aBiroGenericFunctionality.viewSlidingLayout.setDragView(dynamicContext.aBiroGenericFunctionality.viewDragLayout);
        dynamicContext.aBiroGenericFunctionality.viewPlaceholder.setVisibility(View.GONE);
    }
}
