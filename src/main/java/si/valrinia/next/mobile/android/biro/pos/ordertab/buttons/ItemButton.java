/*
 * Shows an Item as a colored two-line button whose background can be switched to mark selection.
 * Both constructors paint the unselected color first. The item constructor then calls applyItem,
 * so the item's own background, text and text color override that default. setItem swaps in a new
 * item later, and setItemSelected repaints only the background.
 */
package si.valrinia.next.mobile.android.biro.pos.ordertab.buttons;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import si.valrinia.next.mobile.R;
import si.valrinia.next.mobile.android.biro.pos.ordertab.buttons.commandbuttons.CommandButton;
import si.valrinia.next.mobile.android.biro.pos.pojos.Item;

@SuppressLint("ViewConstructor")
public class ItemButton extends CommandButton {
    private final boolean selected;
    private Item item;

    public ItemButton(Context context) {
        super(context);
        selected = false;
        applyColor(false);
        setText(R.string.choose_item);
    }

    public ItemButton(Context context, Item item) {
        super(context);
        this.item = item;

        // Zero width plus weight 1 gives each button an equal share of a horizontal LinearLayout
        // row, and the 4 pixel margins replace the 2 set by CommandButton.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f);
        layoutParams.setMargins(4, 4, 4, 4);
        setLayoutParams(layoutParams);
        selected = false;
        applyColor(false);
        applyItem();
        setLines(2);
        setEllipsize(TextUtils.TruncateAt.END);
    }

    private void applyColor(boolean selected) {
        if (!selected) {
            setBackgroundColor(getResources().getColor(R.color.grayblue));
        } else {
            setBackgroundColor(getResources().getColor(R.color.w8_green_dark));
        }
    }

    public void setItem(Item item) {
        this.item = item;
        applyItem();
    }

    /**
     * Needs a non-null item. Each attribute applies only when set, so a null one leaves the
     * earlier value showing, such as CommandButton's white text or the previous item's label after
     * setItem.
     */
    private void applyItem() {
        if (item.getDescription() != null) {
            setText(item.getDescription());
        }
        if (item.getForegroundColor() != null) {
            setTextColor(Color.parseColor(item.getForegroundColor()));
        }
        if (item.getBackgroundColor() != null) {
            GradientDrawable border = new GradientDrawable();
            border.setColor(Color.parseColor(item.getBackgroundColor()));
            setBackground(border);
        }
    }

    public Item getItem() {
        return item;
    }

    /**
     * Either color replaces whatever background applyItem set, including the item's own drawable.
     */
    public void setItemSelected(boolean selected) {
        applyColor(selected);
    }
}
