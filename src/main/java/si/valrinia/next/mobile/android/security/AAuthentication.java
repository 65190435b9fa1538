/*
 * Runs the login screen: it picks a global or a local layout, checks in production global mode
 * whether the app is the newest version, and then either opens the stored account list or prepares
 * a login for a new account. A login click checks the fields and the connection, then sends an
 * SLogin or SLoginGlobal request on a worker thread. onLoginSuccess stores the token and
 * credentials, starts the token expiration service and opens the screen for the build flavor. The
 * fields usernameText, passwordText, taxNumberText and companyPasswordText are captured at click
 * time and read again when the login succeeds. In global mode, two hidden buttons unlock a switch
 * of the global service address.
 */
package si.valrinia.next.mobile.android.security;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import si.valrinia.next.mobile.BuildConfig;
import si.valrinia.next.mobile.R;
import si.valrinia.next.mobile.android.ABase;
import si.valrinia.next.mobile.android.api.DllMiscApi;
import si.valrinia.next.mobile.android.api.ServiceCaller;
import si.valrinia.next.mobile.android.api.ServiceDiscoverer;
import si.valrinia.next.mobile.android.api.communication.Responses.Navigation;
import si.valrinia.next.mobile.android.biro.hotelier.ABooking;
import si.valrinia.next.mobile.android.biro.pos.ordertab.OrdertabIntentFactory;
import si.valrinia.next.mobile.android.caching.CBironextCache;
import si.valrinia.next.mobile.android.common.async.CActivityStarter;
import si.valrinia.next.mobile.android.common.async.CConnectionTester;
import si.valrinia.next.mobile.android.common.view.CArrayAdapter;
import si.valrinia.next.mobile.android.common.view.CInstantAutoComplete;
import si.valrinia.next.mobile.android.navigation.ANavigation;
import si.valrinia.next.mobile.android.security.account_list.AAccountList;
import si.valrinia.next.mobile.android.security.account_list.SAccountCredentialsGlobal;
import si.valrinia.next.mobile.android.security.version_update.AUpdateLandingPage;
import si.valrinia.next.mobile.android.security.version_update.VersionRetriever;
import si.valrinia.next.mobile.common.conversion.GSerialization;
import si.valrinia.next.mobile.common.errorhandling.ServerDemandsAppRestartException;
import si.valrinia.next.mobile.common.errorhandling.ServerErrorException;
import si.valrinia.next.mobile.common.errorhandling.UnauthorizedException;
import si.valrinia.next.mobile.common.misc.BackendVersion;
import si.valrinia.next.mobile.common.misc.GCacheHelper;
import si.valrinia.next.mobile.common.misc.GGlobals;
import si.valrinia.next.mobile.common.misc.GMisc;
import si.valrinia.next.mobile.common.misc.ICallbackJson;
import si.valrinia.next.mobile.common.misc.persistent_preferences.GApplicationMode;
import si.valrinia.next.mobile.common.misc.persistent_preferences.GGlobalAddress;
import si.valrinia.next.mobile.common.misc.persistent_preferences.GStoredGlobalAccounts;
import si.valrinia.next.mobile.common.old_logic.security.SLogin;
import si.valrinia.next.mobile.common.old_logic.security.SLoginGlobal;
import si.valrinia.next.mobile.common.security.AccessToken;
import si.valrinia.next.mobile.common.security.UserProfiles;
import si.valrinia.next.mobile.common.storage.CCache;

/**
 * AAuthentication is the login activity of Valrinia Next.
 *
 * If the user is in flavor "main", after a successful login he is shown ANavigation.
 * If the user is in flavor "orderTab", after a successful login he is shown the POS screen.
 * If the user is in flavor "idScanning", after a successful login he is shown ABooking.
 */
public class AAuthentication extends ABase implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Log tag used by every Log.d call in this activity.
     */
    final static String TAG = "AAuthentication_K";

    /**
     * Reference to the activity that the anonymous Runnable and listener classes below use for
     * runOnUiThread and as an Intent context.
     */
    private Activity activity = this;

    /**
     * Username field in both modes; it is bound to a different view id in each mode.
     */
    private CInstantAutoComplete username;

    private EditText password;

    /**
     * Assigned only in global mode, so any code that touches it must run only on a global path.
     */
    private CInstantAutoComplete taxNumber;

    private EditText companyPassword;

    /**
     * Assigned only in local mode; a non-empty value overrides the discovered service address when
     * login is clicked.
     */
    private EditText localIPAddress;

    /**
     * Stays empty in local mode, where it is still passed to verifyInternetConnectionAndLogin and
     * login but is not used for the local request.
     */
    private String taxNumberText = "";

    private String companyPasswordText = "";

    /**
     * Assigned only in global mode; in local mode it stays null, so onLoginSuccess saves an empty
     * password to the user profile.
     */
    private CheckBox viewSavePasswords;

    private CheckBox viewKeepMeLoggedIn;

    //logindata
    private SLogin loginRequest;

    //related to switching between adresses (super secret feature!)
    Button btnAddrchange1, btnAddrchange2;

    /**
     * Makes the first onResume after onCreate skip setup, because onCreate already starts setup
     * itself or through the version check.
     */
    boolean isFirstLoad = true;
    boolean updateSkipped = false; // set when the update page returns OK
    /**
     * Set when the account list returns OK, so that the next onResume does not call setup and open
     * the account list again over the credentials just filled in.
     */
    boolean noOnResume = false;

    private String usernameText;

    private String passwordText;

    /**
     * System font scale read in onCreate; setHeightOfElements multiplies the input rows by it when
     * it is above 1.
     */
    private float fontScale;

    private LinearLayout parentOfTaxNumber, parentOfUsername, parentOfCompanyPassword, parentOfPassword;


    /**
     * If AAuthentication does not receive a specified error message in the intent, no message will be shown.
     */
    public static final String EXTRA_ON_ERROR = "AAUTHENTICATION_EXTRA_ON_ERROR";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The returned intent is discarded, so this call has no effect.
        getIntent();
        setLayout();
        getViewReferences();
        populateViewUsername(username, USER_PROFILES);
        setUsernameOnItemClickListener(username, USER_PROFILES);
        fontScale = getResources().getConfiguration().fontScale;
        // Row heights are scaled only for fonts larger than the default; a scale of 1 or less
        // leaves the layout as it is.
        if (fontScale > 1) {
            setHeightOfElements();
        }
        setViewOnClickAnimation(new int[]{R.id.Authentication_Button_0});
        //secret feature - allow changing addresses by device admin - must click 01010001
        if(GApplicationMode.isGlobal())
            initSecretFeature();

        // Production global builds check the app version first; test builds and local mode go
        // straight to setup.
        if(isProductionGlobalFlavour() && !updateSkipped ){
            new Thread (new Runnable() {
                @Override
                public void run()
                {
                    // Runs on a worker thread because the version check may reach the network; the
                    // result is then handled on the UI thread.
                    boolean isMostRecent = VersionRetriever.isMostRecent(getApplicationContext());

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if( !isMostRecent ) {
                                final Intent intent = new Intent(AAuthentication.this, AUpdateLandingPage.class);
                                // setup is not called on this path. When the update page returns,
                                // onActivityResult runs and then onResume, which calls setup
                                // because isFirstLoad is false by then.
                                startActivityForResult(intent, AUpdateLandingPage.RESULT_CODE);
                            }
                            else
                                prepareAAuthentication();
                        }
                    });
                }
            }).start();
        }
        else
            prepareAAuthentication();
    }

    /**
     * Entry point for the login flow once the version check is done or skipped.
     */
    void prepareAAuthentication() {
        setup();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // getIntent() still returns the intent that started the activity, so a new error is copied
        // into it; setup and onBackPressed read the error from there.
        String error = intent.getStringExtra(EXTRA_ON_ERROR);
        if (error != null) {
            getIntent().putExtra(EXTRA_ON_ERROR, error);
        }
    }

    @Override
    public void onBackPressed() {
        // With stored accounts, back returns to the account list and passes on any pending error;
        // without them, the exit popup is shown.
        AAccountList accountList = new AAccountList();
        if( accountList.getNumberOfAccounts() > 0 ) {
            final Intent intent = new Intent(this, AAccountList.class);
            getIntent();
            String error = getIntent().getStringExtra(EXTRA_ON_ERROR);
            intent.putExtra(EXTRA_ON_ERROR, error);
            startActivityForResult(intent, AAccountList.RESULT_CODE);
        } else {
            exitWithPopup();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.show_navigation_drawer, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        setOnItemSelectedListener(item);
        // Returning false leaves the selected item unmarked; the item handling itself is done by
        // setOnItemSelectedListener.
        return false;
    }


    @Override
    protected void onResume()
    {
        super.onResume();
        // Android calls onActivityResult before onResume, so the flag set for an account list
        // result is seen here and cleared at once.
        if(noOnResume)
        {
            noOnResume = false;
            return;
        }
        Log.d(TAG, "OnResume");
        // Every later resume, for example after the update page or the account list closes, runs
        // setup again so the screen shows the right state.
        if(!isFirstLoad)
        {
           setup();
        }
        isFirstLoad = false;
    }

    @Override
    protected void onActivityResult( int requestCode, int resultCode, Intent data )
    {
        super.onActivityResult( requestCode, resultCode, data );
        Log.d(TAG, "OnActivityResult");
        if (resultCode == RESULT_OK) {
            if (requestCode == AAccountList.RESULT_CODE) {
                // Stops the following onResume from reopening the account list over the
                // credentials filled in below.
                noOnResume = true;
                String resultFromAccountList = data.getStringExtra(AAccountList.EXTRA_CREDENTIAL);
                // The extra is a serialized list of accounts; only the first entry is used.
                List<SAccountCredentialsGlobal> credentialArray = GStoredGlobalAccounts.fromString(resultFromAccountList);
                SAccountCredentialsGlobal credential = credentialArray.get(0);
                taxNumber.setText(credential.getCompany_tax());
                companyPassword.setText(credential.getCompany_pass());
                username.setText(credential.getValrinia_username());
                // Only the main flavor fills in the password and logs in at once; other flavors
                // fill in the other fields and wait for the user to enter the password.
                if(BuildConfig.FLAVOR.equals("flavorMain")) {
                    password.setText(credential.getValrinia_password());
                    onLoginButtonClicked(null);
                }
            }
            else if(requestCode == AUpdateLandingPage.RESULT_CODE)
            {
                // Only this field changes here; the onResume that follows calls setup, which
                // continues the flow that the update page interrupted.
                updateSkipped = true;
            }

        } else if( resultCode == RESULT_CANCELED ) {
               if(requestCode == AAccountList.RESULT_CODE){
                // Marks the intent as a new account login so that the setup in the next onResume
                // calls setupAsNewAccount instead of reopening the list.
                getIntent().putExtra(AAccountList.EXTRA_NEW_ACCOUNT,true);

            }
        }
    }

    /**
     * Called when login button is clicked.
     *
     * @param view
     */
    public void onLoginButtonClicked(View view) {
        // In local mode the backend version cached by onServiceDiscoverySuccess is checked first,
        // and an IP typed by the user sets the service address on port 19000. In global mode the
        // address always comes from GGlobalAddress.
        if (!GApplicationMode.isGlobal()) {
            // is local connection
            String version = GCacheHelper.loadString("version", "");
            // no version is known when no server was discovered (e.g. an IP address is typed)
            if( !version.isEmpty() && !new BackendVersion(version).IsGreaterOrEquals(GGlobals.MIN_BACKEND_VERSION) )
            {
                Toast.makeText(this, "Zaledni program Valrinia Next Desktop je prestar. Prosimo zaprite aplikacijo, nadgradite zaledni program in poskusite ponovno.", Toast.LENGTH_LONG).show();
                return;
            }
            if (!localIPAddress.getText().toString().isEmpty()) {
                settings.set("serviceAddress", "http://" + localIPAddress.getText().toString() + ":19000");
                settings.save(this);
            }
        }
        else
        {
            Log.d(TAG, GGlobalAddress.Get());
            settings.set("serviceAddress", GGlobalAddress.Get() );
            settings.save(this);
        }


        // The prefill runs only for the orderTab flavor built with the debugSkipLogin build type,
        // and only when every field that mode requires is empty, so typed values are never
        // overwritten.
        if ((BuildConfig.FLAVOR + BuildConfig.BUILD_TYPE).equals("flavorOrderTabdebugSkipLogin")) { // Fill values for testing
            if (GApplicationMode.isGlobal()) {
                if (taxNumber.getText().toString().isEmpty() && companyPassword.getText().toString().isEmpty()
                        && username.getText().toString().isEmpty() && password.getText().toString().isEmpty()) {
                    taxNumber.setText("12345678");
                    companyPassword.setText("COMPANY_PASSWORD_PLACEHOLDER");
                    username.setText("demo_user");
                    password.setText("PASSWORD_PLACEHOLDER");
                }
            } else {
                if (username.getText().toString().isEmpty() && password.getText().toString().isEmpty()) {
                    username.setText("6");
                    password.setText("6");
                }
            }
        }

        // Copied into fields because onLoginSuccess reads these values later, after the login has
        // finished on another thread.
        usernameText = username.getText().toString();
        passwordText = password.getText().toString();
        // Global mode needs all four values and local mode needs username and password; an empty
        // one shows a message and stops.
        if (GApplicationMode.isGlobal()) {
            taxNumberText = taxNumber.getText().toString();
            companyPasswordText = companyPassword.getText().toString();
            if (taxNumberText.isEmpty() || companyPasswordText.isEmpty() || usernameText.isEmpty() || passwordText.isEmpty()) {
                showSnackbar(R.string.enter_username_password);
                return;
            }
        }
        else {
            if (usernameText.isEmpty() || passwordText.isEmpty()) {
                showSnackbar(R.string.enter_username_password);
                return;
            }
        }
        // Taken before the connection test, which opens the progress dialog that login then
        // reuses.
        hideKeyboard();
        verifyInternetConnectionAndLogin(taxNumberText, companyPasswordText, usernameText, passwordText);
    }

    //region :: End of login scenarios
    public void onLoginSuccess(AccessToken responseToken) {
        progressClose();
        // Serialized first, since settings holds string values.
        settings.set("accessToken", GSerialization.serialize(responseToken)); //it needs to be serialized before saving to shared preferences

        //store the account credentials
        if( GApplicationMode.isGlobal()) {
            // An account is matched by tax number and username. A match gets its passwords updated
            // and a new account is added with the label untitled, so the same login is not stored
            // twice.
            if(GStoredGlobalAccounts.Contains(taxNumberText, usernameText))
               GStoredGlobalAccounts.Replace(taxNumberText, companyPasswordText, usernameText, passwordText, null);
            else
            GStoredGlobalAccounts.Add( new SAccountCredentialsGlobal(taxNumberText, "untitled", companyPasswordText, usernameText, passwordText) );
            // The key joins the tax number and the username with no separator, for example tax 111
            // and user user1 give 111user1.
            settings.set("currentAccount", taxNumberText+usernameText); // key of the current account
        }
        else
            settings.set("currentAccount", usernameText);
        // Saves the password only when the save checkbox exists and is checked, otherwise an empty
        // string; in local mode the checkbox is always null.
        USER_PROFILES.addUserProfile(usernameText, viewSavePasswords != null && viewSavePasswords.isChecked() ? passwordText : "");
        // Must come after login, because the service intent also carries the loginRequest field
        // that login set.
        startTokenExpirationCounterService(responseToken);
        saveSettings();


        proceedToNextActivity();
    }

    /**
     * Closes the dialog opened for the login and shows the server's message.
     */
    public void onLoginFailure(String failureMessage) {
        progressClose();
        showSnackbar(failureMessage);
    }

    /**
     * Saves the discovered address at once, then on a worker thread reads the backend version and
     * SQL server, which the login check and the cache need.
     */
    public void onServiceDiscoverySuccess(String serviceIp, String servicePort) {
        settings.set("serviceAddress", "http://" + serviceIp + ":" + servicePort);
        settings.save(this);

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    ServiceCaller sc = new ServiceCaller();

                    //get version
                    String version = sc.getBackendVersion();
                    Log.d(TAG, "version: " + version);

                    // onLoginButtonClicked reads this value to refuse backends older than
                    // GGlobals.MIN_BACKEND_VERSION.
                    GCacheHelper.storeString("version", version);

                    //invalidate the cache when the SQL server has changed
                    String sqlserver = sc.getSqlServer();
                    Log.d(TAG, "sqlserver: " + sqlserver);
                    CCache cache = new CCache("");
                    String prevSqlServer = cache.loadString("sqlserver", "");
                    // A different SQL server than the one saved last time clears the cache, since
                    // cached data would belong to the other database. Then the new name is saved.
                    if (!prevSqlServer.equals(sqlserver)) {
                        cacheInvalidate();
                        cache.storeString("sqlserver", sqlserver);
                        // Every branch here and the IOException handler close the progress dialog
                        // that setupAsNewAccount opened before discovery.
                        progressClose();
                    } else {
                        progressClose();
                    }
                } catch (IOException e) {
                    progressClose();
                    showToast("Service discovery unsuccessful");
                }
            }
        }).start();
    }
    //endregion

    //region :: Setup-related methods
    /**
     * Opens the account list when stored global accounts exist and no new account was requested,
     * otherwise sets up the login for a new account and shows an error passed in the intent.
     */
    private boolean setup() {

        // Set when the account list was cancelled, so an explicit request for a new account wins
        // over the stored accounts.
        boolean isNewAccount = getIntent().getBooleanExtra(AAccountList.EXTRA_NEW_ACCOUNT,false);

        List <SAccountCredentialsGlobal> accs = GStoredGlobalAccounts.Get();

        // The account list opens only in global mode, only when accounts are stored, and only when
        // no new account was requested; the pending error goes along with it.
        if(GApplicationMode.isGlobal() && !isNewAccount && accs.size() != 0)
        {
            final Intent intent = new Intent(this, AAccountList.class);
            getIntent();
            String error = getIntent().getStringExtra(EXTRA_ON_ERROR);
            intent.putExtra(EXTRA_ON_ERROR, error);
            startActivityForResult(intent, AAccountList.RESULT_CODE);
        }
        else
        {
            // The error from the intent is shown here only on this path; on the other path it is
            // passed to the account list.
            setupAsNewAccount();
            displayErrorIfPresentInIntent();
        }

        return true;
    }

    private void setupAsNewAccount(){
        // Local mode opens a progress dialog and starts discovery; onServiceDiscoverySuccess later
        // saves the address and closes the dialog.
        if (!GApplicationMode.isGlobal()) {
            // discover local service
            progressOpen(R.string.discovering_service, R.string.please_wait);
            ServiceDiscoverer.discoverLocalService(this);
        }
        else
        {
            // Adjust-pan mode keeps the focused field visible above the keyboard in the taller
            // global form.
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN );
            settings.set("serviceAddress", GGlobalAddress.Get() );
            settings.save(this);
        }
    }

    /**
     * Sets the layout for this activity.
     */
    private void setLayout() {
        if (GApplicationMode.isGlobal()) {
            wrapNavigationDrawerAroundFunctionalityLayout(R.layout.security_authentication_global, R.menu.security_authentication);
        } else {
            wrapNavigationDrawerAroundFunctionalityLayout(R.layout.security_authentication_local, R.menu.security_authentication);
        }

        Toolbar toolbar = findViewById(R.id.ToolbarWhite);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(false); // Hide default tile
            actionBar.setIcon(R.drawable.ic_valrinia); // Show icon instead
        }
    }

    /**
     * Fills the username drop-down with the usernames saved in the profiles by earlier logins.
     */
    private void populateViewUsername(CInstantAutoComplete viewUsername, UserProfiles userProfiles) {
        CArrayAdapter<String> adapter = new CArrayAdapter<String>(activity,
                viewUsername.getItemResource(),
                userProfiles.getUsernames());

        adapter.setDropDownViewResource(R.layout.misc_spinner_dropdown_item);
        viewUsername.setAdapter(adapter);
    }

    private void setUsernameOnItemClickListener(CInstantAutoComplete viewUsername, final UserProfiles userProfiles) {
        viewUsername.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Choosing a saved username fills in its saved password, which is empty when it
                // was not saved.
                String selectedUsername = ((AppCompatTextView) view).getText().toString();
                password.setText(userProfiles.getPasswordForUsername(selectedUsername));
            }
        });
    }

    /**
     * Checks whether there is internet connection. If there is, logs in the user.
     *
     * @param taxNumberText
     * @param companyPasswordText
     * @param usernameText
     * @param passwordText
     */
    private void verifyInternetConnectionAndLogin(final String taxNumberText, final String companyPasswordText, final String usernameText, final String passwordText) {
        // The dialog is kept in PROGRESS; login changes its title and message, and
        // proceedToNextActivity hands it to CActivityStarter.
        PROGRESS = progressOpen(R.string.internet, R.string.testing_connection);
        new CConnectionTester(new ICallbackJson() {
            @Override
            public void onComplete(Object result) {
                String ipAddress = (String) result;
                // The tester returns an address string; an empty string means no connection, so
                // the message is shown and the dialog closed without a login.
                if (ipAddress.isEmpty()) {
                    showSnackbar(R.string.no_internet_connection);
                    progressClose();
                } else {
                    login(taxNumberText, companyPasswordText, usernameText, passwordText);
                }
            }
        }).execute();
    }

    private void startTokenExpirationCounterService(AccessToken accessToken) {
        Intent intent = new Intent();
        intent.setClass(this, TokenExpirationCounterService.class);
        intent.putExtra("accessToken", GSerialization.serialize(accessToken));
        intent.putExtra("loginRequest", GSerialization.serialize(loginRequest));
        intent.putExtra("serviceIp", settings.get("serviceIp", ""));
        intent.putExtra("servicePort", settings.get("servicePort", ""));
        startService(intent);
    }
    //endregion

    /**
     * Display a specified message which was passed in intent's extras (under key EXTRA_ON_ERROR).
     * If there is no extra passed, nothing will be displayed.
     */
    private void displayErrorIfPresentInIntent(){
        final String error = getIntent().getStringExtra(EXTRA_ON_ERROR);
        if(error != null && !error.isEmpty()){

            GMisc.executeDelayedOnUIThread(3000, new Callable() {

                @Override
                public Object call() throws Exception {
                    Toast.makeText(AAuthentication.this, error, Toast.LENGTH_LONG).show();
                    return null;
                }
            }, this);
        }
    }



    private boolean isProductionGlobalFlavour() {
        return (!GGlobals.IS_TEST_VERSION && GApplicationMode.isGlobal());
    }

    private void getViewReferences() {

        if (GApplicationMode.isGlobal()) {
            taxNumber = findViewById(R.id.Authentication_AutoCompleteTextView_0);
            companyPassword = findViewById(R.id.Authentication_EditText_0);
            username = findViewById(R.id.Authentication_AutoCompleteTextView_1);
            password = findViewById(R.id.Authentication_EditText_2);
            viewSavePasswords = findViewById(R.id.Authentication_Checkbox_0);
            //references related to switching between adresses
            btnAddrchange1 = findViewById(R.id.Authentication_ButtonAddrswitch1);
            btnAddrchange2 = findViewById(R.id.Authentication_ButtonAddrswitch2);

            //references to the layout containing elements which might become too big with increased font size
            parentOfTaxNumber = findViewById(R.id.Auth_TextView_0);
            parentOfCompanyPassword = findViewById(R.id.Auth_EditText_0);
            parentOfUsername = findViewById(R.id.Auth_TextView_1);
            parentOfPassword = findViewById(R.id.Auth_EditText_2);
        } else {
            localIPAddress = findViewById(R.id.Authentication_EditText_IPADDR);
            username = findViewById(R.id.Authentication_AutoCompleteTextView_0);
            password = findViewById(R.id.Authentication_EditText_0);

            //references to the layout containing elements which might become too big with increased font size
            parentOfUsername = findViewById(R.id.Auth_TextView_0);
            parentOfPassword = findViewById(R.id.Auth_EditText_0);
        }
    }

    /**
     * Sends a login request to the server. Response sets up callbacks to onLoginSucces or onLoginFailure.
     *
     * @param usernameText
     * @param passwordText
     */
    private void login(String taxNumberText, String companyPasswordText, String usernameText, String passwordText) {

        progressSetTitle(R.string.login);
        progressSetMessage(R.string.authentication);

        // Kept in a field because startTokenExpirationCounterService sends it to the token service
        // after a successful login.
        loginRequest = null;
        if (GApplicationMode.isGlobal()) {
            loginRequest = new SLoginGlobal(taxNumberText, companyPasswordText, usernameText, passwordText);
        } else {
            loginRequest = new SLogin(usernameText, passwordText);
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {

                    final ServiceCaller sc = new ServiceCaller();

                    // Runs on a worker thread. The call receives this activity, and the result is
                    // reported through onLoginSuccess or onLoginFailure.
                    sc.login(loginRequest, AAuthentication.this);

                } catch (ServerErrorException | UnauthorizedException e) {
                    e.printStackTrace();
                    // Errors thrown here are handled on the UI thread, which closes the dialog and
                    // shows the exception message.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progressClose();

                            showToast(e.getMessage());
                        }
                    });

                }
            }
        }).start();
    }

    private void proceedToNextActivity() {
        Intent intent = null;
        // Only the main flavor loads the navigation data before it continues; the progress dialog
        // is opened and closed through runOnUiThread, so this part does not need to run on the UI
        // thread itself.
        if (BuildConfig.FLAVOR.equals("flavorMain")) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    progressOpen(R.string.please_wait, R.string.loading);
                }
            });
            // closed on the UI thread too, after it was opened there (PROGRESS is shared)
            Runnable close = new Runnable() {
                @Override
                public void run() {
                    progressClose();
                }
            };
            Navigation dllNavigationResponse = null;
            try {
                CBironextCache.getNavigation();
                // The navigation response is saved in CBironextCache, where it is ready for
                // ANavigation when that screen opens.
                dllNavigationResponse = DllMiscApi.getNavigation().getNavigation();
            } catch (ServerErrorException | UnauthorizedException | IOException | ServerDemandsAppRestartException e) {
                // On any load error the dialog is closed, the message shown and no screen is
                // opened.
                activity.runOnUiThread(close);
                e.printStackTrace();
                showToast(e.getMessage());
                return;
            }
            activity.runOnUiThread(close);
            CBironextCache.setNavigation(dllNavigationResponse);
            intent = new Intent(activity, ANavigation.class);
        } else if (BuildConfig.FLAVOR.equals("flavorOrderTab")) {
            intent = OrdertabIntentFactory.POS(activity);
        } else if (BuildConfig.FLAVOR.equals("flavorIdScanning")) {
            intent = new Intent(activity, ABooking.class);
        }

        intent.putExtra("previousActivity", "AAuthentication");
        // CActivityStarter receives the login progress dialog together with the intent, marked
        // with AAuthentication as the previous activity.
        new CActivityStarter(activity, intent, PROGRESS).execute();
    }

    /**
     * Makes each input row taller by the font scale, for example a 120 px row at scale 1.3 becomes
     * 156 px, since the cast drops any fraction.
     */
    private void setHeightOfElements() {
        //Set the heights of the elements in case the font size is too big
        parentOfUsername.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (GApplicationMode.isGlobal()) {
                    ViewGroup.LayoutParams layoutParams = parentOfTaxNumber.getLayoutParams();
                    layoutParams.height = (int) (layoutParams.height * fontScale);

                    layoutParams = parentOfCompanyPassword.getLayoutParams();
                    layoutParams.height = (int) (layoutParams.height * fontScale);

                    layoutParams = parentOfUsername.getLayoutParams();
                    layoutParams.height = (int) (layoutParams.height * fontScale);

                    layoutParams = parentOfPassword.getLayoutParams();
                    layoutParams.height = (int) (layoutParams.height * fontScale);
                } else {
                    ViewGroup.LayoutParams layoutParams = parentOfUsername.getLayoutParams();
                    layoutParams.height = (int) (layoutParams.height * fontScale);

                    layoutParams = parentOfPassword.getLayoutParams();
                    layoutParams.height = (int) (layoutParams.height * fontScale);
                }
                // Remove the layout listener so this only happens once
                parentOfUsername.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
    }

    //region super secret feature
    //secret feature - allow changing addresses by device admin - must click 01010001
    ArrayList<Integer> clickHistory;
    /**
     * Once true, clicks run executeFeature instead of being recorded.
     */
    boolean unlocked = false;
    void initSecretFeature()
    {
        clickHistory = new ArrayList<Integer>();
        btnAddrchange1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick( View v ) {
                onAddrChange1Click();
            }
        });
        btnAddrchange2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick( View v ) {
                onAddrChange2Click();
            }
        });
    }
    void onAddrChange1Click() { commitClick(0); }
    void onAddrChange2Click() { commitClick(1); }
    /**
     * The sequence is checked before the click is added, so the click after a full sequence
     * unlocks, whichever button it is, and it is not recorded.
     */
    private void commitClick( int idx )
    {
        if(!unlocked) {
            if( !desiredSequenceConfirmed() )
                clickHistory.add(idx);
            else {
                unlocked = true;
                showToast("UNLOCKED");
                findViewById(R.id.linlayoutSecretetServerText).setVisibility(View.VISIBLE);

            }
        }
        else
        {
            executeFeature(idx);
        }
    }
    /**
     * Counter for the next address in GGlobals.GLOBAL_SERVICE_ADDRESS_POSSIBILITIES; it starts at
     * 0 whatever address is set now.
     */
    int addridx = 0;
    private boolean desiredSequenceConfirmed()
    {
        final int[] desiredSequence  = {0,1,0,1,0,0,0,1};
        // Only the last eight clicks are compared, so earlier clicks don't matter. With ten
        // recorded clicks, start is 2 and clicks 2 to 9 must match. With fewer than eight, start
        // is negative and the result is false.
        int cnt = desiredSequence.length;
        int start = clickHistory.size()-cnt;
        if( start < 0 )
            return false;
        for( int i=start; i<clickHistory.size(); i++ )
            if( desiredSequence[i-start] != clickHistory.get(i) )
                return false;
        return true;
    }
    private void executeFeature( int idx )
    {
        if(idx == 0 )
        {
            // After unlocking, the first button shows the current address and changes nothing.
            showToastShort("Global address is currently: " + GGlobalAddress.Get());
        }
        else if(idx == 1 )
        {
            // The second button goes through the addresses in turn with the modulo; with three
            // addresses, presses pick indices 0, 1, 2, 0 and so on.
            String newAddr = GGlobals.GLOBAL_SERVICE_ADDRESS_POSSIBILITIES[ addridx++ % GGlobals.GLOBAL_SERVICE_ADDRESS_POSSIBILITIES.length];
            // The address is saved at once; the next login click copies it into serviceAddress.
            GGlobalAddress.Set(newAddr);
            EditText etFieldToChange = findViewById( R.id.etSecretetServerText);
            etFieldToChange.setText(newAddr);
        }
    }
    //endregion
}
