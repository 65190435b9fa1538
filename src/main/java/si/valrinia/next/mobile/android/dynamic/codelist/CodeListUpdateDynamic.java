/*
 * Edits one code-list record. onCreate reads the method, functionality, column and record-code
 * extras. The record's form is then fetched on a worker thread and built on the UI thread.
 * Changing a field fetches the form again. The OK toolbar button sends every collected value as an
 * Update call and closes the screen when the call returns; any other button backs out. A failed
 * update leaves the screen open and shows the error message in a toast.
 */
package si.valrinia.next.mobile.android.dynamic.codelist;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import java.util.ArrayList;

import si.valrinia.next.mobile.R;
import si.valrinia.next.mobile.android.api.ServiceCaller;
import si.valrinia.next.mobile.android.dynamic.ABiroGenericFunctionality;
import si.valrinia.next.mobile.android.dynamic.BiroNativeViewConverter;
import si.valrinia.next.mobile.android.dynamic.BiroSearchQueryGuiRenewer;
import si.valrinia.next.mobile.android.dynamic.DynamicGuiManager;
import si.valrinia.next.mobile.android.dynamic.ToolbarClickListener;
import si.valrinia.next.mobile.android.dynamic.cumulatives.OnParameterFillListener;
import si.valrinia.next.mobile.common.conversion.GSerialization;
import si.valrinia.next.mobile.common.misc.structs.DllMethod;
import si.valrinia.next.mobile.common.misc.structs.DllRequest;
import si.valrinia.next.mobile.common.misc.structs.DllResponse;
import si.valrinia.next.mobile.common.misc.structs.DynamicContext;
import si.valrinia.next.mobile.common.misc.structs.ValueType;

public class CodeListUpdateDynamic extends ABiroGenericFunctionality implements ToolbarClickListener {
    static final String TAG = "CodeListDynamic_K";

    /**
     * Carries the record's code. It becomes chosenSifra and is embedded in the parameters method
     * key.
     */
    public static final String EXTRA_SIFRA = "CODELISTUPDATEDYNAMICEXTRASIFRA";


    DynamicContext dynamicContext;

    String extraDllMethodName;
    String extraFunctionalityName;
    /**
     * Default confirm label, kept unless the launching intent supplies its own text.
     */
    String extraDisplayConfirmButtonText = "Prikaži";
    String extraKeyColumn;
    String extraValColumn;
    protected String chosenSifra = "";
    protected String chosenItemName = "";

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);


        this.extraDllMethodName = getIntent().getStringExtra("AGenericCyphrantEXTRA_DLLMETHODNAME");
        this.extraFunctionalityName = getIntent().getStringExtra("AGenericCyphrantEXTRA_FUNCTIONALITY_NAME");
        if (getIntent().getStringExtra("AGenericCyphrantEXTRA_DISPLAY_CONFIRM_BUTTON_TEXT") != null)
            this.extraDisplayConfirmButtonText = getIntent().getStringExtra("AGenericCyphrantEXTRA_DISPLAY_CONFIRM_BUTTON_TEXT");



        this.extraKeyColumn = getIntent().getStringExtra("AGenericCyphrantEXTRA_CODE_LIST_KEY_COLUMN");

        this.extraValColumn = getIntent().getStringExtra("AGenericCyphrantEXTRA_CODE_LIST_VALUE_COLUMN");

        this.chosenSifra = getIntent().getStringExtra(EXTRA_SIFRA);
        // activity and functionalityName are set before initializeCodeList, because the background
        // fetch builds its method key from functionalityName.
        this.activity = this;
        this.functionalityName = extraFunctionalityName;
        this.buttonLabels = extraDisplayConfirmButtonText;
        this.mainWindowId = R.id.OpenTables_MainWindow;


        // Stores the same values a second time; the column arguments are the ones just read from
        // the intent.
        initializeCodeList(
                extraDllMethodName,
                extraFunctionalityName,
                extraDisplayConfirmButtonText,
                this.extraKeyColumn,
                this.extraValColumn
        );
    }

    public void initializeCodeList(

            String extraDllMethodName,
            String extraFunctionalityName,
            String extraDisplayConfirmButtonText,
            String extraCodeListKeyColumn,
            String extraCodeListValueColumn

    )
    {

        this.extraDllMethodName = extraDllMethodName;
        this.extraFunctionalityName = extraFunctionalityName;
        this.extraDisplayConfirmButtonText = extraDisplayConfirmButtonText;
        this.extraKeyColumn = extraCodeListKeyColumn;
        this.extraValColumn = extraCodeListValueColumn;



        super.setLayout(extraDisplayConfirmButtonText, R.layout.biro_hotelier_opentables);

        dynamicContext = new DynamicContext(this,this);
        // Set explicitly because the refetch listener builds its key from
        // dynamicContext.functionalityName rather than from the activity field.
        dynamicContext.functionalityName = this.extraFunctionalityName;



        initializeTopLevelView();

        progressOpen("Prosimo pocakajte" ,getString(R.string.loading));


        new Thread(new Runnable() {
            @Override
            public void run() {



                final DllResponse res = fetchParametersViews();


                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {



                        // Switches to code-list mode before the views are built from the response.
                        enterCodeListMode();
                        // A failed call leaves the response null.
                        if (res != null)
                            displayGuiReceivedFromDll(res);
                        else
                            informUserOfError(null);
                        // Closed on both the success and the error path, so the loading dialog
                        // never outlives the fetch.
                        progressClose();


                    }
                });
            }
        }).start();
    }

    @Override
    public void onToolbarButtonClick(String code, String label) {

        // OK submits the form; every other code leaves through onBackPressed.
        if (code.equals("OK")) {
            onOkClick();
        }


        else {
            onBackPressed();
        }

    }


    private void onOkClick() {



        final ArrayList<ValueType> parameters =
                DynamicGuiManager.collect(guiWindow);

        // Key example: with functionalityName Partners it reads Partners|Popravi|OK. The record
        // code travels among the collected values, not in the key.
        final DllMethod method =
                new DllMethod(
                        functionalityName + "|Popravi|OK",
                        "Update",
                        "Update",
                        "CodeList"
                );


        DllRequest dllRequest =
                new DllRequest(method, parameters);


        // The dialog handle goes into the inherited PROGRESS field, and both outcomes below close
        // it.
        PROGRESS = progressOpen(R.string.please_wait, R.string.processing_request);

        (new Thread(new Runnable() {
            @Override
            public void run() {


                // The reply is not read. Reaching the next statement without a throw counts as
                // success and finishes the activity.
                try {
                    (new ServiceCaller()).callDll(GSerialization.serialize(dllRequest), dllRequest.getMethod().getType().toLowerCase());

                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progressClose();
                            (CodeListUpdateDynamic.this).finish();
                        }
                    });




                } catch (final Throwable t) {


                    // Any Throwable closes the dialog and shows its message as a short toast. The
                    // activity is not finished, so the form stays filled.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            progressClose();

                            Toast.makeText(CodeListUpdateDynamic.this, t.getMessage(), Toast.LENGTH_SHORT).show();

                        }
                    });





                }
            }
        })).start();

    }



    /**
     * Runs on the background thread. A failed call is logged here, and the null response is still
     * deserialized; the caller shows the failure.
     */
    private DllResponse fetchParametersViews()
    {
        // The key embeds the record code: functionalityName Partners and code 42 give
        // Partners|Popravi|42.
        DllMethod method = new DllMethod(functionalityName + "|Popravi|" + this.chosenSifra, "Parameters", "Parameters", "CodeList");

        DllRequest dllRequest = new DllRequest(method, new ArrayList<ValueType>());

        String response = null;
        try {
            response = (new ServiceCaller()).callDll(GSerialization.serialize(dllRequest), dllRequest.getMethod().getType().toLowerCase());
        } catch (Throwable e) {

            Log.d(TAG, Log.getStackTraceString(e));
        }



        return GSerialization.deserialize(DllResponse.class, response);
    }

    /**
     * Points currentMethod at the context's code-list method and copies the key and value columns
     * into the inherited fields.
     */
    private void enterCodeListMode() {
        this.currentMethod = dynamicContext.aBiroGenericFunctionality.codeListMethod;
        this.codeListKeyColumn = extraKeyColumn;
        this.codeListValueColumn = extraValColumn;

    }

    private void displayGuiReceivedFromDll(DllResponse response)
    {

        ArrayList<DllResponse.Group> dllViews = response.getParameters();



        final ArrayList<ArrayList<View>> nativeViewGui =
                new BiroNativeViewConverter(activity, new OnParameterFillListener() {
                                @Override
                                public void onParameterFilled(String codeOfChanged) {

                                    // Refetches use the key without the record code,
                                    // Partners|Popravi in the example above.
                                    DllMethod method = new DllMethod(dynamicContext.functionalityName + "|Popravi", "Parameters", "Parameters", "CodeList");

                                    BiroSearchQueryGuiRenewer
                                            .fetchNewGuiFromDllBasedOnViewChange(
                                                    dynamicContext,
                                                    method, codeOfChanged
                                            );
                                }
                            }
                )
                        .toNativeView(dllViews);



        dynamicContext.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // null goes where CodeListDynamic passes itself as the second argument.
                dynamicContext.aBiroGenericFunctionality.fillParametersGuiWindow(nativeViewGui, null, CodeListUpdateDynamic.this);

            }
        });

    }
}
