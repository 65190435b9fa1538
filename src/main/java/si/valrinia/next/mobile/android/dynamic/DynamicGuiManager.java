/*
 * Reads and writes the values of a dynamic form's field widgets by walking its fixed view layout.
 * Both methods expect child 0 of guiWindow to be a ScrollView holding the groups holder. Each
 * group's child 1 lists the rows, and each row's child 3 is either the field widget or a
 * LinearLayout whose first child is the widget. The renewer uses collect to build request
 * parameters, in the order the fields appear on screen.
 */
package si.valrinia.next.mobile.android.dynamic;

import android.widget.LinearLayout;
import android.widget.ScrollView;

import java.util.ArrayList;

import si.valrinia.next.mobile.android.dynamic.views.DllViewInterface;
import si.valrinia.next.mobile.common.misc.structs.ValueType;

public class DynamicGuiManager {
    /**
     * Returns one ValueType per field row in layout order, group by group. An empty form gives an
     * empty list.
     */
    public static ArrayList<ValueType> collect(LinearLayout guiWindow) {
        LinearLayout groupsHolder = (LinearLayout)((ScrollView)guiWindow.getChildAt(0)).getChildAt(0);
        ArrayList<ValueType> parameters = new ArrayList();
        for (int i=0; i<groupsHolder.getChildCount(); i++) {
            LinearLayout groupViewsHolder = (LinearLayout)((LinearLayout)groupsHolder.getChildAt(i)).getChildAt(1);
            for (int j=0; j<groupViewsHolder.getChildCount(); j++) {
                DllViewInterface dynamicView;
                LinearLayout row = (LinearLayout)groupViewsHolder.getChildAt(j);
                // Child 3 is either a wrapper layout or the widget itself, and both shapes are
                // accepted here.
                if (row.getChildAt(3) instanceof LinearLayout) {
                    LinearLayout linearLayout = (LinearLayout)row.getChildAt(3);
                    dynamicView = (DllViewInterface)linearLayout.getChildAt(0);
                }
                else {
                    dynamicView = (DllViewInterface)row.getChildAt(3);
                }
                parameters.add(extractCodeValueTypeFromDynamicView(dynamicView));
            }
        }
        return parameters;
    }
    /**
     * Sets newValue on every field whose code matches, not only the first one. Nothing changes if
     * no code matches.
     */
    public static void insertNewValue(LinearLayout guiWindow, String code, String newValue) {
        LinearLayout groupsHolder = (LinearLayout) ((ScrollView) guiWindow.getChildAt(0)).getChildAt(0);
        for (int i = 0; i < groupsHolder.getChildCount(); i++) {
            LinearLayout groupViewsHolder = (LinearLayout) ((LinearLayout) groupsHolder.getChildAt(i)).getChildAt(1);
            for (int j = 0; j < groupViewsHolder.getChildCount(); j++) {
                DllViewInterface dynamicView;
                LinearLayout row = (LinearLayout) groupViewsHolder.getChildAt(j);
                if (row.getChildAt(3) instanceof LinearLayout) {
                    LinearLayout linearLayout = (LinearLayout) row.getChildAt(3);
                    dynamicView = (DllViewInterface) linearLayout.getChildAt(0);
                } else {
                    dynamicView = (DllViewInterface) row.getChildAt(3);
                }
                if (dynamicView.getCode().equals(code)) {
                    dynamicView.setValue(newValue);
                }
            }
        }
    }
    private static ValueType extractCodeValueTypeFromDynamicView(DllViewInterface dynamicView) {
        // The argument order is type, value, code.
        return new ValueType(dynamicView.getType(),dynamicView.getValue(),dynamicView.getCode());
    }
}
