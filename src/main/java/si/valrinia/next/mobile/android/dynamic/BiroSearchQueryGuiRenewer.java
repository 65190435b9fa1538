/*
 * Refreshes a dynamic form after one of its fields changes. On a background thread it collects
 * every field's type, value and code from the form and posts them, with the changed field moved to
 * the end, to the server. On the UI thread it converts the returned parameters into new widgets
 * and copies their state onto the existing widgets, which are found by code, so most widgets stay
 * in place. Each rebuilt widget gets a listener that calls the same refresh again, so every later
 * edit repeats the cycle.
 */
package si.valrinia.next.mobile.android.dynamic;

import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;

import java.io.IOException;
import java.util.ArrayList;

import si.valrinia.next.mobile.R;
import si.valrinia.next.mobile.android.api.DllMiscApi;
import si.valrinia.next.mobile.android.dynamic.cumulatives.OnParameterFillListener;
import si.valrinia.next.mobile.android.dynamic.views.DllDatePicker;
import si.valrinia.next.mobile.android.dynamic.views.DllHourPicker;
import si.valrinia.next.mobile.android.dynamic.views.DllSpinner;
import si.valrinia.next.mobile.android.dynamic.views.DllViewInterface;
import si.valrinia.next.mobile.android.dynamic.views.toolbar.DllToolbarButton;
import si.valrinia.next.mobile.common.errorhandling.ServerDemandsAppRestartException;
import si.valrinia.next.mobile.common.errorhandling.ServerErrorException;
import si.valrinia.next.mobile.common.errorhandling.UnauthorizedException;
import si.valrinia.next.mobile.common.misc.listeners.DynamicTextWatcher;
import si.valrinia.next.mobile.common.misc.structs.DllMethod;
import si.valrinia.next.mobile.common.misc.structs.DllRequest;
import si.valrinia.next.mobile.common.misc.structs.DllResponse;
import si.valrinia.next.mobile.common.misc.structs.DynamicContext;
import si.valrinia.next.mobile.common.misc.structs.ValueType;

public class BiroSearchQueryGuiRenewer {

    /**
     * Starts the server round trip and returns at once, because the work runs on a new thread. A
     * null dllMethod is replaced each time by a method built from the functionality name and the
     * GUI method. The caller's original argument, null included, is what the fill listener passes
     * on to later refreshes.
     */
    public static void fetchNewGuiFromDllBasedOnViewChange(final DynamicContext dynamicContext, final DllMethod dllMethod, final String codeOfSelected) {
        new Thread(
                new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // The default request method is built from this name, the
                            // functionality's guiMethod, and the fixed strings "Parameters" and
                            // "Cumulative".
                            String functionalityName = dynamicContext.functionalityName;
                            DllMethod requestMethod = dllMethod;
                            if (requestMethod == null)
                                requestMethod = new DllMethod(functionalityName, dynamicContext.aBiroGenericFunctionality.guiMethod, "Parameters", "Cumulative");
                            // Collection reads the live form, so the values sent are the ones on
                            // screen at the moment this thread runs.
                            final ArrayList<ValueType> params = DynamicGuiManager.collect(dynamicContext.aBiroGenericFunctionality.guiWindow);

                            // The changed parameter is sent last
                            ArrayList<ValueType> parameters = new ArrayList<>();
                            // Example: fields A, B, C with codeOfSelected B are sent as A, C, B.
                            // If several fields share the code, only the last of them is kept.
                            ValueType last = null;
                            for (ValueType param : params) {
                                if (param.getCode().equals(codeOfSelected))
                                    last = param;
                                else
                                    parameters.add(param);
                            }
                            parameters.add(last);

                            final DllRequest dllRequest = new DllRequest(requestMethod, parameters);
                            // This is a blocking network call, which is why it runs off the UI
                            // thread.
                            final DllResponse dllResponse = DllMiscApi.getData(dllRequest);

                            // Android views may only be changed on the UI thread, so the response
                            // is applied inside runOnUiThread.
                            dynamicContext.activity.runOnUiThread(
                                    new Runnable() {
                                        @Override
                                        public void run() {

                                            // An empty reply (as after a timed-out call) reads as null.
                                            if (dllResponse == null) {
                                                dynamicContext.aBiroGenericFunctionality.showToast(R.string.server_error);
                                                return;
                                            }
                                            // The functionality's dllViews are replaced by the new
                                            // parameter list before conversion, so they match what
                                            // is displayed afterwards.
                                            dynamicContext.aBiroGenericFunctionality.dllViews = dllResponse.getParameters();
                                            // Only the converted widgets are used. They are never
                                            // attached; their state is copied onto the existing
                                            // ones.
                                            ArrayList<ArrayList<View>> nativeViewGui = new BiroNativeViewConverter(dynamicContext.activity, new OnParameterFillListener() {
                                                @Override
                                                public void onParameterFilled(String codeOfChanged) {
                                                    // Each change reported by a new widget starts
                                                    // another refresh with that widget's code.
                                                    fetchNewGuiFromDllBasedOnViewChange(dynamicContext, dllMethod, codeOfChanged);
                                                }
                                            }).toNativeView(dynamicContext.aBiroGenericFunctionality.dllViews);

                                            updateGui(nativeViewGui, dynamicContext);
                                        }
                                    }
                            );

                        } catch (
                                IOException e) {
                            // A failure is shown, and the form keeps its previous state. A restart
                            // demand or a refused session goes back to the login screen.
                            e.printStackTrace();
                            dynamicContext.aBiroGenericFunctionality.showToast(R.string.server_error);
                        } catch (
                                ServerDemandsAppRestartException e) {
                            e.printStackTrace();
                            dynamicContext.aBiroGenericFunctionality.goToLoginScreenCleanly(null);
                        } catch (
                                ServerErrorException e) {
                            e.printStackTrace();
                            // The server's own message is shown here, unlike the fixed string used
                            // for an IOException.
                            dynamicContext.aBiroGenericFunctionality.showToast(e.getMessage());
                        } catch (
                                UnauthorizedException e) {
                            e.printStackTrace();
                            // The exception's message is passed to the login screen.
                            dynamicContext.aBiroGenericFunctionality.goToLoginScreenCleanly(e.getMessage());
                        }

                    }
                }

        ).

                start();

    }

    /**
     * Each row from the converter holds the field's widget at index 1. The old widget with the
     * same code is looked up in the form, and its state is updated from the new one only when both
     * have the same widget type. Enabled state is applied to every matched pair, whether or not
     * the types matched.
     */
    public static void updateGui(ArrayList<ArrayList<View>> nativeViewGuiNew, DynamicContext dynamicContext) {
        for (int i = 0; i < nativeViewGuiNew.size(); i++) {

            // Toolbar buttons have no counterpart in the form's field groups, so they are skipped.
            if (!(nativeViewGuiNew.get(i).get(1) instanceof DllToolbarButton)) {
                View view = getWidgetFromGuiWindowByCode(((DllViewInterface) nativeViewGuiNew.get(i).get(1)).getCode(), dynamicContext.aBiroGenericFunctionality.guiWindow);
                // The parent and the index are taken now because a spinner may be replaced at that
                // exact position.
                LinearLayout groupViewsHolder = (LinearLayout) view.getParent();
                int indexOfChildInGroupViewsHolder = groupViewsHolder.indexOfChild(view);

                ArrayList<View> rowDataNew = nativeViewGuiNew.get(i);

                View viewNew = rowDataNew.get(1);


                // The picker checks come before the EditText check, so a picker matched here never
                // reaches the general EditText branch.
                if (view instanceof DllDatePicker && viewNew instanceof DllDatePicker)
                    BiroSearchQueryGuiRenewer.renewDllDatePicker(view, viewNew);
                else if (view instanceof DllHourPicker && viewNew instanceof DllHourPicker)
                    BiroSearchQueryGuiRenewer.renewDllHourPicker(view, viewNew);
                else if (view instanceof EditText && viewNew instanceof EditText)
                    BiroSearchQueryGuiRenewer.renewEditText(view, viewNew);
                else if (view instanceof CheckBox && viewNew instanceof CheckBox)
                    BiroSearchQueryGuiRenewer.renewCheckBox(view, viewNew);
                else if (view instanceof Spinner && viewNew instanceof Spinner)
                    BiroSearchQueryGuiRenewer.renewSpinner((DllSpinner) view, (DllSpinner) viewNew, groupViewsHolder, indexOfChildInGroupViewsHolder);

                // The enabled check uses the old reference even when a spinner was swapped. In
                // that case the detached old spinner is updated, not the inserted new one.
                handleEnabled(view, viewNew);
            }

        }
    }

    /**
     * Copies the new picker's date text into the old one, converted to its visual format.
     */
    private static void renewDllDatePicker(View dllDatePickerOld, View dllDatePickerNew) {
        DynamicTextWatcher dynamicTextWatcher = (DynamicTextWatcher) ((DllDatePicker) dllDatePickerOld).getDynamicTextWatcher();
        // The watcher is turned off around setText, so that this programmatic change is not
        // handled like a user edit. It is turned back on straight after.
        dynamicTextWatcher.setEnabled(false);
        ((DllDatePicker) dllDatePickerOld).setText(((DllDatePicker) dllDatePickerNew).getTextInVisualFormat(((DllDatePicker) dllDatePickerNew).getText().toString()));
        dynamicTextWatcher.setEnabled(true);
    }

    /**
     * Works like the date picker, but takes the visual text from the new hour picker without
     * passing it an argument.
     */
    private static void renewDllHourPicker(View dllHourPickerOld, View dllHourPickerNew) {
        DynamicTextWatcher dynamicTextWatcher = (DynamicTextWatcher) ((DllHourPicker) dllHourPickerOld).getDynamicTextWatcher();
        dynamicTextWatcher.setEnabled(false);
        ((DllHourPicker) dllHourPickerOld).setText(((DllHourPicker) dllHourPickerNew).getTextInVisualFormat());
        dynamicTextWatcher.setEnabled(true);
    }

    /**
     * Copies both the text and the typeface, since the typeface can differ between responses.
     */
    private static void renewEditText(View editTextOld, View editTextNew) {
        ((EditText) editTextOld).setText(((EditText) editTextNew).getText());
        ((EditText) editTextOld).setTypeface(((EditText) editTextNew).getTypeface());
    }

    /**
     * Copies the checked state and the typeface. The checkbox object and its listeners stay the
     * same.
     */
    private static void renewCheckBox(View checkBoxOld, View checkBoxNew) {
        ((CheckBox) checkBoxOld).setChecked(((CheckBox) checkBoxNew).isChecked());
        ((CheckBox) checkBoxOld).setTypeface(((CheckBox) checkBoxNew).getTypeface());
    }

    /**
     * Adapters cannot be compared through a copy, so a spinner whose value or items differ is
     * swapped out whole. An unchanged spinner is left untouched.
     */
    private static void renewSpinner(DllSpinner spinnerOld, DllSpinner spinnerNew, LinearLayout groupViewsHolder, int indexOfChildInGroupViewsHolder) {
        if (!spinnerAdaptersHoldSameItems(spinnerOld, spinnerNew))
        {
            groupViewsHolder.removeViewAt(indexOfChildInGroupViewsHolder);
            // The new spinner takes over the old layout params, so it fills the same slot in the
            // row's layout.
            spinnerNew.setLayoutParams(spinnerOld.getLayoutParams());
            groupViewsHolder.addView(spinnerNew, indexOfChildInGroupViewsHolder);
        }
    }

    /**
     * Follows the new widget's enabled flag. A disabled widget is dimmed to alpha 0.25, and an
     * enabled one is restored to 1.
     */
    private static void handleEnabled(View view, View viewNew) {
        if (!viewNew.isEnabled())
        {
            view.setEnabled(false);
            view.setAlpha(0.25f);
            if (view instanceof RadioButton)
            {
                // Removing the click listener makes a disabled radio button ignore clicks.
                view.setOnClickListener(null);
            }
        }
        else
        {
            view.setEnabled(true);
            view.setAlpha(1f);
            if (view instanceof RadioButton)
            {
                // An enabled radio button gets a fresh listener, built for the layout three levels
                // above it.
                view.setOnClickListener(BiroSearchQueryGuiCreator.createRadioButtonOnClickListenerFindIsland((RadioButton)view, (LinearLayout)view.getParent().getParent().getParent()));
            }
        }
    }

    /**
     * Finds a field widget by code. The layout is guiWindow, then a groups holder, then groups
     * whose child 1 holds the rows, and each row's child 3 wraps the widget at index 0. Returns
     * null when no code matches.
     */
    private static View getWidgetFromGuiWindowByCode(String code, LinearLayout guiWindow) {
        LinearLayout groupsHolder;
        try
        {
            // If child 0 is not a LinearLayout the cast throws, and the catch looks one level
            // deeper inside a ScrollView.
            groupsHolder = (LinearLayout)guiWindow.getChildAt(0);
        }
        catch (Throwable e)
        {
            // Code list filter form wraps the groups in a ScrollView
            groupsHolder = (LinearLayout)((ScrollView)guiWindow.getChildAt(0)).getChildAt(0);
        }

        for (int j=0; j<groupsHolder.getChildCount(); j++)
        {
            LinearLayout groupViewsHolder = (LinearLayout)((LinearLayout)groupsHolder.getChildAt(j)).getChildAt(1);
            for (int k=0; k<groupViewsHolder.getChildCount(); k++)
            {
                // Unlike DynamicGuiManager.collect, this assumes child 3 is always a LinearLayout
                // wrapper.
                LinearLayout viewHolder = (LinearLayout) ((LinearLayout) groupViewsHolder.getChildAt(k)).getChildAt(3);
                DllViewInterface view = (DllViewInterface)viewHolder.getChildAt(0);
                if (view.getCode().equals(code))
                    return (View)view;
            }
        }
        return null;
    }

    /**
     * Returns true only when the selected values are equal and both adapters hold equal items in
     * the same order.
     */
    private static boolean spinnerAdaptersHoldSameItems(DllSpinner view, DllSpinner viewNew)
    {
        // The selected value is compared first, so a spinner whose items match but whose selection
        // changed is also replaced.
        if (!view.getValue().equals(viewNew.getValue()))
            return false;
        SpinnerAdapter viewAdapter = view.getAdapter();
        SpinnerAdapter viewNewAdapter = viewNew.getAdapter();
        int viewAdapterCount = viewAdapter.getCount();
        int viewNewAdapterCount = viewNewAdapter.getCount();
        // Different item counts settle the result without comparing any items.
        if (viewAdapterCount != viewNewAdapterCount)
            return false;
        for (int i=0; i<viewAdapterCount; i++)
        {
            if (!viewAdapter.getItem(i).equals(viewNewAdapter.getItem(i)))
                return false;
        }
        return true;
    }

}
