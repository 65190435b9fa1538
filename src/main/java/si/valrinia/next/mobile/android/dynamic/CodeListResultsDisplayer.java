/*
 * Shows a code-list query result as a table in the functionality's window. The first result row
 * becomes a header table, and the rest go into a data table inside a vertical ScrollView nested in
 * the header table, all wrapped in a HorizontalScrollView. It then replaces the window's content
 * with a RelativeLayout that puts the data on top and the toolbar at the bottom. A scroll listener
 * on the root scroll view is kept in a field, so a repeated fill on the same instance replaces the
 * listener rather than adding another.
 */
package si.valrinia.next.mobile.android.dynamic;

import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import java.util.ArrayList;
import java.util.concurrent.Callable;

import si.valrinia.next.mobile.R;
import si.valrinia.next.mobile.common.misc.structs.DllData;
import si.valrinia.next.mobile.common.misc.structs.DllTable;
import si.valrinia.next.mobile.common.misc.structs.DynamicContext;

public class CodeListResultsDisplayer {

    static final String TAG = "OrdersResultsDisplayer";


    /**
     * Holds the scroll listener added by the last fill, so the next fill can remove it first.
     */
    ViewTreeObserver.OnScrollChangedListener listener = null;

    private boolean selectMulti;

    private final DynamicContext dynamicContext;
    /**
     * Passed on to both tables, together with selectMulti.
     */
    private Callable<Integer> OnRowSelectedCallback;

    public CodeListResultsDisplayer(boolean selectMulti, DynamicContext dynamicContext, Callable<Integer> onRowSelectedCallback) {
        this.selectMulti = selectMulti;
        this.dynamicContext = dynamicContext;
        OnRowSelectedCallback = onRowSelectedCallback;
    }

    public void displayResults(DllData results)
    {
        final HorizontalScrollView horizontalScrollView = fillResultsWindowWithResults(results);
        showResultsInSlidingLayout(horizontalScrollView);
    }

    /**
     * The results need at least one row, since row 0 is read as the header. Both tables share the
     * same column widths, which keeps the header aligned over the data.
     */
    public HorizontalScrollView fillResultsWindowWithResults(DllData results) {
        HorizontalScrollView horizontalScrollView = new HorizontalScrollView(dynamicContext.activity);
        final ArrayList headerRow = createHeaderRow(results.rows.get(0));
        final ArrayList dataRows = createDataRows(results.rows);

        DllTable tableLayoutFrame;
        tableLayoutFrame = new DllTable(dynamicContext, selectMulti, headerRow, results.columnWidths,OnRowSelectedCallback);

        ScrollView scrollView = new ScrollView(dynamicContext.activity);
        DllTable tableData;
        tableData = new DllTable(dynamicContext, selectMulti, dataRows, results.columnWidths,OnRowSelectedCallback);
        scrollView.addView(tableData);
        // Detects when the root scroll view is scrolled near its bottom
        {
            final ScrollView rootScrollView = dynamicContext.activity.findViewById(R.id.Form_ScrollView_Data);
            // Removing the previous listener stops one displayer from registering a listener per
            // fill.
            if (listener != null && rootScrollView != null) {
                rootScrollView.getViewTreeObserver().removeOnScrollChangedListener(listener);
            }

            if (rootScrollView != null) {
                listener = new ViewTreeObserver.OnScrollChangedListener() {

                    // The flag lives in the listener, so each new listener starts with the view
                    // counted as not at the bottom.
                    boolean isBottom = false;
                    public void onScrollChanged() {
                        if (!isBottom) {
                            // The threshold is 80% of the content's height; with content 1000
                            // high, the flag is set once scrollY plus the view's height passes
                            // 800. The flag stops repeated logging until the view scrolls back
                            // above the threshold.
                            if (rootScrollView.getScrollY() + rootScrollView.getHeight() > (rootScrollView.getChildAt(0).getHeight() * 0.8)) {
                                isBottom = true;
                                Log.d(TAG, "AT THE BOTTOM");
                            }
                        } else {
                            // The flag resets only when the view goes back under the same 80%
                            // threshold. It does not reset at exactly 80%.
                            if (rootScrollView.getScrollY() + rootScrollView.getHeight() < (rootScrollView.getChildAt(0).getHeight() * 0.8)) {
                                isBottom = false;
                            }
                        }
                    }
                };
                rootScrollView.getViewTreeObserver().addOnScrollChangedListener(listener);
            }
        }
        tableLayoutFrame.addView(scrollView);
        horizontalScrollView.addView(tableLayoutFrame);
        return horizontalScrollView;
    }


    /**
     * Wraps the single header row in a list, which is the form the table constructor takes.
     */
    private ArrayList createHeaderRow(DllData.Row row) {
        ArrayList headerRow = new ArrayList<>();
        headerRow.add(row);
        return headerRow;
    }


    /**
     * Starts at index 1 to skip the header row, so a single-row result gives an empty data list.
     */
    private ArrayList createDataRows(ArrayList<DllData.Row> rows) {
        ArrayList dataRows = new ArrayList<>();
        for (int i = 1; i < rows.size(); i++) {
            dataRows.add(rows.get(i));
        }
        return dataRows;
    }

    /**
     * Replaces everything under the window's parent with a new RelativeLayout that holds the
     * results and the toolbar.
     */
    private void showResultsInSlidingLayout(HorizontalScrollView horizontalScrollView) {
        final ABiroGenericFunctionality biro = dynamicContext.aBiroGenericFunctionality;

        dynamicContext.aBiroGenericFunctionality.guiWindow.addStyling();

        dynamicContext.aBiroGenericFunctionality.guiWindow.setVisibility(View.VISIBLE);
        dynamicContext.aBiroGenericFunctionality.guiWindow.setOrientation(LinearLayout.VERTICAL);
        dynamicContext.aBiroGenericFunctionality.guiWindow.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));

        biro.viewPlaceholder.setVisibility(View.GONE);
        biro.viewLine.setVisibility(View.VISIBLE);
        biro.viewDragLayout.setVisibility(View.VISIBLE);
        // On the first call the window is detached and its parent is remembered. Later calls reuse
        // that parent, because the window is no longer attached to it.
        if (biro.guiWindowParent == null) {
            biro.guiWindowParent = (ViewGroup) biro.guiWindow.getParent();
            biro.guiWindowParent.removeView(biro.guiWindow);
        }

        RelativeLayout newGuiWindow = new RelativeLayout(biro);
        newGuiWindow.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        // Clearing the parent drops any result layout added by an earlier call before the new one
        // is added.
        biro.guiWindowParent.removeAllViews();
        biro.guiWindowParent.addView(newGuiWindow);


        DisplayMetrics displayMetrics = new DisplayMetrics();
        biro.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int height = displayMetrics.heightPixels;

        horizontalScrollView.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));


        LinearLayout intermediate_data_container = new LinearLayout(biro);
        final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT,
                12);
        intermediate_data_container.setOrientation(LinearLayout.VERTICAL);
        intermediate_data_container.setLayoutParams(params);
        intermediate_data_container.addView(horizontalScrollView);

        ScrollView data_container1 = new ScrollView(biro);
        // The data scroll view is 80% of the screen height. For example, with heightPixels 2000 it
        // is 1600 pixels high.
        LinearLayout.LayoutParams pars = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (height * 0.8));
        data_container1.setLayoutParams(pars);
        data_container1.setFillViewport(false);
        data_container1.addView(intermediate_data_container);

        LinearLayout data_container = new LinearLayout(biro);

        // This 90% height, 1800 of 2000, is replaced by the RelativeLayout params set further
        // down, so only the later params take effect.
        data_container.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (height * .9)));
        data_container.addView(data_container1);
        newGuiWindow.addView(data_container);

        // add to toolbar (begin)
        HorizontalScrollView toolbar_container = new HorizontalScrollView(biro);
        ViewGroup.LayoutParams lp_toolbar = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        toolbar_container.setLayoutParams(lp_toolbar);
        // add toolbar buttons

        toolbar_container.addView(biro.toolbar);

        toolbar_container.setHorizontalScrollBarEnabled(false);
        newGuiWindow.addView(toolbar_container);
        // add to toolbar (end)

        RelativeLayout.LayoutParams layoutParamsData = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // The data container is anchored to the top and the toolbar container to the bottom of the
        // new window.
        layoutParamsData.addRule(RelativeLayout.ALIGN_PARENT_TOP, 1);
        data_container.setLayoutParams(layoutParamsData);

        RelativeLayout.LayoutParams layoutParamsToolbar = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParamsToolbar.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 1);
        layoutParamsToolbar.addRule(RelativeLayout.BELOW, data_container.getId());
        toolbar_container.setLayoutParams(layoutParamsToolbar);

    }
}
