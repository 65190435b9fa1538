/*
 * Shows DllData rows as a vertical LinearLayout with one DllTableRowRenderer per row and one
 * DllTableCell per column, each cell sized by its column width times 2.5. On the first draw of a
 * table with more than one row, each cell whose text is wider than itself takes over the width of
 * empty cells to its right. The table also tracks one selected row index, -1 for none, updates the
 * row highlighting and calls a callback when a row is selected through setSelectedRowIndex.
 */
package si.valrinia.next.mobile.common.misc.structs;

import android.graphics.Canvas;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.concurrent.Callable;

public class DllTable extends LinearLayout
{
    static final String TAG = "DllTable";

    private final ArrayList<DllData.Row> rows;
    private final ArrayList<Integer> columnWidths;
    private final DynamicContext dynamicContext;
    /**
     * Set after the first overflow pass so later draws do not widen cells again.
     */
    private boolean overflowsHandled;

    private boolean selectMulti;
    /**
     * -1 means no row is selected.
     */
    int selectedRowIndex;



    public DllTable(DynamicContext dynamicContext, boolean selectMulti, ArrayList<DllData.Row> rows, ArrayList<Integer> columnWidths, Callable<Integer> OnRowSelectedCallback)
    {
        super(dynamicContext.activity);

        // A LinearLayout skips onDraw by default; without this the overflow pass in onDraw would
        // never run.
        setWillNotDraw(false);
        overflowsHandled = false;

        this.selectMulti = selectMulti;

        this.dynamicContext = dynamicContext;
        this.rows = rows;
        this.columnWidths = columnWidths;

        this.setOrientation(LinearLayout.VERTICAL);

        // Assigned before addRows because createRow passes it on to every row renderer.
        this.OnRowSelectedCallback = OnRowSelectedCallback;

        this.addRows();

        this.selectedRowIndex = -1;
    }


    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);

        // Runs at draw time because each cell learns its own width and overflow in onSizeChanged,
        // after layout; a table with zero or one row is never processed.
        if(this.containsData() && !overflowsHandled)
        {
            handleOverflowsInTableLayout();
        }
    }


    /**
     * Unselect current selected
     */
    public void unselectSelectedRow()
    {
        Log.d(TAG, "UNSELECT" + this.selectedRowIndex);
        // With nothing selected no row is touched, and selectedRowIndex itself is left unchanged.
        if(this.selectedRowIndex >= 0)
        {
            DllTableRowRenderer row = (DllTableRowRenderer) this.getChildAt(this.selectedRowIndex);
            row.changeSelected(false);
        }

        invalidate();
    }

    /**
     * Unselect specified row
     * @param rowIdx Index of row
     */
    public void unselectRow(int rowIdx)
    {
        // rowIdx must be a valid child index; it is not checked here.
        DllTableRowRenderer row = (DllTableRowRenderer) this.getChildAt(rowIdx);
        row.changeSelected(false);

        invalidate();
    }


    public static ArrayList<Integer> mockColumnWidths(int columns)
    {
        ArrayList<Integer> mockColumnWidths = new ArrayList<>();

        for(int i = 0; i < columns; i++)
        {
            // 100 becomes 250 pixels once createRow applies its 2.5 factor.
            mockColumnWidths.add(100);
        }

        return mockColumnWidths;
    }

    private Callable<Integer> OnRowSelectedCallback; // Callback for row selection!
    public int getSelectedRowIndex()
    {
        return this.selectedRowIndex;
    }
    public void setSelectedRowIndex(int selectedRowIndex)
    {
        // Only the upper bound is checked: with 5 rows, index 5 returns without selecting or
        // calling back, while a negative index is recorded and still triggers the callback.
        Log.d(TAG, "setSelectedRowIndex " + selectedRowIndex);

        // Check if row index is out of bounds
        if(selectedRowIndex > this.rows.size() - 1) return;

        // Select
        this.selectRow(selectedRowIndex);

        // Any exception thrown by the callback is caught and dropped, so it never reaches the
        // caller.
        try {
            OnRowSelectedCallback.call();
        }
        catch (Exception e) {

        }
    }
    private void selectRow(int selectedRowIndex)
    {
        Log.d(TAG, "SELECT" + selectedRowIndex);
        this.selectedRowIndex = selectedRowIndex;

        // A negative index only updates the stored index; no row view is touched.
        if(selectedRowIndex >= 0)
        {
            DllTableRowRenderer row = (DllTableRowRenderer) this.getChildAt(selectedRowIndex);
            row.selectThisRow();
            invalidate();
        }
    }


    private boolean containsData()
    {
        return this.rows.size() > 1;
    }


    private void handleOverflowsInTableLayout()
    {
        int rowCount = this.getChildCount();
        for(int i = 0; i < rowCount; i++)
        {
            handleOverflowsInRow(i);
        }

        overflowsHandled = true;
    }


    private void handleOverflowsInRow(int rowIndex)
    {
        DllTableRowRenderer row = (DllTableRowRenderer) this.getChildAt(rowIndex);

        int columnCount = row.getChildCount();
        for(int j = 0; j < columnCount; j++)
        {
            DllTableCell dllTableCell = (DllTableCell) row.getChildAt(j);

            // isTextOverflows reflects the width each cell saw in its own onSizeChanged.
            if(dllTableCell.isTextOverflows())
            {
                widenCell(rowIndex, j);
            }
        }
    }


    private void widenCell(int rowIndex, int columnIndex)
    {
        DllTableRowRenderer row = (DllTableRowRenderer) this.getChildAt(rowIndex);

        DllTableCell cellToWiden = (DllTableCell) row.getChildAt(columnIndex);

        int cellToWidenWidthOriginal = cellToWiden.getWidth();

        // Runs up to the overflow count the cell computed. For text 600 px wide in a 250 px cell
        // that count is 2, and with two empty 250 px neighbours the cell grows to 500 and then 750
        // px while each neighbour drops to 0.
        for(int i = 0; i < cellToWiden.getNumberOfCellsToOverflow(); i++)
        {
            DllTableCell cellToShrink = (DllTableCell) row.getChildAt(columnIndex + i + 1);

            // Stops at the first neighbour that has text or lies past the row's end, where
            // getChildAt returns null, so no text is hidden by shrinking.
            if(cellToShrink == null || !cellToShrink.getText().equals(""))
            {
                break;
            }
            else
            {
                // Both cells are flagged so their onSizeChanged does not measure overflow again
                // after these width changes.
                cellToWiden.setOverflowHandled(true);
                cellToWiden.setWidth(cellToShrink.getWidth() + cellToWidenWidthOriginal);
                // Keeps a running width, so each further neighbour's width is added on top of what
                // the cell has already absorbed.
                cellToWidenWidthOriginal += cellToShrink.getWidth();
                cellToShrink.setOverflowHandled(true);
                cellToShrink.setWidth(0);
            }
        }
    }


    private void addRows()
    {
        for(int i = 0; i < rows.size(); i++)
        {
            this.addView(this.createRow(rows.get(i), this.columnWidths));
        }
    }


    private View createRow(DllData.Row row, ArrayList<Integer> columnWidths)
    {
        DllTableRowRenderer tableRow = new DllTableRowRenderer(this.dynamicContext, this.selectMulti, OnRowSelectedCallback);

        for(DllData.Row.Column column : row.columns)
        {
            DllTableCell dllTableCell = new DllTableCell(this.dynamicContext.activity, column);
            // This runs after the cell constructor's flavor override, so the column alignment
            // wins. Any other value, or none, keeps the start alignment.
            switch (String.valueOf(column.horizontalAlignment))
            {
                case DllTableCell.TEXTVIEW_HORIZONTAL_ALIGNMENT_CENTER:
                    dllTableCell.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                    break;
                case DllTableCell.TEXTVIEW_HORIZONTAL_ALIGNMENT_LEFT:
                    dllTableCell.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);
                    break;
                case DllTableCell.TEXTVIEW_HORIZONTAL_ALIGNMENT_RIGHT:
                    dllTableCell.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_END);
                    break;
            }

            tableRow.addView(dllTableCell);
        }

        // Data widths are scaled by 2.5 to pixels; columnWidths needs at least as many entries as
        // the row has cells.
        tableRow = this.setColumnWidthsToTableRow(columnWidths, 2.5f, tableRow);

        return this.setLineStylingToTableRow(tableRow);
    }


    private DllTableRowRenderer setColumnWidthsToTableRow(ArrayList<Integer> columnWidths, float columnWidthCoefficient, DllTableRowRenderer tableRow)
    {
        for(int i = 0; i < tableRow.getChildCount(); i++)
        {
            DllTableCell textView = (DllTableCell) tableRow.getChildAt(i);

            textView.setWidth((int)(columnWidths.get(i) * columnWidthCoefficient));
        }

        return tableRow;
    }


    private DllTableRowRenderer setLineStylingToTableRow(DllTableRowRenderer tableRow)
    {
        for(int i = 0; i < tableRow.getChildCount(); i++)
        {
            DllTableCell textView = (DllTableCell) tableRow.getChildAt(i);

            // Cells are capped at one ellipsized line, so overflow is detected by measuring text
            // bounds rather than by wrapping.
            textView.setEllipsize(TextUtils.TruncateAt.END);
            textView.setMaxLines(1);
        }

        return tableRow;
    }
}
