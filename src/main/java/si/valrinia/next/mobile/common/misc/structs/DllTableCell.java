/*
 * A single-line table cell built from one DllData column. It keeps the column's raw value, type
 * and colors and styles itself by type: Header cells get white text on a light sky-blue resource
 * color, Sum cells a fixed light blue background, and Normal cells the column's own colors. When
 * it first gets a nonzero width it measures its text to decide whether it overflows and by how
 * many cell widths, values that DllTable reads in its overflow pass. changeSelected switches
 * between a cyan highlight and the stored type-based colors.
 */
package si.valrinia.next.mobile.common.misc.structs;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextPaint;
import android.view.View;

import si.valrinia.next.mobile.R;
import si.valrinia.next.mobile.android.ABase;

public class DllTableCell extends AppCompatTextView
{
    static final String TEXTVIEW_TYPE_HEADER = "Header";
    static final String TEXTVIEW_TYPE_NORMAL = "Normal";
    static final String TEXTVIEW_TYPE_SUM = "Sum";
    static final String TEXTVIEW_HORIZONTAL_ALIGNMENT_LEFT = "left";
    static final String TEXTVIEW_HORIZONTAL_ALIGNMENT_CENTER = "center";
    static final String TEXTVIEW_HORIZONTAL_ALIGNMENT_RIGHT = "right";


    private boolean textOverflows;
    private int numberOfCellsToOverflow;
    private String type;
    /**
     * The column's raw value, kept so getText and overflow measurement use the full string rather
     * than the displayed text.
     */
    private String text;
    boolean isNormalCell;
    private boolean overflowHandled;

    /**
     * Kept for changeSelected(false), which rebuilds the normal styling after a highlight.
     */
    private final String unselectedForegroundColor;
    private final String unselectedBackgroundColor;


    public DllTableCell(Context context, DllData.Row.Column column)
    {
        super(context);

        this.isNormalCell = false;
        this.overflowedOnce = false;
        this.overflowHandled = false;

        this.text = column.value;
        this.setText(column.value);

        this.unselectedForegroundColor = column.foregroundColor;
        this.unselectedBackgroundColor = column.backgroundColor;

        // Set before the color setters, which switch on type; a null type would make those
        // switches throw NullPointerException.
        this.type = column.type;

        this.setTextSize(18.0f);

        // The alignment set here is then replaced by overrideForFlavor at the end of the
        // constructor.
        this.setTextviewHorizontalAlignment(column.horizontalAlignment);
        this.setTextviewFontBoldness(column.fontBold);

        this.setTextviewForegroundColor(column.foregroundColor);
        this.setTextviewBackgroundColor(column.backgroundColor);

        // Padding is in pixels.
        this.setPadding(5, 5, 5, 5);

        // OVERRIDES.
        this.overrideForFlavor("flavorOrderTab");
    }

    private void setTextviewHorizontalAlignment(String horizontalAlignment)
    {
        // A null, empty or unknown value leaves the current alignment.
        if (horizontalAlignment != null && !horizontalAlignment.equals(""))
        {
            switch (horizontalAlignment) {
                case TEXTVIEW_HORIZONTAL_ALIGNMENT_LEFT:
                    this.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);
                    break;
                case TEXTVIEW_HORIZONTAL_ALIGNMENT_CENTER:
                    this.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                    break;
                case TEXTVIEW_HORIZONTAL_ALIGNMENT_RIGHT:
                    this.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_END);
                    break;
            }
        }
    }

    private void setTextviewFontBoldness(boolean fontBold)
    {
        if(!fontBold)
        {
            this.setTypeface(ABase.TYPEFACE_NORMAL);
        }
        else
        {
            this.setTypeface(ABase.TYPEFACE_BOLD);
        }
    }

    private void setTextviewForegroundColor(String foregroundColor)
    {
        // Normal and Sum text colors come from the column and must be a string Color.parseColor
        // accepts, such as #000000. Header ignores the value and uses white, and any other type
        // sets no text color.
        switch (this.type) {
            case TEXTVIEW_TYPE_NORMAL:
                if (!this.isNormalCell) {
                    this.isNormalCell = true;
                }

                this.setTextColor(Color.parseColor(foregroundColor));
                break;
            case TEXTVIEW_TYPE_HEADER:
                this.setTextColor(Color.WHITE);
                break;
            case TEXTVIEW_TYPE_SUM:
                this.setTextColor(Color.parseColor(foregroundColor));
                break;
        }
    }

    private void setTextviewBackgroundColor(String backgroundColor)
    {

        // With a null or empty background value no drawable is set, whatever the type, so Header
        // and Sum cells also need a non-empty value to get their colors.
        if (backgroundColor != null && !backgroundColor.equals(""))
        {
            GradientDrawable border = new GradientDrawable();

            switch (type)
            {
                case TEXTVIEW_TYPE_NORMAL:
                    if (!isNormalCell) {
                        isNormalCell = true;
                    }
                    border.setColor(Color.parseColor(backgroundColor));
                    break;
                case TEXTVIEW_TYPE_HEADER:
                    border.setColor(this.getResources().getColor(R.color.w8_skyblue_light));
                    break;
                case TEXTVIEW_TYPE_SUM:
                    border.setColor(Color.parseColor("#E3F2FD"));
                    break;
            }

            setBackground(border);
        }
    }


    // OVERFLOW.
    private boolean overflowedOnce; // Prevent from unwanted overflow handling.
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        super.onSizeChanged(w, h, oldw, oldh);

        // Once overflow is found it is never recomputed; a non-overflowing cell is measured again
        // on each size change until it overflows or DllTable marks it handled. A zero width is
        // skipped because the measurement divides by it.
        if(!this.overflowedOnce && !this.getOverflowHandled())
        {
            if(w > 0)
            {
                this.textOverflows = this.getTextOverflow(w);
                if(textOverflows)
                    this.overflowedOnce = true;
            }
        }
    }


    private boolean getTextOverflow(int viewWidth)
    {
        // A fresh paint copies only the text size and horizontal scale from the view, not its
        // typeface.
        TextPaint textPaint = new TextPaint();
        textPaint.setTextSize(this.getTextSize());
        textPaint.setTextScaleX(this.getTextScaleX());

        Rect bounds = new Rect();

        // Compute text width.
        textPaint.getTextBounds(this.text, 0, this.text.length(), bounds);
        // The count comes from integer division: text 520 px wide in a 250 px cell gives 2, while
        // 240 px gives 0 and no overflow.
        int textWidth = bounds.right - bounds.left;

        // Compute how much cells does the current cell overflows.
        this.numberOfCellsToOverflow = textWidth / viewWidth;

        // Equal widths count as fitting.
        return textWidth > viewWidth;
    }

    public boolean isTextOverflows()
    {
        return textOverflows;
    }

    public int getNumberOfCellsToOverflow()
    {
        return numberOfCellsToOverflow;
    }

    public void setOverflowHandled(boolean overflowHandled)
    {
        this.overflowHandled = overflowHandled;
    }

    public boolean getOverflowHandled()
    {
        return this.overflowHandled;
    }


    // SELECTING.
    public void changeSelected(boolean selected)
    {
        if(selected)
        {
            // Selection replaces the background with plain cyan. Unselecting clears it and
            // rebuilds the type-based colors from the stored values.
            this.setBackgroundColor(Color.CYAN);
        }
        else
        {
            // Clearing first drops the cyan; the background setter then draws again only when a
            // background value exists.
            this.setBackground(null);
            this.setTextviewForegroundColor(this.unselectedForegroundColor);
            this.setTextviewBackgroundColor(this.unselectedBackgroundColor);
        }
    }


    private void overrideForFlavor(String flavor)
    {
        // Always called with this literal, so every cell starts with start alignment; DllTable
        // reapplies the column alignment afterwards.
        if(flavor.equals("flavorOrderTab"))
        {
            this.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);
        }
    }

    @Override
    public String getText()
    {
        return this.text;
    }
}
