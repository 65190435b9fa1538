/*
 * Runs an Android point-of-sale order screen. It loads tables, item types, items and the selected
 * table's order grid from a server through DllPOSApi, keeps them in static fields, and rebuilds a
 * ViewPager of pages from them in buildGUI. Each server action starts a new thread and treats a
 * null response as an error, which in most paths logs the user out. Its UI-thread step then either
 * chains to the next fetch or rebuilds the pages, and on SessionRestartedException most actions
 * retry themselves through one counter that each success resets. Startup sends the order tab type,
 * then loads logout buttons, tables with the grid, item types and items, the last two from a local
 * cache when present. Edits to chosen grid rows go to the server as position-then-action steps in
 * descending row order, followed by a grid reload, and a camera scanner and several result screens
 * feed codes and choices into the same calls.
 */
package si.valrinia.next.mobile.android.biro.pos.ordertab;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.ResultPoint;
import com.google.zxing.client.android.BeepManager;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.journeyapps.barcodescanner.DefaultDecoderFactory;

import cz.msebera.android.httpclient.conn.ConnectTimeoutException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.Callable;
import java.util.regex.Pattern;

import si.valrinia.next.mobile.R;
import si.valrinia.next.mobile.android.api.DllPOSApi;
import si.valrinia.next.mobile.android.api.communication.Responses.DllBaseResponse;
import si.valrinia.next.mobile.android.api.communication.Responses.DllPOSDataResponse;
import si.valrinia.next.mobile.android.api.communication.Responses.DllPOSGetResponse;
import si.valrinia.next.mobile.android.api.communication.Responses.DllPOSInfoResponse;
import si.valrinia.next.mobile.android.api.communication.Responses.DllPOSInvoiceResponse;
import si.valrinia.next.mobile.android.api.communication.Responses.DllPOSPairListResponse;
import si.valrinia.next.mobile.android.api.communication.Responses.DllPOSSetResponse;
import si.valrinia.next.mobile.android.biro.cyphrants.CCyphrantSearchIntentBuilder;
import si.valrinia.next.mobile.android.biro.pos.ABarcodeScanner;
import si.valrinia.next.mobile.android.biro.pos.ADiscountsForm;
import si.valrinia.next.mobile.android.biro.pos.ADocumentRenderer;
import si.valrinia.next.mobile.android.biro.pos.ALogoutForm;
import si.valrinia.next.mobile.android.biro.pos.AOpenTablesList;
import si.valrinia.next.mobile.android.biro.pos.APaymentForm;
import si.valrinia.next.mobile.android.biro.pos.pojos.GuiState;
import si.valrinia.next.mobile.android.biro.pos.pojos.Item;
import si.valrinia.next.mobile.android.biro.pos.pojos.ItemType;
import si.valrinia.next.mobile.android.biro.pos.pojos.Table;
import si.valrinia.next.mobile.android.biro.pos.printer.BluetoothHandler;
import si.valrinia.next.mobile.android.biro.pos.printer.ThermalPrinterHandler;
import si.valrinia.next.mobile.android.caching.COrderTabCache;
import si.valrinia.next.mobile.android.dynamic.ABiroGenericFunctionality;
import si.valrinia.next.mobile.android.security.AAuthentication;
import si.valrinia.next.mobile.common.errorhandling.ResponseIsNullError;
import si.valrinia.next.mobile.common.errorhandling.ServerDemandsAppRestartException;
import si.valrinia.next.mobile.common.errorhandling.ServerErrorException;
import si.valrinia.next.mobile.common.errorhandling.SessionRestartedException;
import si.valrinia.next.mobile.common.errorhandling.UnauthorizedException;
import si.valrinia.next.mobile.common.misc.GGlobals;
import si.valrinia.next.mobile.common.misc.GMisc;
import si.valrinia.next.mobile.common.misc.persistent_preferences.GTrznicaMode;
import si.valrinia.next.mobile.common.misc.structs.DllData;
import si.valrinia.next.mobile.common.misc.structs.DllMethod;
import si.valrinia.next.mobile.common.misc.structs.DllTable;
import si.valrinia.next.mobile.common.misc.structs.ValueType;
import si.valrinia.next.mobile.common.storage.CCache;

/**
 * Most state lives in public static fields, so it outlives any one instance of this activity.
 * onCreate resets only the item cache, the batch queues, the selection and the current page, and
 * parseIntent replaces the intent-driven values; tables, grid and selected table carry over.
 */
public class AOrderTab extends ABiroGenericFunctionality {

    /**
     * Request code for the camera permission; onRequestPermissionsResult routes results carrying
     * it to onRequestPermissionsCameraResult.
     */
    static final int PERMISSION_CAMERA_RESULT_CODE=23815;
    static final String TAG="AOrderTab_K";

    /**
     * Replaced in parseIntent by the OrdertabType extra. It keys the local item cache and is the
     * first value sent to the server at startup.
     */
    public static String ordertabType="POS";

    /**
     * Set from the ExtraIsSellingArticle extra in parseIntent, true when the extra is absent.
     */
    public static boolean sellingArticles=true;

    /**
     * Looked up again on every buildGUI and given a fresh adapter each time; in GTrznicaMode its
     * paging is switched off.
     */
    public static CustomViewPager mainViewPager;

    public static int tablesPage=0;

    /**
     * Height of a grid row in pixels: 90 dp converted once in onCreate.
     */
    public static int gridRowHeight=0;

    /**
     * Label part of the buyer info returned by the server, written by loadBuyer.
     */
    public static String currentBuyerLabel;

    /**
     * Code of the buyer last picked in the partner search; printReceipt sends it with the receipt.
     */
    public static String currentBuyerOznaka;

    /**
     * Calls waiting to be sent in one batch. Entry i pairs with entry i of
     * itemTypeAndItemValueTypeQueue, and both lists are replaced with empty ones after
     * processOrdersAndfetchCurrentBuyerAndOrders sends them.
     */
    public static ArrayList<DllMethod> itemTypeAndItemMethodQueue;

    /**
     * Parameters for the queued calls, index-aligned with itemTypeAndItemMethodQueue.
     */
    public static ArrayList<ValueType> itemTypeAndItemValueTypeQueue;

    /**
     * Items of the currently chosen item type, taken from itemTypeToItemCache or fetched by
     * fetchItems.
     */
    public static ArrayList<Item> items;

    /**
     * Static, so it outlives this activity instance; callSetMiza compares a requested index with
     * it before contacting the server.
     */
    public static String selectedTableIndex;

    /**
     * Tables from the last table fetch or startup batch; callSetMiza marks exactly one of them
     * Active.
     */
    public static ArrayList<Table> tables;

    /**
     * Open-table data from fetchOpenTables, assigned on the UI thread.
     */
    public static DllData tableOpenTablesData;

    /**
     * Order grid of the selected table. Its rows list drives the 30-row limit in
     * callAddItemToOrder, the more-than-one-row test in selectedTableHasOrders and the 250 ms
     * recheck in fetchTableOrders. A table click sets it to null until the grid is fetched again.
     */
    public static DllData ordersForSelectedTable;

    /**
     * Rendered order grid. getSelectedOrderIndex expects a DllTable as its first child, whose
     * second child is a ScrollView wrapping the data DllTable.
     */
    public static HorizontalScrollView tableOrders;

    /**
     * The four method names below are final fields with literal values, which makes them constants
     * usable as case labels in callSetGridPosition's switch; newCallSetGridPosition compares
     * against them with equals.
     */
    final private String methodNameSetAmount="SetAmount";

    final private String methodNameSetComment="SetComment";

    final private String methodNameGridDeleteRow="GridDeleteRow";

    final private String methodNameSetDiscount="SetDiscount";

    /**
     * Invoice from the last locally created bill, read on the UI thread to decide whether
     * ADocumentRenderer is opened.
     */
    public static DllPOSInvoiceResponse currentResponse;

    /**
     * True until the first buildGUI, which is the only call that may attach the page-change
     * listener.
     */
    boolean first_time_buildGUI=true;

    /**
     * Payment method id returned by the payment form, stored before createBill is called with it.
     */
    public static String paymentMethod;

    /**
     * Items per item type index. The local cache or the startup batch replaces the whole map, and
     * fetchItems adds one type at a time; callSetVrsta serves a type from here without a server
     * call.
     */
    public static HashMap<String, ArrayList<Item>> itemTypeToItemCache;

    /**
     * Item types from the cache, the startup batch or fetchItemTypes; artikliBatchRequest builds
     * one request pair per entry.
     */
    public static ArrayList<ItemType> itemTypes;

    private boolean created;

    private LinearLayout paymentForm;

    private Button paymentFormConfirm;

    private Button paymentFormCancel;

    /**
     * Payment method pairs matched by label in getSelectedPaymentMethodId.
     */
    private ArrayList<DllPOSPairListResponse.DllPair> dllPairs;

    /**
     * Passed to BluetoothHandler.getSocketToDevice when the Bluetooth enable request returns OK.
     */
    private BluetoothAdapter bluetoothAdapter;

    private int lastCommandButtonPressed;

    private byte[] document;

    /**
     * Becomes true after the first buildGUI; from then on a NullPointerException in fetchTables is
     * shown as an error instead of logging out.
     */
    public boolean tablesGuiBuilt;

    /**
     * 1-based grid rows picked by the user, as returned by getSelectedOrderIndex. Both edit paths
     * take a snapshot and replace the set with an empty one before sending.
     */
    public HashSet<Integer> selectedOrderIndices;

    /**
     * Item type last chosen in callSetVrsta; fetchItems stores fetched items under this key.
     */
    private String selectedItemTypeIndex;

    /**
     * ViewPager item that buildGUI selects after each rebuild; page-selection changes and several
     * fetch paths overwrite it.
     */
    public static int currentPage = 0;

    /**
     * Read with getPregledDokumentov at startup and passed to ALogoutForm.
     */
    public String pregledDokumentov;

    /**
     * Read from the Mize extra, default true. When false the tables page is left out of the
     * adapter, startup skips the tables batch, and callSetVrsta uses page 1 where it would use 2.
     */
    public boolean shouldRenderMize=true;

    /**
     * Replaced in parseIntent by the CommandButtons extra, which is null when the extra is
     * missing.
     */
    public String[] commandButtonsToRender=new String[0];

    /**
     * Filled at startup from the server's logout button list and passed to ALogoutForm on back
     * press.
     */
    public String[] logoutScreenButtonsToRender=new String[0];

    /**
     * Printer handler handed to ThermalPrinterHandler.printInvoiceWithRetry.
     */
    private ThermalPrinterHandler printerHandler;

    /**
     * Shared retry counter. A SessionRestartedException retries while the value before increment
     * is below 3, so three retries follow the first failure and the fourth restart in a row
     * reports an error. Any successful call resets it, whichever method it belongs to.
     */
    private int numberOfSessionRestartsOnSameMethod;

    /**
     * Created in onCreateBarcodeFunctionality; stays null without camera permission, which onEvent
     * checks.
     */
    private DecoratedBarcodeView barcodeView;

    /**
     * Text of the last accepted scan, cleared about one second after each accepted scan.
     */
    private String lastText;

    private BeepManager beepManager;

    /**
     * Continuous-decode callback: each new code is added to the order, and the grid is reloaded
     * 100 ms later.
     */
    private BarcodeCallback callback = new BarcodeCallback() {

        @Override
        public void barcodeResult(BarcodeResult result)   {
            if(result.getText() == null || result.getText().equals(lastText)) {

                // Prevent duplicate scans
                    barcodeView.setStatusText(lastText);
                return;

            }
            // The add runs on its own thread, so the reload at 100 ms is only delayed, not ordered
            // after the add.
            callAddItemToOrder(result.getText());
            GMisc.executeDelayedOnUIThread(100, new Callable<Object>() {
                @Override
                public Object call() throws Exception {
                    processOrdersAndfetchCurrentBuyerAndOrders();
                    return null;
                }
            },AOrderTab.this);

            // Clearing after 1000 ms lets the same code be accepted again; until then a repeat
            // read only refreshes the status text.
            GMisc.executeDelayedOnUIThread(1000, new Callable<Object>() {
                @Override
                public Object call() throws Exception {
                    lastText="";
                    return null;
                }
            },AOrderTab.this);

            lastText = result.getText();
            barcodeView.setStatusText(result.getText());

            beepManager.playBeepSoundAndVibrate();

        }

        @Override
        public void possibleResultPoints(List<ResultPoint> resultPoints) {
        }
    };

    /**
     * Built in setBroadcastReceiverCallbacks during onCreate, registered in onResume and
     * unregistered in onStop.
     */
    private BroadcastReceiver tokenRefreshFailureBroadcastReceiver;

    /**
     * Hand-off flag between the row loop in callSetGridPosition and its UI-thread step;
     * setBlockToFalse clears it.
     */
    boolean block;

    /**
     * Sets up state in a fixed order. The broadcast receiver is built before onResume registers
     * it, fresh collections and queues follow, then parseIntent runs so startingBatchRequest sees
     * the intent's values. The scanner is set up last and only when the cached barcode option
     * enables it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState){

        super.onCreate(savedInstanceState);

        activity = this;

        functionalityName = "POS";

        setLayout(R.string.orderman,R.layout.biro_hotelier_orderstab);

        Objects.requireNonNull(getSupportActionBar()).hide();

        setBroadcastReceiverCallbacks();

        setDeviceSpecificDimensions();

        // Starts empty; a cache hit or the startup batch replaces it.
        itemTypeToItemCache = new HashMap<>();

        tablesGuiBuilt = false;

        selectedOrderIndices = new HashSet<Integer>();

        numberOfSessionRestartsOnSameMethod=0;

        itemTypeAndItemMethodQueue=new ArrayList<>();

        itemTypeAndItemValueTypeQueue=new ArrayList<>();

        // Must come before startingBatchRequest, which reads shouldRenderMize and keys the cache
        // by ordertabType.
        parseIntent();

        startingBatchRequest();

        currentPage = 0;

        if(useBarcodeFunctionality()) {
            barcodeFunctionality("onCreate");
        }

    }

    /**
     * Instead of leaving the screen, the back key pauses and hides the scanner and opens
     * ALogoutForm with the values loaded at startup.
     */
    @Override
    public void onBackPressed() {

        if(useBarcodeFunctionality()) {
            barcodeFunctionality("onDestroy");
        }
        Intent intent = new Intent(this,ALogoutForm.class);
        intent.putExtra("EXTRABUTTONSTORENDER",logoutScreenButtonsToRender);
        intent.putExtra("EXTRAORDERTABTYPEAKIYEARJAIFD",ordertabType);
        intent.putExtra("EXTRAPREGKEDDIJYNEBTAIVAKIGIYTFIRN",pregledDokumentov);
        // Reorder-to-front brings an existing ALogoutForm forward instead of stacking another
        // copy.
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        // The result for ALogoutForm.RESULT_CODE is handled in onActivityResult.
        startActivityForResult(intent, ALogoutForm.RESULT_CODE);

    }

    /**
     * Dispatches permission results by request code; codes other than the camera and printer
     * discovery codes are ignored.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        switch (requestCode) {

            case PERMISSION_CAMERA_RESULT_CODE:
            {
                onRequestPermissionsCameraResult(requestCode, permissions, grantResults);
            }
            break;
            // This is the printer discovery request, and every requested permission must be
            // granted.
            case BluetoothHandler.MY_PERMISSIONS_REQUEST_FOR_BLUETOOTH_DISCOVERY: {

                if (grantResults.length > 0
                        && allPermissionsGranted(grantResults)) {

                    bluetoothHandler.promptUserToChooseOtherDevice();

                } else {

                    showToast(R.string.cant_discover_printers_without_permissions);

                }

                break;

            }

        }

    }

    /**
     * Registers the token-failure receiver, then sets scanner visibility. With scanning enabled
     * the view is resumed, and paused again at once when page 0 is current; with it disabled
     * barcodeFunctionality only hides the view.
     */
    @Override
    public void onResume(){


        super.onResume();

        registerReceiver(tokenRefreshFailureBroadcastReceiver, new IntentFilter("ACCESS_TOKEN_REFRESH_FAILURE"));

        if(useBarcodeFunctionality()) {
           barcodeFunctionality("onResume");
           if(currentPage==0) {
               barcodeFunctionality("onPause");
           }
        }
        else
        {
            barcodeFunctionality("onPause");
        }

        Log.d("LIFECYCLE", "ON_RESUME.");

    }

    /**
     * Unregisters the receiver paired with onResume and pauses and hides the scanner view.
     */
    @Override
    public void onStop() {

        super.onStop();

        unregisterReceiver(tokenRefreshFailureBroadcastReceiver);

        if(useBarcodeFunctionality()) {
           barcodeFunctionality("onDestroy");
        }

        Log.d("LIFECYCLE", "ON_STOP.");

    }

    /**
     * Pauses the scanner before the activity is torn down.
     */
    @Override
    public void onDestroy() {

        if(useBarcodeFunctionality()) {
           barcodeFunctionality("onDestroy");
        }

        super.onDestroy();

    }

    /**
     * Loads the table list on a background thread, then picks the next step on the UI thread. With
     * fetchTableOrders set it chains to fetchTableOrders and fetchOpenTables, and then item types
     * when fetchItemTypes is set. With only fetchItemTypes it loads item types; otherwise it
     * rebuilds the pages and closes the dialog. This method opens the progress dialog whatever
     * showProgress says. Example: fetchTables(false, true, true) goes tables, grid, open tables,
     * rebuild.
     */
    protected void fetchTables(final boolean fetchItemTypes, final boolean fetchTableOrders, final boolean showProgress) {

        Log.d(TAG, "fetchTables");

        progressSetMessageOpen(R.string.please_wait, R.string.loading);

        new Thread(new Runnable() {

            @Override
            public void run() {

                DllPOSGetResponse tablesResponse = new DllPOSGetResponse();

                try {

                    DllPOSApi dllPOSApi = new DllPOSApi(AOrderTab.this);

                    tablesResponse = dllPOSApi.getTables();

                    checkResponseForFailure(tablesResponse);

                    // Reset only after the null check passes, so a retry chain ends once a call
                    // goes through.
                    numberOfSessionRestartsOnSameMethod = 0;

                    tables = tablesResponse.getTables();

                    activity.runOnUiThread(new Runnable() {

                        public void run() {

                            if (fetchTableOrders) {

                                // buildGUI is true, but because fetchOpenTables is also true the
                                // rebuild happens at the end of fetchOpenTables.
                                fetchTableOrders(fetchItemTypes, true, showProgress, true);

                            } else if (fetchItemTypes) {

                                fetchItemTypes(null);

                            } else {

                                buildGUI();

                                progressClose();

                            }

                        }

                    });

                } catch (ServerErrorException | IOException e) {

                    // Reported through informUserOfError without a retry.
                    informUserOfError(e.getMessage());

                } catch (ResponseIsNullError | UnauthorizedException e) {

                    // A null response or an authorization failure ends in
                    // safelyLogOutWithErrorMessage, as in the other fetch methods.
                    safelyLogOutWithErrorMessage(e.getMessage());

                } catch (DllPOSGetResponse.NoTablesFoundException e) {

                    // An empty table list from the server is reported with a fixed message.
                    informUserOfError(getResources().getString(R.string.no_tables_returned_by_server));

                } catch (NullPointerException exc) {

                    // Before the first buildGUI a NullPointerException logs out; afterwards it is
                    // only reported.
                    if (tablesGuiBuilt) {

                        informUserOfError(exc.getMessage());

                    } else {

                        safelyLogOutWithErrorMessage(exc.getMessage());

                    }

                } catch (SessionRestartedException e) {

                    activity.runOnUiThread(new Runnable() {

                        public void run() {

                            // Runs on the UI thread, so the counter is read and incremented there;
                            // the retry starts a new thread with the same flags.
                            if (numberOfSessionRestartsOnSameMethod++ < 3) {

                                fetchTables(fetchItemTypes, fetchTableOrders, showProgress);

                            } else {

                                informUserOfError(getResources().getString(R.string.call_failed_after_multiple_session_restarts));

                            }

                        }

                    });

                }

            }

        }).start();

    }

    /**
     * Fetches the selected table's grid. It then either hands over to fetchOpenTables, which
     * finishes the rebuild, or, when fetchOpenTables is false and buildGUI true, rebuilds the
     * pages itself and reselects the last positioned row. With buildGUI set, a second fetch 250 ms
     * later rebuilds again if the row count has changed.
     */
    private void fetchTableOrders(final boolean fetchItemTypes, final boolean fetchOpenTables, final boolean showProgress, final boolean buildGUI) {

        Log.d(TAG, "fetchTableOrders");

        if(showProgress) {

            progressSetMessageOpen(R.string.please_wait, R.string.loading);

        }

        new Thread(new Runnable() {

            @Override
            public void run() {

                DllPOSDataResponse dataResponse;

                try {

                    DllPOSApi dllPOSApi = new DllPOSApi(AOrderTab.this);

                    dataResponse = dllPOSApi.getOrdersForSelectedTable();

                    checkResponseForFailure(dataResponse);

                    // Assigned on the background thread, before the UI-thread step that renders it
                    // is posted.
                    ordersForSelectedTable = dataResponse.getData();

                    numberOfSessionRestartsOnSameMethod=0;

                    if(fetchOpenTables) {

                        activity.runOnUiThread(new Runnable() {

                            public void run() {

                                fetchOpenTables(fetchItemTypes, showProgress);

                            }

                        });

                    } else {

                        activity.runOnUiThread(new Runnable() {

                            @Override
                            public void run() {

                                if(buildGUI) {

                                    buildGUI();

                                    progressClose();

                                    // Runs 100 ms after the rebuild so the new grid views exist.
                                    // lastGridPosition is 1-based, hence minus 1: after
                                    // callSetGridPosition handles rows 5 and 3, the last
                                    // positioned row is 3, so row index 2 is reselected.
                                    GMisc.executeDelayedOnUIThread(100, new Callable<Object>() {
                                        @Override
                                        public Object call() throws Exception {

                                            setSelectedOrderIndex(lastGridPosition-1);

                                            return null;
                                        }
                                    },AOrderTab.this);
                                }

                            }

                        });

                    }

                    // Runs whenever buildGUI is set, including when the rebuild is left to
                    // fetchOpenTables.
                    if(buildGUI) {

                        GMisc.executeDelayed(250, new Callable<Object>() {
                            @Override
                            public Object call() throws Exception {

                                try {

                                    DllPOSDataResponse dataResponse = new DllPOSApi(AOrderTab.this).getOrdersForSelectedTable();

                                    // Only a change in row count triggers the rebuild. Example:
                                    // the first fetch had 4 rows and the recheck has 5, so the
                                    // grid is replaced and the pages rebuilt; equal counts with
                                    // changed content are left as shown.
                                    if(ordersForSelectedTable.rows.size()!=dataResponse.getData().rows.size()) {

                                        Log.d(TAG, "NEEDED A WHILE LONGER");

                                        ordersForSelectedTable=dataResponse.getData();

                                        activity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {

                                                if(showProgress) {
                                                    progressSetMessageOpen(R.string.please_wait, R.string.loading);
                                                }

                                                buildGUI();

                                                progressClose();

                                            }
                                        });

                                    }

                                } catch (SessionRestartedException ex) {

                                    // Failures of the recheck are only logged, and the first
                                    // result stays shown.
                                    Log.d(TAG, "Server error exception while refreshing orders");

                                } catch (Exception e) {

                                    Log.d(TAG, Log.getStackTraceString(e));

                                }

                                return null;

                            }

                        }, AOrderTab.this.activity);

                    }

                } catch (ServerErrorException | IOException e) {

                    informUserOfError(e.getMessage());

                } catch (ResponseIsNullError | UnauthorizedException e) {

                    safelyLogOutWithErrorMessage(e.getMessage());

                } catch (SessionRestartedException e) {

                    activity.runOnUiThread(new Runnable() {

                        public void run() {

                            if (numberOfSessionRestartsOnSameMethod++ < 3) {

                            fetchTableOrders(fetchItemTypes, fetchOpenTables, showProgress, buildGUI);

                            } else {

                                informUserOfError(getResources().getString(R.string.call_failed_after_multiple_session_restarts));

                            }

                        }

                    });

                }

            }

        }).start();

    }

    /**
     * Loads open-table data and publishes it on the UI thread, then loads item types or rebuilds
     * the pages; it is the last link of the chains started by fetchTables and fetchTableOrders
     * when fetchOpenTables is set.
     */
    private void fetchOpenTables(final boolean fetchItemTypes, final boolean showProgress){

        Log.d(TAG, "fetchOpenTables");

        if(showProgress) {

            progressSetMessageOpen(R.string.please_wait, R.string.fetching_orders);

        }

        new Thread(new Runnable() {

            @Override
            public void run() {

                DllPOSDataResponse dataResponse;

                try {

                    DllPOSApi dllPOSApi = new DllPOSApi(AOrderTab.this);

                    dataResponse = dllPOSApi.getTableOpenTablesData();

                    checkResponseForFailure(dataResponse);

                    final DllData tableOpenTablesDataTemp = dataResponse.getData();

                    numberOfSessionRestartsOnSameMethod=0;

                    activity.runOnUiThread(new Runnable() {

                        public void run() {

                            // Assigned on the UI thread, where buildGUI runs.
                            tableOpenTablesData = tableOpenTablesDataTemp;

                            if (fetchItemTypes) {

                                fetchItemTypes(null);

                            } else {

                                buildGUI();

                                progressClose();

                            }

                        }

                    });

                } catch (ServerErrorException | IOException e) {

                    informUserOfError(e.getMessage());

                } catch (ResponseIsNullError | UnauthorizedException e) {

                    safelyLogOutWithErrorMessage(e.getMessage());

                } catch (SessionRestartedException e) {

                    activity.runOnUiThread(new Runnable() {

                        public void run() {

                            if (numberOfSessionRestartsOnSameMethod++ < 3) {

                                fetchOpenTables(fetchItemTypes, showProgress);

                            } else {

                                informUserOfError(getResources().getString(R.string.call_failed_after_multiple_session_restarts));

                            }

                        }

                    });

                }

            }

        }).start();

    }

    /**
     * Loads item types. The argument is only checked for null: non-null continues to fetchItems,
     * null rebuilds the pages. When fetchItems follows, the dialog opened here stays open and is
     * closed there.
     */
    protected void fetchItemTypes(final String selectedItemType) {

        Log.d(TAG, "fetchItemTypes");

        progressSetMessageOpen(R.string.please_wait, R.string.loading);

        new Thread(new Runnable() {

            @Override
            public void run() {

                DllPOSGetResponse itemTypesResponse;

                try {

                    DllPOSApi dllPOSApi = new DllPOSApi(AOrderTab.this);

                    itemTypesResponse = dllPOSApi.getItemTypes();

                    checkResponseForFailure(itemTypesResponse);

                    final ArrayList<ItemType> itemTypesTemp = itemTypesResponse.getItemTypes();

                    numberOfSessionRestartsOnSameMethod=0;

                    activity.runOnUiThread(new Runnable() {

                        public void run() {

                            itemTypes = itemTypesTemp;

                            if (selectedItemType != null) {

                                fetchItems();

                            } else {

                                buildGUI();

                                progressClose();

                            }

                        }

                    });

                } catch (ServerErrorException | IOException e) {

                    informUserOfError(e.getMessage());

                } catch (ResponseIsNullError | UnauthorizedException e) {

                    safelyLogOutWithErrorMessage(e.getMessage());

                } catch (SessionRestartedException e) {

                    activity.runOnUiThread(new Runnable() {

                        public void run() {

                            if (numberOfSessionRestartsOnSameMethod++ < 3) {

                                fetchItemTypes(selectedItemType);

                            } else {

                                informUserOfError(getResources().getString(R.string.call_failed_after_multiple_session_restarts));

                            }

                        }

                    });

                }

            }

        }).start();

    }

    /**
     * Loads the items for the item type last set on the server. It stores them under
     * selectedItemTypeIndex in itemTypeToItemCache, so later callSetVrsta calls can skip the
     * server, and switches to page 2 before rebuilding.
     */
    private void fetchItems() {

        Log.d(TAG, "fetchItems");

        progressSetMessageOpen(R.string.please_wait, R.string.loading);

        new Thread(new Runnable() {

            @Override
            public void run() {

                DllPOSGetResponse itemsResponse;

                try {

                    DllPOSApi dllPOSApi = new DllPOSApi(AOrderTab.this);

                    itemsResponse = dllPOSApi.getItems();

                    checkResponseForFailure(itemsResponse);

                    final ArrayList<Item> itemsTemp = itemsResponse.getItems();

                    numberOfSessionRestartsOnSameMethod=0;

                    activity.runOnUiThread(new Runnable() {

                        public void run() {

                            items = itemsTemp;

                            // Keyed by selectedItemTypeIndex as it is when this UI step runs.
                            itemTypeToItemCache.put(selectedItemTypeIndex, itemsTemp);

                            currentPage = 2;

                            buildGUI();

                            progressClose();

                        }

                    });

                } catch (ServerErrorException | IOException e) {

                    informUserOfError(e.getMessage());

                } catch (ResponseIsNullError | UnauthorizedException e) {

                    safelyLogOutWithErrorMessage(e.getMessage());

                } catch (SessionRestartedException e) {

                    activity.runOnUiThread(new Runnable() {

                        public void run() {

                            if (numberOfSessionRestartsOnSameMethod++ < 3) {

                                fetchItems();

                            } else {

                                informUserOfError(getResources().getString(R.string.call_failed_after_multiple_session_restarts));

                            }

                        }

                    });

                }

            }

        }).start();

    }

    /**
     * Blocking call, made from the background threads of
     * processOrdersAndfetchCurrentBuyerAndOrders and callSetMiza; the label stays unchanged if the
     * server call throws.
     */
    private void loadBuyer() throws Throwable{
            DllPOSApi dllposApi=new DllPOSApi(this);
            DllPOSInfoResponse buyerResponse=dllposApi.getBuyer();
            checkResponseForFailure(buyerResponse);
            String responseString=buyerResponse.getInfo();
            Log.d(TAG,"BUYER GET RESPONSE: "+responseString);
            if(responseString.contains("|")) {
                // Pattern.quote makes the '|' literal rather than regex alternation. Example:
                // "12|Counter" gives two fields and the label "Counter". "12|" splits to one field
                // because trailing empty strings are dropped, and "a|b|c" splits to three; both
                // give "not set".
                String[] fields = buyerResponse.getInfo().split(Pattern.quote("|"));
                if (fields.length == 2) {
                    currentBuyerLabel = fields[1];
                    Log.d(TAG, fields[0]);
                    Log.d(TAG, fields[1]);

                } else {
                    currentBuyerLabel = "not set";
                }
            } else {
                currentBuyerLabel = "NOT SET";
            }
    }

    /**
     * Refreshes the buyer label, sends any queued batch calls, then reloads the grid and rebuilds
     * the pages through fetchTableOrders. Used after an item add, a buyer change, a whole-order
     * discount and visits to page 3.
     */
    private void processOrdersAndfetchCurrentBuyerAndOrders() {

        Log.d(TAG, "fetch current buyer");

        progressSetMessageOpen(R.string.please_wait, R.string.loading);

        new Thread(new Runnable() {

            @Override
            public void run() {

                try {

                    loadBuyer();

                    Log.d(TAG, currentBuyerLabel);

                    if (itemTypeAndItemMethodQueue.size()>0){

                       // Sent without a context. The queues are replaced with new lists only after
                       // the batch returns, so a failing batch leaves them queued for the next
                       // call.
                       new DllPOSApi(null).BatchRequest(itemTypeAndItemMethodQueue,itemTypeAndItemValueTypeQueue);

                       itemTypeAndItemMethodQueue=new ArrayList<>();

                       itemTypeAndItemValueTypeQueue=new ArrayList<>();

                    }

                    numberOfSessionRestartsOnSameMethod=0;
                    activity.runOnUiThread(new Runnable() {

                        public void run() {

                            // Loads the grid without open tables; with buildGUI true it rebuilds
                            // and reselects the last row.
                            fetchTableOrders(false,false,true, true);

                            progressClose();

                        }

                    });

                } catch (ServerErrorException | IOException e) {

                    informUserOfError(e.getMessage());

                } catch (ResponseIsNullError | UnauthorizedException e) {

                    safelyLogOutWithErrorMessage(e.getMessage());

                } catch (SessionRestartedException e) {

                    activity.runOnUiThread(new Runnable() {

                        public void run() {

                            if (numberOfSessionRestartsOnSameMethod++ < 3) {

                                processOrdersAndfetchCurrentBuyerAndOrders();

                            } else {

                                informUserOfError(getResources().getString(R.string.call_failed_after_multiple_session_restarts));

                            }

                        }

                    });

                } catch(ServerDemandsAppRestartException e){

                }catch (Throwable exc){

                }

            }

        }).start();

    }

    /**
     * Selects a table. A repeat of the current table only switches to page 1. A table click
     * switches to page 1 at once with the grid cleared, before the server is told. A choice coming
     * back from another screen reloads tables, grid and open tables after the server call.
     * includeSetKupec also reloads the buyer label, and tableIndex must be non-null because equals
     * is called on it.
     */
    public void callSetMiza(final String tableIndex, final boolean isTableClick, final boolean includeSetKupec) {

        Log.d(TAG,tableIndex+" "+selectedTableIndex);
        if(tableIndex.equals(selectedTableIndex))
        {
            Log.d(TAG,tableIndex);
            currentPage=1;
            buildGUI();
            return;
        }

        progressSetMessageOpen(R.string.please_wait, R.string.loading);

        new Thread(new Runnable() {

            @Override
            public void run() {

                try {

                    // Runs before setTable is sent, so the page change does not wait for the
                    // server; page 3 loads a null grid on its next visit.
                    if (isTableClick) {

                        activity.runOnUiThread(new Runnable() {

                            public void run() {

                                progressClose();

                                currentPage = 1;

                                ordersForSelectedTable=null;

                                buildGUI();

                            }

                        });

                    }

                    DllPOSApi dllPOSApi = new DllPOSApi(AOrderTab.this);

                    DllPOSSetResponse setResponse = dllPOSApi.setTable(tableIndex);

                    if(includeSetKupec){

                        // Reads the buyer for the newly set table on this same thread.
                        loadBuyer();
                    }

                    checkResponseForFailure(setResponse);

                    // Changes only after a non-null response, and the same-table shortcut above
                    // depends on that. The tables page takes the selected table from the tables'
                    // Active status, so that follows too.
                    selectedTableIndex = tableIndex;

                    // Marks only the matching table Active and clears every other status; a null
                    // list is skipped.
                    if (tables != null) for (Table table : tables) table.setStatus(table.getIndex().equals(tableIndex) ? "Active" : "");

                    numberOfSessionRestartsOnSameMethod = 0;

                    activity.runOnUiThread(new Runnable() {

                        public void run() {

                            // A table click has already rebuilt the pages, so only other callers
                            // get the full reload here.
                            if (!isTableClick) {

                                fetchTables(false, true, true);

                            }

                        }

                    });

                } catch (ServerErrorException | IOException e) {

                    informUserOfError(e.getMessage());

                } catch (ResponseIsNullError | UnauthorizedException e) {

                    safelyLogOutWithErrorMessage(e.getMessage());

                } catch (SessionRestartedException e) {

                    activity.runOnUiThread(new Runnable() {

                        public void run() {

                            if (numberOfSessionRestartsOnSameMethod++ < 3) {

                                // A retry repeats the whole selection, including the early page
                                // switch for a table click.
                                callSetMiza(tableIndex, isTableClick, includeSetKupec);

                            } else {

                                informUserOfError(getResources().getString(R.string.call_failed_after_multiple_session_restarts));

                            }

                        }

                    });

                } catch (Throwable exc){

                }

            }

        }).start();

    }

    /**
     * Shows the items of an item type. The same type as last time only switches to page 2.
     * Otherwise the type becomes the selection and its items come from itemTypeToItemCache when
     * present; only on a miss is the type set on the server and fetchItems run. Any failure shows
     * its message with no retry, and itemTypeIndex must be non-null.
     */
    public void callSetVrsta(final String itemTypeIndex) {

        if(itemTypeIndex.equals(selectedItemTypeIndex)) {

            currentPage = 2;

            Log.d(TAG,""+items.size());

            buildGUI();

            Log.d(TAG,""+items.size());

        } else {

            progressSetMessageOpen(R.string.please_wait, R.string.loading);

            new Thread(new Runnable() {

                @Override
                public void run() {

                    try {

                        selectedItemTypeIndex = itemTypeIndex;

                        numberOfSessionRestartsOnSameMethod = 0;

                        if (itemTypeToItemCache.containsKey(selectedItemTypeIndex)) {

                            items = itemTypeToItemCache.get(selectedItemTypeIndex);

                            activity.runOnUiThread(new Runnable() {

                                public void run() {

                                    // Without the tables page the same page sits one index lower,
                                    // hence 1 instead of 2.
                                    currentPage = shouldRenderMize ? 2 : 1;

                                    buildGUI();

                                    progressClose();

                                }

                            });

                        } else {

                            // The server must know the type before fetchItems, whose getItems call
                            // takes no type.
                            new DllPOSApi(AOrderTab.this).setItemType(itemTypeIndex);

                            activity.runOnUiThread(new Runnable() {

                                public void run() {

                                    fetchItems();

                                }

                            });

                        }

                    } catch (Throwable e) {

                        informUserOfError(e.getMessage());

                    }

                }

            }).start();

        }

    }

    /**
     * Adds an item by code on a background thread without reloading the grid; callers schedule
     * processOrdersAndfetchCurrentBuyerAndOrders 100 ms later. A held grid with more than 30 rows,
     * for example 31, blocks the add with a toast and no server call; with no grid held the check
     * is skipped.
     */
    public void callAddItemToOrder(final String selectedItemCode) {

        Log.d(TAG, "callAddItemToOrder");

        if(ordersForSelectedTable!=null&&ordersForSelectedTable.rows.size()>30) {

            Toast.makeText(this,"V dokumentu je lahko največ 30 artiklov.",Toast.LENGTH_LONG).show();

            return;
        }

        new Thread(new Runnable() {

            @Override
            public void run() {

                try {

                    DllPOSApi dllPOSApi = new DllPOSApi(AOrderTab.this);

                    DllPOSSetResponse setResponse = dllPOSApi.addItemToOrder(selectedItemCode);

                    checkResponseForFailure(setResponse);

                    // A non-empty error message from the server is shown and ends the call. No
                    // retry and no reload happen.
                    if(setResponse.getErrorMessage()!=null&&setResponse.getErrorMessage().length()>0){

                        progressClose();

                        showToast(setResponse.getErrorMessage());

                        return;
                    }

                    numberOfSessionRestartsOnSameMethod=0;

                    activity.runOnUiThread(new Runnable() {

                        public void run() {

                        }

                    });

                } catch (ServerErrorException | IOException e) {

                    informUserOfError(e.getMessage());

                } catch (ResponseIsNullError | UnauthorizedException e) {

                    safelyLogOutWithErrorMessage(e.getMessage());

                } catch (SessionRestartedException e) {

                    activity.runOnUiThread(new Runnable() {

                        public void run() {

                            if (numberOfSessionRestartsOnSameMethod++ < 3) {

                                callAddItemToOrder(selectedItemCode);

                            } else {

                                informUserOfError(getResources().getString(R.string.call_failed_after_multiple_session_restarts));

                            }

                        }

                    });

                }

            }

        }).start();

    }

    /**
     * Sends addLocitev to the server, then rebuilds the pages from the data already held; the grid
     * is not fetched again here.
     */
    public void addLocitev() {

        progressSetMessageOpen(R.string.please_wait, R.string.loading);

        new Thread(new Runnable() {

            @Override
            public void run() {

                try {

                    DllPOSApi dllPOSApi = new DllPOSApi(AOrderTab.this);

                    DllPOSSetResponse setResponse = dllPOSApi.addLocitev();

                    checkResponseForFailure(setResponse);

                    numberOfSessionRestartsOnSameMethod=0;

                    activity.runOnUiThread(new Runnable() {

                        public void run() {

                            buildGUI();

                            progressClose();

                        }

                    });

                } catch (ServerErrorException | IOException e) {

                    informUserOfError(e.getMessage());

                } catch (ResponseIsNullError | UnauthorizedException e) {

                    safelyLogOutWithErrorMessage(e.getMessage());

                } catch (SessionRestartedException e) {

                    activity.runOnUiThread(new Runnable() {

                        public void run() {

                            if (numberOfSessionRestartsOnSameMethod++ < 3) {

                                addLocitev();

                            } else {

                                informUserOfError(getResources().getString(R.string.call_failed_after_multiple_session_restarts));

                            }

                        }

                    });

                }

            }

        }).start();

    }

    /**
     * Applies a quantity to every selected row through newCallSetGridPosition on a background
     * thread. Only ServerErrorException reaches the user, as a long toast after the progress
     * dialog closes; other failures are logged inside.
     */
    public void setAmount(final String amount){

        new Thread(new Runnable() {

            @Override
            public void run() {

                    try {

                        newCallSetGridPosition(methodNameSetAmount,amount);

                    } catch (ServerErrorException e){

                        activity.runOnUiThread(new Runnable() {

                            public void run() {

                                progressClose();

                                Toast.makeText(AOrderTab.this,e.getMessage(),Toast.LENGTH_LONG).show();

                            }

                        });

                    }

            }

        }).start();

    }

    /**
     * Same as setAmount, with SetGridKomentar and the comment text as the value.
     */
    public void setComment(final String comment){

        new Thread(new Runnable() {

            @Override
            public void run() {

                try {

                        newCallSetGridPosition(methodNameSetComment,comment);

                    } catch (ServerErrorException e){

                    activity.runOnUiThread(new Runnable() {

                        public void run() {

                            progressClose();

                            Toast.makeText(AOrderTab.this,e.getMessage(),Toast.LENGTH_LONG).show();

                        }

                    });

                }

            }

        }).start();

    }

    /**
     * Sends the order only when the held grid has more than one row. The cached
     * NAROCILO_PRINT_LOCATION, REMOTE by default, picks the path. REMOTE calls sendOrderRemote;
     * LOCAL gets an invoice back and prints it on the Bluetooth thermal printer from this thread.
     * Only the values REMOTE and LOCAL are acted on.
     */
    public void sendOrder() {

        if(selectedTableHasOrders()){

            progressSetMessageOpen(R.string.please_wait, R.string.sending_order);

            new Thread(new Runnable() {

                @Override
                public void run() {

                    // Read on every send, so a changed setting applies to the next order.
                    String mode = new CCache("").loadString("NAROCILO_PRINT_LOCATION", "REMOTE");

                    if(mode.equals("REMOTE")) {

                        try {

                            DllPOSApi dllPOSApi = new DllPOSApi(AOrderTab.this);

                            DllPOSSetResponse setResponse = dllPOSApi.sendOrderRemote(getGuiState());

                            checkResponseForFailure(setResponse);

                            numberOfSessionRestartsOnSameMethod = 0;

                            activity.runOnUiThread(new Runnable() {

                                public void run() {

                                    progressClose();

                                }

                            });

                        } catch (ServerErrorException | IOException e) {

                            informUserOfError(e.getMessage());

                        } catch (ResponseIsNullError | UnauthorizedException e) {

                            safelyLogOutWithErrorMessage(e.getMessage());

                        } catch (SessionRestartedException e) {

                            activity.runOnUiThread(new Runnable() {

                                public void run() {

                                    if (numberOfSessionRestartsOnSameMethod++ < 3) {

                                        // Retrying re-enters sendOrder, so the more-than-one-row
                                        // check and the mode are evaluated again.
                                        sendOrder();

                                    } else {

                                        informUserOfError(getResources().getString(R.string.call_failed_after_multiple_session_restarts));

                                    }

                                }

                            });

                        }

                    } else if(mode.equals("LOCAL")){

                        try {

                            DllPOSApi dllPOSApi = new DllPOSApi(AOrderTab.this);

                            DllPOSInvoiceResponse invoiceResponse = dllPOSApi.sendOrderLocal(getGuiState());

                            checkResponseForFailure(invoiceResponse);

                            numberOfSessionRestartsOnSameMethod = 0;

                            // Printing happens before the dialog close is posted, so the dialog
                            // stays up for the whole print.
                            printInvoice(invoiceResponse.getInvoice());

                            activity.runOnUiThread(new Runnable() {

                                public void run() {

                                    progressClose();

                                }

                            });



                        } catch (ServerErrorException | IOException e) {

                            informUserOfError(e.getMessage());

                        } catch (ResponseIsNullError | UnauthorizedException e) {

                            safelyLogOutWithErrorMessage(e.getMessage());

                        } catch (SessionRestartedException e) {

                            activity.runOnUiThread(new Runnable() {

                                public void run() {

                                    if (numberOfSessionRestartsOnSameMethod++ < 3) {

                                        sendOrder();

                                    } else {

                                        informUserOfError(getResources().getString(R.string.call_failed_after_multiple_session_restarts));

                                    }

                                }

                            });

                        }

                    }

                }

            }).start();

        }

    }

    /**
     * Sets the table name on the server, then reloads the table list only and rebuilds the pages.
     */
    public void callSetImeMize(final String imeMize){

        new Thread(new Runnable() {

            @Override
            public void run() {

                try {

                    DllPOSApi dllPOSApi = new DllPOSApi(AOrderTab.this);

                    DllPOSSetResponse setResponse = dllPOSApi.setTableName(imeMize);

                    checkResponseForFailure(setResponse);

                    numberOfSessionRestartsOnSameMethod=0;

                    activity.runOnUiThread(new Runnable() {

                        public void run() {

                            fetchTables(false,false,true);

                        }

                    });

                } catch (ServerErrorException | IOException e) {

                    informUserOfError(e.getMessage());

                } catch (ResponseIsNullError | UnauthorizedException e) {

                    safelyLogOutWithErrorMessage(e.getMessage());

                } catch (SessionRestartedException e) {

                    activity.runOnUiThread(new Runnable() {

                        public void run() {

                            if (numberOfSessionRestartsOnSameMethod++ < 3) {

                                callSetImeMize(imeMize);

                            } else {

                                informUserOfError(getResources().getString(R.string.call_failed_after_multiple_session_restarts));

                            }

                        }

                    });

                }

            }

        }).start();

    }

    /**
     * Sets the buyer on the server, then refreshes the buyer label and grid through
     * processOrdersAndfetchCurrentBuyerAndOrders, which opens its own progress dialog.
     */
    public void callSetKupec(final String kupecOznaka){

        progressSetMessageOpen(R.string.please_wait,"Nastavljam kupca...");

        new Thread(new Runnable() {

            @Override
            public void run() {

                try {

                    DllPOSApi dllPOSApi = new DllPOSApi(AOrderTab.this);

                    DllPOSSetResponse setResponse = dllPOSApi.setBuyer(kupecOznaka);

                    checkResponseForFailure(setResponse);

                    numberOfSessionRestartsOnSameMethod=0;

                    activity.runOnUiThread(new Runnable() {

                        public void run() {

                            progressClose();

                            processOrdersAndfetchCurrentBuyerAndOrders();

                        }

                    });

                } catch (ServerErrorException | IOException e) {

                    informUserOfError(e.getMessage());

                } catch (ResponseIsNullError | UnauthorizedException e) {

                    safelyLogOutWithErrorMessage(e.getMessage());

                } catch (SessionRestartedException e) {

                    activity.runOnUiThread(new Runnable() {

                        public void run() {

                            if (numberOfSessionRestartsOnSameMethod++ < 3) {

                                callSetKupec(kupecOznaka);

                            } else {

                                informUserOfError(getResources().getString(R.string.call_failed_after_multiple_session_restarts));

                            }

                        }

                    });

                }

            }

        }).start();

    }

    /**
     * Applies a discount to the whole order, then refreshes buyer and grid the same way.
     */
    public void callSetPopustAll(final String popustIndex){

        new Thread(new Runnable() {

            @Override
            public void run() {

                try {

                    DllPOSApi dllPOSApi = new DllPOSApi(AOrderTab.this);

                    DllPOSSetResponse setResponse = dllPOSApi.setDiscountAll(popustIndex);

                    checkResponseForFailure(setResponse);

                    numberOfSessionRestartsOnSameMethod=0;

                    activity.runOnUiThread(new Runnable() {

                        public void run() {

                            processOrdersAndfetchCurrentBuyerAndOrders();

                        }

                    });

                } catch (ServerErrorException | IOException e) {

                    informUserOfError(e.getMessage());

                } catch (ResponseIsNullError | UnauthorizedException e) {

                    safelyLogOutWithErrorMessage(e.getMessage());

                } catch (SessionRestartedException e) {

                    activity.runOnUiThread(new Runnable() {

                        public void run() {

                            if (numberOfSessionRestartsOnSameMethod++ < 3) {

                                callSetPopustAll(popustIndex);

                            } else {

                                informUserOfError(getResources().getString(R.string.call_failed_after_multiple_session_restarts));

                            }

                        }

                    });

                }

            }

        }).start();

    }

    /**
     * Deletes every selected row in one batch; GridDeleteRow takes an empty value.
     */
    public void removeItemFromOrders(){

          new Thread(new Runnable() {

                @Override
                public void run() {

                    try {

                        newCallSetGridPosition(methodNameGridDeleteRow,"");

                    } catch (ServerErrorException e){

                        activity.runOnUiThread(new Runnable() {

                            public void run() {

                                progressClose();

                                Toast.makeText(AOrderTab.this,e.getMessage(),Toast.LENGTH_LONG).show();

                            }

                        });

                    }

                }

            }).start();

    }

    /**
     * Returns the selected row of the rendered grid as a 1-based number, for example row index 0
     * gives 1. Any failure on the way, such as no grid rendered yet or a different view layout,
     * yields -1.
     */
    public int getSelectedOrderIndex() {

        int ret = -1;

        try {

            ScrollView scrollView = (ScrollView) ((DllTable) tableOrders.getChildAt(0)).getChildAt(1);

            DllTable tableData = (DllTable) scrollView.getChildAt(0);

            ret = tableData.getSelectedRowIndex()+1;

        } catch (Exception e) {

        }

        return ret;

    }

    /**
     * Takes a 0-based row index, the reverse of getSelectedOrderIndex; failures are ignored, so a
     * missing grid is not an error.
     */
    public void setSelectedOrderIndex(int rowIndex) {

        try {

            ScrollView scrollView = (ScrollView) ((DllTable) tableOrders.getChildAt(0)).getChildAt(1);

            DllTable tableData = (DllTable) scrollView.getChildAt(0);

           tableData.setSelectedRowIndex(rowIndex);

        } catch (Exception e) {

        }

    }

    /**
     * Same view path as getSelectedOrderIndex, but any cast or null failure propagates.
     */
    private DllTable getRenderedOrdersTable() {

        ScrollView scrollView = (ScrollView) ((DllTable) tableOrders.getChildAt(0)).getChildAt(1);

        return (DllTable) scrollView.getChildAt(0);

    }

    /**
     * Blocking; called from the background threads of sendOrder and printReceipt.
     */
    public void printInvoice(DllPOSInvoiceResponse.DllInvoice invoice)throws IOException {

       ThermalPrinterHandler.printInvoiceWithRetry(invoice,printerHandler,this);

    }

    /**
     * Snapshot sent with orders and bills: the selected table, the item type and the 1-based
     * selected row, or -1 when none can be read.
     */
    public GuiState getGuiState() {

        GuiState guiState = new GuiState();

        guiState.setSelectedTableIndex(selectedTableIndex);

        guiState.setSelectedItemTypeIndex(selectedItemTypeIndex);

        guiState.setSelectedItemGridPosition(getSelectedOrderIndex());

        return guiState;

    }

    public void setSelectedTableIndex(String selectedTableIndex) {

        AOrderTab.selectedTableIndex = selectedTableIndex;

    }

    public void setLastCommandButtonPressed(int lastCommandButtonPressed) {

        this.lastCommandButtonPressed = lastCommandButtonPressed;

    }

    /**
     * A grid with exactly one row gives false; two or more give true.
     */
    public boolean selectedTableHasOrders() {

        return ordersForSelectedTable != null && ordersForSelectedTable.rows.size() > 1;

    }

    /**
     * Toggles the row just selected in the grid. Without GGlobals.CURRENT_MULTISELECT the set is
     * emptied first, so the row is always added and at most one is held. With it, a second tap on
     * row 2 unselects grid row index 1 and removes 2. A -1 from a failed read is never added.
     */
    public void onOrderSelected() {

        if (!GGlobals.CURRENT_MULTISELECT) {

            selectedOrderIndices = new HashSet<Integer>();

        }

        int orderidx = getSelectedOrderIndex();

        // Integer equality is by value, so the boxed lookup finds the stored number.
        if (selectedOrderIndices.contains(new Integer(orderidx))) {

            DllTable table = getRenderedOrdersTable();

            table.unselectRow(orderidx - 1);

            selectedOrderIndices.remove(new Integer(orderidx));

            Log.d(TAG, "Unselected order " + orderidx);

        } else {

            if (orderidx > 0) {

                selectedOrderIndices.add(orderidx);

            }

            Log.d(TAG, "Selected order " + orderidx);

        }

        String s = "";

        for (Integer i : selectedOrderIndices) {

            s += i + " ";

        }

        Log.d(TAG, "Selected items: " + s);

    }

    /**
     * Counts down in the progress dialog with one UI-thread update per second, then closes it and
     * returns to the login screen.
     */
    private void onTokenRefreshFailureBroadcast(Context context, Intent intent) {

        new Thread(new Runnable() {

            @Override
            public void run() {

                // Ten steps of one second each, showing 10 down to 1, so the logout comes about
                // ten seconds after the broadcast.
                for (int secondsToLogout = 10; secondsToLogout > 0; --secondsToLogout) {

                    final int finalSecondsToLogout = secondsToLogout;

                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {

                            progressSetMessageOpen(R.string.please_wait, "You will be logged out in " + finalSecondsToLogout + " seconds.");

                        }

                    });

                    SystemClock.sleep(1000);

                }

                AOrderTab.this.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {

                        progressClose();

                        goToLoginScreenCleanly("Logged out due to failed login refresh");

                    }

                });

            }

        }).start();

    }

    /**
     * Set once camera permission is known to be granted.
     */
    boolean has_permission=false;

    /**
     * Static, so one value is shared by all instances; it starts true so the first visit to page 3
     * reloads.
     */
    static boolean loop_guard=true;

    /**
     * Receives the logical page, where 0 is the tables page even when that page is not rendered.
     * Page 0 reloads tables and rebuilds; page 3 refreshes buyer and grid and resumes the scanner;
     * any other page pauses the scanner.
     */
    private void onFragmentChange(int position) {

        Log.d(TAG, "onPageSelected " + position);

        if (position == 0) {

            fetchTables(false, false, true);

            // Set right away; the rebuild at the end of fetchTables comes later on the UI thread
            // and shows this page.
            currentPage = 0;

        }

        if (position == 3) {
            // a reload's rebuild selects this page again, and that second change does not reload;
            // each visit from another page reloads, and a visit with no grid held always loads it
            if (loop_guard || ordersForSelectedTable == null) {

                processOrdersAndfetchCurrentBuyerAndOrders();

                loop_guard = false;

            } else {

                loop_guard = true;

            }

            currentPage = 3;

            Log.d(TAG, "CURRENT PAGE");

            barcodeFunctionality("onResume");

        } else {

            barcodeFunctionality("onPause");

            loop_guard = true;

        }

    }

    /**
     * Routes a result by request code through independent checks. The articles and payment
     * handlers return true when they had nothing to act on, and that ends the routing.
     */
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {

        // A cancelled result is dropped for every request code.
        if(resultCode==RESULT_CANCELED)
            return;

        Log.d(TAG,"SetGlobal first time build GUI to false!");

        if (requestCode == GGlobals.REQUEST_ENABLE_BLUETOOTH) {

           OnBluetoothActivityResult(resultCode);

        }

        if (requestCode == CCyphrantSearchIntentBuilder.ARTICLES_RESULT_CODE) {


            if(onAArticlesResult(data)){

                return;
            }

        }

        if (requestCode == ABarcodeScanner.RESULT_CODE) {

            onABarcodeScanningResult(data);

        }

        if (requestCode == CCyphrantSearchIntentBuilder.PARTNERS_RESULT_CODE) {

            onABuyers(data);

        }
        if(requestCode== APaymentForm.RESULT_CODE){

            if(onAPaymentFormResult(data)){

                return;

            }

        }
        if (requestCode == ADiscountsForm.RESULT_CODE) {

            onADiscountsReturn(data);

        }

        if(requestCode==AOpenTablesList.RESULT_CODE){

            onReturnFromOtherActivitySetTable(data,false);

        }

        // The logout screen opened from onBackPressed: a table chosen there is set together with
        // a buyer reload.
        if(requestCode==ALogoutForm.RESULT_CODE){

            onReturnFromOtherActivitySetTable(data,true);

        }

    }

    /**
     * A missing CLICKEDTABLEINDEX extra means no table was chosen. isTableClick is false, so after
     * the server call tables, grid and open tables are reloaded.
     */
    private void onReturnFromOtherActivitySetTable(Intent data,boolean requireGetBuyerCall) {

        String ret = data.getStringExtra("CLICKEDTABLEINDEX");

        if(ret==null) {

            return;

        }

        callSetMiza(ret,false,requireGetBuyerCall);

    }

    /**
     * Result ALL applies the chosen discount type to the whole order. SELECTED replaces the
     * selection with the row set sent back by the discount form and applies it to those rows as
     * one batch. Any other value does nothing.
     */
    private void onADiscountsReturn(Intent data) {

        String ret = data.getStringExtra("result");

        if(ret==null) {

            return;

        }

        if(ret.equals("ALL")){

           String chosenDiscountType=data.getStringExtra("POSSELECTEDDISCOUNTTYPE");

           callSetPopustAll(chosenDiscountType);

        }
        else if(ret.equals("SELECTED")){

           final String chosenDiscountType=data.getStringExtra("POSSELECTEDDISCOUNTTYPE");

           // The form returns the rows as a HashSet<Integer> extra, which becomes the selection
           // that newCallSetGridPosition snapshots.
           selectedOrderIndices=( HashSet<Integer>)data.getExtras().get("POSORDERTABSELECTEDORDERS");

            new Thread(new Runnable() {

                @Override
                public void run() {

                    try {

                        newCallSetGridPosition(methodNameSetDiscount, chosenDiscountType);

                    } catch (ServerErrorException e){

                        activity.runOnUiThread(new Runnable() {

                            public void run() {

                                progressClose();

                                Toast.makeText(AOrderTab.this,e.getMessage(),Toast.LENGTH_LONG).show();

                            }

                        });

                    }

                }

            }).start();
        }
    }

    /**
     * Returns true when the form sent no result, which ends onActivityResult; otherwise stores the
     * payment method and starts createBill with the tax number from the form.
     */
    private boolean onAPaymentFormResult(Intent data) {

        GMisc.logMethodCall(TAG);

       String ret = data.getStringExtra("result");

        if(ret==null||ret.equals("")) {

            return true;

        }

        paymentMethod=data.getStringExtra("POSSELECTEDPAYMENTMETHOD");
        String taxNumber = data.getStringExtra("POSPAYMENTFORMSELECTEDTAXNUMBER");
        Log.d(TAG,"GOT PAYMENT METHED BREH!");
        createBill(paymentMethod,taxNumber);

        return false;
    }

    /**
     * Sets the buyer chosen in the partner search. The code is stored in currentBuyerOznaka right
     * after the server call is started, for later receipts.
     */
    private void onABuyers(Intent data) {

        if(data==null) {

            return;

        }

        String ret = data.getStringExtra("sifra");

        Log.d(TAG,"SUCCESSFULLY GOT FROM SIFRANT PARTNERJEV "+ret);

        if(ret==null||ret.equals("")) {

            return;

        }

        callSetKupec(ret);

        currentBuyerOznaka=ret;

    }

    /**
     * Adds the article picked in the article search and schedules the reload 100 ms later, each on
     * its own thread. Returns true when no code came back.
     */
    public boolean onAArticlesResult(Intent data) {

        if(data==null) {

            return true;

        }

        String ret = data.getStringExtra("sifra");

        if(ret==null||ret.equals("")) {

            return true;

        }

        callAddItemToOrder(ret);

        GMisc.executeDelayedOnUIThread(100, new Callable<Object>() {
            @Override
            public Object call() throws Exception {
                processOrdersAndfetchCurrentBuyerAndOrders();
                return null;
            }
        },AOrderTab.this);

        Log.d(TAG,"SUCCESSFULLY GOT FROM SIFRANT ARTIKLOV "+ret);

        return false;

    }

    /**
     * Same flow as onAArticlesResult, for a code from ABarcodeScanner.
     */
    private boolean onABarcodeScanningResult(Intent data) {

        String ret = data.getStringExtra("ABARCODESCANNERRESULTBARCODE");
        String barcodeType = data.getStringExtra("ABARCODESCANNERRESULTBARCODETYPE");

        if(ret==null||ret.equals("")) {

            return true;

        }

        callAddItemToOrder(ret);

        GMisc.executeDelayedOnUIThread(100, new Callable<Object>() {
            @Override
            public Object call() throws Exception {
                processOrdersAndfetchCurrentBuyerAndOrders();
                return null;
            }
        },AOrderTab.this);

        Log.d(TAG,"SUCCESSFULLY GOT FROM SIFRANT ARTIKLOV "+ret);

        return false;

    }

    /**
     * On OK opens a socket to the printer through BluetoothHandler on the UI thread; I/O and
     * no-device failures close the dialog and show a toast.
     */
    private void OnBluetoothActivityResult(int resultCode) {

        if (resultCode == RESULT_OK) {

            showToast(getResources().getString(R.string.bluetooth_enabled_successfully));

            try {

                BluetoothHandler.getSocketToDevice(bluetoothAdapter);

            } catch (IOException e) {

                progressClose();

                showToast(getResources().getString(R.string.error_printing_bill));

            } catch (BluetoothHandler.NoMobileDevicesFoundException e) {

                progressClose();

                showToast(R.string.no_mobile_devices_found);

            }

        } else {

            showToast(getResources().getString(R.string.bluetooth_not_enabled));

        }

    }

    /**
     * Rebuilds the pages by giving the ViewPager a new adapter, then restores currentPage, or
     * jumps to the end and locks paging in GTrznicaMode. The page-change listener is attached at
     * most once, on the first call, and not when GTrznicaMode is on at that call.
     */
    private void buildGUI() {

        OrderTabSectionsPagerAdapter sectionsPagerAdapter = new OrderTabSectionsPagerAdapter(getSupportFragmentManager(), shouldRenderMize);

        mainViewPager=findViewById(R.id.OrdersTab_ViewPager);

        Log.d(TAG,"BUILD GUI");

                if(first_time_buildGUI) {
                    if(!mainViewPager.hasOnClickListeners()&&!GTrznicaMode.isTrznicaMode()) {
                        // Only the first buildGUI reaches here, so repeated rebuilds do not stack
                        // listeners.
                        mainViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                            @Override
                            public void onPageScrolled(int i, float v, int i1) {

                            }

                            @Override
                            public void onPageSelected(int i) {

                                // a rebuild shows the page selected last
                                currentPage = i;

                                // without the tables page every page index is shifted by one
                                int transpose = 0;
                                if (!shouldRenderMize) {
                                    transpose = 1;
                                }

                                onFragmentChange(i + transpose);

                            }

                            @Override
                            public void onPageScrollStateChanged(int i) {

                            }
                        });
                    }
                    first_time_buildGUI = false;

                }

                if(mainViewPager!=null){
                    // Setting a new adapter makes the ViewPager ask it for all pages again.
                    mainViewPager.setAdapter(sectionsPagerAdapter);
                    Log.d(TAG,""+mainViewPager.getCurrentItem());
                    if(GTrznicaMode.isTrznicaMode()) {
                        // ViewPager clamps an item past the end to the last page, so this shows
                        // the last page.
                        mainViewPager.setCurrentItem(sectionsPagerAdapter.getCount());
                        mainViewPager.setPagingEnabled(false);
                    } else {
                        mainViewPager.setCurrentItem(currentPage);
                    }
                    Log.d(TAG, "CURRENT PAGE "+currentPage);
                }

        tablesGuiBuilt = true;

    }

    /**
     * Creates the bill on a background thread; the cached RACUN_PRINT_LOCATION, LOCAL by default,
     * chooses the path. Both paths then reload grid and open tables and rebuild the pages.
     */
    private void createBill(final String paymentMethod, final String taxNumber) {

        progressSetMessageOpen(R.string.please_wait, R.string.creating_bill);

        new Thread(new Runnable() {

            @Override
            public void run() {

                // ConnectTimeoutException is a subclass of IOException, so its catch must stay
                // above the IOException one or the code will not compile. A timeout ends the call
                // with its message.
                try {

                    // LOCAL is the default here, while the order send path defaults to REMOTE.
                    String mode = new CCache("").loadString("RACUN_PRINT_LOCATION", "LOCAL");

                    if(mode.equals("LOCAL")) {

                        DllPOSApi dllPOSApi = new DllPOSApi(AOrderTab.this);

                        currentResponse = dllPOSApi.createInvoiceLocal(taxNumber, paymentMethod, getGuiState());

                        checkResponseForFailure(currentResponse);

                        numberOfSessionRestartsOnSameMethod = 0;

                        activity.runOnUiThread(new Runnable() {

                            public void run() {

                                progressClose();

                                // More than three invoice lines opens ADocumentRenderer in RACUN
                                // mode: 3 lines skip it, 4 open it. The reload below starts either
                                // way.
                                if(currentResponse.getInvoice().getInvoiceLines().size()>3) {
                                    Intent intent = new Intent(AOrderTab.this.activity, ADocumentRenderer.class);

                                    intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

                                    intent.putExtra("MODE", "RACUN");

                                    intent.putExtra("CLASS", "AORDERTAB");

                                    startActivityForResult(intent, ADocumentRenderer.RESULT_CODE);
                                }

                                fetchTableOrders(false,true,true,true);

                            }

                        });

                        Log.d(TAG,"Complete Create Bill");

                    } else if(mode.equals("REMOTE")){

                        DllPOSApi dllPOSApi = new DllPOSApi(AOrderTab.this);

                        DllPOSSetResponse setResponse = dllPOSApi.createInvoiceRemote(taxNumber, paymentMethod, getGuiState());

                        checkResponseForFailure(setResponse);

                        numberOfSessionRestartsOnSameMethod = 0;

                        activity.runOnUiThread(new Runnable() {

                            public void run() {

                            fetchTableOrders(false,true,true,true);

                            }

                        });

                        Log.d(TAG,"Complete Create Bill");

                    }

                } catch(ConnectTimeoutException e) {

                    informUserOfError(e.getMessage());

                } catch (ServerErrorException | IOException e) {

                    Log.d(TAG,"ServerErrorException on createBill"+e.getMessage()+Log.getStackTraceString(e));

                    // Unlike the fetch methods, a server or I/O error while billing ends in a
                    // logout.
                    safelyLogOutWithErrorMessage(e.getMessage());

                } catch (ResponseIsNullError | UnauthorizedException e) {

                    Log.d(TAG,"ResponseIsNull on createBill"+e.getMessage()+Log.getStackTraceString(e));

                     safelyLogOutWithErrorMessage(e.getMessage());

                } catch (SessionRestartedException e) {

                    Log.d(TAG,"SessionRestartedException on createBill"+e.getMessage()+Log.getStackTraceString(e));

                            activity.runOnUiThread(new Runnable() {

                                         public void run() {

                                             // A session restart during billing is not retried;
                                             // only an error message is shown.
                                             informUserOfError(getResources().getString(R.string.server_error));

                                        }

                         });

                }

            }

        }).start();

    }

    /**
     * Maps the spinner's selected label to a payment method id. If labels repeat the last match
     * wins, and no match gives "-1". It needs dllPairs and a spinner with a selection.
     */
    private String getSelectedPaymentMethodId() {

        Spinner spinner = findViewById(R.id.pos_payment_form_payment_methods);

        String selectedPaymentMethodLabel = spinner.getSelectedItem().toString();

        String selectedPaymentMethodId = "-1";

        for (DllPOSPairListResponse.DllPair dllPair : dllPairs) {

            if (dllPair.getLabel().equals(selectedPaymentMethodLabel)) {

                selectedPaymentMethodId = dllPair.getId();

            }

        }

        return selectedPaymentMethodId;

    }

    /**
     * Asks for a free text before printing a receipt, and shows nothing unless the grid has more
     * than one row. OK passes the text to printReceipt as the comment.
     */
    public void tiskajDialog() {

        if(!selectedTableHasOrders()){

            return;

        }

        final AlertDialog ad = new AlertDialog.Builder(activity).create();

        TextView title = new TextView(activity);

        title.setText("Uvodni tekst");

        title.setPadding(10, 10, 10, 10);

        title.setGravity(Gravity.CENTER);

        title.setTextColor(Color.BLACK);

        title.setTextSize(20);

        final EditText komentarTxt = new EditText(activity);

        komentarTxt.setGravity(Gravity.CENTER);

        komentarTxt.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // Asks for the soft keyboard to be visible when the dialog opens.
        ad.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

        ad.setView(komentarTxt);

        ad.setCustomTitle(title);

        ad.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

                try {

                    printReceipt(komentarTxt.getText().toString());

                    ad.dismiss();

                    hideKeyboard();

                } catch (Exception e) {

                }

            }

        });

        ad.setButton(AlertDialog.BUTTON_NEGATIVE, "Preklici", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

                hideKeyboard();
                ad.dismiss();

            }

        });

        ad.show();

    }

    /**
     * Sends the receipt request with the buyer code, the comment and the intent's OrdertabType,
     * prints the returned invoice on this thread, then reloads grid and open tables. Error
     * handling matches createBill.
     */
    public void printReceipt(final String komentar) {

        progressSetMessageOpen(R.string.please_wait,"Tiskam");

     new Thread(new Runnable() {

            @Override
            public void run() {

                try {

                    DllPOSApi dllPOSApi = new DllPOSApi(AOrderTab.this);

                    // Uses the OrdertabType extra directly; parseIntent stored the same extra in
                    // ordertabType.
                    DllPOSInvoiceResponse invoiceResponse = dllPOSApi.printReceipt(currentBuyerOznaka, komentar, getIntent().getStringExtra("OrdertabType"));

                    checkResponseForFailure(invoiceResponse);

                    numberOfSessionRestartsOnSameMethod = 0;

                    printInvoice(invoiceResponse.getInvoice());

                    activity.runOnUiThread(new Runnable() {

                        public void run() {

                            fetchTableOrders(false,true,true,true);

                        }

                    });

                    Log.d(TAG,"Complete Create Bill");

                } catch(ConnectTimeoutException e) {

                    informUserOfError(e.getMessage());

                } catch (ServerErrorException | IOException e) {

                    Log.d(TAG,"ServerErrorException on createBill"+e.getMessage()+Log.getStackTraceString(e));

                    safelyLogOutWithErrorMessage(e.getMessage());

                } catch (ResponseIsNullError | UnauthorizedException e) {

                    Log.d(TAG,"ResponseIsNull on createBill"+e.getMessage()+Log.getStackTraceString(e));

                    safelyLogOutWithErrorMessage(e.getMessage());

                } catch (SessionRestartedException e) {

                    Log.d(TAG,"SessionRestartedException on createBill"+e.getMessage()+Log.getStackTraceString(e));

                    activity.runOnUiThread(new Runnable() {

                        public void run() {

                            informUserOfError(getResources().getString(R.string.server_error));

                        }

                    });

                }

            }

        }).start();

    }


    /**
     * Gate for every scanner event: with scanning disabled the view is only hidden, whatever the
     * event.
     */
    void barcodeFunctionality(String event){

     if(useBarcodeFunctionality()) {
      onEvent(event);
     } else {
      hideBarcodeScanner();
     }
    }

    /**
     * Reads the cached option on each call. The default LIST turns scanning off, and any other
     * value turns it on.
     */
    boolean useBarcodeFunctionality(){

      String barcodeOption = new CCache("").loadString("IZBERI_ARTIKEL_BARCODE_OPTION","LIST");

      return !barcodeOption.equals("LIST");
    }

    /**
     * onCreate sets the scanner up only once camera permission is granted; without it, the
     * permission result runs the setup later. The other events resume and show, or pause and hide,
     * the view.
     */
    void  onEvent(String event){

        if(event.equals("onCreate")){
            if(!askForBarcodePermission())
                return;
            onCreateBarcodeFunctionality();
        }

        // These events use barcodeView, which exists only after onCreateBarcodeFunctionality has
        // run; until then the scanner view stays hidden.
        if(barcodeView==null){
            hideBarcodeScanner();
            return;
        }
        if(event.equals("onResume")){
            barcodeView.resume();
            showBarcodeScanner();
        } else if(event.equals("onPause")) {
            barcodeView.pause();
            hideBarcodeScanner();
        } else if(event.equals("onDestroy")) {
            barcodeView.pause();
            hideBarcodeScanner();
        }

    }

  /**
   * findViewById returns null when the layout has no scanner view; the resulting exception is
   * caught and logged.
   */
  public void showBarcodeScanner(){

    try {

      findViewById(R.id.barcode_scanner).setVisibility(View.VISIBLE);

    } catch (Exception ex) {

      Log.d(TAG,"BarcodeScan feature is turned off");

    }

  }

  /**
   * Same guard as showBarcodeScanner.
   */
  public void hideBarcodeScanner(){

    try {

      findViewById(R.id.barcode_scanner).setVisibility(View.GONE);

    } catch(Exception ex) {

      Log.d(TAG,"BarcodeScan feature is turned off");

    }

  }

  /**
   * Limits decoding to QR_CODE and CODE_39, starts continuous decoding into the callback and
   * creates the beep manager the callback uses, so it must run before any scan arrives.
   */
  private void onCreateBarcodeFunctionality(){

    barcodeView = findViewById(R.id.barcode_scanner);

    Collection<BarcodeFormat> formats = Arrays.asList(BarcodeFormat.QR_CODE, BarcodeFormat.CODE_39);

    barcodeView.getBarcodeView().setDecoderFactory(new DefaultDecoderFactory(formats));

    barcodeView.initializeFromIntent(getIntent());

    // Continuous mode keeps calling the callback for every decoded code; repeats are filtered
    // there.
    barcodeView.decodeContinuous(callback);

    beepManager = new BeepManager(this);

    barcodeView.setStatusText("Skenirajte izdelek!");

  }

  /**
   * Returns true only when camera permission is already granted. Otherwise it returns false and
   * requests the permission, except when the platform says a rationale should be shown, in which
   * case no request is made.
   */
  boolean askForBarcodePermission(){

    if (ContextCompat.checkSelfPermission(this,
            Manifest.permission.CAMERA)
            != PackageManager.PERMISSION_GRANTED) {

      if (ActivityCompat.shouldShowRequestPermissionRationale(this,
              Manifest.permission.CAMERA)) {

      } else {

        ActivityCompat.requestPermissions(this,
                new String[]{Manifest.permission.CAMERA},
                PERMISSION_CAMERA_RESULT_CODE);
      }

      return false;

    }

      has_permission=true;

      return true;

  }

  /**
   * A grant in the first result sets the scanner up; the view is resumed later by onResume or a
   * page change.
   */
  public void onRequestPermissionsCameraResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case PERMISSION_CAMERA_RESULT_CODE: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    onCreateBarcodeFunctionality();

                    has_permission=true;

                }
                return;
            }

        }
    }

  /**
   * One-shot decode; barcodeView must already exist, so setup has to have run.
   */
  public void triggerScan(View view) {

    barcodeView.decodeSingle(callback);

  }

  /**
   * Startup loader on a background thread. It runs in this order: order tab type, logout buttons
   * and document value, tables and grid when the tables page is shown, item types, then items,
   * each list from the local cache when present. A ServerErrorException at any step closes the
   * dialog and opens AAuthentication with its message; on success the pages are built.
   */
  private void startingBatchRequest() {

        progressSetMessageOpen(R.string.please_wait, getString(R.string.loading));

     new Thread(new Runnable() {

            @Override
            public void run() {

                try {

         // Only a ServerErrorException stops startup here; any other failure of this call is
         // logged and loading goes on.
         try {new DllPOSApi(null).setOrdertabType(ordertabType);}catch (ServerErrorException serverException){
             Log.d(TAG,Log.getStackTraceString(serverException));
             throw serverException;
         }catch (Throwable startupException){
             Log.d(TAG,Log.getStackTraceString(startupException));
         }

                        try {

                            // Any failure while reading the logout buttons or the document
                            // overview ends startup and logs out with a message.
                            try {String btns = new DllPOSApi(AOrderTab.this).getLogoutScreenButtons();pregledDokumentov=new DllPOSApi(AOrderTab.this).getPregledDokumentov();logoutScreenButtonsToRender=OrdertabIntentFactory.BirolangLogoutButtonsToAndroidLogoutButtons(btns);} catch (Throwable exc){safelyLogOutWithErrorMessage(exc.getMessage());return;}


                    // Skipped without the tables page, leaving tables and grid as they were.
                    if(shouldRenderMize){

                            mizeGridBatchRequest();

                        }


                        // Item types come first because artikliBatchRequest builds one request
                        // pair per item type.
                        if(!tryLoadFromCacheVrste()) {


                    activity.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {

                            progressSetMessageOpen(R.string.please_wait, "Prvič nalagam vrste artiklov");

                        }

                    });

                            vrsteBatchRequest();

                            Log.d(TAG,"Vrste loaded from server");

                        } else {

                            Log.d(TAG,"Vrste loaded from cache");

                        }

                        if(!tryLoadFromCacheArtikli()) {

                    activity.runOnUiThread(new Runnable() {


                        @Override
                        public void run() {

                            progressSetMessageOpen(R.string.please_wait, "Prvič nalagam artikle");

                        }

                    });

                            artikliBatchRequest();

                            Log.d(TAG, "Artikli loaded from server");

                        } else {

                            Log.d(TAG,"Artikli loaded from cache");

                        }

                    } catch (ServerErrorException ex) {

                        throw ex;

                    }

                    activity.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {

                            progressClose();

                            buildGUI();

                        }

                    });

                } catch (ServerErrorException ex) {

                    activity.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {

                            progressClose();

                            Log.d(TAG, "HERE IS THE PROBLEM!!!!!!!!!!!!!!!!!!!!!!!" +ex.getMessage());

                            // The authentication screen opens on top without finishing this
                            // activity.
                            Intent intent = new Intent(AOrderTab.this, AAuthentication.class);

                            intent.putExtra("AAUTHENTICATION_EXTRA_ON_ERROR", ex.getMessage());

                            startActivity(intent);

                        }

                    });

                }

            }

        }).start();

    }

  /**
   * Fetches tables and the grid in one batch. Only a ServerErrorException propagates; any other
   * failure is logged and the fields stay as they were.
   */
  private void mizeGridBatchRequest() throws ServerErrorException {

      ArrayList<DllMethod> dllMethods = new ArrayList<>();

      ArrayList<ValueType> valueTypes = new ArrayList<>();

      dllMethods.add(new DllMethod("","POS","Get","POS"));
      dllMethods.add(new DllMethod("","POS","Data","POS"));
      valueTypes.add(new ValueType("TouchMize",""));
      valueTypes.add(new ValueType("GetGrid",""));

      final ArrayList<String> finalResponses;

      ArrayList<String> responses=null;

      try {

          // The code reads response 0 as tables and response 1 as the grid, matching the order the
          // calls were added.
          responses = new DllPOSApi(null).BatchRequest(dllMethods,valueTypes);

      } catch (ServerErrorException ex){

          Log.d(TAG,Log.getStackTraceString(ex));

          throw ex;

      }catch (Throwable anyException){

          Log.d(TAG,Log.getStackTraceString(anyException));

      }

      finalResponses=responses;

      // The posted UI copy parses the same responses again. The direct parse below already sets
      // the fields before this method returns, so startup's later buildGUI sees them.
      activity.runOnUiThread(new Runnable() {

          @Override
          public void run() {
              try {

                  DllPOSGetResponse tablesResponse = new Gson().fromJson(finalResponses.get(0), DllPOSGetResponse.class);

                  tables = tablesResponse.getTables();

                  DllPOSDataResponse tableData = new Gson().fromJson(finalResponses.get(1), DllPOSDataResponse.class);

                  ordersForSelectedTable = tableData.getData();

              } catch (Throwable parseException){

              }

          }

      });

      try{

      Log.d(AOrderTab.TAG,responses.get(0));

      DllPOSGetResponse tablesResponse = new Gson().fromJson(responses.get(0), DllPOSGetResponse.class);

          tables=tablesResponse.getTables();

          Log.d(AOrderTab.TAG,responses.get(1));

          DllPOSDataResponse tableData = new Gson().fromJson(responses.get(1),DllPOSDataResponse.class);

          ordersForSelectedTable=tableData.getData();

      } catch (Exception ex){

          Log.d(TAG,Log.getStackTraceString(ex));

      } catch (Throwable anyException) {

          Log.d(TAG,Log.getStackTraceString(anyException));

      }
  }

    /**
     * The cache is keyed by ordertabType; null means nothing is cached yet, and startup then asks
     * the server.
     */
    private boolean tryLoadFromCacheVrste() {

        COrderTabCache cache = new COrderTabCache(ordertabType);

        ArrayList<ItemType> cachedItemTypes = cache.getItemTypes();

        if (cachedItemTypes == null) {

            return false;

        } else {

            itemTypes = cachedItemTypes;

            return true;

        }

    }

  /**
   * Fetches item types as one raw string, hands it to the cache and reads the parsed list back.
   */
  private void vrsteBatchRequest() throws ServerErrorException {

      ArrayList<DllMethod> dllMethods = new ArrayList<>();

      ArrayList<ValueType> valueTypes = new ArrayList<>();

      dllMethods.add(new DllMethod("","POS","Get","POS"));
      valueTypes.add(new ValueType("TouchVrste",""));

      COrderTabCache cache = new COrderTabCache(ordertabType);

      try {

          String response=new DllPOSApi(null).StringBatchRequest(dllMethods,valueTypes);

          Log.d(AOrderTab.TAG+"B","VRSTE FROM SERVER: "+response.length());

          cache.setItemTypes(response);

      } catch (ServerErrorException ex){

          Log.d(TAG,Log.getStackTraceString(ex));

          throw ex;

      }catch (Throwable anyException){

          Log.d(TAG,Log.getStackTraceString(anyException));

      }

      // Read back even after a non-server failure, in which case it holds whatever the cache had;
      // with nothing cached, startup ends as on a server error.
      itemTypes = cache.getItemTypes();

      if (itemTypes == null) throw new ServerErrorException(getString(R.string.server_error));

  }

    /**
     * A cache hit replaces the whole map, including the empty one made in onCreate.
     */
    private boolean tryLoadFromCacheArtikli() {

        COrderTabCache cache = new COrderTabCache(ordertabType);

        HashMap<String,ArrayList<Item>> cachedItems = cache.getItems();

        if (cachedItems == null) {

            return false;

        } else {

            itemTypeToItemCache = cachedItems;

            return true;

        }

    }

  /**
   * Fetches the items of every type in one batch of SetVrsta then TouchArtikli pairs, so 3 item
   * types give 6 calls. itemTypes is non-null here because the item type step otherwise throws.
   * The raw response is cached and the parsed map read back; non-server failures are only logged.
   */
  private void artikliBatchRequest() throws ServerErrorException {

      ArrayList<DllMethod> dllMethods = new ArrayList<>();

      ArrayList<ValueType> valueTypes = new ArrayList<>();

      for(int i=0;i<itemTypes.size();i++) {

          dllMethods.add(new DllMethod("", "POS", "Set", "POS"));
          dllMethods.add(new DllMethod("", "POS", "Get", "POS"));
          valueTypes.add(new ValueType("SetVrsta", itemTypes.get(i).getIndex()));
          valueTypes.add(new ValueType("TouchArtikli", ""));

      }

      COrderTabCache cache = new COrderTabCache(ordertabType);

      try {

          String response=new DllPOSApi(null).StringBatchRequest(dllMethods,valueTypes);

          Log.d(TAG+"B","ARTIKLI FROM SERVER: "+response.length());

          cache.setItems(response);

          itemTypeToItemCache = cache.getItems();

      } catch (ServerErrorException ex){

          throw ex;

      }catch (Throwable anyException){

          Log.d(TAG,Log.getStackTraceString(anyException));

      }

  }

    /**
     * 1-based row last positioned by callSetGridPosition; fetchTableOrders reselects it after a
     * rebuild. Starts at 0.
     */
    int lastGridPosition;

    /**
     * Applies one action to every selected row in a single batch: for each row a SetGridPosition
     * call, then the action call with the parameter. Example: rows {2,5,3} sort to 5,3,2 and give
     * six calls. It runs on the caller's thread, and every caller starts it from a background
     * thread; after success the grid is reloaded and the pages rebuilt.
     */
    private void newCallSetGridPosition(final String methodName,final String parameter) throws ServerErrorException {

        final HashSet<Integer> selectedOrderIndices=this.selectedOrderIndices;

        // Snapshot taken before the field is replaced, so taps made while the batch runs start a
        // new selection.
        final Integer[] orderIndices = selectedOrderIndices.toArray(new Integer[selectedOrderIndices.size()]);

        this.selectedOrderIndices=new HashSet<>();

        // Highest row first, so each lower row number still points at the same row while higher
        // rows are removed.
        Arrays.sort(orderIndices, Collections.reverseOrder());

        ArrayList<DllMethod> dllMethods = new ArrayList<>();

        ArrayList<ValueType> valueTypes = new ArrayList<>();

        for (int i = 0; i < orderIndices.length; i++) {

            dllMethods.add(new DllMethod("", "POS", "Set", "POS"));
            valueTypes.add(new ValueType("SetGridPosition", String.valueOf(orderIndices[i])));
            dllMethods.add(new DllMethod("","POS","Set","POS"));
            if (methodName.equals(methodNameGridDeleteRow)){
                valueTypes.add(new ValueType("GridDeleteRow", ""));
            } else if(methodName.equals(methodNameSetAmount)){
                valueTypes.add(new ValueType("SetGridKolicina", parameter));
            } else if(methodName.equals(methodNameSetComment)){
                valueTypes.add(new ValueType("SetGridKomentar", parameter));
            } else if(methodName.equals(methodNameSetDiscount)){
                valueTypes.add(new ValueType("SetPopust", parameter));
            }

        }

        // Sent without a context. Only a ServerErrorException reaches the caller; other failures
        // are logged and no reload follows.
        try {

            new DllPOSApi(null).BatchRequest(dllMethods,valueTypes);

            activity.runOnUiThread(new Runnable() {

                @Override
                public void run() {

                    fetchTableOrders(false, false, true,true);


                }

            });

        } catch (ServerErrorException ex){

            throw ex;

        }catch (Throwable anyException){

            Log.d(TAG,Log.getStackTraceString(anyException));

        }

    }

  /**
   * Must run before onResume, which registers the receiver built here.
   */
  private void setBroadcastReceiverCallbacks() {

        tokenRefreshFailureBroadcastReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {

                onTokenRefreshFailureBroadcast(context, intent);

            }

        };

    }

    /**
     * Converts 90 dp to pixels and truncates: density 1.5 gives 135 px, 2.0 gives 180 px.
     */
    private void setDeviceSpecificDimensions(){

        DisplayMetrics dm = getResources().getDisplayMetrics();

        float dpInPx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 90, dm);

        gridRowHeight= (int) dpInPx;

    }

    /**
     * Called from the UI step of callSetGridPosition to let its loop continue.
     */
    private void setBlockToFalse() {

        block=false;

    }

    /**
     * Per-row alternative to newCallSetGridPosition. On a background thread it positions the
     * server grid at each selected row in descending order and, on the UI thread, starts the
     * matching per-row call. Only the last row's call is marked final and reloads the grid, and
     * nothing happens with an empty selection.
     */
    private void callSetGridPosition(final String methodName,final String amount,final String comment,final int index) {

        if(selectedOrderIndices.isEmpty()){

            return;

        }

        Log.d(TAG, "callSetGridPosition");

        progressSetMessageOpen(R.string.please_wait, R.string.selecting_item);

        new Thread(new Runnable() {

            @Override
            public void run() {

                try {

                    // The selection is read and replaced on this background thread, after the
                    // empty check on the caller's thread.
                    final Integer[] orderIndices = selectedOrderIndices.toArray(new Integer[selectedOrderIndices.size()]);

                    selectedOrderIndices=new HashSet<Integer>();

                    Arrays.sort(orderIndices, Collections.reverseOrder());

                    String s = "";

                    for (Integer i : orderIndices) {

                        s += i + " ";

                    }

                    Log.d(TAG, "Selected items: " + s);

                    block=false;

                    for (int i = 0; i < orderIndices.length; i++) {

                        // wait until the previous row has been handled on the UI thread
                        while(block){
                            try {Thread.sleep(100);}catch(Exception ex) {}
                        }
                        // Claimed before the next row's server call. The UI step releases it after
                        // starting the per-row call's thread, not after that call finishes.
                        block=true;

                        final Callable<Integer> resetBlock = new Callable<Integer>() {
                            @Override
                            public Integer call() throws Exception {
                                setBlockToFalse();
                                return null;
                            }
                        };

                        // Written before the server call, so fetchTableOrders later reselects the
                        // last row handled, the smallest in descending order.
                        lastGridPosition=orderIndices[i];

                        DllPOSSetResponse setGridPositionResponse = new DllPOSApi(AOrderTab.this).setGridPosition(lastGridPosition, null);

                        Log.d(TAG, "Called set grid position "+lastGridPosition);

                        checkResponseForFailure(setGridPositionResponse);

                        numberOfSessionRestartsOnSameMethod = 0;

                        final int curridx=i;

                        activity.runOnUiThread(new Runnable() {

                            @Override
                            public void run() {

                                // Example: three rows give curridx 0, 1 and 2, and only 2 is
                                // final.
                                final boolean isFinal = curridx == orderIndices.length - 1;

                                switch (methodName) {

                                    case methodNameGridDeleteRow:

                                        Log.d(TAG, "call grid delete row"+lastGridPosition);

                                        callGridDeleteRow(isFinal);

                                        break;

                                    case methodNameSetComment:

                                        Log.d(TAG, "call grid comment"+lastGridPosition);

                                        callSetGridKomentar(comment,isFinal);

                                        break;

                                    case methodNameSetAmount:

                                        Log.d(TAG, "call grid amount"+lastGridPosition);

                                        callSetGridKolicina(amount,isFinal);

                                        break;

                                    case methodNameSetDiscount:

                                        Log.d(TAG, "call grid discount"+lastGridPosition);

                                        callSetGridDiscount(index,isFinal);

                                        break;

                                }

                                // Released only after the switch, so the loop can position the
                                // next row.
                                try {resetBlock.call();} catch (Exception ex) {Log.d(TAG,Log.getStackTraceString(ex));}

                            }

                        });

                    }

                } catch (ServerErrorException | IOException e) {

                    informUserOfError(e.getMessage());

                } catch (ResponseIsNullError | UnauthorizedException e) {

                    safelyLogOutWithErrorMessage(e.getMessage());

                } catch (SessionRestartedException e) {

                    activity.runOnUiThread(new Runnable() {

                        public void run() {

                            if (numberOfSessionRestartsOnSameMethod++ < 3) {

                                callSetGridPosition(methodName,amount,comment,index);

                            } else {

                                informUserOfError(getResources().getString(R.string.call_failed_after_multiple_session_restarts));

                            }

                        }

                    });

                }

            }

        }).start();

    }

    /**
     * Deletes the row at the server's current grid position. A final call clears the selection and
     * reloads the grid. A session restart is not retried; on a final call it reloads grid and open
     * tables instead.
     */
    private void callGridDeleteRow(final boolean isFinal) {

        progressSetMessageOpen(R.string.please_wait, R.string.removing_item_from_orders);

        new Thread(new Runnable() {

            @Override
            public void run() {

                try {

                    DllPOSSetResponse setResponse = new DllPOSApi(AOrderTab.this).deleteGridRow();

                    checkResponseForFailure(setResponse);

                    numberOfSessionRestartsOnSameMethod = 0;

                    if (isFinal) {

                        selectedOrderIndices = new HashSet<Integer>();

                        activity.runOnUiThread(new Runnable() {

                            public void run() {

                                fetchTableOrders(false, false, true,true);

                            }

                        });

                    }

                } catch (ServerErrorException | IOException e) {

                    informUserOfError(e.getMessage());

                } catch (ResponseIsNullError | UnauthorizedException e) {

                    safelyLogOutWithErrorMessage(e.getMessage());

                } catch (SessionRestartedException e) {

                           if(isFinal){

                                activity.runOnUiThread(new Runnable() {

                                public void run() {

                                fetchTableOrders(false,true,true,true);

                            }

                        });

                            }

                }

            }

        }).start();

    }

    /**
     * Sets the quantity of the row at the server's current grid position. Only a final call
     * reloads the grid, and only a final call retries after a session restart.
     */
    private void callSetGridKolicina(final String amount,final boolean isFinal) {

        progressSetMessageOpen(R.string.please_wait, R.string.setting_item_amount);

        new Thread(new Runnable() {

            @Override
            public void run() {

                try {

                    DllPOSSetResponse setResponse = new DllPOSApi(AOrderTab.this).setAmount(amount);

                    checkResponseForFailure(setResponse);

                    numberOfSessionRestartsOnSameMethod = 0;

                        if(isFinal) {

                            activity.runOnUiThread(new Runnable() {

                                public void run() {

                                    fetchTableOrders(false, false, true, true);

                                }

                            });

                        }

                } catch (ServerErrorException | IOException e) {

                    informUserOfError(e.getMessage());

                } catch (ResponseIsNullError | UnauthorizedException e) {

                    safelyLogOutWithErrorMessage(e.getMessage());

                } catch (SessionRestartedException e) {

                    if(isFinal) {

                        activity.runOnUiThread(new Runnable() {

                            public void run() {

                                if (numberOfSessionRestartsOnSameMethod++ < 3) {

                                    callSetGridKolicina(amount,isFinal);

                                } else {

                                    informUserOfError(getResources().getString(R.string.call_failed_after_multiple_session_restarts));

                                }

                            }

                        });

                    }

                }

            }

        }).start();

    }

    /**
     * Comment counterpart of callSetGridKolicina, with the same final-only reload and retry.
     */
    private void callSetGridKomentar(final String comment,final boolean isFinal) {

        progressSetMessageOpen(R.string.please_wait, R.string.setting_item_comment);

        new Thread(new Runnable() {

            @Override
            public void run() {

                try {

                    DllPOSSetResponse setResponse = new DllPOSApi(AOrderTab.this).setComment(comment);

                    checkResponseForFailure(setResponse);

                    numberOfSessionRestartsOnSameMethod = 0;

                    if(isFinal) {

                        activity.runOnUiThread(new Runnable() {

                            public void run() {

                                fetchTableOrders(false, false, true,true);

                            }

                        });

                    }

                } catch (ServerErrorException | IOException e) {

                    informUserOfError(e.getMessage());

                } catch (ResponseIsNullError | UnauthorizedException e) {

                    safelyLogOutWithErrorMessage(e.getMessage());

                } catch (SessionRestartedException e) {

                    if(isFinal) {

                        activity.runOnUiThread(new Runnable() {

                            public void run() {

                                if (numberOfSessionRestartsOnSameMethod++ < 3) {

                                    callSetGridKomentar(comment, isFinal);

                                } else {

                                    informUserOfError(getResources().getString(R.string.call_failed_after_multiple_session_restarts));

                                }

                            }

                        });

                    }

                }

            }

        }).start();

    }

    /**
     * Discount counterpart, sending the index as a decimal string, so 4 becomes "4".
     */
    private void callSetGridDiscount(final int index,final boolean isFinal) {

        progressSetMessageOpen(R.string.please_wait, R.string.setting_item_comment);

        new Thread(new Runnable() {

            @Override
            public void run() {

                try {

                    DllPOSSetResponse setResponse = new DllPOSApi(AOrderTab.this).setDiscount(""+index);

                    checkResponseForFailure(setResponse);

                    numberOfSessionRestartsOnSameMethod = 0;

                    if(isFinal) {

                        activity.runOnUiThread(new Runnable() {

                            public void run() {

                                fetchTableOrders(false, false, true,true);

                            }

                        });

                    }

                } catch (ServerErrorException | IOException e) {

                    informUserOfError(e.getMessage());

                } catch (ResponseIsNullError | UnauthorizedException e) {

                    safelyLogOutWithErrorMessage(e.getMessage());

                } catch (SessionRestartedException e) {

                    if(isFinal) {

                        activity.runOnUiThread(new Runnable() {

                            public void run() {

                                if (numberOfSessionRestartsOnSameMethod++ < 3) {

                                    callSetGridDiscount(index,isFinal);

                                } else {

                                    informUserOfError(getResources().getString(R.string.call_failed_after_multiple_session_restarts));

                                }

                            }

                        });

                    }

                }

            }

        }).start();

    }

    /**
     * Only a null response counts as a failure here; callers catch the resulting
     * ResponseIsNullError and in most paths log out.
     */
    private void checkResponseForFailure(DllBaseResponse response) throws ResponseIsNullError {

        if (response == null)

            throw new ResponseIsNullError(getResources().getString(R.string.you_were_logged_out_because_server_requests_kept_failing));

    }

    /**
     * Intent extras override the field defaults. Mize and ExtraIsSellingArticle fall back to true,
     * while OrdertabType and CommandButtons become null when absent, replacing "POS" and the empty
     * array.
     */
    void parseIntent(){

        Intent intent = getIntent();

        shouldRenderMize = intent.getBooleanExtra("Mize", true);

        ordertabType=intent.getStringExtra("OrdertabType");

        sellingArticles=intent.getBooleanExtra("ExtraIsSellingArticle",true);

        commandButtonsToRender=intent.getStringArrayExtra("CommandButtons");
    }

}
