/*
 * A gray-blue button labeled from R.string.test, with its click listener built by
 * createTestOnClickListener.
 */
package si.valrinia.next.mobile.android.biro.pos.ordertab.buttons;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;

import si.valrinia.next.mobile.R;
import si.valrinia.next.mobile.android.biro.pos.ordertab.AOrderTab;
import si.valrinia.next.mobile.android.biro.pos.ordertab.buttons.commandbuttons.CommandButton;

@SuppressLint("ViewConstructor")
public class TestButton extends CommandButton {

    /**
     * isVisible is read only here, so any later change to visibility has to go through
     * setVisibility.
     */
    public TestButton(Context context, final AOrderTab aOrdersTab, boolean isVisible) {
        super(context);
        setText(R.string.test);
        setBackgroundColor(getResources().getColor(R.color.grayblue));
        setOnClickListener(createTestOnClickListener(context, aOrdersTab));
        // INVISIBLE, unlike GONE, keeps the button's weighted slot in the row, so the neighboring
        // buttons keep their widths.
        if (!isVisible) {
            setVisibility(INVISIBLE);
        }
    }

    @NonNull
    private View.OnClickListener createTestOnClickListener(final Context context, final AOrderTab aOrdersTab) {
        return new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
            }
        };
    }

}
