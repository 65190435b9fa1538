package si.valrinia.next.mobile.android.common.view;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;

import si.valrinia.next.mobile.R;

public class NavigationFavouriteButton extends NavigationButton {
    /**
     * Shadows the ctx field of NavigationButton; both are set to the same context.
     */
    Context ctx = null;

    public NavigationFavouriteButton(Context ctx) {
        super(ctx);
        this.ctx = ctx;
    }

    /**
     * Returns a plain NavigationButton, not this subclass, with the same equal-width layout as
     * generateButtonCumulatives.
     */
    public static NavigationButton generateButton(Context ctx) {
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
}
