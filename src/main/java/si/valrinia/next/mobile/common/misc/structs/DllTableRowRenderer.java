/*
 * Renders one row of a DllTable as a horizontal LinearLayout of DllTableCell children and reacts
 * to clicks on it. The constructor picks one of two click behaviours. In code-list mode, a click
 * selects the row, reads its key and value cells and reports them to the screen's
 * ABiroGenericFunctionality. Otherwise, a click selects the row and runs the OnRowSelected
 * callback. Selection state lives in the parent DllTable (its selectedRowIndex and
 * unselectSelectedRow), so the row must sit directly inside a DllTable, and every child must be a
 * DllTableCell.
 */
package si.valrinia.next.mobile.common.misc.structs;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import java.util.concurrent.Callable;

public class DllTableRowRenderer extends LinearLayout {

    static final String TAG = "DllTableRow";

    /**
     * When false, a click clears the table's previous selection before selecting this row, so at
     * most one row is highlighted; the multi-click listener reads this.
     */
    private boolean selectMulti = true;
    private final DynamicContext dynamicContext;

    /**
     * Invoked after a multi-click selection; its return value is ignored.
     */
    private Callable<Integer> OnRowSelected;

    public DllTableRowRenderer(DynamicContext dynamicContext, boolean selectMulti, Callable<Integer> OnRowSelected) {
        super(dynamicContext.activity);

        // values
        this.selectMulti = selectMulti;
        this.dynamicContext = dynamicContext;

        // settings
        setOrientation(LinearLayout.HORIZONTAL);
        this.OnRowSelected = OnRowSelected;

        // set click listener
        if (dynamicContext.aBiroGenericFunctionality.currentMethod.equals(dynamicContext.aBiroGenericFunctionality.codeListMethod)) {
            setOnClickListener(createOnClickListener());
        } else {
            setOnClickListener(createOnMultiClickListener());
        }
    }

    private boolean isNormalRow() {
        return !containsAbnormalCell();
    }

    // ------------------------------ CLICK RESPONDERS ------------------------------
    private boolean containsAbnormalCell() {
        for (int i = 0; i < getChildCount(); i++) {
            // Any non-normal cell makes the whole row non-normal, so such rows ignore multi-click
            // selection.
            if (!((DllTableCell) getChildAt(i)).isNormalCell)
                return true;
        }
        return false;
    }

    private OnClickListener createOnMultiClickListener() {
        return new OnClickListener() {
            @Override
            public void onClick(View view) {

                // return, if this is not a normal row
                if (!isNormalRow()) {
                    return;
                }

                // reset old selection
                if (!selectMulti)
                    resetRowSelectionInWholeTable();

                // get selected row and color it
                selectThisRow();

                try {
                    // Exceptions from the callback are only logged, so a failing callback leaves
                    // the row selected.
                    OnRowSelected.call();
                } catch (Exception e) {
                    Log.d(TAG, Log.getStackTraceString(e));
                }
            }
        };
    }

    private OnClickListener createOnClickListener() {
        return new OnClickListener() {
            @Override
            public void onClick(View v) {

                Log.d("PROBLEM", "createOnClickListener");
                ((DllTable) getParent()).unselectSelectedRow();

                // get selected row, color it, and extract key and value
                selectThisRow();
                // selectThisRow has just stored this row's child index, so this is the clicked
                // row's zero-based position.
                int selectedIndex = ((DllTable) getParent()).selectedRowIndex;
                String codeListKeyValue = extractCodeListValue(dynamicContext.aBiroGenericFunctionality.codeListKeyColumn);
                String codeListValueValue = extractCodeListValue(dynamicContext.aBiroGenericFunctionality.codeListValueColumn);
                Log.d(TAG, codeListKeyValue + " " + codeListValueValue);

                // notify abstract class
                dynamicContext.aBiroGenericFunctionality.onDllTableRowClicked(selectedIndex + 1,
                        codeListKeyValue,
                        codeListValueValue);
            }
        };
    }

    private void resetRowSelectionInWholeTable() {
        ((DllTable) getParent()).unselectSelectedRow();
    }

    public void selectThisRow() {
        Log.d("PROBLEM", "selectThisRow");
        changeSelected(true);
        ((DllTable) getParent()).selectedRowIndex = ((DllTable) getParent()).indexOfChild(this);
    }

    void changeSelected(boolean selected) {
        Log.d("PROBLEM", "changeSelected");
        for (int i = 0; i < getChildCount(); i++) {
            DllTableCell cell = (DllTableCell) getChildAt(i);
            cell.changeSelected(selected);
        }
    }

    private OnLongClickListener testOnLongClickListener() {
        return new OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {

                Log.d("PROBLEM", "testOnLongClickListener");
                // return, if this is not a normal row
                if (!isNormalRow()) {
                    return false;
                }

                new AlertDialog.Builder(dynamicContext.activity)
                        .setTitle("Record name")
                        .setMessage("Record details")
                        .setNeutralButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) { }
                        })
                        .show();

                return false;
            }
        };
    }
    // ------------------------------------------------------------------------------

    // ------------------------------ HELP FUNCTIONS ------------------------------
    private String extractCodeListValue(String codeListColumn) {
        // The column arrives as a decimal string; "-1" means the column is absent and yields "",
        // while "2" returns the third cell's text. A non-numeric string throws
        // NumberFormatException.
        int colIndex = Integer.parseInt(codeListColumn);
        if (colIndex == -1)
            return "";
        return ((DllTableCell) getChildAt(colIndex)).getText();
    }
    // ----------------------------------------------------------------------------
}
