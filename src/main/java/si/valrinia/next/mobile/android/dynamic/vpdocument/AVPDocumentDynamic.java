/*
 * Runs a document screen whose parameter form and toolbar are built from backend replies. At
 * startup, fetchAndDisplayParametersGui requests the "Parameters" layout on a worker thread, and
 * buildParametersGuiFromDllResponse converts the reply into native views, records the toolbar
 * descriptions and fills the window. Toolbar clicks are routed by code: to onPLRefreshAction,
 * which sends the current form values with a command and rebuilds the form from the reply, or to a
 * delete prompt, a number-entry dialog, a picture viewer or a list screen. onLupaClicked opens a
 * code search, and its result comes back through onActivityResult to update a field. Every request
 * names DocumentType, so it must be set before any backend call.
 */
package si.valrinia.next.mobile.android.dynamic.vpdocument;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.support.v7.app.AlertDialog;
import android.text.InputType;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import si.valrinia.next.mobile.R;
import si.valrinia.next.mobile.android.api.DllMiscApi;
import si.valrinia.next.mobile.android.biro.cumulatives.APictureView;
import si.valrinia.next.mobile.android.biro.cyphrants.AGenericCyphrantSearch;
import si.valrinia.next.mobile.android.biro.cyphrants.CCyphrantSearchIntentBuilder;
import si.valrinia.next.mobile.android.dynamic.ABiroGenericFunctionality;
import si.valrinia.next.mobile.android.dynamic.BiroNativeViewConverter;
import si.valrinia.next.mobile.android.dynamic.BiroSearchQueryGuiRenewer;
import si.valrinia.next.mobile.android.dynamic.DynamicGuiManager;
import si.valrinia.next.mobile.android.dynamic.OnLupaClickListener;
import si.valrinia.next.mobile.android.dynamic.ToolbarClickListener;
import si.valrinia.next.mobile.android.dynamic.codelist.ToolbarButtonDescription;
import si.valrinia.next.mobile.android.dynamic.cumulatives.OnParameterFillListener;
import si.valrinia.next.mobile.android.dynamic.views.DllViewInterface;
import si.valrinia.next.mobile.android.dynamic.views.ToolbarViewCreator;
import si.valrinia.next.mobile.common.conversion.GSerialization;
import si.valrinia.next.mobile.common.errorhandling.ServerDemandsAppRestartException;
import si.valrinia.next.mobile.common.errorhandling.ServerErrorException;
import si.valrinia.next.mobile.common.errorhandling.UnauthorizedException;
import si.valrinia.next.mobile.common.misc.structs.DllMethod;
import si.valrinia.next.mobile.common.misc.structs.DllRequest;
import si.valrinia.next.mobile.common.misc.structs.DllResponse;
import si.valrinia.next.mobile.common.misc.structs.DynamicContext;
import si.valrinia.next.mobile.common.misc.structs.ValueType;

public class AVPDocumentDynamic extends ABiroGenericFunctionality
        implements OnLupaClickListener, ToolbarClickListener {

    static final String TAG = "ADynamic_K";
    /**
     * Starts as a one-slot array and is replaced with ToolbarViewCreator's descriptions when the
     * form is first built; callSeznam reads each entry's type, code and label.
     */
    ToolbarButtonDescription[] toolbarActionButtons = new ToolbarButtonDescription[1];
    protected Activity activity;
    /**
     * Used as both of the first two names in every DllMethod this class creates.
     */
    public String DocumentType;
    /**
     * Holds the parameter groups from the latest reply that built the form.
     */
    ArrayList<DllResponse.Group> dllViews;
    /**
     * Holds the code of the field whose search was opened last; onReturnFromCyphrant writes the
     * chosen value into that field.
     */
    public String codeListIdentifierValue;
    public String codeListNameValue;

    /**
     * First the layout, then the top-level view, then the fetch; the fetch returns at once, and
     * the form appears later on the UI thread.
     */
    protected void initializeVPDocument() {
        this.setLayout(functionalityName, R.layout.biro_hotelier_opentables);
        initializeTopLevelView();
        fetchAndDisplayParametersGui();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result for the search request is handled here; other request codes,
        // such as the one used in callSeznam, reach the superclass alone.
        if (requestCode == AGenericCyphrantSearch.RESULT_CODE && resultCode == RESULT_OK) {
            String sifra = data.getStringExtra("sifra");
            String item = data.getStringExtra("item");
            onReturnFromCyphrant(sifra, item);
        }
    }

    /**
     * Only "SifraPartnerja" and "SifraArtikla" produce a search intent; any other code is still
     * recorded, but no screen opens.
     */
    @Override
    public void onLupaClicked(
            String code, String codeListKeyCode, String codeListKeyColumn,
            String codeListValueColumn) {

        Intent intent = null;
        if(code.equals("SifraPartnerja")) {
            intent = CCyphrantSearchIntentBuilder.partners(this);
        } else if(code.equals("SifraArtikla")) {
            intent = CCyphrantSearchIntentBuilder.sellingArticles(this);
        }
        // Recorded before the search starts, so that the returning result knows which field to
        // fill.
        codeListIdentifierValue = code;
        if (intent != null)
            startActivityForResult(intent, AGenericCyphrantSearch.RESULT_CODE);
    }

    /**
     * Codes must match exactly, including diacritics, while some commands are sent without them:
     * "Prejšnji" sends "Prejsnji" and "Briši" sends "Brisi". "Dodaj" has its own if, but it cannot
     * also match a later branch, so at most one action runs per click.
     */
    @Override
    public void onToolbarButtonClick(String code, String label) {

        if(code.equals("Dodaj"))   {
            onPLRefreshAction("Dodaj");
        }

        if(code.equals("Popravi"))   {
            onPLRefreshAction("Popravi");
        } else if(code.equals("Prejšnji"))   {
            onPLRefreshAction("Prejsnji");
        } else if(code.equals("Naslednji"))   {
            onPLRefreshAction("Naslednji");
        } else if(code.equals("Briši"))   {
            // The delete command is wrapped in a Callable so that it reaches the backend only
            // after the user confirms in brisiDialog; its return value is ignored.
            Callable deleteCallback = new Callable() {
                @Override
                public Integer call() throws Exception {
                    onPLRefreshAction("Brisi");
                    return null;
                }
            };
            brisiDialog(deleteCallback);
        } else if(code.equals("Išči")) {
            openHitroIskanjeDialog();
        } else if(code.equals("Slika")) {
            callTiskaj();
        } else if(code.equals("Specifikacija")) {
            callSeznam();
        }
    }


    /**
     * Opens AVPDocumentSeznam with the document type, the current form values and the toolbar
     * entries of type "Action", then waits for a result.
     */
    private void callSeznam(){
        Intent intent = new Intent(this, AVPDocumentSeznam.class);
        intent.putExtra(AVPDocument.EXTRA_VPDOCUMENT_TYPE, DocumentType);
        ArrayList<ValueType> parameters = DynamicGuiManager.collect(guiWindow);
        // Three parallel arrays are built, so that index i holds the code, type and value of the
        // same parameter; for example, two collected parameters give three arrays of length 2.
        String codes[] = new String[parameters.size()];
        String types[] = new String[parameters.size()];
        String values[] = new String[parameters.size()];
        for(int i = 0; i < parameters.size(); i++){
            codes [i] = parameters.get(i).getCode();
            types [i] = parameters.get(i).getType();
            values [i] = parameters.get(i).getValue();
        }
        intent.putExtra("EXTRAUENIUCSNAOVIUSNVSFG",codes);
        intent.putExtra("EXTRAUENIUCSNAOVIUSNVSFAWERUIAWNBEFUYABEYRVG",types);
        intent.putExtra("EXTRAUENIUCSNAOVIUSNVSFGASDFASDFASDF",values);


        ArrayList<String> toolbarCodes = new ArrayList<>();
        ArrayList<String> toolbarLabels = new ArrayList<>();
        // Only descriptions whose type is "Action" are forwarded, and codes and labels keep
        // matching indexes across the two lists.
        for(int i = 0; i < toolbarActionButtons.length; i++) {
            if(toolbarActionButtons[i].type.equals("Action")) {
                toolbarCodes.add(toolbarActionButtons[i].code);
                toolbarLabels.add(toolbarActionButtons[i].label);
            }
        }
        intent.putExtra("EXTRATOOLBARCODESCODELISTDATADYNAMIC", toolbarCodes);
        intent.putExtra("EXTRATOOLBARLABELSCODELISTDATADYNAMIC", toolbarLabels);
        // The key and value column indexes are passed as the strings "0" and "1", not as ints.
        String CODE_LIST_KEY_COLUMN = "0";
        intent.putExtra("AGenericCyphrantEXTRA_CODE_LIST_KEY_COLUMN", CODE_LIST_KEY_COLUMN);
        String CODE_LIST_VALUE_COLUMN = "1";
        intent.putExtra("AGenericCyphrantEXTRA_CODE_LIST_VALUE_COLUMN", CODE_LIST_VALUE_COLUMN);
        // onActivityResult in this class does not act on this request code.
        startActivityForResult(intent, 59284);
    }

    /**
     * The number is appended to the command after a pipe, so entering 1234 sends "Hitro
     * isci|1234".
     */
    private void callHitroIskanje(String invoiceNumber) {
        this.onPLRefreshAction("Hitro isci|" + invoiceNumber);
    }

    /**
     * Sends commandType with the current form values, then rebuilds the form from the reply on the
     * UI thread. Each rebuilt field gets a fill listener that asks the backend for "Parameters"
     * again for the changed code. toolbarActionButtons is not recomputed here, so callSeznam keeps
     * the descriptions from the first build.
     */
    private void onPLRefreshAction(final String commandType) {

        AfterVPDocumentCallListener afterVPDocumentCallListener =
                new AfterVPDocumentCallListener() {

                    @Override
                    public void AfterVPDocumentCall(final DllResponse dllResponse) {

                        final DynamicContext dynamicContext = new DynamicContext(activity, AVPDocumentDynamic.this, functionalityName);
                        // The new groups are stored on the context's functionality before
                        // conversion, so later refreshes start from this reply.
                        dynamicContext.aBiroGenericFunctionality.dllViews = dllResponse.getParameters();
                        OnParameterFillListener parameterFillListener = new OnParameterFillListener() {
                            @Override
                            public void onParameterFilled(String codeOfChanged) {
                                BiroSearchQueryGuiRenewer.fetchNewGuiFromDllBasedOnViewChange(dynamicContext, new DllMethod(DocumentType, DocumentType, "Parameters", "VPDocument"), codeOfChanged);
                            }
                        };
                        BiroNativeViewConverter converter = new BiroNativeViewConverter(dynamicContext.activity, parameterFillListener);
                        ArrayList<ArrayList<View>> nativeViewGui = converter.toNativeView(dynamicContext.aBiroGenericFunctionality.dllViews);
                        // updateGui replaces the displayed views with the newly converted ones,
                        // instead of going through fillParametersGuiWindow as the first build
                        // does.
                        BiroSearchQueryGuiRenewer.updateGui(nativeViewGui, dynamicContext);
                        progressClose();
                    }
                };
        this.callBackendWithParametersThenExecuteOnUiThread(afterVPDocumentCallListener, commandType);
    }


    /**
     * Sends "Tiskaj" and opens APictureView for the record number returned in the reply's
     * excelData, with two extra flags set to 1.
     */
    private void callTiskaj() {

        AfterVPDocumentCallListener afterVPDocumentCallListener =
                new AfterVPDocumentCallListener() {

                    @Override
                    public void AfterVPDocumentCall(final DllResponse dllResponse) {
                        String recno = dllResponse.getExcelData();
                        progressClose();
                        Intent intent = new Intent(AVPDocumentDynamic.this, APictureView.class);
                        // excelData must hold a decimal integer; a null or non-numeric value makes
                        // parseInt throw NumberFormatException.
                        intent.putExtra("APICTUREVIEWEXTRARECONO", Integer.parseInt(recno));
                        intent.putExtra("APICTUREVIEWISTMP", 1);
                        intent.putExtra("APICTUREVIEWEXTRAUSEFAULUESNAROU", 1);
                        startActivity(intent);
                    }
                };
        this.callBackendWithParametersThenExecuteOnUiThread(
                afterVPDocumentCallListener, "Tiskaj");
    }


    /**
     * The shared path for command calls: it collects the form, shows progress, calls the backend
     * off the main thread and hands a non-null reply to the listener on the UI thread. After the
     * try block, progressClose runs on the worker thread whether the call succeeded or failed.
     */
    private void callBackendWithParametersThenExecuteOnUiThread(
            final AfterVPDocumentCallListener afterBackendCall,
            final String commandType) {

        // Values are collected on the calling thread before the worker starts, so they reflect the
        // form at the moment of the click.
        final ArrayList<ValueType> parameters = DynamicGuiManager.collect(guiWindow);
        final DllRequest dllRequest = new DllRequest(new DllMethod(DocumentType,
                DocumentType, commandType, "VPDocument"), parameters);

        progressOpen("Prosimo pocakajte", getString(R.string.loading));
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {

                    // This network call blocks, which is why it runs on the new thread.
                    final String responseString = DllMiscApi.getDataString(dllRequest);
                    final DllResponse dllResponse
                            = GSerialization.deserialize(DllResponse.class, responseString);

                    // The listener works on views, so it is posted to the UI thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // An empty reply (as after a timed-out call) reads as null.
                            if (dllResponse != null)
                                afterBackendCall.AfterVPDocumentCall(dllResponse);
                            else
                                informUserOfError(null);
                        }
                    });
                } catch (Throwable e) {
                    // String.valueOf turns a null message into the text "null" for the log.
                    Log.d(TAG, String.valueOf(e.getMessage()));
                    informUserOfError(e.getMessage());
                }
                progressClose();
            }
        }).start();
    }

    /**
     * Writes the chosen code into the recorded field, then asks for "Parameters" for that field's
     * code so that the fields depending on it are refreshed.
     */
    private void onReturnFromCyphrant(String chosenSifra, String chosenItem) {
        DynamicGuiManager.insertNewValue(guiWindow, codeListIdentifierValue, chosenSifra);
        DynamicContext dynamicContext = new DynamicContext(activity, this, functionalityName);
        BiroSearchQueryGuiRenewer.fetchNewGuiFromDllBasedOnViewChange(
                dynamicContext,
                new DllMethod(DocumentType, DocumentType, "Parameters", "VPDocument"),
                codeListIdentifierValue);
    }

    /**
     * Shows a confirmation with a custom centred title; "Da" runs positiveCallback and "Ne"
     * dismisses the dialog.
     */
    private void brisiDialog(Callable positiveCallback) {

        final AlertDialog alertDialog = new AlertDialog.Builder(activity).create();
        TextView title = new TextView(activity);
        title.setText("Ali ste prepričani da želite izbrisati dokument?");
        title.setPadding(10, 10, 10, 10);
        title.setGravity(Gravity.CENTER);
        title.setTextColor(Color.BLACK);
        title.setTextSize(20);
        alertDialog.setCustomTitle(title);
        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "Da",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            // Any exception from the callback is caught here and not passed on.
                            positiveCallback.call();
                        } catch (Exception e) {
                        }
                    }
                });
        alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Ne", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                alertDialog.dismiss();
            }
        });
        alertDialog.show();
    }

    /**
     * Asks for a number; once the text is not empty, pressing Enter or the Done action hides the
     * dialog and starts the number search. With empty text nothing happens and the dialog stays
     * open.
     */
    private void openHitroIskanjeDialog() {

        final AlertDialog alertDialog = new AlertDialog.Builder(activity).create();
        TextView title = new TextView(activity);
        title.setText("Vpisi stevilko");
        title.setPadding(10, 10, 10, 10);
        title.setGravity(Gravity.CENTER);
        title.setTextColor(Color.BLACK);
        title.setTextSize(20);
        alertDialog.setCustomTitle(title);

        final EditText invoiceNumber = new EditText(activity);
        invoiceNumber.setGravity(Gravity.CENTER);
        invoiceNumber.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        // Only numeric input is offered, which keeps the command suffix to digits typed by the
        // user.
        invoiceNumber.setInputType(InputType.TYPE_CLASS_NUMBER);
        // Asks for the soft keyboard to show when the dialog opens, so the user can type right
        // away.
        alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        alertDialog.setView(invoiceNumber);

        invoiceNumber.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                String enteredInvoiceNumber = invoiceNumber.getText().toString();
                if(!enteredInvoiceNumber.equals("")) {
                    // A hardware Enter arrives with a non-null KeyEvent, while the IME Done action
                    // usually comes with a null event, so both cases are checked.
                    if ((event != null &&
                            (event.getKeyCode() == KeyEvent.KEYCODE_ENTER))
                            || (actionId == EditorInfo.IME_ACTION_DONE)) {
                        alertDialog.hide();
                        callHitroIskanje(enteredInvoiceNumber);
                    }
                }
                // Returning false lets the default editor-action handling continue.
                return false;
            }
        });
        alertDialog.show();
    }

    /**
     * A null reply, as from a failed fetchDefaultGui, only closes the progress dialog. Otherwise
     * it stores the groups, converts them into rows of views, takes the toolbar descriptions,
     * changes the first "Slika" view to type "Search" and fills the window.
     */
    private void buildParametersGuiFromDllResponse(DllResponse dllResponse) {
        if (dllResponse != null) {
            this.dllViews = dllResponse.getParameters();

            final DynamicContext dynamicContext = new DynamicContext(activity, this, this.functionalityName);
            BiroNativeViewConverter biroNativeViewConverter = new BiroNativeViewConverter(activity, new OnParameterFillListener() {
                @Override
                public void onParameterFilled(String codeOfChangedValue) {
                    BiroSearchQueryGuiRenewer.fetchNewGuiFromDllBasedOnViewChange(dynamicContext, new DllMethod(DocumentType, DocumentType, "Parameters", "VPDocument"), codeOfChangedValue);
                }
            });
            ArrayList<ArrayList<View>> nativeViewGui = biroNativeViewConverter.toNativeView(dllViews);
            // Descriptions are taken from the converted views before they are placed in the
            // window.
            toolbarActionButtons = ToolbarViewCreator.getDescriptions(nativeViewGui);

            // The break inside the inner loop leaves only that loop, so this flag stops the outer
            // loop once the first "Slika" view is found.
            boolean found = false;
            for(int i = 0; i < nativeViewGui.size(); i++) {
                for(int j = 0; j < nativeViewGui.get(i).size(); j++) {
                    // A view that does not implement DllViewInterface throws ClassCastException,
                    // and a null code throws NullPointerException; both are caught, and the scan
                    // moves on to the next view.
                    try {
                        if(((DllViewInterface)nativeViewGui.get(i).get(j)).getCode().equals("Slika")) {
                            ((DllViewInterface)nativeViewGui.get(i).get(j)).setType("Search");
                            found = true;
                            break;
                        }
                    } catch (Exception ignore) {}
                }
                if(found) {
                    break;
                }
            }

            // this is passed for both listener arguments, since this class implements both
            // OnLupaClickListener and ToolbarClickListener.
            fillParametersGuiWindow(nativeViewGui, this, this);
            progressClose();
        } else {
            progressClose();
        }
    }

    /**
     * Shows progress, fetches the default form on a worker thread, then builds it and shows the
     * sliding panel on the UI thread; the panel is shown even when the fetch returned null.
     */
    private void fetchAndDisplayParametersGui() {
        PROGRESS = progressOpen(R.string.please_wait, R.string.loading);
        new Thread(new Runnable() {
            // Written on the worker before the UI runnable is posted, so the UI side reads the
            // fetched value.
            DllResponse dllResponse;

            @Override
            public void run() {
                dllResponse = fetchDefaultGui();
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        buildParametersGuiFromDllResponse(dllResponse);
                        setupSlidingPanel();
                    }
                });
            }
        }).start();
    }

    /**
     * Requests "Parameters" with an empty parameter list, giving the default form. For the four
     * listed exceptions it prints the stack trace and returns null; other unchecked exceptions
     * still propagate to the caller.
     */
    private DllResponse fetchDefaultGui() {
        DllResponse rawDefaultGui = null;
        DllRequest dllRequest = new DllRequest(new DllMethod(
                DocumentType, DocumentType, "Parameters", "VPDocument"), new ArrayList<ValueType>());
        try {
            final String response = DllMiscApi.getDataString(dllRequest);
            rawDefaultGui = GSerialization.deserialize(DllResponse.class, response);
            // The raw response is logged through the UI thread.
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
     * Hides the placeholder and shows the line and the drag layout once the form has been built.
     */
    private void setupSlidingPanel() {
        viewPlaceholder.setVisibility(View.GONE);
        viewLine.setVisibility(View.VISIBLE);
        viewDragLayout.setVisibility(View.VISIBLE);
    }

}
