/*
 * Builds toolbar buttons from the dynamic controls. Each inner list of the GUI is reduced to a
 * description of code, label and type, taken from its element at index 1. The descriptions are
 * then turned into buttons, keeping either only the "Action" entries or only the rest. Each button
 * shows its label and passes its code and label to the caller on click.
 */
package si.valrinia.next.mobile.android.dynamic.views;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import java.util.ArrayList;

import si.valrinia.next.mobile.R;
import si.valrinia.next.mobile.android.dynamic.codelist.ToolbarButtonDescription;

public class ToolbarViewCreator {

    public static ArrayList<View> createButtonsArray(
            final Activity activity,
            final ToolbarViewCreatorCaller caller,
            ArrayList<ArrayList<View>> nativeViewGui,
            final int marginPx,
            boolean wantActions)
    {


        ToolbarButtonDescription[] buttons = getDescriptions(nativeViewGui);

        return createButtonsArray(activity, caller, buttons, marginPx, wantActions);


    }


    /**
     * Each inner list needs at least two elements, and the one at index 1 must implement
     * DllViewInterface. The result has one entry per inner list, in the same order.
     */
    public static ToolbarButtonDescription[] getDescriptions(ArrayList<ArrayList<View>> nativeViewGui) {




        ToolbarButtonDescription[] buttons = new ToolbarButtonDescription[nativeViewGui.size()];


        for (int i = 0; i<nativeViewGui.size(); i++) {


            String code = ((DllViewInterface)nativeViewGui.get(i).get(1)).getCode();
            String label = ((DllViewInterface)nativeViewGui.get(i).get(1)).getLabel();
            String type = ((DllViewInterface)nativeViewGui.get(i).get(1)).getType();

            buttons[i] = new ToolbarButtonDescription(code, label, type);

        }

        return buttons;
    }

    public static ArrayList<View> createButtonsArray(
            final Activity activity,
            final ToolbarViewCreatorCaller caller,
            ToolbarButtonDescription[] buttons,
            final int marginPx,
            boolean wantActions){

        ArrayList<View> toolbarActionButtons = new ArrayList<>();


        for (int i = 0; i < buttons.length; i++) {

            final String code = buttons[i].code;
            final String label = buttons[i].label;
            // The type must not be null, since both filters below call equals on it.
            String type = buttons[i].type;

            // keep only action buttons when actions are wanted, only the others otherwise
            if (wantActions && !type.equals("Action")) continue;
            if (!wantActions && type.equals("Action")) continue;

            Button btn = new Button(activity);
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // The button shows the label; both the code and the label are passed to the
                    // caller.
                    caller.onToolbarBaseClick(code, label);
                }
            });


            btn.setText(label);
            // Width is a quarter of the screen minus both side margins, so four buttons fill a
            // row. On a 1080-pixel screen with 8-pixel margins, each button is 254 wide plus 16 of
            // margin, which makes 270.
            LinearLayout.LayoutParams btnpars = new LinearLayout.LayoutParams(
                    activity.getResources().getDisplayMetrics().widthPixels / 4 - marginPx * 2,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            btnpars.setMargins(marginPx, marginPx, marginPx, marginPx);
            btn.setBackgroundColor(activity.getResources().getColor(R.color.w8_skyblue_light));
            btn.setTextColor(activity.getResources().getColor(R.color.white));
            btn.setLayoutParams(btnpars);

            toolbarActionButtons.add(btn);

        }

        return toolbarActionButtons;
    }
}
