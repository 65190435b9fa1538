/*
 * Rebuilds a table that scrolls both ways from a jxl sheet on each setSheet call, with one text
 * cell per sheet cell. Each row has its own click handler, and together they keep only one row
 * highlighted at a time and forward the row's index and first-cell text to the listener.
 */
package si.valrinia.next.mobile.android.biro.cumulatives;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import jxl.Cell;
import jxl.Sheet;

/**
 * Shows one sheet as a table that scrolls both ways, one table row per sheet row. Tapping a row
 * marks it and reports its sheet index and its first cell's text (the record's code).
 */
class XlsSheetView extends ScrollView {
    private static final int SELECTED_COLOR = Color.parseColor("#b3e5fc");

    private RowClickListener listener;
    private TableLayout table;
    /**
     * The highlighted row, or null when there is none; shared by all row click handlers.
     */
    private View selectedRow = null;

    XlsSheetView(Context context, RowClickListener listener) {
        super(context);
        this.listener = listener;
        table = new TableLayout(context);
        HorizontalScrollView horizontal = new HorizontalScrollView(context);
        horizontal.addView(table);
        addView(horizontal);
    }

    void setSheet(Sheet sheet) {
        table.removeAllViews();
        // The old rows were just removed, so the previous highlight must not be cleared later.
        selectedRow = null;
        for (int r = 0; r < sheet.getRows(); r++) {
            // Rows can differ in cell count; an empty row still gets a table row and stays
            // clickable.
            final Cell[] cells = sheet.getRow(r);
            final int rowIdx = r;
            TableRow row = new TableRow(getContext());
            for (Cell cell : cells) {
                TextView tv = new TextView(getContext());
                tv.setText(cell.getContents());
                tv.setPadding(AExcelView.MARGIN_PX, AExcelView.MARGIN_PX, AExcelView.MARGIN_PX, AExcelView.MARGIN_PX);
                row.addView(tv);
            }
            row.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (selectedRow != null) selectedRow.setBackgroundColor(Color.TRANSPARENT);
                    selectedRow = v;
                    v.setBackgroundColor(SELECTED_COLOR);
                    // rowIdx is zero-based and counts every sheet row, header rows included; a row
                    // with no cells reports an empty code.
                    listener.onRowClick(rowIdx, cells.length > 0 ? cells[0].getContents() : "");
                }
            });
            table.addView(row);
        }
    }
}
