/*
 * Shows a command button on the order tab that opens a comment dialog for the selected order. Each
 * click first sets the shared static AOrderTab.currentPage to 3. It then opens the dialog only
 * when the selected table has orders and the selected order index is above zero. The dialog holds
 * one text field, and pressing OK hides it and hands the typed text to the order tab's setComment.
 */
package si.valrinia.next.mobile.android.biro.pos.ordertab.buttons.commandbuttons;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import si.valrinia.next.mobile.R;
import si.valrinia.next.mobile.android.biro.pos.ordertab.AOrderTab;

public class SetCommentButton extends CommandButton {
    public SetCommentButton(final Context context, final AOrderTab aOrdersTab) {
        super(context);

        setText("KOMENTAR");
        this.setBackgroundColor(getResources().getColor(R.color.w8_skyblue_light));

        this.setOnClickListener(createCommentOnClickListener(aOrdersTab));
    }

    private OnClickListener createCommentOnClickListener(final AOrderTab aOrdersTab) {
        return new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The page marker is set before the checks below, so it changes on every click,
                // even when no dialog opens.
                AOrderTab.currentPage = 3;

                if (aOrdersTab.selectedTableHasOrders()) {
                    // An index of 0 or below skips the dialog without any message; for example,
                    // index 2 opens it and index 0 does nothing.
                    if (aOrdersTab.getSelectedOrderIndex() > 0)
                        openCommentDialog();
                }
            }



            private void openCommentDialog() {
                final AlertDialog alertDialog = new AlertDialog.Builder(getContext()).create();

                TextView title = new TextView(getContext());
                title.setText(R.string.enter_comment);
                title.setPadding(10, 10, 10, 10);
                title.setGravity(Gravity.CENTER);
                title.setTextColor(Color.BLACK);
                title.setTextSize(20);
                alertDialog.setCustomTitle(title);

                final EditText commentInput = new EditText(getContext());
                commentInput.setGravity(Gravity.CENTER);
                commentInput.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                // The keyboard is requested as visible so the user can type at once, without first
                // tapping the field.
                alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

                alertDialog.setView(commentInput);

                alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The text is read when OK is pressed, so an empty field passes an empty
                        // string; nothing here checks the value before setComment.
                        alertDialog.hide();
                        aOrdersTab.setComment(commentInput.getText().toString());
                    }
                });

                alertDialog.show();
            }
        };
    }
}
