/*
 * Activity that loads one page of code-list rows from the remote DLL service, shows them in a
 * results table with a toolbar, and lets the user add, edit, delete or return a picked row.
 * onCreate reads the intent extras into fields and base-class state, builds the layout and calls
 * setup. setup fetches the page numbered by currpage on a worker thread and hands the response to
 * processResponseStringAndShowResults on the UI thread. Row clicks store chosenSifra and
 * chosenItemName, which the edit, delete and close actions then read. Returning from the insert or
 * update activity, a finished delete, and the paging buttons each call setup again, so the visible
 * page is reloaded.
 */
package si.valrinia.next.mobile.android.dynamic.codelist;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.concurrent.Callable;

import si.valrinia.next.mobile.R;
import si.valrinia.next.mobile.android.api.DllMiscApi;
import si.valrinia.next.mobile.android.api.ServiceCaller;
import si.valrinia.next.mobile.android.dynamic.ABiroGenericFunctionality;
import si.valrinia.next.mobile.android.dynamic.BiroSearchQueryGuiCreator;
import si.valrinia.next.mobile.android.dynamic.CodeListResultsDisplayer;
import si.valrinia.next.mobile.android.dynamic.ToolbarClickListener;
import si.valrinia.next.mobile.android.dynamic.views.ToolbarViewCreator;
import si.valrinia.next.mobile.android.dynamic.views.ToolbarViewCreatorCaller;
import si.valrinia.next.mobile.common.conversion.GSerialization;
import si.valrinia.next.mobile.common.misc.structs.DllData;
import si.valrinia.next.mobile.common.misc.structs.DllMethod;
import si.valrinia.next.mobile.common.misc.structs.DllRequest;
import si.valrinia.next.mobile.common.misc.structs.DllResponse;
import si.valrinia.next.mobile.common.misc.structs.DynamicContext;
import si.valrinia.next.mobile.common.misc.structs.ValueType;

public class CodeListDataDynamic extends ABiroGenericFunctionality implements ToolbarClickListener, ToolbarViewCreatorCaller {

    /**
     * Keys for two parallel string array-list extras read in processResponseStringAndShowResults;
     * entry i of the labels list is the caption for entry i of the codes list.
     */
    public static final String EXTRA_TOOLBAR_CODES = "EXTRATOOLBARCODESCODELISTDATADYNAMIC";
    public static final String EXTRA_TOOLBAR_LABELS = "EXTRATOOLBARLABELSCODELISTDATADYNAMIC";

    /**
     * Request parameters passed in through the intent extras
     */
    public static final String EXTRA_GUI_VALUES = "EXTRAUENIUCSNAOVIUSNVSFGASDFASDFASDF";
    /**
     * Keys for three parallel string-array extras that setup zips into request parameters.
     */
    public static final String EXTRA_GUI_CODES = "EXTRAUENIUCSNAOVIUSNVSFG";
    public static final String EXTRA_GUI_TYPES = "EXTRAUENIUCSNAOVIUSNVSFAWERUIAWNBEFUYABEYRVG";

    /**
     * Copied from the intent in onCreate and forwarded unchanged to the insert and update
     * activities.
     */
    String extraFunctionalityName;
    String extraDllMethodName;
    String extraDisplayConfirmButtonText;
    String extraKeyColumn;
    String extraValColumn;


    private static final String TAG = "CodeListDataDy";

    /**
     * The empty string means no row is picked yet; onPopraviClick and onBrisiClick check for it,
     * and "Zapri" returns these two values as they stand.
     */
    protected String chosenSifra = "";
    protected String chosenItemName = "";
    /**
     * One-based page number sent with each data request; the paging buttons change it and then
     * call setup.
     */
    int currpage = 1;

    boolean areResultsShown = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

          extraDllMethodName = getIntent().getStringExtra("AGenericCyphrantEXTRA_DLLMETHODNAME");
          extraFunctionalityName = getIntent().getStringExtra("AGenericCyphrantEXTRA_FUNCTIONALITY_NAME");
          if(getIntent().getStringExtra("AGenericCyphrantEXTRA_DISPLAY_CONFIRM_BUTTON_TEXT")!=null){
              extraDisplayConfirmButtonText = getIntent().getStringExtra("AGenericCyphrantEXTRA_DISPLAY_CONFIRM_BUTTON_TEXT");
          }
          extraKeyColumn = getIntent().getStringExtra("AGenericCyphrantEXTRA_CODE_LIST_KEY_COLUMN");
          extraValColumn = getIntent().getStringExtra("AGenericCyphrantEXTRA_CODE_LIST_VALUE_COLUMN");
        // These base-class fields are set before initializeCodeList and setup, which run next and
        // can depend on them.
        activity = this;
          functionalityName = extraFunctionalityName;
        buttonLabels = extraDisplayConfirmButtonText;


        mainWindowId = R.id.OpenTables_MainWindow;

        initializeCodeList();
        enterCodeListMode(extraKeyColumn,extraValColumn);

        setup();

    }


    /**
     * Runs for any result from the insert or update activity, including a cancel, so the current
     * page is always fetched again.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        setup();
    }

    public void initializeCodeList(){

        setLayout(extraDisplayConfirmButtonText, R.layout.biro_hotelier_opentables);

        initializeTopLevelView();
    }

    /**
     * May run many times: from onCreate, after returning from a child activity, when paging, and
     * after a delete.
     */
    void setup(){

        final String[] guiCodes = getIntent().getStringArrayExtra(EXTRA_GUI_CODES);
        final String[] guiTypes = getIntent().getStringArrayExtra(EXTRA_GUI_TYPES);
        final String[] guiValues = getIntent().getStringArrayExtra(EXTRA_GUI_VALUES);

        ArrayList<ValueType> parameters = new ArrayList<>();

        // The loop length comes from guiValues alone, so guiTypes and guiCodes must have at least
        // as many entries; for example, 3 values need 3 types and 3 codes.
        for(int i=0; i<guiValues.length; i++)
            parameters.add(new ValueType(guiTypes[i], guiValues[i], guiCodes[i]));

        final DllRequest dllRequest = new DllRequest(new DllMethod(functionalityName, dataMethod, "Data", "CodeList"), parameters);
        dllRequest.setPage(currpage);

        // The worker thread closes this progress dialog after either result, so every path through
        // run reaches progressClose.
        PROGRESS = progressOpen(R.string.please_wait, R.string.processing_request);

        Thread t = new Thread(new Runnable() {
            public void run() {

                try {
                    // The network call and deserialization run off the UI thread; the results
                    // themselves are only touched inside runOnUiThread.
                    DllResponse dllResponse = GSerialization.deserialize(DllResponse.class,
                            DllMiscApi.getDataString(dllRequest));
                    // An empty reply (as after a timed-out call) reads as null.
                    if (dllResponse != null)
                        processResponseStringAndShowResults(dllResponse);
                    else
                        informUserOfError(null);
                } catch (Throwable t) {
                    // Throwable also catches errors such as an out-of-memory error, so a failed
                    // fetch reports to the user and still closes the progress dialog.
                    Log.d(TAG, String.valueOf(t.getMessage()));
                    informUserOfError(t.getMessage());
                }
                progressClose();
            }
        });
        t.start();

    }

    private void processResponseStringAndShowResults(final DllResponse dllResponse) {

        // Views may only be created and changed on the UI thread, and this method is called from
        // the worker thread in setup.
        activity.runOnUiThread(new Runnable() {

            public void run() {


                ArrayList<String> codes = getIntent().getStringArrayListExtra(EXTRA_TOOLBAR_CODES);
                ArrayList<String> labels = getIntent().getStringArrayListExtra(EXTRA_TOOLBAR_LABELS);

                // The array length comes from codes, so labels needs at least codes.size()
                // entries; the toolbar is rebuilt on every reload.
                ToolbarButtonDescription[] buttonDescriptions = new ToolbarButtonDescription[codes.size()];

                for (int i = 0; i < codes.size(); i++) {
                    String code = codes.get(i);
                    String label = labels.get(i);
                    buttonDescriptions[i] = new ToolbarButtonDescription(code, label, "Action");
                }

                ArrayList<View> toolbarActionButtons = ToolbarViewCreator.createButtonsArray(CodeListDataDynamic.this,
                        CodeListDataDynamic.this,
                        buttonDescriptions, 0, true);

                toolbar = BiroSearchQueryGuiCreator
                        .createToolbarFromToolbarViews(CodeListDataDynamic.this, toolbarActionButtons);

                DllData resultsGrid = dllResponse.getData();
                DynamicContext dynamicContext = new DynamicContext(activity, CodeListDataDynamic.this, functionalityName);
                // The displayer needs a callback, but this one returns null; selection reaches
                // this class through onDllTableRowClicked.
                Callable clickCallback = new Callable<Integer>() {
                    @Override
                    public Integer call() throws Exception {
                        return null;
                    }
                };

                // false turns off multi-row selection, so a click picks one row and replaces the
                // previous key and value.
                CodeListResultsDisplayer resultsDisplayer = new CodeListResultsDisplayer(false, dynamicContext, clickCallback);
                resultsDisplayer.displayResults(resultsGrid);


                areResultsShown = true;
            }
        });
    }

    /**
     * Stores the clicked row's key and value columns, overwriting any earlier pick; chosenSifra is
     * the key sent with an edit or a delete.
     */
    @Override
    public void onDllTableRowClicked(int rownumber, String codeListKeyValue, String codeListValueValue) {
        Log.d(TAG, codeListKeyValue + " " + codeListValueValue);
        chosenSifra = codeListKeyValue;
        chosenItemName = codeListValueValue;
    }

    @Override
    public void onToolbarBaseClick(String code, String label) {
        onToolbarButtonClick(code, label);
    }



    /**
     * Dispatches on the exact code string; a code that matches no branch acts like the back
     * button, which finishes without the "Zapri" result.
     */
    @Override
    public void onToolbarButtonClick(String code, String label) {
        if(code.equals("Dodaj")){
            onDodajClick();
        }
        else if(code.equals("Popravi")){
            onPopraviClick();
        }
        else if(code.equals("Brisi")){
            onBrisiClick();
        }
        else if(code.equals("ShowScan")){
            onShowScanClick();
        }
        else if(code.equals("Zapri")){
            // Sends back the picked key under "sifra" and the value under "item" with RESULT_OK;
            // both are "" if no row was clicked.
            Intent returnIntent = new Intent();
            returnIntent.putExtra("sifra", chosenSifra);
            returnIntent.putExtra("item", chosenItemName);
            setResult(Activity.RESULT_OK, returnIntent);
            finish();
        }
        else if(code.equals("Naslednji")){
            // Has no upper bound; asking beyond the last page sends that page number to the
            // service as it is.
            currpage++;
            setup();
        }
        else if(code.equals("Prejšnji")){
            // Stops at page 1: from 3 it goes to 2, and from 1 it stays at 1 but the page still
            // reloads.
            currpage -= currpage <= 1 ? 0 : 1;
            setup();
        }
        else{
            onBackPressed();
        }
    }

    /**
     * Forwards the same extras this activity got; request code 5 triggers the reload in
     * onActivityResult.
     */
    private void onDodajClick() {
        Intent activityIntent = new Intent(CodeListDataDynamic.this, CodeListInsertDynamic.class);
        activityIntent.putExtra("AGenericCyphrantEXTRA_CODE_LIST_VALUE_COLUMN", extraValColumn);
        activityIntent.putExtra("AGenericCyphrantEXTRA_CODE_LIST_KEY_COLUMN", extraKeyColumn);
        activityIntent.putExtra("AGenericCyphrantEXTRA_FUNCTIONALITY_NAME", functionalityName);
        activityIntent.putExtra("AGenericCyphrantEXTRA_DLLMETHODNAME", extraDllMethodName);
        activityIntent.putExtra("AGenericCyphrantEXTRA_DISPLAY_CONFIRM_BUTTON_TEXT", extraDisplayConfirmButtonText);
        startActivityForResult(activityIntent, 5);
    }

    private void onPopraviClick() {
        // Needs a picked row; the chosen key goes along so the update activity knows which record
        // to load.
        if(chosenSifra!=null&&!chosenSifra.equals("")){
            Intent activityIntent = new Intent(CodeListDataDynamic.this, CodeListUpdateDynamic.class);
            activityIntent.putExtra("AGenericCyphrantEXTRA_CODE_LIST_VALUE_COLUMN", extraValColumn);
            activityIntent.putExtra("AGenericCyphrantEXTRA_CODE_LIST_KEY_COLUMN", extraKeyColumn);
            activityIntent.putExtra("AGenericCyphrantEXTRA_FUNCTIONALITY_NAME", functionalityName);
            activityIntent.putExtra("AGenericCyphrantEXTRA_DLLMETHODNAME", extraDllMethodName);
            activityIntent.putExtra("AGenericCyphrantEXTRA_DISPLAY_CONFIRM_BUTTON_TEXT", extraDisplayConfirmButtonText);
            activityIntent.putExtra("CODELISTUPDATEDYNAMICEXTRASIFRA", chosenSifra);
            startActivityForResult(activityIntent, 5);
        }
        else{
            Toast.makeText(CodeListDataDynamic.this, "Prosimo izberite zapis", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Runs only from the positive button of brisiDialog, so a delete needs a picked row and a
     * confirmation.
     */
    Callable<Integer> brisiCallback = new Callable<Integer>() {
        @Override
        public Integer call() throws Exception {
            brisiRemoteCall();
            return 0;
        }
    };

    private void onBrisiClick() {
        if(chosenSifra!=null&&!chosenSifra.equals("")) {
            AlertDialog brisiDialog = brisiDialog(brisiCallback);
            brisiDialog.show();
        }
        else{
            Toast.makeText(CodeListDataDynamic.this, "Prosimo izberite zapis", Toast.LENGTH_SHORT).show();
        }
    }

    private void onShowScanClick() {
    }

    /**
     * The delete is encoded in the method name as key, "Brisi" and the chosen key joined by "|";
     * for key column X and row 42 it reads "X|Brisi|42".
     */
    private void brisiRemoteCall(){
        PROGRESS = progressOpen(R.string.please_wait, R.string.processing_request);
        Thread t = new Thread(new Runnable() {
            public void run() {
                try {
                    DllRequest dllRequest = new
                            DllRequest(new DllMethod(extraDllMethodName+"|"+"Brisi"+"|"+chosenSifra, "Delete", "Delete", "CodeList"), new ArrayList<ValueType>());
                    (new ServiceCaller()).callDll(GSerialization.serialize(dllRequest), dllRequest.getMethod().getType().toLowerCase());
                    // On success the page is reloaded on the UI thread, and setup opens its own
                    // progress dialog for that reload.
                    progressClose();
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            setup();
                        }
                    });
                } catch (final Throwable e) {
                    Log.d(TAG, String.valueOf(e.getMessage()));
                    // On failure the progress dialog is closed and the message is shown on the UI
                    // thread, with no reload.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progressClose();
                            Toast.makeText(CodeListDataDynamic.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        });
        t.start();
    }
    private AlertDialog brisiDialog(final Callable<Integer> positiveCallback){

        // Built fresh for each delete request so the title shows the row key picked at that
        // moment.
        final AlertDialog alertDialog = new AlertDialog.Builder(activity).create();

        TextView title = new TextView(activity);
        title.setText("Ali ste prepričani da želite izbrisati zapis s šifro "+chosenSifra+"?");
        title.setPadding(10, 10, 10, 10);
        title.setGravity(Gravity.CENTER);
        title.setTextColor(Color.BLACK);
        title.setTextSize(20);

        alertDialog.setCustomTitle(title);
        // The positive button runs the callback passed in, which starts the delete on a worker
        // thread.
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Da", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                        try {
                            positiveCallback.call();
                        }catch (Exception e){

                        }
            }
        });
        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "Ne", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                alertDialog.dismiss();
            }
        });
        return alertDialog;
    }

}
