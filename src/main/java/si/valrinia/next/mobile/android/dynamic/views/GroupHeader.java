/*
 * A clickable header row for a group of controls, showing a title, an expand icon and two weighted
 * spacers on a light sky-blue background. A click shows or hides the ViewGroup at index 1 of the
 * header's parent and switches the icon between the expand-less and expand-more images. The parent
 * must therefore hold the group's content as a ViewGroup at that index. The row height grows with
 * the font scale and doubles for long titles.
 */
package si.valrinia.next.mobile.android.dynamic.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import si.valrinia.next.mobile.R;

public class GroupHeader extends LinearLayout{

    private String header;
    private ImageView expandIcon;
    private Context context;
    private float fontScale;

    public GroupHeader(String header, Context context, float fontScale) {
        super(context);

        this.header = header;
        this.context = context;
        this.fontScale = fontScale;

        setLayoutParams(createLayoutParams());
        setOrientation(LinearLayout.HORIZONTAL);
        // Weights 15, 70 and 3 split the width left after the fixed 50-pixel icon, so the title
        // gets about 80 percent of it.
        addView(createEmptyView(context, 15));
        addView(createGroupHeaderTextView(header, context, 70));
        addView(createGroupHeaderImageView(context));
        addView(createEmptyView(context, 3));
        setOnClickListener(createGroupHeaderOnClickListener());
        setBackground(createBackground());
    }

    private ViewGroup.LayoutParams createLayoutParams() {

        return new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                getRowHeight(fontScale, header));
    }

    private View createEmptyView(Context context, int weight) {

        View view = new View(context);
        LinearLayout.LayoutParams viewLayoutParams = new LinearLayout.LayoutParams(
                0,
                ViewGroup.LayoutParams.MATCH_PARENT,
                weight);

        view.setLayoutParams(viewLayoutParams);
        return view;
    }

    private TextView createGroupHeaderTextView(String header, Context context, int weight) {

        TextView groupHeaderTextView = new TextView(context);
        LinearLayout.LayoutParams groupHeaderTextViewLayoutParams = new LinearLayout.LayoutParams(
                0,
                ViewGroup.LayoutParams.MATCH_PARENT,
                weight);
        groupHeaderTextView.setLayoutParams(groupHeaderTextViewLayoutParams);
        groupHeaderTextView.setText(header);
        groupHeaderTextView.setGravity(Gravity.CENTER);
        groupHeaderTextView.setTextColor(context.getResources().getColor(R.color.white));
        return groupHeaderTextView;
    }

    private ImageView createGroupHeaderImageView(Context context) {

        ImageView groupHeaderImageView = new ImageView(context);
        LinearLayout.LayoutParams groupHeaderImageViewLayoutParams = new LinearLayout.LayoutParams(50, ViewGroup.LayoutParams.MATCH_PARENT);
        groupHeaderImageView.setLayoutParams(groupHeaderImageViewLayoutParams);    //toliko prostora ma slika
        groupHeaderImageView.setImageDrawable(context.getDrawable(R.drawable.ic_expand_less_white));
        // Kept so the click listener can swap the image later.
        this.expandIcon = groupHeaderImageView;
        return groupHeaderImageView;
    }

    private View.OnClickListener createGroupHeaderOnClickListener() {

        return new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The toggled view is the parent's child at index 1, not a child of this header.
                // With any other layout the cast throws or the wrong view is toggled.
                ViewGroup groupViewsHolder = (ViewGroup)((ViewGroup)v.getParent()).getChildAt(1);

                if (groupViewsHolder.getVisibility() == VISIBLE) {

                    groupViewsHolder.setVisibility(GONE);
                    setExpandIcon(R.drawable.ic_expand_more_white);
                }
                else {

                    groupViewsHolder.setVisibility(VISIBLE);
                    setExpandIcon(R.drawable.ic_expand_less_white);
                }
            }
        };
    }

    private Drawable createBackground() {

        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setColor(context.getResources().getColor(R.color.w8_skyblue_light));
        // Draws a one-pixel white border around the header.
        gradientDrawable.setStroke(1, context.getResources().getColor(R.color.white));

        return gradientDrawable;
    }

    private void setExpandIcon(int drawable) {

        expandIcon.setImageDrawable(context.getDrawable(drawable));
    }

    /**
     * Row height is 40 dp times the font scale, and the scale is never taken below 1. With density
     * 2.0 and scale 0.8 (raised to 1), a 10-character title gets 80 px and a 30-character title
     * gets 160 px.
     */
    private int getRowHeight(float fontScale, String header){

        if(fontScale < 1)
            fontScale = 1;

        int rowHeight = (int) (40 * getResources().getDisplayMetrics().density * fontScale);

        if((header.length() < 25 && fontScale < 1.3) || header.length() < 25 && fontScale > 1.3)
            return rowHeight;
        return rowHeight * 2;
    }
}
