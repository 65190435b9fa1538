/*
 * Lists the stored global accounts plus a trailing new-account entry and returns the user's pick
 * to the calling activity. A tap on a real account serializes it as a one-item list into
 * EXTRA_CREDENTIAL with RESULT_OK, first invalidating the cache when its signature differs from
 * the last one chosen. A tap on the trailing entry returns RESULT_CANCELED with EXTRA_NEW_ACCOUNT
 * set. A long press opens AEditAccount for that account, and whenever a started activity returns,
 * the list is rebuilt from storage.
 */
package si.valrinia.next.mobile.android.security.account_list;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import si.valrinia.next.mobile.R;
import si.valrinia.next.mobile.android.ABase;
import si.valrinia.next.mobile.android.security.AAuthentication;
import si.valrinia.next.mobile.android.security.edit_account.AEditAccount;
import si.valrinia.next.mobile.common.misc.GMisc;
import si.valrinia.next.mobile.common.misc.persistent_preferences.GStoredGlobalAccounts;
import si.valrinia.next.mobile.common.storage.CCache;

public class AAccountList extends ABase {
    static final String TAG = "AAccountList_K";
    ListView lvAccounts;
    /**
     * The same list the adapter shows, so a list position indexes straight into it, including the
     * placeholder in the last slot.
     */
    List<SAccountCredentialsGlobal> cachedAccounts = null;
    private int numberOfAccounts;
    /**
     * CCache key holding the signature of the most recently chosen account.
     */
    private static final String CACHE_PREV_ACCOUNT_SIGNATURE = "PREVACCOUNTCACHE";
    public static final String EXTRA_CREDENTIAL = "EXTRA_CREDENTIAL_AACCOUNTLIST";
    public static final String EXTRA_NEW_ACCOUNT = "EXTRA_NEW_ACCOUNT_AACCOUNTLIST";
    public static final int RESULT_CODE = 43443;
    /**
     * Text placed in the company tax slot of the placeholder entry; matching it is how the
     * placeholder is recognized.
     */
    private static final String NEW_ACCOUNT = "NOV RAČUN";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_aaccount_list);

        setup();

        displayErrorIfPresentInIntent();
    }

    private void displayErrorIfPresentInIntent() {
        final String error = getIntent().getStringExtra(AAuthentication.EXTRA_ON_ERROR);
        if (error != null && !error.isEmpty()) {
            // The error toast is shown on the UI thread after a 1500 ms delay.
            GMisc.executeDelayedOnUIThread(1500, new Callable() {
                @Override
                public Object call() throws Exception {
                    Toast.makeText(AAccountList.this, error, Toast
                            .LENGTH_LONG)
                            .show();
                    return null;
                }
            }, this);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Rebuilds the list and adapter so edits made in AEditAccount appear; requestCode and
        // resultCode are not checked.
        setup();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Back yields RESULT_CANCELED with no data, which callers can tell apart from the
        // new-account case, where the cancel carries EXTRA_NEW_ACCOUNT.
        setResult(Activity.RESULT_CANCELED, null);
        finish();
    }

    public void onAccountItemClick(int position) {
        SAccountCredentialsGlobal chosenOption = cachedAccounts.get(position);
        CCache cache = new CCache("");
        // The cache is invalidated when another account than the previous one is chosen.
        String prev = cache.load(CACHE_PREV_ACCOUNT_SIGNATURE, String.class, null);
        if(chosenOption.getCompany_tax().equals(NEW_ACCOUNT)) {
            Intent intent = new Intent();
            intent.putExtra(EXTRA_NEW_ACCOUNT, true);
            setResult(Activity.RESULT_CANCELED, intent);
            finish();
        } else {
            // The first selection (prev null) only records the signature; a later, different
            // account also triggers cacheInvalidate before recording. Because getSignature
            // includes the company name, renaming an account also counts as a change.
            if(!chosenOption.getSignature().equals(prev)) {
                if(prev!=null) cacheInvalidate();
                cache.store(CACHE_PREV_ACCOUNT_SIGNATURE, chosenOption.getSignature());
            }
            // Wrapped in a list so the result uses the same serialized format as
            // GStoredGlobalAccounts.
            ArrayList<SAccountCredentialsGlobal> chosenAccounts = new ArrayList<SAccountCredentialsGlobal>();
            chosenAccounts.add(chosenOption);
            String serialized = GStoredGlobalAccounts.toString(chosenAccounts);
            Intent intent = new Intent();
            intent.putExtra(EXTRA_CREDENTIAL, serialized);
            setResult(Activity.RESULT_OK, intent);
            finish();
        }
    }

    public boolean onAccountItemLongClick(int position, View view) {
        Log.d(TAG,"Works");
        TextView companyNameView = view.findViewById(R.id.tfCompanyName);
        openChangeAccountRecordDialog(companyNameView,cachedAccounts.get(position));
        // Returning true consumes the long press, so the normal item click is not also delivered.
        return true;
    }

    private void setup(){
        lvAccounts = findViewById(R.id.listViewAccounts);
        cachedAccounts = GStoredGlobalAccounts.Get();
        // The placeholder is appended after loading, so it is always the last row.
        cachedAccounts.add(new SAccountCredentialsGlobal(NEW_ACCOUNT, "", "", "", ""));
        AccountListGlobalAdapter adapter = new AccountListGlobalAdapter(cachedAccounts, this);
        lvAccounts.setAdapter(adapter);
        lvAccounts.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                onAccountItemClick(position);
            }
        });
        lvAccounts.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                return onAccountItemLongClick(position,view);
            }
        });
    }

    private void openChangeAccountRecordDialog(TextView title, final SAccountCredentialsGlobal credential){
        if(credential.getCompany_tax().equals(NEW_ACCOUNT)) return; // the new-account placeholder entry is not editable
        Intent intent = new Intent(this, AEditAccount.class);
        intent.putExtra(AEditAccount.EXTRA_NAME, credential.getCompany_name());
        intent.putExtra(AEditAccount.EXTRA_TAXNUM, credential.getCompany_tax());
        intent.putExtra(AEditAccount.EXTRA_TAXPASS, credential.getCompany_pass());
        intent.putExtra(AEditAccount.EXTRA_BIROUSER, credential.getValrinia_username());
        intent.putExtra(AEditAccount.EXTRA_BIROPASS, credential.getValrinia_password());
        // Started for a result so onActivityResult refreshes the list when editing ends.
        startActivityForResult(intent, AEditAccount.RESULT_CODE);
    }
    /**
     * Reloads from storage and replaces cachedAccounts, so the count, and the field afterwards,
     * hold only stored accounts without the placeholder.
     */
    public int getNumberOfAccounts() {
        cachedAccounts = GStoredGlobalAccounts.Get();
        numberOfAccounts = cachedAccounts.size();
        return numberOfAccounts;
    }
}
