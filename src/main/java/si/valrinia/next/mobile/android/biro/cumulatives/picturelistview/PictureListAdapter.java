/*
 * Shows each record number as a plain one-line list item and forwards taps to the listener by
 * position.
 */
package si.valrinia.next.mobile.android.biro.cumulatives.picturelistview;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

/**
 * One row per picture record number; tapping a row reports its position to the listener.
 */
class PictureListAdapter extends ArrayAdapter<String> {
    private PictureItemClickListener listener;

    PictureListAdapter(String[] pictures, Context context, PictureItemClickListener listener) {
        // The framework layout shows each string as it is.
        super(context, android.R.layout.simple_list_item_1, pictures);
        this.listener = listener;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        // Set on every getView call, because a recycled row view would otherwise report the
        // position it had before.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onPictureItemClick(position);
            }
        });
        return view;
    }
}
