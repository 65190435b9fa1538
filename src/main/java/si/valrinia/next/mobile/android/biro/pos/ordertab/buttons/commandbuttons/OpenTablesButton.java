/*
 * Opens the list of open tables from the order tab and sends the list's result back to that tab.
 * The click always starts the activity, whatever the table or order state.
 */
package si.valrinia.next.mobile.android.biro.pos.ordertab.buttons.commandbuttons;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.view.View;

import si.valrinia.next.mobile.R;
import si.valrinia.next.mobile.android.biro.pos.AOpenTablesList;
import si.valrinia.next.mobile.android.biro.pos.ordertab.AOrderTab;

@SuppressLint("ViewConstructor")
public class OpenTablesButton extends CommandButton {
    private final Context context;

    /**
     * The stored context is the one passed in, but the intent is built from aOrdersTab, which also
     * receives the result.
     */
    public OpenTablesButton(Context context, final AOrderTab aOrdersTab) {
        super(context);
        this.context = context;
        setText("ODPRTE MIZE");
        setBackgroundColor(getResources().getColor(R.color.w8_skyblue_dark));
        setOnClickListener(createOpenTablesOnClickListener(aOrdersTab));
    }

    @NonNull
    private View.OnClickListener createOpenTablesOnClickListener(final AOrderTab aOrdersTab) {
        return new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // No launch flags are set, unlike the other launchers, so each click starts a new
                // list activity. The result returns under AOpenTablesList.RESULT_CODE.
                Intent intent = new Intent(aOrdersTab, AOpenTablesList.class);
                // aOrdersTab must be an Activity here, because startActivityForResult is called on
                // it.
                aOrdersTab.startActivityForResult(intent, AOpenTablesList.RESULT_CODE);
            }
        };
    }
}
