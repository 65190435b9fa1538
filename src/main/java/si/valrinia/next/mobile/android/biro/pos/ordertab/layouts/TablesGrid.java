/*
 * Lays out the table buttons of an order tab as a vertical stack of horizontal rows, with
 * columnCount buttons in each row. The constructor builds the whole grid in one pass. A table
 * tagged "VSTL" is kept aside and always placed in the last column of the final row, and invisible
 * blank buttons fill the gap before it. Tapping an ordinary button switches the shared AOrderTab
 * to its tables page and posts a TableChosenEvent on the default EventBus. The "VSTL" button
 * instead opens a dialog where a table number is typed in.
 */
package si.valrinia.next.mobile.android.biro.pos.ordertab.layouts;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.app.AlertDialog;
import android.text.InputType;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

import si.valrinia.next.mobile.R;
import si.valrinia.next.mobile.android.biro.pos.ordertab.AOrderTab;
import si.valrinia.next.mobile.android.biro.pos.ordertab.buttons.TableButton;
import si.valrinia.next.mobile.android.biro.pos.pojos.Table;
import si.valrinia.next.mobile.android.biro.pos.pojos.TableChosenEvent;

public class TablesGrid extends LinearLayout {

    private final Context context;
    private final ArrayList<Table> tables;
    private final AOrderTab aOrdersTab;
    private final int columnCount;
    /**
     * Row height is pxScreenWidth / columnCount, e.g. 1080 / 4 = 270 px per row; a columnCount of
     * 0 would throw on this division.
     */
    private int pxScreenWidth;

    public TablesGrid(Context context, AOrderTab aOrdersTab, ArrayList<Table> tables, int columnCount, int pxScreenWidth) {
        super(context);
        this.context = context;
        this.tables = tables;
        this.aOrdersTab = aOrdersTab;
        this.columnCount = columnCount;
        this.pxScreenWidth = pxScreenWidth;
        setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setOrientation(LinearLayout.VERTICAL);
        int numberOfTables = tables.size();
        LinearLayout tablesRow = new LinearLayout(getContext());
        tablesRow.setOrientation(LinearLayout.HORIZONTAL);
        tablesRow.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, this.pxScreenWidth / columnCount));
        // columnIndex is the slot in the current row; tableIndex counts only non-"VSTL" tables
        // from 1 and is used as the button index in events.
        int columnIndex = 0;
        int tableIndex = 0;
        TableButton endTableButton = null;
        for (final Table table : tables) {
            tableIndex++;
            // Copied into a final local so each click listener keeps the index of its own button,
            // not the value of the counter at click time.
            final int tableButtonIndex = tableIndex;
            if (table.getTag().equals("VSTL")) {
                endTableButton = new TableButton(getContext(), table);
                endTableButton.setOnClickListener(createLastTableOnClickListener());
                // The "VSTL" entry is not counted as a grid slot, so the counter is undone. The
                // continue also skips the last-table check below for this entry.
                tableIndex--;
                continue;
            } else {
                final TableButton tableButton = new TableButton(getContext(), table);
                if (!table.getStatus().equals("Active")) {
                    tableButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            onTableClick(table, tableButton, tableButtonIndex);
                        }
                    });
                } else {
                    // Only "Active" tables report their index to the tab as selected; if several
                    // are active, the last one in the list wins.
                    aOrdersTab.setSelectedTableIndex(table.getIndex());
                    tableButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            onTableClick(table, tableButton, tableButtonIndex);
                        }
                    });
                }
                tablesRow.addView(tableButton);
                columnIndex++;
                // When a row holds columnCount buttons it is attached, and a fresh row of the same
                // height starts at column 0.
                if (columnIndex >= this.columnCount) {
                    addView(tablesRow);
                    tablesRow = new LinearLayout(getContext());
                    tablesRow.setOrientation(LinearLayout.HORIZONTAL);
                    tablesRow.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, this.pxScreenWidth / this.columnCount));
                    columnIndex = 0;
                }

            }
            // This triggers once the ordinary tables placed equal the list size minus one, i.e.
            // all of them when the list holds one "VSTL" entry. Example: "VSTL" first among 5
            // entries with columnCount 3. Three tables fill row one; the fourth sets tableIndex 4
            // >= 4 at column 1. One blank fills column 1, and the end button goes in column 2.
            if (tableIndex >= numberOfTables - 1) { //if it's the last table
                // Padding stops one short of columnCount so the end button always takes the final
                // column; if the row was just completed, columnIndex is 0 and a whole new row of
                // blanks plus the end button is built.
                for (; columnIndex < this.columnCount - 1; columnIndex++) {
                    tablesRow.addView(createBlankTableButton());
                }
                tablesRow.addView(endTableButton);
                addView(tablesRow);
                break;
            }
        }
    } //Constructor

    /**
     * The tab's page is set before callSetMiza so the tab acts on the tables page. The posted
     * message is "<table name> selected." together with the 1-based position of the button among
     * ordinary tables.
     */
    private void onTableClick(final Table table, final TableButton tableButton, int tableButtonIndex) {
        aOrdersTab.currentPage = AOrderTab.tablesPage;
        aOrdersTab.callSetMiza(table.getIndex(), true, false);
        EventBus.getDefault().post(new TableChosenEvent(tableButton.getTable().getName() + " selected.", tableButtonIndex));
    }

    /**
     * The listener builds a new dialog on every tap, so no dialog state is kept between taps.
     */
    private View.OnClickListener createLastTableOnClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openTableNumberPicker();
            }

            private void openTableNumberPicker() {
                final AlertDialog alertDialog = new AlertDialog.Builder(TablesGrid.this.getContext()).create();
                TextView title = new TextView(TablesGrid.this.getContext());
                title.setText(R.string.choose_table);
                title.setPadding(10, 10, 10, 10);
                title.setGravity(Gravity.CENTER);
                title.setTextColor(Color.BLACK);
                title.setTextSize(20);
                alertDialog.setCustomTitle(title);

                final EditText tableNumber = new EditText(TablesGrid.this.getContext());
                tableNumber.setGravity(Gravity.CENTER);
                tableNumber.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
                tableNumber.setInputType(InputType.TYPE_CLASS_NUMBER);
                // Asks for the soft keyboard to be visible as soon as the dialog shows, so the
                // number can be typed at once.
                alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
                alertDialog.setView(tableNumber);

                tableNumber.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                        // Works for both a hardware Enter key and the keyboard's Done action; the
                        // event is null for the IME action, hence the null check.
                        if ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER))
                                || (actionId == EditorInfo.IME_ACTION_DONE)) {
                            alertDialog.hide();
                            aOrdersTab.currentPage = AOrderTab.tablesPage;
                            // The typed text is passed as a string, exactly as entered, and can be
                            // empty if nothing was typed.
                            aOrdersTab.callSetMiza(tableNumber.getText().toString(), true, false);
                        }
                        // Returning false leaves the key event unconsumed, so the editor's default
                        // handling still runs.
                        return false;
                    }
                });
                alertDialog.show();
            }
        };
    }

    /**
     * The first table is used only to build a button of the same kind. INVISIBLE, unlike GONE,
     * still takes up its slot, which keeps the end button in the last column.
     */
    private TableButton createBlankTableButton() {
        Table blankTable = tables.get(0);
        TableButton blankTableButton = new TableButton(context, blankTable);
        blankTableButton.setVisibility(INVISIBLE);
        return blankTableButton;
    }

}
