/*
 * Runs a generic server-defined insert form. initialize copies the methods and names from
 * InsertArguments and starts initializePL, which fetches ParametersMethod on a worker thread and
 * then, on the UI thread, enters code-list mode and shows the views or an error. Magnifier clicks
 * open a partner or article search, and the returned code is inserted and the GUI refetched
 * through ParametersMethod. The "OK" toolbar code sends the collected values to ConfirmMethod and
 * finishes the activity when the reply contains "OK"; any other toolbar code acts as back.
 */
package si.valrinia.next.mobile.android.dynamic.genericactivities;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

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
import si.valrinia.next.mobile.common.conversion.GSerialization;
import si.valrinia.next.mobile.common.misc.structs.DllMethod;
import si.valrinia.next.mobile.common.misc.structs.DllRequest;
import si.valrinia.next.mobile.common.misc.structs.DllResponse;
import si.valrinia.next.mobile.common.misc.structs.DynamicContext;
import si.valrinia.next.mobile.common.misc.structs.ValueType;

public class Insert extends ABiroGenericFunctionality  implements OnLupaClickListener, ToolbarClickListener
{
	static final String TAG = "CodeListDynamic_K";
	
	/**
	 * Server method that returns the parameter views; it is also passed whenever the GUI is
	 * refreshed after a change.
	 */
	DllMethod ParametersMethod;
	/**
	 * Server method that receives the collected values when OK is pressed.
	 */
	DllMethod ConfirmMethod;
	/**
	 * Built in initializePL; the parameter-fill listener and enterCodeListMode use it.
	 */
	DynamicContext dynamicContext;
	
	String extraDisplayConfirmButtonText = "Prika\u017ei";
	/**
	 * Used for the layout and the DynamicContext; functionalityName starts equal to it but is
	 * later replaced by the key from the server response.
	 */
	String extraFunctionalityName;
    
	
	/**
	 * Must run first, since it sets every field the other methods read; the confirm text is stored
	 * into buttonLabels.
	 */
	public void initialize( InsertArguments arguments )
	{
		this.ParametersMethod  			    = arguments.ParametersMethod;
		this.ConfirmMethod				    = arguments.ConfirmMethod;
		this.extraFunctionalityName 	    = arguments.functionalityName;
		
		this.functionalityName              = arguments.functionalityName;
		this.buttonLabels                   = arguments.displayConfirmButtonText;
		this.mainWindowId 					= R.id.OpenTables_MainWindow;
		// The inherited activity field, used for runOnUiThread, points at this instance.
		this.activity                       = this;
		
		initializePL();
	}	
    public void initializePL()   
    {
    	setLayout( extraFunctionalityName, R.layout.biro_hotelier_opentables );
    	
    	// Each call rebuilds dynamicContext, so the listener and enterCodeListMode see the newest
    	// one.
    	dynamicContext = new DynamicContext( this, this );
    	dynamicContext.functionalityName = extraFunctionalityName;
    	
    	initializeTopLevelView();
    	// The dialog is closed on the UI thread after the result is handled, on both branches.
    	progressOpen("Prosimo pocakajte", getString( R.string.loading ));
    	new Thread( new Runnable()                                                                          
    	{
    		@Override
    		public void run()
    		{
    			// Call failures are logged inside fetchParametersViews, which then deserializes a
    			// null response string.
    			final DllResponse res = fetchParametersViews();
                
    			activity.runOnUiThread( new Runnable()
    			{                                 
    				@Override                
    				public void run() 
    				{
    					// Code-list mode is entered before the GUI is shown, even when the fetch
    					// failed.
    					enterCodeListMode();
    					// A failed call leaves the response null.
    					if( res != null )
    						displayGuiReceivedFromDll( res );
    					else
    						informUserOfError( null );
    					progressClose();
    				}
    			});
    		}
    	}).start();
    }
    
    
    
    @Override 
    protected void onActivityResult( int requestCode, int resultCode, Intent data )
    {
        super.onActivityResult( requestCode, resultCode, data );
        
        // Only a successful return from the code search is processed; other results are ignored
        // after the super call.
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
    String codeListIdentifierValue;
    
    @Override
    public void onLupaClicked(String viewCode, String codeListKeyCode, String codeListKeyColumn, String codeListValueColumn)
    {
    	Intent startIntent = null;	
    	
    	// Any view code other than these two leaves startIntent null, so no search opens.
    	if( viewCode.equals("SifraPartnerja") )
    	{
    		startIntent = CCyphrantSearchIntentBuilder.partners(this);
    	}
        else if( viewCode.equals("SifraArtikla") )
        {
            startIntent = CCyphrantSearchIntentBuilder.sellingArticles(this);
        }
        
        // Stored even when no search starts; onReturnFromCyphrant uses it to pick the view that
        // receives the code.
        codeListIdentifierValue = viewCode;
        if (startIntent != null)
            startActivityForResult(startIntent, AGenericCyphrantSearch.RESULT_CODE); // Launch code list view
    }
    
    private void onReturnFromCyphrant( String sifra, String item )
    {   
        // Fill textview.
        DynamicGuiManager.insertNewValue( guiWindow, codeListIdentifierValue, sifra );
        
        // Create new gui based on the new insert.
        DynamicContext dynamicContext = new DynamicContext(activity, this, functionalityName);
        // The refresh uses ParametersMethod and a new DynamicContext for functionalityName, which
        // by now may be the server's method key rather than extraFunctionalityName.
        BiroSearchQueryGuiRenewer.fetchNewGuiFromDllBasedOnViewChange(dynamicContext, ParametersMethod, codeListIdentifierValue);
    }
 

    @Override
	public void onToolbarButtonClick(String code, String label) 
	{
		// Only a code exactly equal to "OK" confirms; any other toolbar button acts as back.
		if( code.equals("OK"))
			onOkClick();
		else
			onBackPressed();
		
	}
    
    private void onOkClick()
    {
    	ArrayList<ValueType> valueTypes = DynamicGuiManager.collect( guiWindow ); 
        // ConfirmMethod is sent with the values currently entered in guiWindow.
        final DllRequest dllRequest = new DllRequest(    ConfirmMethod, valueTypes );
        
        PROGRESS = progressOpen( R.string.please_wait, R.string.processing_request );
        new Thread(new Runnable() 
        {
            @Override
            public void run() 
            {  
                try
                {
                    ServiceCaller caller = new ServiceCaller();
                    // Like fetchParametersViews, the request is serialized here and sent with the
                    // method type in lower case.
                    final String strResponse = caller.callDll(GSerialization.serialize(dllRequest), dllRequest.getMethod().getType().toLowerCase());
                  
                    activity.runOnUiThread( new Runnable() 
                    {
                        @Override
                        public void run() 
                        { 
                            progressClose();
                            // This is a substring test: any reply containing "OK" finishes the
                            // activity, and any other reply is shown after "Napaka: " in a short
                            // toast.
                            if( strResponse.contains("OK"))
                            {
                                finish();
                            }
                            else
                            {
                                Toast.makeText( Insert.this, "Napaka: " + strResponse, Toast.LENGTH_SHORT ).show();
                            }
                        }
                    });
                }
                catch( final Throwable e )
                {
                    // Any Throwable from the call closes the dialog and shows its message as a
                    // toast; e is final so that the Runnable can capture it.
                    activity.runOnUiThread( new Runnable() 
                    {
                        @Override
                        public void run() 
                        { 
                            progressClose();
                            Toast.makeText( Insert.this, e.getMessage(), Toast.LENGTH_SHORT ).show();
                        }
                    });
                }
            }
        }).start();   
    }
    
    /**
     * Errors are logged here; responseData then stays null and is still passed to deserialize, and
     * the caller shows the failure.
     */
    private DllResponse fetchParametersViews()
    {
    	String responseData = null;
    	DllRequest dllRequest = new DllRequest( ParametersMethod, new ArrayList<ValueType>());  
        try
        {    
            ServiceCaller caller = new ServiceCaller();
            String requestData = GSerialization.serialize(dllRequest);
            String type = dllRequest.getMethod().getType().toLowerCase();
            responseData = caller.callDll(requestData, type);
        }
        catch ( Throwable e ) { Log.d( TAG, Log.getStackTraceString( e ) ); }
        
        return GSerialization.deserialize( DllResponse.class, responseData );
    }
    
    
    /**
     * Copies codeListMethod from the functionality held by dynamicContext into currentMethod, so
     * dynamicContext must already have been built by initializePL.
     */
    private void enterCodeListMode()
    {
    	this.currentMethod = dynamicContext.aBiroGenericFunctionality.codeListMethod;
    }
    
    private void displayGuiReceivedFromDll( DllResponse dllResponse )
    {
        ArrayList<DllResponse.Group> dllViews = dllResponse.getParameters();
        // From here on functionalityName is the response's method key, and later refreshes in
        // onReturnFromCyphrant use it.
        functionalityName = dllResponse.getMethod().getKey();

        // Each filled parameter triggers a refetch through ParametersMethod with the shared
        // dynamicContext.
        final ArrayList<ArrayList<View>> parameterNativeViews = new BiroNativeViewConverter(activity, new OnParameterFillListener() 
        {
            @Override
            public void onParameterFilled(String changedParameterCode) 
            { 
                BiroSearchQueryGuiRenewer.fetchNewGuiFromDllBasedOnViewChange(dynamicContext, ParametersMethod, changedParameterCode); 
            }
        }).toNativeView( dllViews );
             
        // When this already runs on that activity's UI thread, as it does from initializePL,
        // runOnUiThread executes the action at once.
        dynamicContext.activity.runOnUiThread(new Runnable()
        {
            @Override
            public void run() 
            { 
                // The window is filled through the functionality held by dynamicContext, with this
                // activity as the lupa and toolbar listener.
                dynamicContext.aBiroGenericFunctionality.fillParametersGuiWindow( parameterNativeViews, Insert.this, Insert.this); 
            }  
        });      
    }
}
