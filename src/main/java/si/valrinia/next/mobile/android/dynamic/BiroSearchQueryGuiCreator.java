/*
 * Builds a search form's Android view tree from a flat list of label/input pairs, where each input
 * reports a group name through DllViewInterface. createGui splits the list into runs of
 * consecutive rows that share a group. A group named "Toolbar" becomes a horizontal button bar
 * built by ToolbarViewCreator, and every other group is stacked under a GroupHeader inside a
 * scroll view. Each row is a five-child horizontal layout whose fourth child holds the input, and
 * the radio-button code relies on that position to find buttons and give each unbroken run of
 * radio rows single-choice behaviour. Toolbar and lookup-button clicks are forwarded to the
 * listeners given to the constructor.
 */
package si.valrinia.next.mobile.android.dynamic;

import android.app.Activity;
import android.util.Pair;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;

import si.valrinia.next.mobile.R;
import si.valrinia.next.mobile.android.dynamic.views.CodeListButton;
import si.valrinia.next.mobile.android.dynamic.views.DllViewInterface;
import si.valrinia.next.mobile.android.dynamic.views.GroupHeader;
import si.valrinia.next.mobile.android.dynamic.views.ToolbarViewCreator;
import si.valrinia.next.mobile.android.dynamic.views.ToolbarViewCreatorCaller;

/**
 * Acts as the ToolbarViewCreatorCaller for the toolbar it builds, so toolbar clicks come back
 * through onToolbarBaseClick.
 */
public class BiroSearchQueryGuiCreator implements ToolbarViewCreatorCaller
{
    /**
     * Context for every view created here; set once in the constructor.
     */
    Activity hostActivity;

    /**
     * Null until createGui runs; also returned by getToolbar.
     */
    public LinearLayout toolbar;
    /**
     * The scrollable column of non-toolbar groups; null until createGui runs.
     */
    private ScrollView groupsHolder;

    /**
     * Alternates row backgrounds and is never reset, so the stripe pattern continues from one
     * group into the next and across repeated createGui calls.
     */
    private boolean colorToggle; 
    /**
     * Pixel height of each input holder and the base height of each label.
     */
    private float rowHeight;
    private float fontScale;
 
    /**
     * One LayoutParams instance is shared by the groups column, every group holder and every rows
     * holder, so changing it alters all of them at once.
     */
    private final LinearLayout.LayoutParams layoutParamsWrapHeight;

    /**
     * Used as a layout weight for the left and right row padding, not as a pixel size, and also
     * handed to ToolbarViewCreator.
     */
    private final static int marginPx = 7;

    /**
     * Given to every CodeListButton created for an input that reports a button.
     */
    OnLupaClickListener onLupaClicked;

    /**
     * Receives the toolbar clicks relayed by onToolbarBaseClick.
     */
    ToolbarClickListener onToolbarClicked; 
    
    public BiroSearchQueryGuiCreator(Activity activity, OnLupaClickListener onLupaClicked, ToolbarClickListener tbarListener, float displayDensity, float fontScale)
    {
        this.onLupaClicked = onLupaClicked;
        this.onToolbarClicked = tbarListener;
        this.fontScale = fontScale;
        hostActivity = activity;
        colorToggle = true;
        layoutParamsWrapHeight = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

        // Rows are 50 dp converted to pixels and grown by fontScale only when it exceeds 1, so
        // smaller font settings never shrink them. For density 2, a fontScale of 1.3 gives 130 px
        // and a fontScale of 0.85 gives 100 px.
        float baseRowHeight = 50 * displayDensity; // orig in dps...
        rowHeight = (fontScale > 1) ? baseRowHeight * fontScale : baseRowHeight;
    }
 
    /**
     * Expects each inner list to hold a label TextView at index 0 and a DllViewInterface view at
     * index 1; an empty outer list makes the grouping step throw. Must run before the getters
     * return anything but null.
     */
    public void createGui(ArrayList<ArrayList<View>> nativeViews) 
    {
        ArrayList<ArrayList<ArrayList<View>>> nativeViewsGroups = putNativeViewsIntoGroups(nativeViews);
        ArrayList<String> headers = extractHeadersFromNativeViewsGroups(nativeViewsGroups);

        ArrayList<ArrayList<ArrayList<View>>> groupsHolderViewHierarchy = new ArrayList<ArrayList<ArrayList<View>>>();
        ArrayList<String> groupsHolderHeaders = new ArrayList<String>();
        ArrayList<ArrayList<View>> toolbarViewHierarchy = new ArrayList<ArrayList<View>>();
      
        // headers and nativeViewsGroups are parallel, so index i picks the same group in both. If
        // several runs are named "Toolbar", the last one wins; with none, the toolbar is built
        // from an empty list.
        for(int i=0; i < headers.size(); i++) {
            if (!headers.get(i).equals("Toolbar")){
                groupsHolderViewHierarchy.add(nativeViewsGroups.get(i));
                groupsHolderHeaders.add(headers.get(i));
            }else
                toolbarViewHierarchy = nativeViewsGroups.get(i);
        }
        
        groupsHolder = createGroupsHolder(hostActivity, groupsHolderViewHierarchy, groupsHolderHeaders);
        toolbar = createToolbar(hostActivity, toolbarViewHierarchy);
    }

    public ScrollView getGroupsHolder(){ return groupsHolder; }
    public LinearLayout getToolbar(){ return toolbar; }

    /**
     * Cuts the list into runs of consecutive rows with equal group names, rebuilding each row as a
     * fresh two-element list of label and view; any further elements are dropped. A name that
     * reappears after another group starts a new group, so A, A, B, A yields three groups of sizes
     * 2, 1 and 1.
     */
    private static ArrayList<ArrayList<ArrayList<View>>> putNativeViewsIntoGroups(ArrayList<ArrayList<View>> nativeViews) {
        ArrayList<ArrayList<ArrayList<View>>> nativeViewsGroups = new ArrayList<ArrayList<ArrayList<View>>>();
        nativeViewsGroups.add( new ArrayList<ArrayList<View>>() ); // add first group
   
        // Seeded from the first row so that the loop does not open an extra, empty group at index
        // 0.
        String groupOld = ((DllViewInterface) nativeViews.get(0).get(1)).getGroup();
        int currentGroupIndex = 0;
        int viewInGroupCounter = 0;
        for (int i=0; i < nativeViews.size(); i++) {
            String groupNew = ((DllViewInterface) nativeViews.get(i).get(1)).getGroup();
            if ( !groupNew.equals( groupOld ) ) {
                nativeViewsGroups.add( new ArrayList<ArrayList<View>>() );
                currentGroupIndex++;
                viewInGroupCounter = 0;
                groupOld = groupNew;
            }
            // viewInGroupCounter is reset whenever the group changes, so it always indexes the row
            // list just added.
            nativeViewsGroups.get(currentGroupIndex).add(new ArrayList<View>());
            nativeViewsGroups.get(currentGroupIndex).get(viewInGroupCounter).add(nativeViews.get(i).get(0));
            nativeViewsGroups.get(currentGroupIndex).get(viewInGroupCounter).add(nativeViews.get(i).get(1));
            viewInGroupCounter++;
        }
   
        return nativeViewsGroups;
    }

    /**
     * Takes each group's name from its first row. Every group has at least one row, because a
     * group is only opened when a row is about to be added to it.
     */
    private static ArrayList<String> extractHeadersFromNativeViewsGroups(ArrayList<ArrayList<ArrayList<View>>> nativeViewsGroups) {
        ArrayList<String> headers = new ArrayList<String>();
        DllViewInterface dynamicView ;
                
        for (ArrayList<ArrayList<View>> list:nativeViewsGroups){
            dynamicView = (DllViewInterface) list.get(0).get(1);
            headers.add( dynamicView.getGroup() );
        }
        
        return headers;
    }

    /**
     * Stacks a GroupHeader above the group's rows.
     */
    private View createGroupHolder(String header, ArrayList<ArrayList<View>> views) {
        LinearLayout groupHolder = new LinearLayout(hostActivity);   // main vertical layout
        groupHolder.setOrientation(LinearLayout.VERTICAL);
        groupHolder.setLayoutParams(layoutParamsWrapHeight);
        
        groupHolder.addView(new GroupHeader(header, hostActivity, fontScale));
        groupHolder.addView(createGroupViewsHolder(views));
        
        return groupHolder;
    }
    
    /**
     * All rows are added before the radio-button pass, because that pass inspects the finished
     * children.
     */
    private View createGroupViewsHolder(ArrayList<ArrayList<View>> views) {
        LinearLayout groupViewsHolder = new LinearLayout(hostActivity);
        groupViewsHolder.setOrientation(LinearLayout.VERTICAL);
        groupViewsHolder.setLayoutParams(layoutParamsWrapHeight);
        
        for (ArrayList<View> row : views) {
            groupViewsHolder.addView(createRow(row));
        }

        return handleRadioButtons(groupViewsHolder);
    }
    
    /**
     * Row children in order are left padding (weight 7), label (35), centre padding (5), input
     * holder (40) and right padding (7). Index 3 must stay the input holder, because
     * getRadioButtonFromRow and groupContainsRadioButtonRows read it by that position.
     */
    private View createRow(ArrayList<View> rowList) {
        TextView labelTextView = (TextView) rowList.get(0);
        // The label's length in characters decides how tall the label is made.
        int numberOfChars = labelTextView.length();
    
        LinearLayout rowLinearLayout = new LinearLayout(hostActivity);
        rowLinearLayout.setOrientation(LinearLayout.HORIZONTAL); 

        View paddingLeft = createPaddingView(marginPx);

        View label = createLabel(rowList.get(0), 35, numberOfChars);
        
        View paddingCenter = createPaddingView(5);
        
        View view = createView((DllViewInterface) rowList.get(1), 40, 40, 10);

        View paddingRight = createPaddingView(marginPx);
       
        rowLinearLayout.addView(paddingLeft);
        rowLinearLayout.addView(label);            
        rowLinearLayout.addView(paddingCenter);            
        rowLinearLayout.addView(view);              
        rowLinearLayout.addView(paddingRight);

        // The background alternates between two colour resources on each call, whichever group the
        // row belongs to.
        if(colorToggle){
            rowLinearLayout.setBackgroundColor( hostActivity.getResources().getColor(R.color.verylightgray) );
        } else {
            rowLinearLayout.setBackgroundColor( hostActivity.getResources().getColor(R.color.lightgray) );
        }
        colorToggle = !colorToggle;
        rowLinearLayout.setGravity(Gravity.CENTER_VERTICAL);

        return rowLinearLayout;
    }
    
    /**
     * Zero width with a weight means the row's width is shared out by weight among its children
     * rather than sized in pixels.
     */
    private View createPaddingView(int weight) {
        LinearLayout.LayoutParams layoutParams =
        		new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, weight);
        View padding = new View(hostActivity);
        padding.setLayoutParams(layoutParams);
        return padding;
    }
    
    /**
     * Only the label's height is scaled; the input holder keeps rowHeight, so a long label can
     * make its row taller than the input. With rowHeight 100 and a 45-character label, the label
     * is 200 px tall.
     */
    private View createLabel(View view, int weight, int numberOfChars){
        double rowScaleFactor = getScaleFactor(numberOfChars);
       
        LinearLayout.LayoutParams layoutParams =
        		new LinearLayout.LayoutParams(0, (int)(rowHeight*rowScaleFactor), weight);
        view.setLayoutParams(layoutParams);
        
        return view;
    }

    /**
     * Lengths 30-39 give 1.5, 40-49 give 2, 50-59 give 2.5 and 60-69 give 3; any other length
     * keeps 1.
     */
    private double getScaleFactor(int numberOfChars) {
        double scale = 1;
        if (numberOfChars >= 30 && numberOfChars < 40)
            scale = 1.5;
        else if (numberOfChars >= 40 && numberOfChars < 50)
            scale = 2;
        else if (numberOfChars >= 50 && numberOfChars < 60)
            scale = 2.5;
        else if (numberOfChars >= 60 && numberOfChars < 70)
            scale = 3;
        
        return scale;
    }

    /**
     * Wraps the input in a horizontal holder of height rowHeight. When getHasButton is true, a
     * CodeListButton of weight iconWeight follows the input, so with the row's weights of 40 and
     * 10 the input gets four fifths of the holder width; otherwise it gets all of it. The input
     * must be the holder's first child, because that is where the radio code looks.
     */
    private View createView(DllViewInterface view, int viewHolderWeight, int viewWeight, int iconWeight) {
        LinearLayout linearLayout = new LinearLayout(hostActivity);
        
        LinearLayout.LayoutParams linearLayoutLayoutParams =
        		new LinearLayout.LayoutParams(0, (int)rowHeight, viewHolderWeight);
        linearLayout.setLayoutParams(linearLayoutLayoutParams);
        
        // View
        LinearLayout.LayoutParams viewLayoutParams =
        		new LinearLayout.LayoutParams(0,  LayoutParams.MATCH_PARENT, viewWeight);
        ((View)view).setLayoutParams(viewLayoutParams);
        
        linearLayout.addView((View) view);

        if (view.getHasButton()){
            ImageButton codeListButton = new CodeListButton(hostActivity, onLupaClicked, view);
               
            LinearLayout.LayoutParams buttonLayoutParams = 
            		new LinearLayout.LayoutParams(0,  LayoutParams.WRAP_CONTENT, iconWeight);
            codeListButton.setLayoutParams(buttonLayoutParams);
            
            linearLayout.addView(codeListButton);        
        }
        return linearLayout;
    }
    
    /**
     * The inner column wraps its content. setFillViewport stretches it to the scroll view's height
     * when it is shorter, and weight 1 lets the scroll view take the remaining space in a vertical
     * parent.
     */
    private ScrollView createGroupsHolder(Activity activity, ArrayList<ArrayList<ArrayList<View>>> groupsHolderViewHierarchy, ArrayList<String> groupsHolderHeaders) {
        LinearLayout groupsHolder = new LinearLayout( activity );
        groupsHolder.setOrientation( LinearLayout.VERTICAL );
        groupsHolder.setLayoutParams( layoutParamsWrapHeight );
        
        fillGroupsHolder(groupsHolder, groupsHolderHeaders, groupsHolderViewHierarchy);
        
        ScrollView scrollView = new ScrollView(activity);
        LinearLayout.LayoutParams pars = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1.0f);          
        scrollView.setLayoutParams( pars );
        scrollView.setFillViewport(true);
        scrollView.addView(groupsHolder);
    	
        return scrollView;
    }

    
    /**
     * Lays out the given views left to right in list order. Each view must not already have a
     * parent, or addView throws.
     */
    public static LinearLayout createToolbarFromToolbarViews(Activity activity, ArrayList<View> views) {
    	LinearLayout toolbarLayout = new LinearLayout( activity );
    	
        LinearLayout.LayoutParams pars = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);          
        toolbarLayout.setLayoutParams( pars );

        toolbarLayout.setOrientation( LinearLayout.HORIZONTAL );
    	for(int i=0; i<views.size(); i++)
    		toolbarLayout.addView(views.get(i));

    	return toolbarLayout;
    }

    /**
     * Button views come from ToolbarViewCreator, which receives this object as its caller so that
     * button clicks arrive at onToolbarBaseClick.
     */
    private LinearLayout createToolbar(Activity activity, ArrayList<ArrayList<View>> views) {
    	LinearLayout toolbarLayout = new LinearLayout( activity );
    	
        LinearLayout.LayoutParams pars = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);          
        toolbarLayout.setLayoutParams( pars );

    	toolbarLayout.setOrientation( LinearLayout.HORIZONTAL );

    	ArrayList<View> result = ToolbarViewCreator.createButtonsArray(this.hostActivity, this, views, marginPx, false);
    	
    	for(int i=0; i<result.size(); i++) 
    		toolbarLayout.addView(result.get(i));
    	
    	return toolbarLayout;
    }
 
    /**
     * headers and nativeViewsGroups must be the same length and in the same order.
     */
    private LinearLayout fillGroupsHolder(LinearLayout groupsHolder, ArrayList<String> headers, ArrayList<ArrayList<ArrayList<View>>> nativeViewsGroups) {
        for (int i = 0; i < headers.size(); i++) {
            groupsHolder.addView(createGroupHolder(headers.get(i), nativeViewsGroups.get(i)));
        }
        
        return groupsHolder;
    }

    /**
     * Wires click listeners only when at least one row's input is a RadioButton; otherwise the
     * holder is returned untouched.
     */
    private LinearLayout handleRadioButtons(LinearLayout groupViewsHolder) {
        return groupContainsRadioButtonRows(groupViewsHolder) ?
                addListenersToRadioButtonRows(groupViewsHolder) :
                groupViewsHolder;
    }
    
    /**
     * Checks only the first child of each input holder, which createView makes the input itself.
     */
    private boolean groupContainsRadioButtonRows(LinearLayout groupViewsHolder) {
        for (int i=0; i < groupViewsHolder.getChildCount(); i++) {
            // child 3 of a row is the view holder built by createView
            LinearLayout viewHolder = (LinearLayout) ((LinearLayout) groupViewsHolder.getChildAt(i)).getChildAt(3);
            View view = viewHolder.getChildAt(0);
            if(view instanceof RadioButton) return true;
        }
        return false;
    }

    /**
     * Each island is a half-open span of row indices. Only focusable buttons get a listener, but
     * every button in the span, focusable or not, is unchecked when one of them is clicked.
     */
    private LinearLayout addListenersToRadioButtonRows(LinearLayout groupViewsHolder){
        ArrayList<Pair<Integer, Integer>> lstRadioButtonIslandIndexSpans = extractRadioButtonIslands(groupViewsHolder);
        for ( Pair<Integer, Integer> indexSpan: lstRadioButtonIslandIndexSpans) {
            for (int i = indexSpan.first; i < indexSpan.second; i++) {
                RadioButton radioButtonClicked = getRadioButtonFromRow( groupViewsHolder, i );
 
                if(radioButtonClicked.isFocusable()) {
                    radioButtonClicked.setOnClickListener( createRadioButtonOnClickListener(radioButtonClicked, groupViewsHolder, indexSpan) );
                }
            }
        }      

        return groupViewsHolder;
    }

    /**
     * Finds maximal runs of consecutive radio rows, using the ClassCastException from
     * getRadioButtonFromRow to mark non-radio rows. lastFail holds the latest non-radio index. A
     * failure closes the run starting at lastFail+1 unless the two failures are adjacent, and
     * reaching the last row closes any open run. Rows R, R, X, R, R give the spans (0,2) and
     * (3,5).
     */
    private static ArrayList<Pair<Integer, Integer>> extractRadioButtonIslands(LinearLayout groupViewsHolder) {
        ArrayList<Pair<Integer, Integer>> lstRadioButtonIslandIndexSpans = new ArrayList<Pair<Integer, Integer>>();        

        Pair<Integer, Integer> p;
        int lastFail = -1;
        for (int i = 0; i < groupViewsHolder.getChildCount(); i++) {
            try {
                getRadioButtonFromRow( groupViewsHolder, i );
                if (i == (groupViewsHolder.getChildCount() - 1)) { // last one
                    p = new Pair<Integer, Integer>(lastFail+1 , i+1); // valid radiobuttons islands
                    lstRadioButtonIslandIndexSpans.add(p);
                }
            } catch (Exception e) {
                if(lastFail != i - 1){
                    p = new Pair<Integer, Integer>(lastFail+1 , i); // valid radiobuttons islands
                    lstRadioButtonIslandIndexSpans.add(p);
                }
                lastFail = i;
            }
        }
        return lstRadioButtonIslandIndexSpans;
    }

    /**
     * Finds the island around one button by probing rows outward from the button's own row, which
     * is the button's grandparent (holder, then row). Moving past either end makes getChildAt
     * return null, and the resulting exception stops the scan just as a non-radio row does. For
     * rows R, R, X, R, R and a click in row 4, the right scan stops at 5 and the left scan fails
     * at 2 and steps back to 3, giving (3,5), the same span extractRadioButtonIslands would give.
     */
    public static View.OnClickListener createRadioButtonOnClickListenerFindIsland(RadioButton radioButtonClicked, LinearLayout groupViewsHolder) {
        int idx = groupViewsHolder.indexOfChild((View) radioButtonClicked.getParent().getParent());
        int rightBoundary = idx;

        // scan for right boundary (exclusive)
        boolean isPass = true;
        do{
            try {
                getRadioButtonFromRow( groupViewsHolder, rightBoundary );
                rightBoundary++;
            } catch (Exception e) {
                isPass = false;
            }
        }while (isPass);

        // scan for left boundary (inclusive)
        int leftBoundary = idx;
        isPass = true;
        do{
            try {
                getRadioButtonFromRow( groupViewsHolder, leftBoundary );
                leftBoundary--; // valid update
            } catch (Exception e) {
                isPass = false;
                // The left probe has overshot by one when it fails, so this restores the inclusive
                // first index.
                leftBoundary++; // valid update
            }
        } while (isPass);

        return createRadioButtonOnClickListener(radioButtonClicked, groupViewsHolder, new Pair<Integer, Integer>(leftBoundary, rightBoundary)  );
    }

    /**
     * Unchecks every button in the span before checking the clicked one, so at most one button in
     * the island stays checked; separate islands in the same group do not affect each other.
     */
    private static View.OnClickListener createRadioButtonOnClickListener(final RadioButton radioButtonClicked, final LinearLayout groupViewsHolder, final Pair<Integer, Integer> indexSpan) {
        return new View.OnClickListener(){
             @Override public void onClick(View v) {
                 uncheckRadioButtonsInGroupViewsHolderWithSpan(groupViewsHolder, indexSpan);
                 radioButtonClicked.setChecked(true);
             }
        };
    }
    
    /**
     * The span end is exclusive, and every row in the span must hold a radio button or the cast
     * throws.
     */
    private static void uncheckRadioButtonsInGroupViewsHolderWithSpan(LinearLayout groupViewsHolder, Pair<Integer, Integer> indexSpan){
         for (int i = indexSpan.first; i < indexSpan.second; i++) {
             getRadioButtonFromRow(groupViewsHolder, i).setChecked(false);
         }
    }
    
    /**
     * Throws ClassCastException when the input is not a RadioButton, and NullPointerException when
     * index is outside the rows, because getChildAt returns null there; both island scans depend
     * on these exceptions.
     */
    private static RadioButton getRadioButtonFromRow(LinearLayout groupViewsHolder, int index){
        // child 3 of a row is the view holder; its first child is the radio button
        return (RadioButton)((LinearLayout)((LinearLayout)groupViewsHolder.getChildAt(index)).getChildAt(3)).getChildAt(0);
    }

    /**
     * Relays clicks from ToolbarViewCreator's buttons to the listener given to the constructor.
     */
    @Override
    public void onToolbarBaseClick(String code, String label) {
        onToolbarClicked.onToolbarButtonClick(code, label);        
    }
}
