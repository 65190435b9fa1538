/*
 * Square navigation button that carries a Navigation payload and a string id set by callers, with
 * helpers that build it as an equal-width cell of a horizontal LinearLayout and create white,
 * padded caption TextViews for it. getButtonSubmenu and getNavigationData both return the same
 * field.
 */
package si.valrinia.next.mobile.android.common.view;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import si.valrinia.next.mobile.R;
import si.valrinia.next.mobile.android.ABase;
import si.valrinia.next.mobile.android.api.communication.Responses.Navigation;

public class NavigationButton extends CSquareButton {
    /**
     * Context kept from the constructor so generateTextView can build its TextView with it.
     */
    Context ctx = null;

    public NavigationButton(Context ctx) {
        super(ctx);
        this.ctx = ctx;
    }

    private Navigation navigationData;
    private String navigationButtonId;

    // Getter
    public Navigation getButtonSubmenu() {
        // Same value as getNavigationData; no separate submenu is stored.
        return this.navigationData;
    }

    public Navigation getNavigationData(){
        return this.navigationData;
    }

    // Setter
    public void setNavigationData(Navigation navigationData) {
        this.navigationData = navigationData;
    }

    // Setter
    public void setNavigationButtonId(String navigationButtonId) {
        this.navigationButtonId = navigationButtonId;
    }

    // Getter
    public String getNavigationButtonId() {
        return this.navigationButtonId;
    }

    /**
     * Width 0 with weight 1 makes each such button take an equal share of the row, e.g. four
     * buttons in a row each get a quarter of the width left after their end margins from
     * margin_navigation.
     */
    public static NavigationButton generateButtonCumulatives(Context ctx) {
        NavigationButton button = new NavigationButton(ctx);

        // Width and height params
        LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(
                0,
                LinearLayout.LayoutParams.MATCH_PARENT,
                1);

        int navigationMargin = ctx.getResources().getDimensionPixelSize(R.dimen.margin_navigation);
        buttonParams.setMarginEnd(navigationMargin);

        // Content aligned to the bottom start corner
        button.setGravity(Gravity.START | Gravity.BOTTOM);

        button.setLayoutParams(buttonParams);
        return button;
    }

    /**
     * Builds a caption view but does not add it to the button; the caller must attach it. The size
     * is set in raw pixels, so ABase.FONT_SIZE_NAVIGATION is used as a pixel value and is not
     * scaled again by the user's font setting.
     */
    public TextView generateTextView() {
        // Create layout params for submenu text element
        ViewGroup.LayoutParams textViewParams= new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        // Create text element
        TextView textView = new TextView(ctx);

        int navigationPadding = getResources().getDimensionPixelSize(R.dimen.padding_navigation);
        textView.setPadding(navigationPadding, navigationPadding, navigationPadding, navigationPadding);

        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ABase.FONT_SIZE_NAVIGATION);
        textView.setTypeface(ABase.TYPEFACE_NORMAL);
        textView.setTextColor(Color.WHITE);

        textView.setLayoutParams(textViewParams);

        return textView;
    }
}
