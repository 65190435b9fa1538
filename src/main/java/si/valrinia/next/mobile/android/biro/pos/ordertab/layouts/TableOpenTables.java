/*
 * Renders the open-tables data either as its header row alone or as its data rows, depending on
 * isHeaderRow, so the header and the body can sit in separate containers. Row 0 is the header, and
 * rows from index 1 on are data. Each row becomes a DllTableRowRenderer with one equal-width
 * DllTableCell per column. A row with exactly three cells is aligned start, centre and end.
 * Clicking any rendered row, including the header, passes that row's data to the
 * IOpenTableClickable caller's onTableClick.
 */
package si.valrinia.next.mobile.android.biro.pos.ordertab.layouts;

import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.concurrent.Callable;

import si.valrinia.next.mobile.android.biro.pos.IOpenTableClickable;
import si.valrinia.next.mobile.common.misc.structs.DllData;
import si.valrinia.next.mobile.common.misc.structs.DllTableCell;
import si.valrinia.next.mobile.common.misc.structs.DllTableRowRenderer;
import si.valrinia.next.mobile.common.misc.structs.DynamicContext;

public class TableOpenTables extends LinearLayout {
    private final ArrayList<DllData.Row> rows;
    private IOpenTableClickable caller;
    private final DynamicContext dynamicContext;
    private boolean isHeaderRow;

    public TableOpenTables(ArrayList<DllData.Row> rows, DynamicContext dynamicContext, boolean isHeaderRow, IOpenTableClickable caller) {
        super(dynamicContext.activity);

        this.rows = rows;
        this.caller = caller;
        this.dynamicContext = dynamicContext;
        this.isHeaderRow = isHeaderRow;

        this.setOrientation(LinearLayout.VERTICAL);

        addRows();

        this.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
    }

    private void addRows() {
        // Header mode needs at least one row, because rows.get(0) throws on an empty list. Data
        // mode with zero or one row adds nothing.
        if (getIsHeaderRow())
        {
            addHeaderRow();
        }
        else
        {
            addDataRows();
        }
    }

    private void addHeaderRow() {
        addView(createHeaderRow(rows.get(0)));
    }

    private void addDataRows() {
        for (int i = 1; i < rows.size(); i++)
        {
            addView(createDataRowAlignCenterIfThreeColumns(rows.get(i)));
        }
    }

    private DllTableRowRenderer createHeaderRow(DllData.Row row) {
        return createDataRowAlignCenterIfThreeColumns(row);
    }

    private DllTableRowRenderer createDataRowAlignCenterIfThreeColumns(DllData.Row row) {
        DllTableRowRenderer dataRow = createDataRow(row);

        if (dataRow.getChildCount() == 3) {
            setTextAlignment(dataRow);
        }

        return dataRow;
    }

    private DllTableRowRenderer createDataRow(DllData.Row row) {
        DllTableRowRenderer dataRow = new DllTableRowRenderer(dynamicContext, false, new Callable<Integer>() {
            @Override
            public Integer call() throws Exception {
                return null;
            }
        });

        for (DllData.Row.Column column : row.columns) {
            DllTableCell dllTableCell = new DllTableCell(dynamicContext.activity, column);
            // A width of 0 with weight 1 gives each cell an equal share of the row; for example,
            // three columns each take a third.
            dllTableCell.setLayoutParams(new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
            dataRow.addView(dllTableCell);
        }

        dataRow.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));

        // The header row gets this listener too, so clicking the header passes row 0 to the
        // caller.
        dataRow.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                caller.onTableClick(row);
            }
        });

        // Clearing the touch listener leaves only the click listener above to react to taps on the
        // row.
        dataRow.setOnTouchListener(null);

        return dataRow;
    }

    public boolean getIsHeaderRow() {
        return isHeaderRow;
    }

    /**
     * This relies on the row having exactly three children, which the caller's child-count check
     * guarantees. The first cell is aligned to the start, the middle one to the centre and the
     * last one to the end. Start and end follow the view's layout direction, so they swap sides in
     * right-to-left layouts.
     */
    public void setTextAlignment(DllTableRowRenderer dataRow)
    {
        dataRow.getChildAt(0).setTextAlignment(TEXT_ALIGNMENT_VIEW_START);
        dataRow.getChildAt(1).setTextAlignment(TEXT_ALIGNMENT_CENTER);
        dataRow.getChildAt(2).setTextAlignment(TEXT_ALIGNMENT_VIEW_END);
    }
}
