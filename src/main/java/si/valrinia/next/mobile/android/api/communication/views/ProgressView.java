/*
 * Builds a horizontal row in code: an indeterminate spinner followed by a message from a string
 * resource, both centred vertically. The message can be swapped while the row shows, and the
 * spinner can be hidden and shown again without rebuilding the view.
 */
package si.valrinia.next.mobile.android.api.communication.views;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A spinning progress bar with a message beside it, built in code; meant as the custom view of a
 * dialog.
 */
public class ProgressView extends LinearLayout {
    private ProgressBar progressBar;
    private TextView textView;

    public ProgressView(Context context, int stringResId) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // 16 dp converted to pixels, used around the row and between spinner and text; at density
        // 2.0 that is 32 px.
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        setPadding(padding, padding, padding, padding);

        progressBar = new ProgressBar(context);
        progressBar.setIndeterminate(true);
        addView(progressBar);

        textView = new TextView(context);
        textView.setPadding(padding, 0, 0, 0);
        addView(textView);
        setText(stringResId);
    }

    public void setText(int resId) {
        textView.setText(resId);
    }

    /**
     * Also shows the whole view again, in case it was hidden when a search finished.
     */
    public void showProgressBar() {
        setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.VISIBLE);
    }

    public void hideProgressBar() {
        // GONE frees the spinner's space, so the message moves to the left edge.
        progressBar.setVisibility(View.GONE);
    }
}
