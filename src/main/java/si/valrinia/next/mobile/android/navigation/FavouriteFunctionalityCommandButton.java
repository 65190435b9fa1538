/*
 * A command button that shows a favourite's name as its text and sends both its stored type and
 * name to an IFavouriteCallback. A tap calls onFavouriteClick and a long press calls
 * onFavouriteLongClick, so the callback decides whether to open the screen or delete the
 * favourite.
 */
package si.valrinia.next.mobile.android.navigation;

import android.content.Context;
import android.view.View;

import si.valrinia.next.mobile.android.biro.pos.ordertab.buttons.commandbuttons.CommandButton;

public class FavouriteFunctionalityCommandButton extends CommandButton {

    private final Context context;
    private String functionalityName;
    private String functionalityType;
    private int color;
    private IFavouriteCallback caller;

    public FavouriteFunctionalityCommandButton(Context context, final IFavouriteCallback caller, final String functionalityType, final String functionalityName, int color) {
        super(context);
        this.context = context;
        this.functionalityName = functionalityName;
        this.functionalityType = functionalityType;
        this.color = color;

        super.setText(functionalityName);

        this.caller = caller;
        super.setOnClickListener(createOnClickListener());
        // Returns true, so the long press is consumed and no normal click follows it.
        super.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                caller.onFavouriteLongClick(functionalityType, functionalityName);
                return true;
            }
        });
    }

    private View.OnClickListener createOnClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                caller.onFavouriteClick(functionalityType, functionalityName);
            }
        };
    }
}
