/*
 * Shows a code-list parameter form. The form is fetched from the DLL service on a worker thread,
 * turned into native views, and placed in the window on the UI thread. A magnifier click on a
 * partner or article field opens a search screen; the chosen code is written into that field and
 * the form is fetched again. The Prikazi toolbar button packs the collected parameters and the
 * Action buttons into extras and opens CodeListDataDynamic. An OK result from that screen is
 * passed straight to this activity's own caller, and this activity then finishes.
 */
package si.valrinia.next.mobile.android.dynamic.codelist;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.view.View;

import java.util.ArrayList;

import si.valrinia.next.mobile.R;
import si.valrinia.next.mobile.android.api.ServiceCaller;
import si.valrinia.next.mobile.android.biro.cyphrants.AGenericCyphrantSearch;
import si.valrinia.next.mobile.android.biro.cyphrants.CCyphrantSearchIntentBuilder;
import si.valrinia.next.mobile.android.dynamic.ABiroGenericFunctionality;
import si.valrinia.next.mobile.android.dynamic.BiroNativeViewConverter;
import si.valrinia.next.mobile.android.dynamic.BiroSearchQueryGuiRenewer;
import si.valrinia.next.mobile.android.dynamic.DynamicGuiManager;
import si.valrinia.next.mobile.android.dynamic.OnLupaClickListener;
import si.valrinia.next.mobile.android.dynamic.ToolbarClickListener;
import si.valrinia.next.mobile.android.dynamic.cumulatives.OnParameterFillListener;
import si.valrinia.next.mobile.android.dynamic.views.ToolbarViewCreator;
import si.valrinia.next.mobile.android.dynamic.views.ToolbarViewCreatorCaller;
import si.valrinia.next.mobile.common.conversion.GSerialization;
import si.valrinia.next.mobile.common.misc.structs.DllMethod;
import si.valrinia.next.mobile.common.misc.structs.DllRequest;
import si.valrinia.next.mobile.common.misc.structs.DllResponse;
import si.valrinia.next.mobile.common.misc.structs.DynamicContext;
import si.valrinia.next.mobile.common.misc.structs.ValueType;

public class CodeListDynamic  extends ABiroGenericFunctionality implements ToolbarClickListener, ToolbarViewCreatorCaller, OnLupaClickListener {

    static final String TAG = "CodeListDynamic_K";
    /**
     * Built in initializeCodeList before the worker thread starts, so the refetch listener created
     * in displayGuiReceivedFromDll already has a context to pass.
     */
    DynamicContext           dynamicContext;
    /**
     * Code of the field whose search screen was last requested. onReturnFromCyphrant reads it
     * after the result arrives to know which field gets the chosen code.
     */
    public String codeListIdentifierValue;
    String extraDllMethodName;
    String extraFunctionalityName;
    String extraDisplayConfirmButtonText;
    String extraKeyColumn;
    String extraValColumn;

    static final int marginPx = 7;
    /**
     * Key and value of the last clicked table row, set by onDllTableRowClicked. Both start as
     * empty strings.
     */
    protected String chosenSifra = "";
    protected String chosenItemName = "";

    /**
     * Starts with a single empty slot. displayGuiReceivedFromDll replaces it with the descriptions
     * read from the built views, and onSearchClick walks the result.
     */
    ToolbarButtonDescription[] toolbarActionButtons = new ToolbarButtonDescription[1];


    /**
     * Stores the method and column settings, sets the layout and top-level view, opens a progress
     * dialog, then runs the service call on a new thread. Only the fetch runs off the UI thread;
     * every view change is posted back with runOnUiThread.
     */
    public void initializeCodeList(
            final String extraDllMethodName,
            final String extraFunctionalityName,
            final String extraDisplayConfirmButtonText,
            String extraCodeListKeyCode,
            final String extraCodeListKeyColumn,
            final String extraCodeListValueColumn
    )
    {

        this.extraDllMethodName = extraDllMethodName;
        this.extraFunctionalityName = extraFunctionalityName;
        this.extraDisplayConfirmButtonText = extraDisplayConfirmButtonText;
        this.extraKeyColumn = extraCodeListKeyColumn;
        this.extraValColumn = extraCodeListValueColumn;

        super.setLayout(extraDisplayConfirmButtonText, R.layout.biro_hotelier_opentables);

        dynamicContext = new DynamicContext(this,this);

        initializeTopLevelView();

        progressOpen("Prosimo pocakajte" ,getString(R.string.loading));


        new Thread(new Runnable() {
            @Override
            public void run() {



                final DllResponse res = fetchParametersViews();


                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {


                        // Code-list mode is entered with the key and value columns before any
                        // views are built from the response.
                        enterCodeListMode(extraKeyColumn,extraValColumn);
                        // A failed call leaves the response null.
                        if (res != null)
                            displayGuiReceivedFromDll(res);
                        else
                            informUserOfError(null);
                        // Closed on both the success and the error path, so the dialog opened
                        // above does not stay up after a failed fetch.
                        progressClose();


                    }
                });
            }
        }).start();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Search screens return under AGenericCyphrantSearch.RESULT_CODE. Their sifra and item are
        // applied to the form, while any other OK result is relayed upward.
        if (requestCode == AGenericCyphrantSearch.RESULT_CODE
                &&
                resultCode == RESULT_OK

                ) {

            final String sifra   = data.getStringExtra("sifra");
            final String item   = data.getStringExtra("item");

            onReturnFromCyphrant(sifra,item);


        }

        else if (resultCode == Activity.RESULT_OK) {
            // Copies sifra and item into a fresh result and finishes. A row chosen on the data
            // screen therefore reaches this screen's caller without another tap.
            Intent returnIntent = new Intent();
            returnIntent.putExtra("sifra",data.getStringExtra("sifra"));
            returnIntent.putExtra("item",data.getStringExtra("item"));
            setResult(Activity.RESULT_OK,returnIntent);
            finish();

        }
    }

    @Override
    public void onLupaClicked(String code, String codeListKeyCode, String codeListKeyColumn, String codeListValueColumn) {

        Intent intent = null;
        // Only SifraPartnerja and SifraArtikla have a search screen. For any other code the intent
        // stays null and nothing is started.
        if (code.equals("SifraPartnerja")) {
            intent = CCyphrantSearchIntentBuilder.partners(this);
        }

        else if (code.equals("SifraArtikla")) {
            intent = CCyphrantSearchIntentBuilder.sellingArticles(this);
        }




        // Recorded even when no search starts, and always before the search activity launches, so
        // the result handler targets the field that opened it.
        codeListIdentifierValue = code;

        if (intent != null)
            startActivityForResult(intent, AGenericCyphrantSearch.RESULT_CODE);
    }

    /**
     * Writes the chosen code into the remembered field first, then asks the DLL for a fresh form.
     * The refetch therefore sees the new value.
     */
    private void onReturnFromCyphrant(String chosenSifra,String chosenItem) {


        //update the gui
        DynamicGuiManager.insertNewValue(guiWindow, codeListIdentifierValue, chosenSifra);


        //call dll:
        DynamicContext dynamicContext = new DynamicContext(activity, this, functionalityName);
        // Uses the current functionalityName, which displayGuiReceivedFromDll took from the
        // response's method key.
        DllMethod method =                      new DllMethod(dynamicContext.functionalityName, "Parameters", "Parameters", "CodeList");
        BiroSearchQueryGuiRenewer.fetchNewGuiFromDllBasedOnViewChange(dynamicContext, method, codeListIdentifierValue);
    }

    @Override
    public void onToolbarBaseClick(String code, String label) {
        onToolbarButtonClick(code,label);
    }


    @Override
    public void onToolbarButtonClick(String code, String label) {
        // Prikazi is the only code acted on here; any other toolbar code is ignored.
        if (code.equals("Prikazi")) {
            onSearchClick();
        }
    }



    private void onSearchClick()
    {
        final ArrayList<ValueType> parameters =
                DynamicGuiManager.collect(guiWindow);


        // Three parallel arrays share one index per parameter. With two parameters, codes[1],
        // types[1] and values[1] all come from the second collected value.
        final String[] codes = new String[parameters.size()];
        final String[] types = new String[parameters.size()];
        final String[] values = new String[parameters.size()];


        final ArrayList<String> toolbarCodes = new ArrayList<>();
        final ArrayList<String> toolbarLabels = new ArrayList<>();


        for (int i = 0; i < parameters.size(); i++) {
            codes[i] = parameters.get(i).getCode();
            types[i] = parameters.get(i).getType();
            values[i] = parameters.get(i).getValue();
        }


        // Only buttons whose type is Action are forwarded, as two lists kept in the same order so
        // code i matches label i.
        for (int i = 0;i < toolbarActionButtons.length;i++) {

            if (toolbarActionButtons[i].type.equals("Action")) {

                toolbarCodes.add(toolbarActionButtons[i].code);
                toolbarLabels.add(toolbarActionButtons[i].label);
            }
        }




        // The extra names below are the contract with the receiving screen. The AGenericCyphrant
        // names are the same ones CodeListUpdateDynamic reads in onCreate.
        Intent intent = new Intent(this, CodeListDataDynamic.class);


        intent.putExtra(
                "EXTRAUENIUCSNAOVIUSNVSFG",
                codes
        );

        intent.putExtra(
                "EXTRAUENIUCSNAOVIUSNVSFAWERUIAWNBEFUYABEYRVG",
                types
        );

        intent.putExtra(
                "EXTRAUENIUCSNAOVIUSNVSFGASDFASDFASDF",
                values
        );


        intent.putExtra(
                "EXTRATOOLBARCODESCODELISTDATADYNAMIC",
                toolbarCodes
        );


        intent.putExtra(
                "EXTRATOOLBARLABELSCODELISTDATADYNAMIC",
                toolbarLabels
        );



        intent.putExtra(
                "AGenericCyphrantEXTRA_CODE_LIST_VALUE_COLUMN",
                extraValColumn
        );


        intent.putExtra(
                "AGenericCyphrantEXTRA_CODE_LIST_KEY_COLUMN",
                extraKeyColumn
        );



        intent.putExtra(
                "AGenericCyphrantEXTRA_FUNCTIONALITY_NAME",
                functionalityName
        );


        intent.putExtra(
                "AGenericCyphrantEXTRA_DLLMETHODNAME",
                this.extraDllMethodName
        );


        intent.putExtra(
                "AGenericCyphrantEXTRA_DISPLAY_CONFIRM_BUTTON_TEXT",
                this.extraDisplayConfirmButtonText
        );





        // The result returns through onActivityResult, where an OK under this request code is
        // relayed to this screen's caller unless the code equals
        // AGenericCyphrantSearch.RESULT_CODE.
        startActivityForResult(intent, 59284);
    }

    @Override
    public void onDllTableRowClicked(final int rownumber,final String codeListKeyValue,final String codeListValueValue) {


        Log.d(TAG,codeListKeyValue + " " + codeListValueValue);

        // Only stored on this activity; the row click itself starts no call.
        this.chosenSifra = codeListKeyValue;
        this.chosenItemName = codeListValueValue;

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }


    /**
     * Runs on the background thread. A failed call is logged here, and response stays null but is
     * still handed to deserialize; the caller shows the failure.
     */
    private DllResponse fetchParametersViews()
    {
        // Built from the method name passed to initializeCodeList, with an empty value list in the
        // request.
        DllMethod method = new DllMethod(extraDllMethodName, "Parameters", "Parameters", "CodeList");

        DllRequest dllRequest = new DllRequest(method, new ArrayList<ValueType>());

        String response = null;
        try {
            // The transport name is the request method's type in lower case. Any Throwable, not
            // just I/O errors, is caught and logged.
            response = (new ServiceCaller()).callDll(GSerialization.serialize(dllRequest), dllRequest.getMethod().getType().toLowerCase());
        } catch (Throwable e) {

            Log.d(TAG, Log.getStackTraceString(e));
        }



        return GSerialization.deserialize(DllResponse.class, response);
    }



    private void displayGuiReceivedFromDll(DllResponse response)
    {

        ArrayList<DllResponse.Group> dllViews = response.getParameters();


        // Replaces functionalityName with the key named in the response. Later refetches, searches
        // and the data-screen extras all use that key.
        functionalityName = response.getMethod().getKey();

        final ArrayList<ArrayList<View>> nativeViewGui =
                new BiroNativeViewConverter(activity, new OnParameterFillListener() {
                                @Override
                                public void onParameterFilled(String codeOfChanged) {

                                    // Each filled parameter triggers a refetch with guiMethod,
                                    // passing the changed field's code so the service knows which
                                    // value moved.
                                    BiroSearchQueryGuiRenewer
                                            .fetchNewGuiFromDllBasedOnViewChange(
                                                    dynamicContext,
                                                    new DllMethod(functionalityName, guiMethod, "Parameters", "CodeList"), codeOfChanged
                                            );
                                }
                            }
                )
                        .toNativeView(dllViews);


        // Read after the views are built, because the toolbar descriptions come from those views.
        toolbarActionButtons = ToolbarViewCreator.getDescriptions(nativeViewGui);



        dynamicContext.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // Passes this activity for both trailing arguments.
                dynamicContext.aBiroGenericFunctionality.fillParametersGuiWindow(nativeViewGui, CodeListDynamic.this, CodeListDynamic.this);

            }
        });

    }
}
