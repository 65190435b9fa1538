/*
 * Base activity for dynamic forms: initializeTopLevelView places a hidden GuiWindow inside the
 * view named by mainWindowId, and fillParametersGuiWindow later fills it with the groups and
 * toolbar built by BiroSearchQueryGuiCreator from rows of native views, shows it, focuses the
 * first text field and calls progressClose. Subclasses set mainWindowId and call
 * initializeTopLevelView before fillParametersGuiWindow, which relies on guiWindow. currentMethod
 * selects the request method, starting in data mode; enterCodeListMode switches it to code-list
 * mode and records which key and value columns to read.
 */
package si.valrinia.next.mobile.android.dynamic;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.concurrent.Callable;

import si.valrinia.next.mobile.R;
import si.valrinia.next.mobile.android.AForm;
import si.valrinia.next.mobile.android.dynamic.views.DllEditText;
import si.valrinia.next.mobile.android.dynamic.views.GuiWindow;
import si.valrinia.next.mobile.common.misc.structs.DllResponse;

public class ABiroGenericFunctionality extends AForm {

    static final String TAG = "ADynamic_K";
    protected Activity activity;
    public GuiWindow guiWindow;
    public ViewGroup guiWindowParent = null;
    public ArrayList<DllResponse.Group> dllViews;

    public String guiMethod = "Parameters";
    protected String dataMethod = "Data";
    public String codeListMethod = "CodeList";
    /**
     * Nothing in this class switches currentMethod back to dataMethod once enterCodeListMode has
     * run.
     */
    public String currentMethod = dataMethod;
    public String functionalityName;
    private ToolbarClickListener tbarListener;

    protected int mainWindowId;

    public String codeListKeyColumn;
    public String codeListValueColumn;
    protected LinearLayout toolbar;

    public void fillParametersGuiWindow(ArrayList<ArrayList<View>> nativeViews, OnLupaClickListener lupaListener, ToolbarClickListener tbarListener) {
        guiWindow.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams viewParams = createLayoutParams();
        LinearLayout.LayoutParams buttonParams = createButtonParams();

        // Clears earlier content so a repeated call replaces the groups and toolbar instead of
        // stacking them.
        guiWindow.removeAllViews();

        BiroSearchQueryGuiCreator guiCreator = new BiroSearchQueryGuiCreator(this, lupaListener, tbarListener, getResources().getDisplayMetrics().density, this.getResources().getConfiguration().fontScale);
        guiCreator.createGui(nativeViews);
        guiWindow.addView(guiCreator.getGroupsHolder());
        guiWindow.addView(guiCreator.getToolbar());

        // makeToolbarScrollable reads toolbar.getParent(), so the toolbar must already sit in a
        // ViewGroup at this point.
        toolbar = guiCreator.toolbar;
        makeToolbarScrollable(toolbar);
        this.tbarListener = tbarListener;
        guiWindow.addStyling();
        guiWindow.setVisibility(View.VISIBLE);
        // Focus is requested after the window is made visible, so the focus request and the forced
        // keyboard act on views that are shown.
        focusFirstEditText(nativeViews);
        progressClose();

    }

    /**
     * Replaces the content of viewLayoutParams with the inflated layout, then sets the title and
     * the sliding panel; the String overload below does the same with a text title instead of a
     * resource id.
     */
    protected void setLayout(int title, int layout) {
        viewLayoutParams.removeAllViews();
        getLayoutInflater().inflate(layout, viewLayoutParams);
        setTitle(title);
        setSlidingPanel();
    }

    protected void setLayout(String title, int layout) {
        viewLayoutParams.removeAllViews();
        getLayoutInflater().inflate(layout, viewLayoutParams);
        setTitle(title);
        setSlidingPanel();
    }

    protected void initializeTopLevelView() {
        // mainWindowId must be set before this call, since it selects the container that receives
        // the GuiWindow.
        mainWindow = findViewById(mainWindowId);

        guiWindow = new GuiWindow(this);
        mainWindow.addView(guiWindow, guiWindow.getLayoutParams());
        // Stays hidden until fillParametersGuiWindow has content to show.
        guiWindow.setVisibility(View.GONE);
    }

    /**
     * Does nothing here; a subclass can override it to react to the clicked row number and its
     * code-list key and value.
     */
    public void onDllTableRowClicked(int rownumber, String codeListKeyValue, String codeListValueValue) {
    }

    /**
     * Moves the toolbar into a HorizontalScrollView: the scroll view is appended to the toolbar's
     * parent, and the toolbar is removed from that parent before being added to the scroll view,
     * because a view can have only one parent. The scroll view ends up last among the parent's
     * children, not at the toolbar's old index.
     */
    public void makeToolbarScrollable(LinearLayout toolbar) {
        HorizontalScrollView v = new HorizontalScrollView(this);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        v.setLayoutParams(params);

        ((ViewGroup)toolbar.getParent()).addView(v);
        ((ViewGroup)toolbar.getParent()).removeView(toolbar);

        v.addView(toolbar);
        v.setHorizontalScrollBarEnabled(false);
    }

    public void enterCodeListMode(String extraKeyColumn, String extraValColumn) {
        this.currentMethod = this.codeListMethod;
        this.codeListKeyColumn = extraKeyColumn;
        this.codeListValueColumn = extraValColumn;
    }

    /**
     * Scans rows in order and stops at the first view whose class is exactly DllEditText; views of
     * any other class, subclasses included, do not match. The labelled break leaves both loops at
     * once after focusing that view and forcing the soft keyboard open; if no row has such a view,
     * nothing is focused.
     */
    private void focusFirstEditText(ArrayList<ArrayList<View>> nativeViews) {

        edittextFound:
        {
            for (int i = 0; i < nativeViews.size(); i++) {
                for (int j = 0; j < nativeViews.get(i).size(); j++) {
                    if (nativeViews.get(i).get(j).getClass() == DllEditText.class) {
                        nativeViews.get(i).get(j).requestFocusFromTouch();
                        InputMethodManager inputMethodManager=(InputMethodManager)this.getSystemService(Context.INPUT_METHOD_SERVICE);
                        inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED,0);
                        break edittextFound;
                    }
                }

            }
        }

    }

    private LinearLayout.LayoutParams createButtonParams() {
        return new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT,
                (float) 0.2);
    }

    /**
     * The 200-pixel height and the 20 and 5 pixel margins are raw pixels, not scaled by screen
     * density.
     */
    private LinearLayout.LayoutParams createLayoutParams() {
        LinearLayout.LayoutParams viewParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                200,
                (float) 0.2);
        viewParams.setMargins(20, 5, 20, 5);
        return viewParams;
    }

    private View createButtonRow(LinearLayout.LayoutParams viewParams, LinearLayout.LayoutParams buttonParams, Callable<Integer> onClick) {
        LinearLayout llSub = new LinearLayout(this);
        llSub.setOrientation(LinearLayout.HORIZONTAL);

        View spacer = new View(this);
        llSub.addView(spacer, viewParams);
        // Each comma-separated label in buttonLabels becomes one button between two spacers, e.g.
        // "A,B" gives spacer, A, B, spacer; spaces around a label are kept as part of it.
        String[] dynButtonsTokens = buttonLabels.split(",");
        for (String dynButtonsToken : dynButtonsTokens) {
            Button button = new Button(this);
            button.setText(dynButtonsToken);
            button.setOnClickListener(createOnClickListener(button.getText().toString(), onClick));
            button.setBackgroundColor(getResources().getColor(R.color.w8_skyblue_light));
            button.setTextColor(getResources().getColor(R.color.white));

            llSub.addView(button, buttonParams);

        }

        spacer = new View(this);
        llSub.addView(spacer, viewParams);
        return llSub;
    }

    private View.OnClickListener createOnClickListener(String btnText, Callable<Integer> onClick) {
        // Only labels containing "Prikaži" get a listener; any other label gets null, so its
        // button does nothing when tapped.
        if (btnText.contains("Prikaži")) {
            return createOnClickListenerForQuery(onClick);
        } else {
            return null;
        }
    }

    private View.OnClickListener createOnClickListenerForQuery(final Callable<Integer> onClick) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard();
                // A throwable from the callback is caught and dropped, so a failing callback does
                // not propagate out of onClick; the keyboard is already hidden by then.
                try {
                    onClick.call();
                } catch (Throwable e) {
                    return;
                }

            }
        };
    }
}
