/*
 * Activity that lists the VPDocument entries of the document type given in its intent, and lets
 * the user add, edit or delete them. onCreate copies the intent extras into the base-class fields,
 * builds the code-list layout, then calls setup. setup sends a "Seznam" DllRequest on a background
 * thread and hands the reply to the UI thread, where a toolbar and a results grid are drawn. Row
 * clicks record the chosen row; the toolbar codes "Dodaj" and "Popravi" open child screens, and
 * returning from them reloads the list through onActivityResult, while "Briši" sends a delete
 * request and then reloads.
 */
package si.valrinia.next.mobile.android.dynamic.vpdocument;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import java.util.ArrayList;
import java.util.concurrent.Callable;

import si.valrinia.next.mobile.R;
import si.valrinia.next.mobile.android.api.DllMiscApi;
import si.valrinia.next.mobile.android.dynamic.ABiroGenericFunctionality;
import si.valrinia.next.mobile.android.dynamic.BiroSearchQueryGuiCreator;
import si.valrinia.next.mobile.android.dynamic.CodeListResultsDisplayer;
import si.valrinia.next.mobile.android.dynamic.ToolbarClickListener;
import si.valrinia.next.mobile.android.dynamic.codelist.ToolbarButtonDescription;
import si.valrinia.next.mobile.android.dynamic.views.ToolbarViewCreator;
import si.valrinia.next.mobile.android.dynamic.views.ToolbarViewCreatorCaller;
import si.valrinia.next.mobile.common.conversion.GSerialization;
import si.valrinia.next.mobile.common.misc.structs.DllData;
import si.valrinia.next.mobile.common.misc.structs.DllMethod;
import si.valrinia.next.mobile.common.misc.structs.DllRequest;
import si.valrinia.next.mobile.common.misc.structs.DllResponse;
import si.valrinia.next.mobile.common.misc.structs.DynamicContext;
import si.valrinia.next.mobile.common.misc.structs.ValueType;

public class AVPDocumentSeznam extends ABiroGenericFunctionality implements ToolbarClickListener, ToolbarViewCreatorCaller {

    private static final String TAG = "ARacunSeznam_K";

    /**
     * Used as both first arguments of every DllMethod built here, and passed on to the add and
     * update screens.
     */
    String DocumentType;

    /**
     * Key and value column names handed to enterCodeListMode in onCreate.
     */
    String extraKeyColumn;
    String extraValColumn;

    String extraDllMethodName;
    String extraFunctionalityName;
    String extraDisplayConfirmButtonText;

    /**
     * Holds the clicked row number as text, not a key value. It stays empty until a row is
     * clicked, so "Popravi" or "Briši" pressed earlier send an empty code, e.g. "Seznam|Brisi|".
     */
    protected String chosenSifra="";
    protected String chosenItemName="";

    public static final String EXTRA_TOOLBAR_CODES = "EXTRATOOLBARCODESCODELISTDATADYNAMIC";
    public static final String EXTRA_TOOLBAR_LABELS = "EXTRATOOLBARLABELSCODELISTDATADYNAMIC";

    public static final String EXTRA_GUI_CODES = "EXTRAUENIUCSNAOVIUSNVSFG";
    public static final String EXTRA_GUI_TYPES = "EXTRAUENIUCSNAOVIUSNVSFAWERUIAWNBEFUYABEYRVG";
    public static final String EXTRA_GUI_VALUES = "EXTRAUENIUCSNAOVIUSNVSFGASDFASDFASDF";

    /**
     * Set to true only after a reply has been displayed; nothing in this class sets it back to
     * false.
     */
    boolean areResultsShown = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.DocumentType = getIntent().getStringExtra(AVPDocument.EXTRA_VPDOCUMENT_TYPE);

        this.extraDllMethodName = getIntent().getStringExtra("AGenericCyphrantEXTRA_DLLMETHODNAME");
        this.extraFunctionalityName = getIntent().getStringExtra("AGenericCyphrantEXTRA_FUNCTIONALITY_NAME");
        if (getIntent().getStringExtra("AGenericCyphrantEXTRA_DISPLAY_CONFIRM_BUTTON_TEXT") != null) {
            this.extraDisplayConfirmButtonText = getIntent().getStringExtra("AGenericCyphrantEXTRA_DISPLAY_CONFIRM_BUTTON_TEXT");
        }
        this.extraKeyColumn = getIntent().getStringExtra("AGenericCyphrantEXTRA_CODE_LIST_KEY_COLUMN");
        this.extraValColumn = getIntent().getStringExtra("AGenericCyphrantEXTRA_CODE_LIST_VALUE_COLUMN");

        // Ponastavi da ima abiro all lastnosti ONLY vpdocument lastnosti
        activity = this;
        // The inherited fields are filled from the extras before the layout is built and the list
        // loaded; functionalityName is read again when the DynamicContext for the results is made.
        this.functionalityName = this.extraFunctionalityName;
        this.buttonLabels = this.extraDisplayConfirmButtonText;
        this.mainWindowId = R.id.OpenTables_MainWindow;

        // The layout and top-level view must exist before entering code-list mode with the key and
        // value columns.
        initializeCodeList();
        enterCodeListMode(extraKeyColumn, extraValColumn);

        setup();
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Reloads the list after any child screen returns, whatever the request or result code, so
        // an add, an edit or a cancel all refresh it.
        setup();
    }

    public void initializeCodeList() {
        setLayout(extraDisplayConfirmButtonText, R.layout.biro_hotelier_opentables);
        initializeTopLevelView();
    }

    void setup()
    {
        // The three GUI arrays are parallel: entry i of each forms one ValueType.
        String[] gui_codes = getIntent().getStringArrayExtra(EXTRA_GUI_CODES);
        String[] gui_types = getIntent().getStringArrayExtra(EXTRA_GUI_TYPES);
        String[] gui_values = getIntent().getStringArrayExtra(EXTRA_GUI_VALUES);

        ArrayList<ValueType> parameters = new ArrayList<>();
        // The loop runs over gui_values, so gui_types and gui_codes need at least as many entries;
        // e.g. two values give two parameters built from index 0 and 1.
        for (int i = 0; i < gui_values.length; i++)
            parameters.add(new ValueType(gui_types[i], gui_values[i], gui_codes[i]));

        final DllRequest dllRequest = new DllRequest(new DllMethod(DocumentType, DocumentType, "Seznam", "VPDocument"), parameters);


        // The dialog opened here is closed after the try/catch, on both the success and the error
        // path.
        PROGRESS = progressOpen(R.string.please_wait, R.string.processing_request);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {

                    // Blocking call, which is why it runs on this worker thread rather than the UI
                    // thread.
                    String responseString = DllMiscApi.getDataString(dllRequest);
                    final DllResponse dllResponse = GSerialization.deserialize(DllResponse.class, responseString);

                    // An empty reply (as after a timed-out call) reads as null.
                    if (dllResponse != null)
                        processResponseStringAndShowResults(dllResponse);
                    else
                        informUserOfError(null);
                } catch (Throwable ex) {
                    // Any failure, including deserialization, is logged and shown. No results are
                    // drawn and areResultsShown is not changed.
                    Log.d(TAG, String.valueOf(ex.getMessage()));
                    informUserOfError(ex.getMessage());
                }
                progressClose();
            }
        }).start();
    }

    /**
     * Runs on the worker thread, so all view work is posted to the UI thread.
     */
    private void processResponseStringAndShowResults(final DllResponse dllResponse) {
        // Change the properties of the activity from the UI Thread (it makes sense)
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Toolbar codes and labels are parallel lists; labels needs at least as many
                // entries as codes.
                ArrayList<String> codes = getIntent().getStringArrayListExtra(EXTRA_TOOLBAR_CODES);
                ArrayList<String> labels = getIntent().getStringArrayListExtra(EXTRA_TOOLBAR_LABELS);

                ToolbarButtonDescription[] buttonDescriptions = new ToolbarButtonDescription[codes.size()];
                for (int i = 0; i < codes.size(); i++) {
                    String code = codes.get(i);
                    String label = labels.get(i);

                    // Each button carries its code, so a click comes back to onToolbarButtonClick
                    // with "Dodaj", "Popravi" or "Briši".
                    buttonDescriptions[i] = new ToolbarButtonDescription(code, label, "Action");
                }

                // 1. Create & Connect a Toolbar
                {
                    // a. Create toolbar view
                    ArrayList<View> toolbarActionButtons = ToolbarViewCreator.createButtonsArray(AVPDocumentSeznam.this, AVPDocumentSeznam.this, buttonDescriptions, 0, true);

                    // b. Create a LinearLayout that will act as a toolbar, and display its views
                    toolbar = BiroSearchQueryGuiCreator.createToolbarFromToolbarViews(AVPDocumentSeznam.this, toolbarActionButtons);
                }

                // 2. Take the reply's data as the results grid
                final DllData resultsGrid = dllResponse.getData();

                DynamicContext dyncon = new DynamicContext(activity, AVPDocumentSeznam.this, functionalityName);

                // This callback does nothing and returns null; the selected row arrives through
                // onDllTableRowClicked instead.
                Callable<Integer> rowClickCallback = new Callable<Integer>() {
                    @Override
                    public Integer call() throws Exception {
                        return null;
                    }
                };

                // 3. Display the results
                new CodeListResultsDisplayer(false, dyncon, rowClickCallback).displayResults(resultsGrid);
                areResultsShown = true;
            }
        });
    }


    /* A function from the ToolbarClickListener. Automatically it gives us result about what is the row that is clicked we
     * pass this information to other functions. */
    @Override
    public void onDllTableRowClicked(int rownumber,String codeListKeyValue,String codeListValueValue) {
        Log.d(TAG,codeListKeyValue+" "+codeListValueValue);
        // Stores the row index, e.g. row 2 becomes "2"; the key value is only logged.
        this.chosenSifra="" + rownumber;
        this.chosenItemName=codeListValueValue;
    }

    @Override
    public void onToolbarBaseClick(String code, String label) {
        // A click on the toolbar base is handled the same way as a click on a button.
        onToolbarButtonClick(code,label);
    }

    @Override
    public void onToolbarButtonClick(String code, String label) {
        // Codes are matched exactly and each case is a separate if, so a code triggers at most one
        // branch.
        if (code.equals("Dodaj"))
        {
            Intent intent = new Intent(this, AVPDocumentSeznamDodaj.class);
            intent.putExtra(AVPDocument.EXTRA_VPDOCUMENT_TYPE, DocumentType);
            // The request code is not checked when the screen returns; any return reloads the
            // list.
            startActivityForResult(intent, 18373);
        }
        if (code.equals("Popravi"))
        {
            Intent intent = new Intent(this, AVPDocumentSeznamUpdate.class);
            intent.putExtra(AVPDocument.EXTRA_VPDOCUMENT_TYPE, DocumentType);
            intent.putExtra(AVPDocumentSeznamUpdate.EXTRA_SIFRA, chosenSifra);
            startActivityForResult(intent, 18374);
        }
        if (code.equals("Briši"))
        {
            // With chosenSifra "2" the method path is "Seznam|Brisi|2"; no parameters are sent.
            final DllRequest dllRequest = new DllRequest(new DllMethod(DocumentType, DocumentType, "Seznam|Brisi|" + chosenSifra, "VPDocument"),
                    new ArrayList<ValueType>()
                    );

            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {

                        // The reply is ignored; success is taken as the call returning without
                        // throwing.
                        DllMiscApi.getDataString(dllRequest);

                        // setup is posted to the UI thread because it opens a progress dialog
                        // before starting its own worker thread.
                        AVPDocumentSeznam.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                AVPDocumentSeznam.this.setup();
                            }
                        });
                    } catch (Throwable ex) {
                        // On failure the error is only logged and the list is not reloaded.
                        Log.d(TAG, String.valueOf(ex.getMessage()));
                    }
                    progressClose();
                }
            }).start();
        }
    }
}
