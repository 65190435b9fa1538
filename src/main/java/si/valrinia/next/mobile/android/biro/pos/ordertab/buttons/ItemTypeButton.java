/*
 * Shows an ItemType as a two-line button whose background, label and text color come from the
 * type, with a trailing ellipsis for longer labels. The type is fixed in the constructor and
 * exposed through getItemType.
 */
package si.valrinia.next.mobile.android.biro.pos.ordertab.buttons;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import si.valrinia.next.mobile.android.biro.pos.ordertab.buttons.commandbuttons.CommandButton;
import si.valrinia.next.mobile.android.biro.pos.pojos.ItemType;

@SuppressLint("ViewConstructor")
public class ItemTypeButton extends CommandButton {
    private final ItemType itemType;

    public ItemTypeButton(Context context, ItemType itemType) {
        super(context);
        this.itemType = itemType;

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f);
        layoutParams.setMargins(4, 4, 4, 4);
        setLayoutParams(layoutParams);
        applyItemType();
        setLines(2);
        setEllipsize(TextUtils.TruncateAt.END);
    }

    /**
     * Each attribute applies only when it is non-null. Color.parseColor throws
     * IllegalArgumentException for a color string it does not recognize.
     */
    private void applyItemType() {
        // Unlike ItemButton, this sets a plain color background rather than a GradientDrawable.
        if(itemType.getBackgroundColor() != null)
            setBackgroundColor(Color.parseColor(itemType.getBackgroundColor()));
        if(itemType.getDescription() != null)
            setText(itemType.getDescription());
        if(itemType.getForegroundColor() != null)
            setTextColor(Color.parseColor(itemType.getForegroundColor()));
    }

    public ItemType getItemType() {
        return itemType;
    }
}
