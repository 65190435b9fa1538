/*
 * Adapter whose getView and getDropDownView both pass through one helper. The helper restyles the
 * returned text view from the app-wide font fields, for the closed spinner item and the open list
 * alike.
 */
package si.valrinia.next.mobile.android.common.view;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import si.valrinia.next.mobile.android.ABase;

/**
 * ArrayAdapter whose item views use the app's current typeface and spinner font size, so
 * notifyDataSetChanged picks up a font change.
 */
public class CArrayAdapter<T> extends ArrayAdapter<T> {

    public CArrayAdapter(Context context, int itemLayout, List<T> items) {
        super(context, itemLayout, items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Applied to recycled views too, so every shown row carries the current font.
        return applyFont(super.getView(position, convertView, parent));
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return applyFont(super.getDropDownView(position, convertView, parent));
    }

    /**
     * Before the first ABase screen has loaded the fonts, the layout's own font is kept.
     */
    private View applyFont(View view) {
        // Layouts whose root is not a TextView are returned untouched.
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            if (ABase.TYPEFACE_NORMAL != null) textView.setTypeface(ABase.TYPEFACE_NORMAL);
            // The size is in pixels, so no density scaling is applied; zero or less keeps the
            // layout's size.
            if (ABase.FONT_SIZE_SPINNER > 0) textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ABase.FONT_SIZE_SPINNER);
        }
        return view;
    }
}
