/*
 * Shows one stored account on an edit screen filled from Intent extras and lets the user save,
 * reset or delete it, and every choice closes the activity with finish(). Save sends a credentials
 * object built from the current field text to GStoredGlobalAccounts.Replace. Delete sends
 * GStoredGlobalAccounts.Delete an object built from the values the screen opened with. Reset
 * invalidates cached data keyed by tax number plus username.
 */
package si.valrinia.next.mobile.android.security.edit_account;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import si.valrinia.next.mobile.R;
import si.valrinia.next.mobile.android.caching.CBironextCache;
import si.valrinia.next.mobile.android.security.account_list.SAccountCredentialsGlobal;
import si.valrinia.next.mobile.common.misc.persistent_preferences.GStoredGlobalAccounts;

public class AEditAccount extends AppCompatActivity {
    /**
     * Keys a caller puts on the launching Intent; a missing extra reads back as null, which leaves
     * its field empty.
     */
    public static final String EXTRA_NAME = "AEDITACCOUNTEXTRANAME";
    public static final String EXTRA_TAXNUM = "AEDITACCOUNTEXTRATAXNUM";
    public static final String EXTRA_TAXPASS = "AEDITACCOUNTEXTRATAXPASS";
    public static final String EXTRA_BIROUSER = "AEDITACCOUNTEXTRABIROUSER";
    public static final String EXTRA_BIROPASS = "AEDITACCOUNTEXTRABIROPASS";

    public static final int RESULT_CODE = 23835;

    EditText etName;
    EditText etTaxNum;
    EditText etTaxPass;
    EditText etBiroUser;
    EditText etBiroPass;
    Button btnSave;
    Button btnReset;
    Button btnDelete;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_aedit_account);
        // Must come after setContentView, because findViewById searches the inflated layout;
        // called earlier, the fields would be null and the setText calls below would throw.
        setLayoutReferences();

        String name = getIntent().getStringExtra(EXTRA_NAME);
        String taxnum = getIntent().getStringExtra(EXTRA_TAXNUM);
        String taxpass = getIntent().getStringExtra(EXTRA_TAXPASS);
        String birouser = getIntent().getStringExtra(EXTRA_BIROUSER);
        String biropass = getIntent().getStringExtra(EXTRA_BIROPASS);

        etName.setText(name);
        etTaxNum.setText(taxnum);
        // Tax number and Valrinia username are locked, so Save writes back the same values the
        // screen was opened with.
        etTaxNum.setEnabled(false);
        etTaxPass.setText(taxpass);
        // The company password stays editable but masked; the user password below gets the same
        // treatment.
        etTaxPass.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        etBiroUser.setText(birouser);
        etBiroUser.setEnabled(false);
        etBiroPass.setText(biropass);
        etBiroPass.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);


        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Filled from the fields' current text, so edits to the name and both passwords
                // are saved, while the two disabled fields keep their opening values.
                SAccountCredentialsGlobal cred = new SAccountCredentialsGlobal();
                cred.setCompany_name(etName.getText().toString());
                cred.setCompany_tax(etTaxNum.getText().toString());
                cred.setCompany_pass(etTaxPass.getText().toString());
                cred.setValrinia_username(etBiroUser.getText().toString());
                cred.setValrinia_password(etBiroPass.getText().toString());

                GStoredGlobalAccounts.Replace(cred);
                finish();
            }
        });

        btnReset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The cache key is the plain concatenation of the opening tax number and username,
                // so tax 12345678 and user user1 give 12345678user1.
                String signatureOfTheAccount = taxnum+birouser;
                CBironextCache.invalidateForAccount(signatureOfTheAccount);
                finish();
            }
        });

        btnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Built from the values captured at launch, not from the fields, so unsaved edits
                // do not change what is passed; the constructor takes the tax number before the
                // name.
                GStoredGlobalAccounts.Delete(new SAccountCredentialsGlobal(taxnum,name,taxpass,birouser,biropass));
                finish();
            }
        });
    }

    private void setLayoutReferences() {
        etName = findViewById(R.id.etNameEditAccount);
        etTaxNum = findViewById(R.id.etTaxNumberEditAccount);
        etTaxPass = findViewById(R.id.etCompanyPasswordEditAccount);
        etBiroUser = findViewById(R.id.etUsernameEditAccount);
        etBiroPass = findViewById(R.id.etUserPasswordEditAccount);

        btnSave = findViewById(R.id.btnSaveAccount);
        btnReset = findViewById(R.id.btnResetAccount);
        btnDelete = findViewById(R.id.btnDeleteAccount);
    }
}
