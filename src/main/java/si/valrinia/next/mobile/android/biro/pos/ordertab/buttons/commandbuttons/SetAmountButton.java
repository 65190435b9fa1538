/*
 * Opens a numeric input dialog for the selected order line and passes the typed text to
 * aOrdersTab.setAmount. A click first sets the static AOrderTab.currentPage to 3. The dialog then
 * opens only when the selected table has orders and the selected order index is above 0. Each
 * opening builds a new dialog.
 */
package si.valrinia.next.mobile.android.biro.pos.ordertab.buttons.commandbuttons;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.text.InputType;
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

@SuppressLint("ViewConstructor")
public class SetAmountButton extends CommandButton {
    private final Context context;

    public SetAmountButton(Context context, final AOrderTab aOrdersTab) {
        super(context);
        this.context = context;
        setText("KOLIČINA");
        setBackgroundColor(getResources().getColor(R.color.w8_skyblue_light));
        setOnClickListener(createAmountOnClickListener(aOrdersTab));
    }

    @NonNull
    private View.OnClickListener createAmountOnClickListener(final AOrderTab aOrdersTab) {
        return new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // Set before the check, so it changes even when no dialog opens.
                AOrderTab.currentPage = 3;

                //if there is more than 1 row in ordersForSelectedTable and the selected order isn't the first one
                if (aOrdersTab.selectedTableHasOrders() && aOrdersTab.getSelectedOrderIndex() > 0) {
                    openAmountDialog();
                }
            }

            private void openAmountDialog() {
                final AlertDialog alertDialog = new AlertDialog.Builder(SetAmountButton.this.getContext()).create();

                final TextView title = new TextView(SetAmountButton.this.getContext());
                title.setText(R.string.choose_amount);
                title.setPadding(10, 10, 10, 10);
                title.setGravity(Gravity.CENTER);
                title.setTextColor(Color.BLACK);
                title.setTextSize(20);

                alertDialog.setCustomTitle(title);

                final EditText amount = new EditText(SetAmountButton.this.getContext());
                amount.setGravity(Gravity.CENTER);
                amount.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                // The signed and decimal flags let the keyboard offer a minus sign and a decimal
                // point, as in -1.5. The field itself does no range check.
                amount.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_NUMBER_FLAG_DECIMAL);


                // Asks for the soft keyboard to show once the dialog window has focus, so the user
                // can type at once.
                alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

                alertDialog.setView(amount);
                amount.setOnEditorActionListener(new EditText.OnEditorActionListener() {
                    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                        // Accepts either a hardware Enter key event or the keyboard's Done action.
                        // event can be null for editor actions, hence the null check before
                        // reading the key code.
                        if ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) ||
                                (actionId == EditorInfo.IME_ACTION_DONE)) {
                            alertDialog.hide();
                            // The raw text goes to setAmount unparsed, empty or not, so setAmount
                            // has to handle parsing and any invalid input.
                            aOrdersTab.setAmount(v.getText().toString());
                        }
                        // Returning false leaves the action unconsumed, so the system's default
                        // handling still runs.
                        return false;
                    }
                });

                alertDialog.show();
            }
        };
    }
}
