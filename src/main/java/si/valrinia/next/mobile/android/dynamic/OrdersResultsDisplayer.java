package si.valrinia.next.mobile.android.dynamic;

import android.util.Log;
import android.view.ViewTreeObserver;
import android.widget.HorizontalScrollView;
import android.widget.ScrollView;

import java.util.ArrayList;
import java.util.concurrent.Callable;

import si.valrinia.next.mobile.R;
import si.valrinia.next.mobile.common.misc.structs.DllData;
import si.valrinia.next.mobile.common.misc.structs.DllTable;
import si.valrinia.next.mobile.common.misc.structs.DynamicContext;
import si.valrinia.next.mobile.common.misc.structs.DynamicSlidingLayoutController;

/**
 * Builds a results table for one DynamicContext and shows it in the sliding results panel; each
 * instance keeps at most one scroll listener of its own on the form's root scroll view.
 */
public class OrdersResultsDisplayer {
	static final String TAG = "OrdersResultsDisplayer";
	
	private boolean selectMulti;
	private final DynamicContext ctx;
	private Callable<Integer> OnRowSelectedCallback;
	
	/** OnScrollChangedListener used to manage scrolls */
	ViewTreeObserver.OnScrollChangedListener listener = null;

	public OrdersResultsDisplayer(boolean shouldSelectMultipleRows, DynamicContext ctx, Callable<Integer> OnRowSelectedCallback){
		this.selectMulti = shouldSelectMultipleRows;
		this.ctx = ctx;
		this.OnRowSelectedCallback = OnRowSelectedCallback;
	}
	
	/** Create a table layout filled with results. */
	public void displayResults(DllData results) {

		HorizontalScrollView tableLayoutFrame = fillResultsWindowWithResults(results);

		showResultsInSlidingLayout(tableLayoutFrame);
	}

	
	/**
	 * Builds a horizontally scrollable table filled with results.
	 */
	public HorizontalScrollView fillResultsWindowWithResults(DllData results) {
		
		HorizontalScrollView tableLayoutFrame = new HorizontalScrollView(ctx.activity);
        
        // Row 0 of results is the header, so results.rows must hold at least one row.
        ArrayList<DllData.Row> headerRow = createHeaderRow(results.rows.get(0));
        ArrayList<DllData.Row> dataRows = createDataRows(results.rows);
        
        // Header and data sit in separate DllTable instances that share columnWidths, so their
        // columns line up while only the data rows scroll vertically.
        DllTable tableLayout = new DllTable(ctx, selectMulti, headerRow, results.columnWidths, this.OnRowSelectedCallback);


        ScrollView tableLayoutScroll = new ScrollView(ctx.activity);

        //Add data rows to first table
        DllTable tableLayoutData = new DllTable(ctx, selectMulti, dataRows, results.columnWidths, this.OnRowSelectedCallback);
        tableLayoutScroll.addView(tableLayoutData);


        // Code to know when scroll has reached the bottom.
        final ScrollView rootScrollView = ctx.activity.findViewById(R.id.Form_ScrollView_Data);
        
        // Removing the earlier listener before adding a new one keeps repeated calls from stacking
        // listeners on the same observer.
        if (listener != null){// cleanup - if already attached...
        	rootScrollView.getViewTreeObserver().removeOnScrollChangedListener(listener);
        }
        if(rootScrollView!=null){
            listener = new ViewTreeObserver.OnScrollChangedListener() {
				// isBottom switches on once the visible bottom (scrollY plus the view's height)
				// passes 80% of the content's height and switches off again below it, so "AT THE
				// BOTTOM" is logged once per crossing. With content 1000 high the mark is 800: 801
				// sets it, 799 clears it, and exactly 800 changes nothing.
				boolean isBottom = false;
                @Override
                public void onScrollChanged() {
                	if(!isBottom){// if not at bottom - check if at bottom
	            		if(rootScrollView.getScrollY() + rootScrollView.getHeight() > rootScrollView.getChildAt(0).getHeight()*0.80){                		
	                        isBottom = true;
	                        Log.d(TAG, "AT THE BOTTOM");
	                    }
	            	}
	            	else{// if at bottom - get back to not-at-bottom when scrolled above the 80% mark
	            		if(rootScrollView.getScrollY() + rootScrollView.getHeight() < rootScrollView.getChildAt(0).getHeight()*0.80){
	                        isBottom = false;
	                    }
	            	}
                }
            };
            rootScrollView.getViewTreeObserver().addOnScrollChangedListener(listener);
        }
        
        // The data scroll is nested under the header table and both go inside the horizontal
        // frame, so header and data scroll sideways together.
        tableLayout.addView(tableLayoutScroll);
        tableLayoutFrame.addView(tableLayout);
        
		return tableLayoutFrame;
	}
	

	private ArrayList<DllData.Row> createHeaderRow(DllData.Row headerRow){
        ArrayList<DllData.Row> headerRows = new ArrayList<DllData.Row>();
        headerRows.add(headerRow);
        return headerRows;
	}

	private ArrayList<DllData.Row> createDataRows(ArrayList<DllData.Row> dataOfWholeTable){
        ArrayList<DllData.Row> dataRows = new ArrayList<>();
        // Starts at 1 to skip the header row; with only a header the data table has no rows.
        for (int i=1;i<dataOfWholeTable.size();++i){
            dataRows.add(dataOfWholeTable.get(i));
        }
        return dataRows;
	}	

    private void showResultsInSlidingLayout(HorizontalScrollView tableLayoutFrame){

		// The panel is cleared before the new frame is added and then prepared for viewing.
		DynamicSlidingLayoutController.clearResultsPanel(ctx);
		DynamicSlidingLayoutController.fillResultsPanelWithData(ctx, tableLayoutFrame);
		DynamicSlidingLayoutController.prepareResultsPanelForViewing(ctx);
	}

}
