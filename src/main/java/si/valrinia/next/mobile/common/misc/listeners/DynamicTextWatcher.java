/*
 * TextWatcher that forwards edits of one field to an OnParameterFillListener under the field's
 * code. Calling setEnabled(false) before a setText and true after keeps that change silent.
 */
package si.valrinia.next.mobile.common.misc.listeners;

import android.app.Activity;
import android.text.Editable;
import android.text.TextWatcher;

import si.valrinia.next.mobile.android.dynamic.cumulatives.OnParameterFillListener;

/**
 * Tells the listener, on the UI thread, that the field with the given code changed. Only fields
 * with an event report, and only while enabled, so code can renew the text without a report.
 */
public class DynamicTextWatcher implements TextWatcher {
    private Activity activity;
    private OnParameterFillListener onParameterFillListener;
    private String code;
    private boolean hasEvent;
    /**
     * Starts true, so reports flow as soon as the watcher is attached.
     */
    private boolean enabled = true;

    public DynamicTextWatcher(Activity activity, OnParameterFillListener onParameterFillListener, String code, boolean hasEvent) {
        this.activity = activity;
        this.onParameterFillListener = onParameterFillListener;
        this.code = code;
        this.hasEvent = hasEvent;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

    public void onTextChanged(CharSequence s, int start, int before, int count) { }

    public void afterTextChanged(Editable s) {
        if (enabled && hasEvent) {
            // runOnUiThread runs the report at once when already on the UI thread and posts it
            // otherwise; only the code is passed, not the text.
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    onParameterFillListener.onParameterFilled(code);
                }
            });
        }
    }
}
