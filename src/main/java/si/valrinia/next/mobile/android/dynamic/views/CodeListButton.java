/*
 * Image button with the selection icon that, when tapped, passes the wrapped view's code,
 * code-list key code, key column and value column to an OnLupaClickListener; any exception from
 * that call is caught and dropped.
 */
package si.valrinia.next.mobile.android.dynamic.views;

import android.app.Activity;
import android.support.v7.widget.AppCompatImageButton;
import android.view.View;
import android.widget.ImageView;

import si.valrinia.next.mobile.R;
import si.valrinia.next.mobile.android.dynamic.OnLupaClickListener;

public class CodeListButton extends AppCompatImageButton {

    static final String TAG = "CodeListButton_K";

    OnLupaClickListener listener;
    private final DllViewInterface view;

    public CodeListButton(Activity activity, OnLupaClickListener listener, DllViewInterface view) {
        super(activity);
        this.listener = listener;
        this.view = view;
        setOnClickListener(createOnClickListener());
        setStyling();
    }

    private void setStyling() {
        setImageResource(R.drawable.ic_selection);
        setScaleType(ImageView.ScaleType.CENTER);
        // No background, so only the centred icon is drawn.
        setBackground(null);
    }

    private OnClickListener createOnClickListener() {
        return new OnClickListener() {
            public void onClick(View v) {
                try {
                    // DllCheckBox and DllDatePicker return null for the key code and value column,
                    // so those reach the listener as null.
                    listener.onLupaClicked(view.getCode(), view.getCodeListKeyCode(), view.getCodeListKeyColumn(), view.getCodeListValueColumn());
                }
                catch (Exception e){

                }
            }
        };
    }

}
