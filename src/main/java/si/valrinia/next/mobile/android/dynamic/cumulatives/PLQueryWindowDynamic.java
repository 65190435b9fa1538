/*
 * Drives a cumulative query screen whose parameter panel comes from the server and whose results
 * open in a spreadsheet viewer. initializeCumulative starts a worker thread that requests the
 * "Parameters" GUI. On the UI thread, the response's groups are stored in dllViews, turned into
 * native views and shown, and the sliding panel is revealed. A magnifier click opens a partner or
 * article search and remembers the view code in codeListIdentifierValue; the returned code is then
 * written into that view and the GUI is refetched. A toolbar click collects the entered values,
 * requests the data, writes the spreadsheet payload to a private file and opens AExcelView,
 * labelling its toolbar from the Action views stored in dllViews.
 */
package si.valrinia.next.mobile.android.dynamic.cumulatives;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;

import si.valrinia.next.mobile.R;
import si.valrinia.next.mobile.android.api.DllMiscApi;
import si.valrinia.next.mobile.android.biro.cumulatives.AExcelView;
import si.valrinia.next.mobile.android.biro.cyphrants.AGenericCyphrantSearch;
import si.valrinia.next.mobile.android.biro.cyphrants.CCyphrantSearchIntentBuilder;
import si.valrinia.next.mobile.android.dynamic.ABiroGenericFunctionality;
import si.valrinia.next.mobile.android.dynamic.BiroNativeViewConverter;
import si.valrinia.next.mobile.android.dynamic.BiroSearchQueryGuiRenewer;
import si.valrinia.next.mobile.android.dynamic.DynamicGuiManager;
import si.valrinia.next.mobile.android.dynamic.OnLupaClickListener;
import si.valrinia.next.mobile.android.dynamic.ToolbarClickListener;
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

/**
 * The activity is both the magnifier (lupa) listener and the toolbar listener for its own
 * parameter window.
 */
public class PLQueryWindowDynamic extends ABiroGenericFunctionality implements OnLupaClickListener, ToolbarClickListener
{ 
    final static String TAG = "ADynamic_K";
    /**
     * This field hides any inherited field of the same name; background threads post UI work
     * through it, and each DynamicContext is built from it.
     */
    protected   Activity activity;
    
    /**
     * Entry point: it sets the layout for functionalityName, initializes the top-level view, then
     * starts the background parameter fetch, and it returns before the panel exists.
     */
    protected void initializeCumulative()    
    {
    	setLayout( functionalityName, R.layout.biro_hotelier_opentables );
    	
    	initializeTopLevelView();
    	
    	fetchAndDisplayParametersGui();
    }
    
    
    
    // ************************************************ THREAD UI UPDATERS
    
    /*
     *  Returns from cyphrant search with data and builds the parameters edit text. Re-calls server for Gui.
     */
    @Override 
    protected void onActivityResult( int requestCode, int resultCode, Intent data )
    {
        super.onActivityResult( requestCode, resultCode, data );
        
        // Only a successful return from the code search is handled; cancelled results and other
        // request codes do nothing beyond the super call.
        if( requestCode == AGenericCyphrantSearch.RESULT_CODE && resultCode == Activity.RESULT_OK )
        {
            String sifra = data.getStringExtra("sifra");
            String item  = data.getStringExtra("item");
            
            onReturnFromCyphrant( sifra, item );
        }
    }
    
    
    /*
     *  Lupa clicked. Launch the code list window.
     */
    @Override
    public void onLupaClicked(String viewCode, String codeListKeyCode, String codeListKeyColumn, String codeListValueColumn)
    {
        Intent startIntent = null;
        
        // Only SifraPartnerja and SifraArtikla map to a search screen; for any other code
        // startIntent stays null and nothing is launched.
        if( viewCode.equals("SifraPartnerja"))
        {
            startIntent = CCyphrantSearchIntentBuilder.partners(this);
        }
        else if( viewCode.equals("SifraArtikla"))
        {
            startIntent = CCyphrantSearchIntentBuilder.sellingArticles(this);
        }
        
        // The view code is stored even when no search starts, and onReturnFromCyphrant reads it to
        // know which view receives the returned code.
        codeListIdentifierValue = viewCode;
        if (startIntent != null)
            startActivityForResult(startIntent, AGenericCyphrantSearch.RESULT_CODE); // Launch code list view
    }
        

	@Override
	public void onToolbarButtonClick(String code, String label) 
	{
	    /*
	     *    Every toolbar action runs the search.
	     */
	    
	    onSearchClick();
	}
	// ****************************************** END THREAD UI UPDATERS
    
    
    
    
    /*	
     * 
     *   Collects the parameters, requests the data and opens it in the excel view.
     */
    private void onSearchClick()
    {        
        // Whatever is currently entered in guiWindow becomes the request's argument list.
        ArrayList<ValueType> valueTypes = DynamicGuiManager.collect( guiWindow ); 
        
        String type = "Cumulative";
        
        // The call targets dataMethod (default "Data") of functionalityName, with type
        // "Cumulative".
        final DllRequest dllRequest = new DllRequest( new DllMethod( functionalityName, dataMethod, "Data", type 
                                                               ),
                                                               valueTypes );
        
        // The dialog is closed at the end of the worker, on the success path and in the Throwable
        // handler alike.
        PROGRESS = progressOpen( R.string.please_wait, R.string.processing_request );
        new Thread(new Runnable() 
        {
            @Override
            public void run() 
            {  
                try
                {
                    String returnString     = DllMiscApi.getDataString(dllRequest);
            
                    final DllResponse dllResponse = GSerialization.deserialize(DllResponse.class, returnString); 
                    
                    try
                    {
                    	// MODE_PRIVATE without append replaces tempexcel.txt on every search, and
                    	// AExcelView receives only the file name, not the data.
                    	OutputStreamWriter outputStreamWriter = new OutputStreamWriter(getApplicationContext().openFileOutput("tempexcel.txt", Context.MODE_PRIVATE));
                    	outputStreamWriter.write(dllResponse.getExcelData());
                    	outputStreamWriter.close();
                    }
                    catch (IOException e) 
                    {
                        // A failed write is only logged, and the viewer is still started with the
                        // file name.
                        Log.e("Exception", "File write failed: " + e.toString());
                    }
                    
            		Intent intent = new Intent(PLQueryWindowDynamic.this, AExcelView.class);
            		intent.putExtra("AEXCELVIEWBASE64XLSDATA", "tempexcel.txt");
            		
            		// Get Toolbar labels
            		ArrayList<String> toolbarLabels = new ArrayList<String>();
            		// Labels come from dllViews, the groups of the last parameter response: in
            		// each group labelled "Toolbar", every view of type "Action", in order.
            		for(DllResponse.Group grp : dllViews) {
            			if(grp.getLabel().equals("Toolbar")) {
            				for(DllView view : grp.getViews()) {
            					if(view.getType().equals("Action")) {
            						toolbarLabels.add(view.getLabel());
            					}
            				}
            			}
            		}
            		intent.putExtra("AEXCELVIEWTOOLBAR", toolbarLabels);            		
            		
            		Log.d(TAG, ""+dllResponse.getExcelData().length());
            		intent.putExtra("AEXCELVIEWFUNCTIONALITYNAME", PLQueryWindowDynamic.this.functionalityName);            		
            		// This is called from the worker thread, before the progress dialog is closed.
            		startActivityForResult(intent, AExcelView.RESULT_CODE);            
            		
            		progressClose();    
                }
                catch(Throwable e)
                {
                    // Any Throwable from the request, the deserialization or the intent setup ends
                    // here; String.valueOf turns a null message into "null" for the log.
                    Log.d(TAG, String.valueOf(e.getMessage()));
                    progressClose();   
                }
            }
        }).start();   
    }
    
    /*
     * Inserts the chosen value and refreshes the gui.
     */
    private void onReturnFromCyphrant( String sifra, String item )
    {
        // Fill textview.
        DynamicGuiManager.insertNewValue( guiWindow, codeListIdentifierValue, sifra );
        
        // Create new gui based on the new insert.
        DynamicContext dynamicContext = new DynamicContext(activity, this, functionalityName);
        // The method argument is null here, while Insert passes its ParametersMethod;
        // codeListIdentifierValue tells the renewer which view changed.
        BiroSearchQueryGuiRenewer.fetchNewGuiFromDllBasedOnViewChange(dynamicContext, null, codeListIdentifierValue);
    }
    
    /*
     * Translates the DllMethod response from Dll to Native view and requests that Native views be initialized. 
     */
    ArrayList<DllResponse.Group> dllViews;
    /**
     * Runs on the UI thread. A null response, which is what fetchDefaultGui returns after a caught
     * failure, only closes the dialog and leaves dllViews as it was.
     */
    private void buildParametersGuiFromDllResponse( DllResponse dllResponse )
    {            
        if( dllResponse == null )
        {
            progressClose();
        }
        else
        {
            // Kept so that onSearchClick can read the toolbar actions and
            // insertNewValueIntoDllView can update values.
            dllViews = dllResponse.getParameters();
            final DynamicContext dynamicContext = new DynamicContext(activity, this, functionalityName);
                               
            // Whenever a converted view reports a filled parameter, the listener refetches the GUI
            // for that parameter code.
            ArrayList<ArrayList<View>> parameterNativeViews = new BiroNativeViewConverter(activity, new OnParameterFillListener() 
            {
                @Override
                public void onParameterFilled(String changedParameterCode) { BiroSearchQueryGuiRenewer.fetchNewGuiFromDllBasedOnViewChange(dynamicContext, null, changedParameterCode); }
            }).toNativeView( dllViews );
                 
            // This activity is passed as both the lupa listener and the toolbar listener of the
            // filled window.
            fillParametersGuiWindow( parameterNativeViews, this, this );
            progressClose();
        }
    }
    
    /*
     *  Fetches the parameter views and displays them.
     */
    public String guiMethod = "Parameters";
    /**
     * The progress dialog opened here is closed by buildParametersGuiFromDllResponse on both of
     * its branches.
     */
    private void fetchAndDisplayParametersGui()
    {   // Create only the parameters panel
        PROGRESS = progressOpen( R.string.please_wait, R.string.loading );
        new Thread(new Runnable() 
        {
            // The result is held in a field of the Runnable so that the inner UI Runnable can read
            // it.
            DllResponse dllResponse;
            @Override
            public void run() 
            { 
                dllResponse = fetchDefaultGui();
                
                activity.runOnUiThread(new Runnable()
                {
                    @Override
                    public void run() 
                    {
                        buildParametersGuiFromDllResponse(dllResponse);
                        // The panel is revealed even when the fetch failed and no parameter views
                        // were built.
                        setupSlidingPanel(); 
                    }
                });
            }
        }).start();   
    }
    
    /**
     * Data method name read by onSearchClick; it is protected, so a subclass can replace it.
     */
    protected String dataMethod = "Data";
    /**
     * Blocking call for the worker thread. It returns null when one of the four caught checked
     * exceptions occurs; unchecked exceptions propagate to the caller's thread.
     */
    private DllResponse fetchDefaultGui()
    {
        DllResponse defaultDllViews = null;
        // The key is guiMethod, which is "Parameters" unless reassigned through the public field.
        final DllRequest dllRequest = new DllRequest( new DllMethod( functionalityName, guiMethod, 
                                                                     "Parameters", "Cumulative" ),
                                                                     new ArrayList<ValueType>());  
        try
        {    
            final String response = DllMiscApi.getDataString(dllRequest);
            defaultDllViews = GSerialization.deserialize(DllResponse.class, response);  
            
            // Only the raw response text is logged, and the logging is posted to the UI thread.
            activity.runOnUiThread(new Runnable() 
            {
                @Override
                public void run() 
                { 
                    Log.d(TAG, response); 
                }
            });      
        }
        catch (ServerDemandsAppRestartException e) { e.printStackTrace(); } 
        catch (IOException e) { e.printStackTrace(); } catch (ServerErrorException e) { e.printStackTrace(); } 
        catch (UnauthorizedException e) { e.printStackTrace(); }
        
        return defaultDllViews;
    }
    
    /**
     * Called once the parameter panel is in place; it swaps viewPlaceholder for viewLine and
     * viewDragLayout.
     */
    private void setupSlidingPanel()
    {
        viewPlaceholder.setVisibility(View.GONE);
        viewLine.setVisibility(View.VISIBLE);
        viewDragLayout.setVisibility(View.VISIBLE);
    }
    
    
    /*
     * Puts a new val form cyphrant into the dllViews holding all view info.
     */
    public String codeListIdentifierValue;
    public String codeListNameValue;
    /**
     * Sets the value on every view whose code matches, across all groups; no match changes
     * nothing. dllViews must already hold a parameter response.
     */
    private void insertNewValueIntoDllView( String newValue, String theCodeOfViewThatChanged )
    {
        for(DllResponse.Group group: dllViews )
        {
            for( DllView view : group.getViews())
            {
                if( view.getCode().equals( theCodeOfViewThatChanged ))
                {
                    view.setValue(newValue);
                }
            }
        }
    }

}
