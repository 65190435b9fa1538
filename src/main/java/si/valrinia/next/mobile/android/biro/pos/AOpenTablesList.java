/*
 * Shows the open tables in a grid and hands the tapped table back to the activity that started it.
 * onCreate requests the grid data on a worker thread, deserializes it and, on the UI thread, nests
 * two TableOpenTables built from the same rows: one marked true as the outer frame and one marked
 * false inside a ScrollView. This activity is passed to both as their click handler, so a tap
 * reaches onTableClick, which returns the row's first column value with RESULT_OK. Back returns
 * RESULT_CANCELED.
 */
package si.valrinia.next.mobile.android.biro.pos;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import si.valrinia.next.mobile.R;
import si.valrinia.next.mobile.android.api.ServiceCaller;
import si.valrinia.next.mobile.android.api.communication.Responses.DllPOSDataResponse;
import si.valrinia.next.mobile.android.biro.pos.communication.DllPOSRequest;
import si.valrinia.next.mobile.android.biro.pos.ordertab.layouts.TableOpenTables;
import si.valrinia.next.mobile.android.dynamic.ABiroGenericFunctionality;
import si.valrinia.next.mobile.common.conversion.GSerialization;
import si.valrinia.next.mobile.common.errorhandling.ServerDemandsAppRestartException;
import si.valrinia.next.mobile.common.misc.GMisc;
import si.valrinia.next.mobile.common.misc.structs.DllData;
import si.valrinia.next.mobile.common.misc.structs.DllMethod;
import si.valrinia.next.mobile.common.misc.structs.DynamicContext;
import si.valrinia.next.mobile.common.misc.structs.ValueType;

public class AOpenTablesList extends ABiroGenericFunctionality implements IOpenTableClickable
{
    public static final int RESULT_CODE = 12848;
    /**
     * Extra key for the clicked row's first column value, not a position in the grid.
     */
    public static final String RESULT_CLICKED_TABLE_INDEX = "CLICKEDTABLEINDEX";
    static final String TAG = "AOpenTablesList_K";

    @Override
    public void onBackPressed()
    {
        GMisc.logMethodCall(TAG);
        Intent intent = new Intent();
        // An empty intent is set so the caller receives a non-null data intent even on cancel.
        setResult(RESULT_CANCELED, intent);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setLayout(R.string.opentables, R.layout.pos_opentables_list);

        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                // The serialized request and its method name are passed to callDll together.
                DllPOSRequest tableOpenTablesDataRequest = new DllPOSRequest(
                        new DllMethod("","POS", "Data", "POS"),
                        new ValueType("GetGridOpenTables", "")
                );
                // Stays null if the call throws. A failed call is shown to the user; a restart
                // demand or an empty reply logs out, as a null response does on the order tab.
                String tableOpenTablesDataResponse = null;
                try
                {
                    tableOpenTablesDataResponse =
                            new ServiceCaller().callDll(
                                    GSerialization.serialize(tableOpenTablesDataRequest),
                                    tableOpenTablesDataRequest.getMethod().getName()
                            );
                }
                catch (ServerDemandsAppRestartException ex)
                {
                    Log.d(TAG, Log.getStackTraceString(ex));
                }
                catch (Exception e)
                {
                    Log.d(TAG, Log.getStackTraceString(e));
                    informUserOfError(e.getMessage());
                    return;
                }
                DllPOSDataResponse res = GSerialization.deserialize(DllPOSDataResponse.class, tableOpenTablesDataResponse);
                if (res == null)
                {
                    safelyLogOutWithErrorMessage(getResources().getString(R.string.you_were_logged_out_because_server_requests_kept_failing));
                    return;
                }
                // Captured in a final local so the UI-thread runnable below can use it.
                final DllData tableOpenTablesData = res.getData();

                runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        RelativeLayout openTablesRow = findViewById(R.id.opentables_relativelayout);
                        DynamicContext dynamicContext = new DynamicContext(AOpenTablesList.this, AOpenTablesList.this);

                        // Both grids share the same rows and differ only in the boolean flag; the
                        // true one becomes the container holding the scrolling false one, and only
                        // the container is added to the layout.
                        TableOpenTables tableLayoutFrame=new TableOpenTables(tableOpenTablesData.rows,dynamicContext,true,AOpenTablesList.this);
                        ScrollView tableScrollView=new ScrollView(dynamicContext.activity);
                        TableOpenTables tableData=new TableOpenTables(tableOpenTablesData.rows,dynamicContext,false,AOpenTablesList.this);
                        tableScrollView.addView(tableData);
                        tableLayoutFrame.addView(tableScrollView);
                        openTablesRow.addView(tableLayoutFrame);
                    }
                });
            }
        }).start();
    }

    @Override
    public void onTableClick(DllData.Row row)
    {
        Intent intent = new Intent();
        // The row must have at least one column, or get(0) throws.
        intent.putExtra(RESULT_CLICKED_TABLE_INDEX, row.columns.get(0).value);
        setResult(RESULT_OK, intent);
        finish();
    }
}
