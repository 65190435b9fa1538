// Stand-in for the SwitchMultiButton library (lib.kingja.switchbutton), which no registry serves:
// a row of tabs, the selected one highlighted; a tap selects a tab and tells the listener.
package lib.kingja.switchbutton;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public class SwitchMultiButton extends LinearLayout {
    private static final int SELECTED_COLOR = Color.rgb(0xEB, 0x7B, 0x00);

    private int selectedTab = 0;
    private OnSwitchListener onSwitchListener;

    /**
     * Reads none of the custom XML attributes, unlike the library, which takes tabs and colours
     * from them; tabs here come only from setText.
     */
    public SwitchMultiButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public SwitchMultiButton setText(String... tabTexts) {
        removeAllViews();
        for (int i = 0; i < tabTexts.length; i++) {
            final int position = i;
            TextView tab = new TextView(getContext());
            tab.setText(tabTexts[i]);
            tab.setGravity(Gravity.CENTER);
            tab.setPadding(16, 16, 16, 16);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    setSelectedTab(position);
                    if (onSwitchListener != null)
                        onSwitchListener.onSwitch(position, ((TextView) v).getText().toString());
                }
            });
            addView(tab, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        setSelectedTab(selectedTab);
        return this;
    }

    public SwitchMultiButton setSelectedTab(int selectedTab) {
        this.selectedTab = selectedTab;
        for (int i = 0; i < getChildCount(); i++) {
            TextView tab = (TextView) getChildAt(i);
            tab.setBackgroundColor(i == selectedTab ? SELECTED_COLOR : Color.TRANSPARENT);
            tab.setTextColor(i == selectedTab ? Color.WHITE : SELECTED_COLOR);
        }
        return this;
    }

    public SwitchMultiButton setOnSwitchListener(OnSwitchListener onSwitchListener) {
        this.onSwitchListener = onSwitchListener;
        return this;
    }

    public interface OnSwitchListener {
        void onSwitch(int position, String tabText);
    }
}
