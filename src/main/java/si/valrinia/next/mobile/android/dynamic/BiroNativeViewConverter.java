/*
 * Converts between server-described form fields and Android views. toNativeView turns each DllView
 * of each group into a row of a label and an input widget chosen by the field's type, and
 * toDllView walks the built GuiWindow back, copying each widget's current value into the DllView
 * objects whose code matches. Tapping the label of an "Input" field opens a multi-line text dialog
 * whose result updates both the widget and the DllView. onViewChanged is passed to every input
 * widget constructor except the toolbar buttons built for "Search" and "Action".
 */
package si.valrinia.next.mobile.android.dynamic;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.function.Consumer;

import si.valrinia.next.mobile.R;
import si.valrinia.next.mobile.android.dynamic.cumulatives.OnParameterFillListener;
import si.valrinia.next.mobile.android.dynamic.views.DllCheckBox;
import si.valrinia.next.mobile.android.dynamic.views.DllColorPicker;
import si.valrinia.next.mobile.android.dynamic.views.DllDatePicker;
import si.valrinia.next.mobile.android.dynamic.views.DllEditText;
import si.valrinia.next.mobile.android.dynamic.views.DllEditTextDouble;
import si.valrinia.next.mobile.android.dynamic.views.DllEditTextInteger;
import si.valrinia.next.mobile.android.dynamic.views.DllHourPicker;
import si.valrinia.next.mobile.android.dynamic.views.DllRadioButton;
import si.valrinia.next.mobile.android.dynamic.views.DllSpinner;
import si.valrinia.next.mobile.android.dynamic.views.DllViewInterface;
import si.valrinia.next.mobile.android.dynamic.views.GuiWindow;
import si.valrinia.next.mobile.android.dynamic.views.toolbar.DllToolbarButton;
import si.valrinia.next.mobile.common.misc.structs.DllResponse;
import si.valrinia.next.mobile.common.misc.structs.DllView;
import si.valrinia.next.mobile.common.misc.structs.ValueType;

public class BiroNativeViewConverter {

    private Activity activity;
    private OnParameterFillListener onViewChanged;

    public BiroNativeViewConverter(Activity activity, OnParameterFillListener onViewChanged) {
        this.activity = activity;
        this.onViewChanged = onViewChanged;
    }

    /**
     * Groups are flattened into one row per field with no group boundaries, so each DllView
     * records its group's label through setGroup instead.
     */
    public ArrayList<ArrayList<View>> toNativeView(ArrayList<DllResponse.Group> dllViews) {
        ArrayList<ArrayList<View>> nativeViews = new ArrayList<>();
        for (DllResponse.Group g : dllViews) {
            for (final DllView dllView : g.getViews()) {
                dllView.setGroup(g.getLabel());
                nativeViews.add(createNativeRow(dllView));
            }
        }
        return nativeViews;
    }

    /**
     * Depends on the exact layout built from the rows: child 0 of guiWindow holds the groups,
     * child 1 of each group holds its rows, and child 3 of each row is the widget itself or a
     * LinearLayout whose first child is the widget. A different layout makes these indices and
     * casts fail.
     */
    public static ArrayList<DllResponse.Group> toDllView(GuiWindow guiWindow, ArrayList<DllResponse.Group> dllViews) {
        LinearLayout groupsHolder = (LinearLayout) guiWindow.getChildAt(0);
        ArrayList<ValueType> parameters = new ArrayList<>();
        for (int i = 0; i < groupsHolder.getChildCount(); i++) {

            LinearLayout groupViewsHolder = (LinearLayout)((LinearLayout)groupsHolder.getChildAt(i)).getChildAt(1);

            for (int j=0;j<groupViewsHolder.getChildCount();j++) {
                LinearLayout row = ((LinearLayout) groupViewsHolder.getChildAt(j));

                DllViewInterface dynamicView;
                if (row.getChildAt(3) instanceof LinearLayout) {
                    dynamicView = (DllViewInterface)((LinearLayout) row.getChildAt(3)).getChildAt(0);
                }
                else {
                    dynamicView = (DllViewInterface)row.getChildAt(3);
                }

                // Fill original object with values
                dllViews = refreshDllViewFromNativeView(dllViews, dynamicView);
                parameters.add(extractCodeValueTypeFromDynamicView(dynamicView));
            }
        }
        return dllViews;
    }

    private static ValueType extractCodeValueTypeFromDynamicView(DllViewInterface dynamicView) {
        return new ValueType(dynamicView.getType(), dynamicView.getValue(), dynamicView.getCode());
    }

    private static ArrayList<DllResponse.Group> refreshDllViewFromNativeView(ArrayList<DllResponse.Group> dllViews, DllViewInterface dynamicView) {

        for (DllResponse.Group g : dllViews) {
            for (DllView dv : g.getViews()) {
                // Each DllView code must be non-null, or equals throws NullPointerException.
                if (dv.getCode().equals(dynamicView.getCode())) {
                    dv.setValue(dynamicView.getValue());
                }
            }
        }
        return dllViews;
    }

    private ArrayList<View> createNativeRow(final DllView dllView) {
        ArrayList<View> nativeViewRow = new ArrayList<>();
        final View nativeView = createNativeView(dllView);
        View labelView = createLabel(dllView, nativeView);
        nativeViewRow.add(labelView);
        nativeViewRow.add(nativeView);
        return nativeViewRow;
    }

    /**
     * Only fields of type "Input" react to taps on their label; for that type createNativeView
     * builds a DllEditText, which the cast in the callback relies on.
     */
    private View createLabel(final DllView dllView, final View nativeView) {
        TextView label = new TextView(activity);
        label.setText(dllView.getLabel());
        label.setTextColor(activity.getResources().getColor(R.color.w8_skyblue_light));
        label.setGravity(Gravity.CENTER_VERTICAL);
        label.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(dllView.getType().equals("Input")) {
                    showInputDialog(activity, dllView.getValue(), new Consumer<String>() {
                        @Override
                        public void accept(String text) {
                            ((DllEditText)nativeView).setText(text);
                            dllView.setValue(text);

                        }
                    });
                }
            }
        });

        return label;
    }

    /**
     * Shows a dialog preset with initialText; OK passes the entered text to onSet, while Cancel or
     * dismissing the dialog leaves onSet uncalled. The title and button texts are fixed English
     * strings.
     */
    public static void showInputDialog(Context context, String initialText, Consumer<String> onSet) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("Enter Text");

        final EditText input = new EditText(context);
        input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        input.setMinLines(3); // Show at least 3 lines.
        input.setGravity(Gravity.TOP | Gravity.LEFT);
        input.setVerticalScrollBarEnabled(true); // Enable vertical scrolling

        input.setText(initialText);
        LinearLayout parentLayout = new LinearLayout(context);
        parentLayout.setOrientation(LinearLayout.VERTICAL);
        parentLayout.addView(input);

        // Set the parent layout as the dialog's content
        builder.setView(parentLayout);

        builder.setPositiveButton("OK", (dialog, which) -> {
            String userInput = input.getText().toString();
            onSet.accept(userInput);
        });
        builder.setNegativeButton("Cancel", (dialog, which) -> dialog.cancel());

        builder.show();
    }

    /**
     * An unknown type returns null, which createNativeRow stores as the row's widget; "Search" and
     * "Action" both become toolbar buttons and get no change listener.
     */
    private View createNativeView(final DllView dllView) {
        switch (dllView.getType()) {
            case "Input":
                return new DllEditText(activity, dllView, onViewChanged);
            case "DoubleInput":
                return new DllEditTextDouble(activity, dllView, onViewChanged);
            case "IntegerInput":
                return new DllEditTextInteger(activity, dllView, onViewChanged);
            case "DatePicker":
                return new DllDatePicker(activity, dllView, onViewChanged);
            case "CheckBox":
                return new DllCheckBox(activity, dllView, onViewChanged);
            case "ColorPicker":
                return new DllColorPicker(activity, dllView, onViewChanged);
            case "Select":
                return new DllSpinner(activity, dllView, onViewChanged);
            case "RadioButton":
                return new DllRadioButton(activity, dllView, onViewChanged);
            case "HourPicker":
                return new DllHourPicker(activity, dllView, onViewChanged);
            case "Search":
                return new DllToolbarButton(activity, dllView);
            case "Action":
                return new DllToolbarButton(activity, dllView);
            default:
                return null;
        }
    }
}
