/*
 * Builds the About screen, which shows the app version and patch notes, and hides developer
 * controls that a PIN unlocks. onCreate picks the drawer menu from the activity that opened the
 * screen, fills in the text, animates the scroll view, then wires the hidden sections. Six taps on
 * the logo open a PIN dialog, and the typed text's SHA-256 digest is compared with a stored one. A
 * match reveals sections that write the local service port, global address, request timeout and
 * global/local mode through the persistent preference classes, several of which only take effect
 * after a restart.
 */
package si.valrinia.next.mobile.android;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.InputType;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import java.math.BigInteger;
import java.security.MessageDigest;

import si.valrinia.next.mobile.BuildConfig;
import si.valrinia.next.mobile.R;
import si.valrinia.next.mobile.android.common.EActivity;
import si.valrinia.next.mobile.android.security.AAuthentication;
import si.valrinia.next.mobile.common.misc.GGlobals;
import si.valrinia.next.mobile.common.misc.persistent_preferences.GApplicationMode;
import si.valrinia.next.mobile.common.misc.persistent_preferences.GGlobalAddress;
import si.valrinia.next.mobile.common.misc.persistent_preferences.GLocalServicePort;
import si.valrinia.next.mobile.common.misc.persistent_preferences.GRequestTimeout;

/**
 * About screen - it contains the About text, patch notes and hidden developer settings
 */
public class AAbout extends ABase implements NavigationView.OnNavigationItemSelectedListener {
	/**
	 * Read from the launching intent's serializable extra; it only decides which drawer menu
	 * setLayout installs.
	 */
	private EActivity sourceActivity;

	/**
	 * Static, so the position in the port cycle is shared by every instance of this screen and
	 * lasts as long as the process does.
	 */
	static int portidx = 0;

	/**
	 * Static cursor into the global address list, kept across screen instances in the same way as
	 * portidx.
	 */
	static int addridx = 0;

	View portSection;

	View addressSection;

	View addressTextSection;

	View portTextSection;

	View requestTimeoutSection;

	View globalLocalSection;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// setLayout runs before the other steps because they look up views by id in
		// R.layout.about, which it hands to the drawer wrapper.
		super.onCreate(savedInstanceState);

		sourceActivity = (EActivity) getIntent().getSerializableExtra("sourceActivity");

		setLayout();

		setContent();

		animateViews();

		setupDeveloperMode();
	}

	private void setupDeveloperMode() {

		initializeAbilityForDeveloperMode();

		setupChangePortButton();

		setupAddrChangeButton();

		setupAddrChangeTextField();

		setupChangePortViaTextButton();

		setupChangeRequestTimeoutSection();

		setupChangeGlobalLocalMode();
	}

	/**
	 * Never reset, so after a wrong PIN the next logo tap opens the dialog again.
	 */
	int logoTapCount = 0;

	/**
	 * Set once the PIN matches; it stops further logo taps from opening the dialog.
	 */
	boolean developerAlreadyOn = false;

	/** SHA-256 digest (hex) of the developer PIN; the PIN itself is not kept in the app. */
	private static final String DEVELOPER_PIN_SHA256 = "4f9f10b304cfe9b2b11fcb1387f694e18f08ea358c7e9f567434d3ad6cbd7fc4";

	private void initializeAbilityForDeveloperMode() {

		// not visible in the beginning
		portSection = findViewById(R.id.layout_port_change_settings);
		portSection.setVisibility(View.INVISIBLE);

		addressSection = findViewById(R.id.layout_global_address_change_settings);
		addressSection.setVisibility(View.INVISIBLE);

		addressTextSection = findViewById(R.id.layout_global_address_textchange_settings);
		addressTextSection.setVisibility(View.INVISIBLE);

		portTextSection = findViewById(R.id.layout_local_port_via_text);
		portTextSection.setVisibility(View.INVISIBLE);

		requestTimeoutSection = findViewById(R.id.layout_request_timeout);
		requestTimeoutSection.setVisibility(View.INVISIBLE);

		globalLocalSection = findViewById(R.id.layout_switch_global_local);
		globalLocalSection.setVisibility(View.INVISIBLE);

		View logo = findViewById(R.id.about_image_valrinia);

		// tapping the logo more than five times asks for the developer PIN
		logo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				logoTapCount++;

				// The count must exceed five, so the sixth tap opens the first dialog and each
				// later tap opens another until the PIN is accepted.
				if (logoTapCount > 5 && !developerAlreadyOn) {
					createPasswordDialog();
				}
			}

		});
	}

	/**
	 * Hashes the UTF-8 bytes and formats the digest as a positive BigInteger padded to 64 hex
	 * digits, so a digest that starts with zero bytes still yields the full-length string; any
	 * exception yields an empty string instead.
	 */
	private static String sha256(String text) {
		try {
			return String.format("%064x", new BigInteger(1, MessageDigest.getInstance("SHA-256").digest(text.getBytes("UTF-8"))));
		} catch (Exception e) {
			return "";
		}
	}

	private void createPasswordDialog() {
		final AlertDialog alertDialog = new AlertDialog.Builder(this).create();

		TextView title = new TextView(this);
		title.setText(R.string.enter_invoice_number);
		title.setPadding(10, 10, 10, 10);
		title.setGravity(Gravity.CENTER);
		title.setTextColor(Color.BLACK);
		title.setTextSize(20);

		alertDialog.setCustomTitle(title);
		alertDialog.setMessage("Enter PIN for developer mode: ");

		// Number input only affects the soft keyboard layout; the check below still compares the
		// raw typed text.
		final EditText pinInput = new EditText(this);
		pinInput.setGravity(Gravity.CENTER);
		pinInput.setLayoutParams(new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		pinInput.setInputType(InputType.TYPE_CLASS_NUMBER);

		// Asks for the soft keyboard to show as soon as the dialog does.
		alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

		alertDialog.setView(pinInput);

		pinInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
				// The SHA-256 digest of the typed text is compared with the PIN's, so leading zeros
				// or extra characters do not match even when the numeric value would.
				if (DEVELOPER_PIN_SHA256.equals(sha256(pinInput.getText().toString()))) {
					onDeveloperModeOn();
				}
				else {
					Toast.makeText(AAbout.this,"Wrong password", Toast.LENGTH_SHORT).show();
				}

				// The dialog is hidden after any editor action, whether or not the PIN matched;
				// returning false leaves the event to default handling.
				alertDialog.hide();
				return false;
			}
		});

		alertDialog.show();
	}

	/**
	 * Reveals all six sections that initializeAbilityForDeveloperMode hid and latches
	 * developerAlreadyOn.
	 */
	private void onDeveloperModeOn() {

		Toast.makeText(this, "Developer mode on", Toast.LENGTH_LONG).show();

		addressSection.setVisibility(View.VISIBLE);

		addressTextSection.setVisibility(View.VISIBLE);

		portSection.setVisibility(View.VISIBLE);

		portTextSection.setVisibility(View.VISIBLE);

		requestTimeoutSection.setVisibility(View.VISIBLE);

		globalLocalSection.setVisibility(View.VISIBLE);

		developerAlreadyOn = true;
	}

	private void setupChangePortViaTextButton() {
		Button btn = findViewById(R.id.btnPortFromTxt);

		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				String port = ((EditText) findViewById(R.id.txtPort)).getText().toString();

				try {
					// Text that Integer.parseInt rejects, including an empty field, shows a toast
					// and returns before anything is stored or confirmed.
					GLocalServicePort.Set(Integer.parseInt(port));
				} catch(NumberFormatException e) {
					Toast.makeText(AAbout.this, "Port was not a number!", Toast.LENGTH_SHORT).show();
					return;
				}

				showToast("Local service port has been set to: " + port + ". Restart app for change to take effect.");

			}
		});
	}

	private void setupChangeGlobalLocalMode() {
		Button globalButton = findViewById(R.id.btnSwitchGlobal);

		globalButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// The mode is saved before AAuthentication starts, so that screen opens with the
				// new mode already stored.
				GApplicationMode.SetGlobal(true);

				showToast("Global mode initiated");
				startActivity(new Intent(AAbout.this, AAuthentication.class));
			}
		});

		Button localButton = findViewById(R.id.btnSwitchLocal);

		localButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				GApplicationMode.SetGlobal(false);
				showToast("Local mode initiated");
				startActivity(new Intent(AAbout.this, AAuthentication.class));

			}
		});
	}


	private void setupChangeRequestTimeoutSection() {

		EditText txt = findViewById(R.id.txtRequestTimeout);

		// Pre-fills the field with the stored timeout so the user edits the current value.
		txt.setText("" + GRequestTimeout.Get());

		Button btn = findViewById(R.id.btnRequestTimeout);

		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				String new_request_timeout = ((EditText) findViewById(R.id.txtRequestTimeout)).getText().toString();

				try {
					// Only a parsable integer is stored; other input leaves the saved timeout
					// unchanged.
					GRequestTimeout.Set(Integer.parseInt(new_request_timeout));
				} catch(NumberFormatException e) {

					Toast.makeText(AAbout.this, "Input should be an integer!", Toast.LENGTH_SHORT).show();

					return;
				}

				showToast("Request timeout has been set to: " + new_request_timeout );
			}
		});
	}

	private void setupChangePortButton() {
		Button btn = findViewById(R.id.btnChangeLocalPort);

		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// cycles through the known local service ports
				int newport = GGlobals.Local_service_port_possibilities[portidx++ % GGlobals.Local_service_port_possibilities.length];

				GLocalServicePort.Set(newport);

				showToast("Local service port has been set to: " + newport + ". Restart app for change to take effect.");

			}
		});

		Button whichPortButton = findViewById(R.id.btnWhichIsLocalPort);

		whichPortButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reports the stored value, which may differ from the port in use until the app
				// restarts.
				showToast("Local service port is currently: " + GLocalServicePort.Get());
			}
		});
	}

	private void setupAddrChangeButton() {
		Button btn = findViewById(R.id.btnChangeGlobalAddress);

		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// cycles through the known global service addresses
				String newAddr = GGlobals.GLOBAL_SERVICE_ADDRESS_POSSIBILITIES[addridx++ % GGlobals.GLOBAL_SERVICE_ADDRESS_POSSIBILITIES.length];

				GGlobalAddress.Set(newAddr);

				showToast("Global address has been set to: " + newAddr + ". Restart app for change to take effect.");

			}
		});

		Button whichAddressButton = findViewById(R.id.btnWhichIsGlobalAddress);
		whichAddressButton.setOnClickListener((new View.OnClickListener() {
			@Override
				public void onClick(View v) {
					showToast("Global address is currently: "+ GGlobalAddress.Get());
				}
			}));
		}

	private void setupAddrChangeTextField() {
		EditText text = findViewById(R.id.txtChangeGlobalAddress);

		Button btn = findViewById(R.id.btnCommitTextGlobalAddress);

		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Stores the field text exactly as typed, with no format check, and the
				// confirmation echoes it back.
				String globaladdr = ((EditText) findViewById(R.id.txtChangeGlobalAddress)).getText().toString();

				GGlobalAddress.Set(globaladdr);

				showToast("Global address has been set to: " + globaladdr);
			}
		});
	}

	private void setContent() {
		setAppVersionNameViewContent();

		setPatchNotesContent();
	}

	private void animateViews() {
		Animation animation = AnimationUtils.loadAnimation(this, R.anim.anim_about_card_show);
		ScrollView scroll_about = findViewById(R.id.About_ScrollView);

		// A missing scroll view skips the animation instead of failing.
		if (scroll_about != null) {
			scroll_about.startAnimation(animation);
		}
	}

	private void setAppVersionNameViewContent() {
		TextView viewVersion = findViewById(R.id.About_TextView_1);

		if (viewVersion != null) {
			// Joins the Version string resource, a space and the installed package's versionName.
			String versionString = getString(R.string.Version) + " " + getAppVersionName();

			// Debug builds get the debug_mode label in parentheses after the version.
			if (BuildConfig.DEBUG) versionString += " (" + getString(R.string.debug_mode) + ")";

			viewVersion.setText(versionString);
		}
	}

	private void setPatchNotesContent() {
		TextView patch_notes = findViewById(R.id.About_Patch_Notes);
		patch_notes.setText(getPatchNotes());
	}


	private String getAppVersionName() {
		PackageInfo pInfo = getPackageInfo();
		return pInfo.versionName;
	}


	/**
	 * Logs a NameNotFoundException and returns null in that case.
	 */
	private PackageInfo getPackageInfo() {
		PackageInfo pInfo = null;
		try {
			pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return pInfo;
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu){
		getMenuInflater().inflate(R.menu.show_navigation_drawer_white, menu);
		return super.onCreateOptionsMenu(menu);
	}


	private void setLayout(){
		int navigationDrawerMenuLayout;
		// Only an Authentication source gets the logged-out drawer menu; any other value, null
		// included, gets the logged-in one.
		if (sourceActivity == EActivity.Authentication){
			navigationDrawerMenuLayout = R.menu.about_not_logged_in;
		} else {
			navigationDrawerMenuLayout = R.menu.about_logged_in;
		}
		wrapNavigationDrawerAroundFunctionalityLayout(R.layout.about, navigationDrawerMenuLayout);

		setTitle(R.string.about_application);

		Toolbar toolbar = findViewById(R.id.ToolbarBlue);
		if (toolbar != null) {
			// Swaps the overflow icon for the white settings icon so it shows on the blue toolbar.
			toolbar.setOverflowIcon(getResources().getDrawable(R.drawable.ic_settings_white));
		}

		setSupportActionBar(toolbar);

		ActionBar actionBar = getSupportActionBar();
		if(actionBar != null) {

			// Turns off the home/up button since navigation goes through the drawer.
			actionBar.setHomeButtonEnabled(false);
			actionBar.setDisplayHomeAsUpEnabled(false);
			actionBar.setDisplayShowHomeEnabled(false);

		}
	}
	@Override
	public boolean onNavigationItemSelected(MenuItem item) {
		// Hands the chosen drawer item to the base class handler and returns false.
		setOnItemSelectedListener(item);

		return false;
	}
}
