/*
 * Loads a parameter form for this screen from the server and shows it as native views, then lets
 * the user fill code-list fields through a search screen. initializeCumulative sets the layout and
 * calls fetchAndDisplayParametersGui, which opens a progress dialog. A background thread then
 * calls fetchDefaultGui, after which the UI thread runs buildParametersGuiFromDllResponse, storing
 * the groups in dllViews, and then setupSlidingPanel. A lupa click remembers the field in
 * codeListKeyCode and starts AGenericCyphrantSearch; onActivityResult hands the returned sifra to
 * onReturnFromCyphrant, which writes it into dllViews and rebuilds the whole form. The toolbar
 * button starts AGallerySelect, and SetSlikaClicked stores an image string in a static field.
 */
package si.valrinia.next.mobile.android.dynamic.register_post;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.view.View;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import si.valrinia.next.mobile.R;
import si.valrinia.next.mobile.android.api.DllMiscApi;
import si.valrinia.next.mobile.android.biro.valrinia.business.register_post.ACameraProxy;
import si.valrinia.next.mobile.android.biro.valrinia.business.register_post.AGallerySelect;
import si.valrinia.next.mobile.android.biro.cyphrants.AGenericCyphrantSearch;
import si.valrinia.next.mobile.android.dynamic.ABiroGenericFunctionality;
import si.valrinia.next.mobile.android.dynamic.BiroNativeViewConverter;
import si.valrinia.next.mobile.android.dynamic.OnLupaClickListener;
import si.valrinia.next.mobile.android.dynamic.ToolbarClickListener;
import si.valrinia.next.mobile.android.dynamic.cumulatives.OnParameterFillListener;
import si.valrinia.next.mobile.common.conversion.GSerialization;
import si.valrinia.next.mobile.common.errorhandling.ServerDemandsAppRestartException;
import si.valrinia.next.mobile.common.errorhandling.ServerErrorException;
import si.valrinia.next.mobile.common.errorhandling.UnauthorizedException;
import si.valrinia.next.mobile.common.misc.structs.DllMethod;
import si.valrinia.next.mobile.common.misc.structs.DllRequest;
import si.valrinia.next.mobile.common.misc.structs.DllResponse;
import si.valrinia.next.mobile.common.misc.structs.DllView;
import si.valrinia.next.mobile.common.misc.structs.DynamicContext;
import si.valrinia.next.mobile.common.misc.structs.ValueType;

public class RegPostInsertWindowDynamic extends ABiroGenericFunctionality implements OnLupaClickListener, ToolbarClickListener {

    static final String TAG = "ADynamic_K";

    protected Activity activity;
    /**
     * Static, so one value is shared by every instance of this class and kept until
     * SetSlikaClicked replaces it.
     */
    protected static String base64Slika = null;
    /**
     * Maps each entry of the TipPoste view's data set to its position, e.g. entries A and B give
     * A=0 and B=1; static and never cleared here, so entries from earlier loads stay, and a
     * repeated entry keeps its last index.
     */
    protected static HashMap<String, Integer> tipiPoste = new HashMap<String, Integer>();
    /**
     * Code of the view whose lupa was clicked last; onReturnFromCyphrant writes the chosen value
     * into the view with this code.
     */
    public String codeListKeyCode;

    /**
     * Call order matters: the layout and top-level view must exist before
     * fetchAndDisplayParametersGui opens the progress dialog and later fills the window.
     */
    protected void initializeCumulative() {
        setLayout(functionalityName, R.layout.biro_hotelier_opentables);
        initializeTopLevelView();
        fetchAndDisplayParametersGui();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code and result must both match; results of the requests started by
        // onSearchClick reach only the superclass call above.
        if (requestCode == AGenericCyphrantSearch.RESULT_CODE && resultCode == RESULT_OK) {
            String sifra = data.getStringExtra("sifra");
            onReturnFromCyphrant(sifra);
        }
    }

    @Override
    public void onToolbarButtonClick(String code, String label) {
        onSearchClick();
    }

    public void SetSlikaClicked(String base64SlikaIn){
        base64Slika = base64SlikaIn;
    }

    @Override
    public void onLupaClicked(String code, String codeListKeyCode, String codeListKeyColumn, String codeListValueColumn) {
        // The same code is sent as both the DLL method name and the functionality name, and the
        // request code is AGenericCyphrantSearch.RESULT_CODE, which onActivityResult checks for.
        Intent intent = new Intent(this, AGenericCyphrantSearch.class);
        intent.putExtra("AGenericCyphrantEXTRA_DLLMETHODNAME", code);
        intent.putExtra("AGenericCyphrantEXTRA_FUNCTIONALITY_NAME", code);
        // Stored on the instance because the result carries only the chosen sifra, so this is how
        // it is matched back to its field.
        this.codeListKeyCode = codeListKeyCode;
        intent.putExtra("AGenericCyphrantEXTRA_CODE_LIST_KEY_COLUMN", codeListKeyColumn);
        intent.putExtra("AGenericCyphrantEXTRA_CODE_LIST_VALUE_COLUMN", codeListValueColumn);
        startActivityForResult(intent, AGenericCyphrantSearch.RESULT_CODE);
    }

    private void onSearchClick() {
        boolean customCameraImplemented = true;
        if (customCameraImplemented) {
            Intent intent = new Intent(this, AGallerySelect.class);
            startActivityForResult(intent, 37122);
        } else {
            Intent intent = new Intent(this, ACameraProxy.class);
            startActivityForResult(intent, 9394);
        }
    }

    /**
     * Relies on dllViews having been loaded by buildParametersGuiFromDllResponse; the whole form
     * is rebuilt from the updated groups, not just the changed field.
     */
    private void onReturnFromCyphrant(String chosenSifra) {
        insertNewValueIntoDllView(chosenSifra, codeListKeyCode);
        final DynamicContext dynamicContext = new DynamicContext(activity, this, this.functionalityName);

        // Change notifications from the rebuilt views are ignored here.
        OnParameterFillListener sameViewFilled = new OnParameterFillListener() {
            @Override
            public void onParameterFilled(String codeOfChanged) {
            }
        };
        BiroNativeViewConverter converter = new BiroNativeViewConverter(
                this.activity,
                sameViewFilled
        );
        ArrayList<ArrayList<View>> nativeViewGui = converter.toNativeView(dllViews);
        fillParametersGuiWindow(nativeViewGui, this, this);
    }

    /**
     * Groups of the last server response; shared by the initial build, insertNewValueIntoDllView
     * and every rebuild.
     */
    ArrayList<DllResponse.Group> dllViews;

    /**
     * Runs on the UI thread. A null response, which is what a failed fetch returns, only closes
     * the progress dialog and leaves the window unfilled, though the caller still runs
     * setupSlidingPanel.
     */
    private void buildParametersGuiFromDllResponse(DllResponse dllResponse){
        if (dllResponse == null){
            progressClose();
            return;
        }
        dllViews = dllResponse.getParameters();
        for (DllResponse.Group grp : dllViews) {
            for (DllView v : grp.getViews()) {
                // Only views with code TipPoste feed tipiPoste, with the data set index as the
                // value.
                if(v.getCode().equals("TipPoste")) {
                    for (int i = 0; i < v.getDataSet().size(); i++) {
                        tipiPoste.put(v.getDataSet().get(i),  new Integer(i));
                    }
                }
            }
        }
        final DynamicContext dynamicContext = new DynamicContext(activity, this, functionalityName);
        OnParameterFillListener sameViewFilled = new OnParameterFillListener() {
            @Override
            public void onParameterFilled(String codeOfChanged) {
            }
        };
        BiroNativeViewConverter converter = new BiroNativeViewConverter(
                this.activity,
                sameViewFilled
        );
        ArrayList<ArrayList<View>> nativeViewGui = converter.toNativeView(dllViews);
        fillParametersGuiWindow(nativeViewGui, this, this);
        // Closed only after the views are in place, so the dialog covers the whole build.
        progressClose();
    }

    private void fetchAndDisplayParametersGui() {
        PROGRESS = progressOpen(R.string.please_wait, R.string.loading);
        // The network call runs off the UI thread; all view work is posted back with
        // runOnUiThread.
        new Thread(new Runnable() {
            DllResponse dllResponse;
            @Override
            public void run() {
                dllResponse = fetchDefaultGui();
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // THIS ENTIRE THING RUNS IN THE UI THREAD
                        buildParametersGuiFromDllResponse(dllResponse);
                        setupSlidingPanel();
                    }
                });
            }
        }).start();
    }

    /**
     * Runs on the background thread. Requests the RegisterPost parameters with an empty argument
     * list and deserializes the reply into a DllResponse; any of the four caught exceptions is
     * printed and null is returned.
     */
    private DllResponse fetchDefaultGui() {
        DllResponse rawDefaultGui = null;
        DllRequest dllRequest = new DllRequest(
                new DllMethod(functionalityName, "Parameters", "Parameters", "RegisterPost"),
                new ArrayList<ValueType>()
        );
        try {
            final String response = DllMiscApi.getDataString(dllRequest);
            rawDefaultGui = GSerialization.deserialize(DllResponse.class, response);
            // Logging is posted to the UI thread; response is final so the Runnable can read it.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Log.d(TAG, response);
                }
            });
        } catch (ServerDemandsAppRestartException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ServerErrorException e) {
            e.printStackTrace();
        } catch (UnauthorizedException e) {
            e.printStackTrace();
        }
        return rawDefaultGui;
    }

    /**
     * Swaps the placeholder for the drag layout and its line.
     */
    private void setupSlidingPanel() {
        viewPlaceholder.setVisibility(View.GONE);
        viewLine.setVisibility(View.VISIBLE);
        viewDragLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Sets the value on every view in every group whose code equals viewCode; no match leaves
     * dllViews unchanged.
     */
    private void insertNewValueIntoDllView(String codeListValue, String viewCode) {
        for (DllResponse.Group group : dllViews) {
            for (DllView dllView : group.getViews()) {
                if (dllView.getCode().equals(viewCode)) {
                    dllView.setValue(codeListValue);
                }
            }
        }
    }

}
