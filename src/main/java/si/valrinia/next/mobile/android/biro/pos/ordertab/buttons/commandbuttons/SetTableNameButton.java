/*
 * Shows a command button that lets the user rename the selected table from a dialog. A click
 * records this command on the order tab as the last one pressed and opens the dialog. The dialog
 * shows the table's current name, read from the static AOrderTab.tables list, above a one-line
 * text field. It has no buttons: the name is submitted only from the keyboard, with Enter or the
 * Done action. It is submitted only when the field is not empty, and then goes to the order tab's
 * callSetImeMize.
 */
package si.valrinia.next.mobile.android.biro.pos.ordertab.buttons.commandbuttons;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.app.AlertDialog;
import android.text.InputType;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import si.valrinia.next.mobile.R;
import si.valrinia.next.mobile.android.biro.pos.ordertab.AOrderTab;

public class SetTableNameButton extends CommandButton {
    public SetTableNameButton(final Context context, final AOrderTab aOrderTab) {
        super(context);

        this.setId(R.id.button_reprint_invoice);
        setText("NASTAVI IME MIZE");
        this.setBackgroundColor(getResources().getColor(R.color.w8_skyblue_dark));

        this.setOnClickListener(createSetTableNameOnClickListener(context, aOrderTab));
    }

    private OnClickListener createSetTableNameOnClickListener(Context context, final AOrderTab aOrdersTab) {
        return new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The last command is recorded on every click, before the dialog is built.
                aOrdersTab.setLastCommandButtonPressed(R.string.button_name_set_table_name);
                openSetTableNameDialog(aOrdersTab);
            }
        };
    }

    private void openSetTableNameDialog(final AOrderTab aOrdersTab) {
        final AlertDialog alertDialog = new AlertDialog.Builder(getContext()).create();

        TextView title = new TextView(getContext());
        title.setText(R.string.enter_new_table_name);
        title.setPadding(10, 10, 10, 10);
        title.setGravity(Gravity.CENTER);
        title.setTextColor(Color.BLACK);
        title.setTextSize(20);
        alertDialog.setCustomTitle(title);

        // AOrderTab.selectedTableIndex is a string, and the name is read from two places after it;
        // for example, "5" reads tables.get(7). A non-numeric string makes Integer.parseInt throw
        // NumberFormatException, and an index past the end of the list throws before the dialog is
        // shown.
        String name = AOrderTab.tables.get(Integer.parseInt(AOrderTab.selectedTableIndex) + 2).getName();
        alertDialog.setMessage(getResources().getString(R.string.current_table_name) + ": " + name);

        final EditText tableNameInput = new EditText(getContext());
        tableNameInput.setGravity(Gravity.CENTER);
        tableNameInput.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        tableNameInput.setInputType(InputType.TYPE_CLASS_TEXT);
        alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

        alertDialog.setView(tableNameInput);

        // The dialog has no OK button, so this editor listener is the only way to submit the new
        // name.
        tableNameInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                Log.d("SOME", "START");
                String enteredTableName = tableNameInput.getText().toString();

                // An empty field ignores the action and leaves the dialog open.
                if (enteredTableName.equals(""))
                    return false;

                // Either a hardware Enter key event or the keyboard's Done action submits. For
                // example, with "A5" in the field, Done hides the dialog and calls
                // callSetImeMize("A5").
                if ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) || (actionId == EditorInfo.IME_ACTION_DONE)) {
                    alertDialog.hide();
                    Log.d("SOME", "BEFORE REPRINT");
                    aOrdersTab.callSetImeMize(enteredTableName);
                }
                // Returning false in every case leaves the event unconsumed, so the default editor
                // handling still runs after this listener.
                return false;
            }
        });

        alertDialog.show();
    }
}
