/*
 * EditText that keeps a reference to the DynamicTextWatcher it registered, so callers can retrieve
 * that watcher later, for example to detach it.
 */
package si.valrinia.next.mobile.common.misc.structs;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.text.TextWatcher;

import si.valrinia.next.mobile.common.misc.listeners.DynamicTextWatcher;

public class DynamicTextView extends AppCompatEditText {

    private DynamicTextWatcher dynamicTextWatcher;

    public DynamicTextView(Context context) {
        super(context);
    }

    public DynamicTextView(Activity activity) {
        super(activity);
    }

    public TextWatcher getDynamicTextWatcher() {
        return  dynamicTextWatcher;
    }

    public void setDynamicTextWatcher(DynamicTextWatcher dynamicTextWatcher) {
        // Each call adds another listener without removing the previous one, so calling this twice
        // leaves both watchers active, while the getter returns only the last.
        addTextChangedListener(dynamicTextWatcher);
        this.dynamicTextWatcher = dynamicTextWatcher;
    }
}
