/*
 * A drop-down whose items come from the DllView data set and whose value is the text of the
 * selected item. The constructor fills the adapter, preselects the item matching the DllView
 * value, and then installs its own selection and touch listeners. Those two listeners share the
 * touched flag. A touch sets it, and the next selection reports the control's code once to the
 * given listener and clears it. Selections made in code without a touch therefore stay silent.
 */
package si.valrinia.next.mobile.android.dynamic.views;

import android.app.Activity;
import android.support.v7.widget.AppCompatSpinner;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.SpinnerAdapter;

import si.valrinia.next.mobile.android.common.view.CArrayAdapter;
import si.valrinia.next.mobile.android.dynamic.cumulatives.OnParameterFillListener;
import si.valrinia.next.mobile.common.misc.listeners.SpinnerInteractionListener;
import si.valrinia.next.mobile.common.misc.structs.DllView;

public class DllSpinner extends AppCompatSpinner implements DllViewInterface {

    private String code;
    private String type;
    private String codeListKeyColumn;
    private String label;
    private DllView dllView;

    private boolean hasEvent;
    private boolean hasButton;

    /**
     * Set by any touch; cleared after one reported selection or when nothing is selected.
     */
    private boolean touched = false;

    private String group;

    OnParameterFillListener onSpinnerChanged;

    public DllSpinner(Activity activity, DllView dllView, OnParameterFillListener onSpinnerChanged) {

        super(activity);

        setCode(dllView.getCode());

        setGroup(dllView.getGroup());
        setHasButton(dllView.getHasButton());

        setHasEvent(dllView.getHasEvent());
        handleReadOnly(dllView.getReadOnly());
        setCodeListKeyColumn(dllView.getCodeListKeyColumn());


        setType(dllView.getType());
        setLabel(dllView.getLabel());

        setAdapter(createSpinnerAdapterFromStringArrayList(activity, dllView));

        // A view keeps only one touch listener and one item-selected listener, so the ones set
        // further down replace these.
        if(getHasEvent()) {
            SpinnerInteractionListener spinnerInteractionListener = new SpinnerInteractionListener(activity, onSpinnerChanged, code);
            setOnTouchListener(spinnerInteractionListener);
            setOnItemSelectedListener(spinnerInteractionListener);
        }

        // touched is still false here, so this initial selection does not reach onSpinnerChanged
        // through the selection listener below.
        setSelection(getIndexOfItemInDllViewDataSet(dllView));

        // setStyling reads dllView, so it must be stored before that call.
        setDllView(dllView);

        setStyling();

        setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

                if(hasEvent && touched) {
                    touched = false;
                    onSpinnerChanged.onParameterFilled(getCode());
                }

            }
            public void onNothingSelected(AdapterView<?> adapterView)
            {
                touched = false;
            }
        });

        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                touched = true;

                // Returning false leaves the touch to the spinner's own handling, so the drop-down
                // still opens.
                return false;
            }

        });
    }

    /**
     * Unlike the radio button, a read-only spinner is also disabled, besides being dimmed to
     * quarter opacity.
     */
    void handleReadOnly(boolean readOnly) {

        setFocusable(!readOnly);
        setClickable(!readOnly);
        setEnabled(!readOnly);

        if (readOnly) {
            setAlpha(.25f);
        }
    }

    private SpinnerAdapter createSpinnerAdapterFromStringArrayList(Activity activity, DllView dllView){

        return new CArrayAdapter<>(activity, android.R.layout.simple_spinner_dropdown_item, dllView.getDataSet());
    }

    /**
     * Compares the trimmed DllView value with each item using equals and returns the position of
     * the first match. For example, value " B " in [A, B] gives 1, and no match gives -1.
     */
    private int getIndexOfItemInDllViewDataSet(DllView dllView) {

        int indexOfItem = -1;

        for (Object item : dllView.getDataSet()) {

            String trimmedValue = dllView.getValue().trim();
            if (trimmedValue.equals(item)) {

                indexOfItem = dllView.getDataSet().indexOf(item);

                break;
            }
        }

        return indexOfItem;
    }

    @Override
    public String getCode() {
        return code;
    }


    @Override
    public void setCode(String code) {
        this.code = code;
    }


    @Override
    public String getValue() {

        return getTextFromSpinner();
    }


    @Override
    public void setValue(String value) {

    }


    @Override
    public String getGroup() {
        return group;
    }


    @Override
    public void setGroup(String group) {
        this.group = group;
    }


    @Override
    public String getType() {
        return type;
    }


    @Override
    public void setType(String type) {
        this.type = type;
    }


    @Override
    public boolean getHasButton() {
        return hasButton;
    }


    @Override
    public void setHasButton(boolean hasButton){
        this.hasButton = hasButton;
    }


    @Override
    public boolean getHasEvent() {
        return hasEvent;
    }


    @Override
    public void setHasEvent(boolean hasEvent) {
        this.hasEvent = hasEvent;
    }


    public String getCodeListKeyCode() {
        return null;
    }


    public void setCodeListKeyCode(String codeListKeyCode) {

    }


    public String getCodeListKeyColumn() {
        return codeListKeyColumn;
    }


    public void setCodeListKeyColumn(String codeListKeyColumn) {

        this.codeListKeyColumn = codeListKeyColumn;
    }


    public String getCodeListValueColumn() {
        return null;
    }


    public void setCodeListValueColumn(String codeListValueColumn) {

    }


    public String getLabel() {
        return label;
    }


    public void setLabel(String label) {
        this.label = label;
    }


    @Override
    public void setStyling() {
        setTextAlignment(dllView.getTextAlignment());
    }


    /**
     * Returns an empty string while the spinner has no child views, for example before layout or
     * with an empty data set. Otherwise it returns the selected item's toString().
     */
    private String getTextFromSpinner() {

        String text = "";

        if(getChildCount() > 0) {
            text = getSelectedItem().toString();
        }

        return text;
    }

    public void setDllView(DllView dllView) {
        this.dllView = dllView;
    }
}
