/*
 * Shows a two-button confirmation dialog whose buttons run Callables supplied by the caller. One
 * listener serves both buttons and picks the Callable by which button was pressed.
 */
package si.valrinia.next.mobile.android.biro.pos.views.dialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import java.util.concurrent.Callable;

public class OverridableDialog {

    public static void Create(Context c, String message, String positive_msg, String negative_msg, Callable positive, Callable negative){

        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which){
                    case DialogInterface.BUTTON_POSITIVE:
                        // Exceptions thrown by either Callable are caught and dropped, so a
                        // failing action still just closes the dialog.
                        try {
                            positive.call();
                        } catch (Exception e) {
                        }
                        break;
                    case DialogInterface.BUTTON_NEGATIVE:
                        try {
                            negative.call();
                        } catch (Exception e) {
                        }
                        break;
                }
            }
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(c);
        // show() builds and displays the dialog at once, and the method returns before either
        // button is pressed.
        builder.setMessage(message).setPositiveButton(positive_msg, dialogClickListener)
                .setNegativeButton(negative_msg, dialogClickListener).show();
    }
}
