/*
 * Shared base activity that the app's screens extend. The first onCreate in a process loads the
 * persisted settings into static fields, applies the stored locale, builds the typefaces and
 * scales the font sizes; later instances reuse that static state. In onResume, each instance
 * compares its own language and font counters with the static ones to decide whether to restart
 * itself or restyle its views. The menu handler sends items to settings screens, picture-size and
 * quick-access changes (persisted through saveSettings), cache reset, logout and exit. All
 * progress helpers share one static progress dialog, which logout and exit paths close or pass on
 * before reaching the login screen or finishing the task.
 */
package si.valrinia.next.mobile.android;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.NavigationView;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang3.math.NumberUtils;
import org.joda.time.DateTime;

import si.valrinia.next.mobile.BuildConfig;
import si.valrinia.next.mobile.R;
import si.valrinia.next.mobile.android.api.DllMiscApi;
import si.valrinia.next.mobile.android.api.communication.AccessTokenGlobal;
import si.valrinia.next.mobile.android.biro.ABiro;
import si.valrinia.next.mobile.android.biro.pos.AAdvancedSettings;
import si.valrinia.next.mobile.android.biro.pos.printer.APrinterSettings;
import si.valrinia.next.mobile.android.biro.pos.printer.BluetoothHandler;
import si.valrinia.next.mobile.android.caching.CBironextCache;
import si.valrinia.next.mobile.android.common.EActivity;
import si.valrinia.next.mobile.android.common.async.CActivityStarter;
import si.valrinia.next.mobile.android.common.view.CArrayAdapter;
import si.valrinia.next.mobile.android.common.view.CSpinner;
import si.valrinia.next.mobile.android.security.AAuthentication;
import si.valrinia.next.mobile.common.conversion.GConv;
import si.valrinia.next.mobile.common.conversion.GSerialization;
import si.valrinia.next.mobile.common.misc.GActivityHelper;
import si.valrinia.next.mobile.common.misc.GGlobals;
import si.valrinia.next.mobile.common.misc.GMisc;
import si.valrinia.next.mobile.common.misc.persistent_preferences.GApplicationMode;
import si.valrinia.next.mobile.common.security.AccessToken;
import si.valrinia.next.mobile.common.security.UserProfiles;
import si.valrinia.next.mobile.common.storage.CSettings;

public class ABase extends AppCompatActivity {

	private static final String TAG = "ABase";

    protected static boolean DEBUG = false;
    /**
     * Set at the end of initialize and cleared only by exit, so settings are loaded once per
     * process until the user exits, and every later activity instance reuses the static fields
     * below.
     */
    private static boolean INIT = false;

    /**
     * Persisted key/value store filled by loadSettings; it is null before the first initialize and
     * after exit, and onResume, getAccessToken and getServiceAddress read it without a null check.
     */
    public static CSettings settings = null;
    protected static UserProfiles USER_PROFILES = null;
    protected static Set<String> USERNAMES = null;
    protected static String LAST_USERNAME = "";
    protected static String SAVED_PASSWORD = "";
    protected static String AUTOLOGIN_ENABLED = "";
    /**
     * Global counter that onResume compares with each instance's languageVersion; a mismatch makes
     * an already-resumed screen restart itself through updateLanguage.
     */
    protected static int LANGUAGE_VERSION = 0;
    private static String language = "";
    /**
     * Global counter compared with each instance's fontVersion in onResume; exit puts it back to
     * 0.
     */
    protected static int FONT_VERSION = 0;
    public static boolean IS_FONT_BOLD = false;
    /**
     * Multiplier applied in setFontSizes; loadSettings falls back to 1 when the stored text is
     * missing or not a number, so a stored "1.5" turns a 40 px dimension into 60 px.
     */
    public static float FONT_SIZE_FACTOR = 0;
    public static Typeface TYPEFACE_NORMAL = null;
    public static Typeface TYPEFACE_ITALIC = null;
    public static Typeface TYPEFACE_BOLD = null;
    public static Typeface TYPEFACE_COURIER = null;
    /**
     * Sizes are in pixels: setFontSizes starts from getDimensionPixelSize and updateFont applies
     * them with COMPLEX_UNIT_PX.
     */
    public static float FONT_SIZE_TEXTVIEW = 0;
    public static float FONT_SIZE_EDITTEXT = 0;
    public static float FONT_SIZE_SPINNER = 0;
    public static float FONT_SIZE_BUTTON = 0;
    public static float FONT_SIZE_NAVIGATION = 0;
	public static float FONT_SIZE_DATEPICKER = 0;
	public static float FONT_SIZE_TIMEPICKER = 0;
	protected static String QUICK_ACCESS_ACTIVITY = null;
	protected static int ITEMS_PER_PAGE = 0;
    /**
     * One dialog reference shared by every screen; each progressOpen call replaces it, and
     * progressClose dismisses whatever it points to and sets it to null.
     */
    protected static ProgressDialog PROGRESS = null;

	protected LinearLayout mainWindow;
	protected DrawerLayout drawerLayout;
	protected BluetoothHandler bluetoothHandler;
	/**
	 * Starts at 0 and is overwritten in onCreate from the "languageVersion" extra when a restart
	 * intent carries one.
	 */
	private int languageVersion = 0;
	/**
	 * Starts at -1 while FONT_VERSION starts at 0, so the first onResume of every instance always
	 * applies fonts once.
	 */
	private int fontVersion = -1;
	public String PICTURE_SIZE_SMALL = "S";
	public String PICTURE_SIZE_MEDIUM = "M";
	public String PICTURE_SIZE_LARGE = "L";
	/**
	 * Holds one of the "S", "M" or "L" codes above; onResume reloads it from settings with "M" as
	 * the default.
	 */
	public String PICTURE_SIZE = null;
	/**
	 * Lets the anonymous listeners and runnables below refer to this activity.
	 */
	private Activity activity = this;
	/**
	 * Stays false until the end of the first onResume, so the language check runs only on later
	 * resumes.
	 */
	private boolean init = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// Published again in onResume, so the helper field follows whichever screen came to the
		// front last.
		GActivityHelper.CurrentActivity = this;

		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		GGlobals.APPLICATION_CONTEXT = this.getApplicationContext();

		// A restart from updateLanguage carries the current version here; a normal launch without
		// the extra keeps 0.
		languageVersion = getIntent().getIntExtra("languageVersion", languageVersion);

		// Only the first activity created after process start or after exit loads settings, locale
		// and fonts.
		if (!INIT) {
			initialize();
		}

	}

	@Override
	public void onDestroy() {

		super.onDestroy();

	}

	@Override
	protected void onResume() {

		super.onResume();

		GActivityHelper.CurrentActivity = this;

		// Read again on every resume because another screen may have saved a different picture
		// size in the meantime.
		PICTURE_SIZE = settings.get("pictureSize", PICTURE_SIZE_MEDIUM);

		// On the first resume the version from onCreate is taken as current; later, a mismatch
		// means the language changed while this screen was in the background.
		if (init) {

			if (languageVersion != LANGUAGE_VERSION) {
				// Must run before updateLanguage, which copies languageVersion into the restart
				// intent so the new instance starts in sync.
				syncLanguageVersions();
				updateLanguage();
			}

		}

		init = true;

		// Example: FONT_VERSION 0 against the initial -1 applies the fonts and syncs fontVersion
		// to 0, so later resumes skip this until FONT_VERSION changes.
		if (fontVersion != FONT_VERSION) {
			updateFont();
			syncFontVersions();
		}

	}

	// Retrieving the current toolbar click.
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Handled items return true to consume the event; drawer items first close the end-side
        // drawer, so drawerLayout must already be set by
        // wrapNavigationDrawerAroundFunctionalityLayout.
        switch (item.getItemId()) {

            case android.R.id.home: //back button
                // With the flavorIdScanning flavor, only the screen whose simple class name is
                // ABooking asks to log out and the others go back;
                // flavorQrScanningReceivedInvoices always asks; other flavors go back.
                if (BuildConfig.FLAVOR.equals("flavorIdScanning")) {
                    if (this.getClass().getSimpleName().equals("ABooking")) {
                        showDialogDoYouWantToLogout();
                    } else {
                        this.onBackPressed();
                    }
                } else if (BuildConfig.FLAVOR.equals("flavorQrScanningReceivedInvoices")) {
                    showDialogDoYouWantToLogout();
                } else {
                    super.onBackPressed();
                }
                return true;

            case R.id.MenuItem_About:
				drawerLayout.closeDrawer(GravityCompat.END);
				Intent intent = new Intent(activity, AAbout.class);
				// REORDER_TO_FRONT brings an existing instance of the target screen forward
				// instead of stacking a new one.
				intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				// The sourceActivity extra is added only when the current screen is
				// AAuthentication.
				if (activity.getClass() == AAuthentication.class) {
					new CActivityStarter(activity, intent.putExtra("sourceActivity", EActivity.Authentication)).execute();
				} else {
					new CActivityStarter(activity, intent).execute();
				}
				return true;

            case R.id.MenuItem_AccountOption:
                drawerLayout.closeDrawer(GravityCompat.END);
                return true;

			case R.id.MenuItem_CacheInvalidate:
				drawerLayout.closeDrawer(GravityCompat.END);
				// Invalidates the cache and returns to the ABiro screen; see resetCache.
				resetCache();
				return true;

            case R.id.MenuItem_ChangePrinter:
				drawerLayout.closeDrawer(GravityCompat.END);
				Intent printerIntent = new Intent(activity, APrinterSettings.class);
				printerIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				if (activity.getClass() == AAuthentication.class) {
					new CActivityStarter(activity, printerIntent.putExtra("sourceActivity", EActivity.Authentication)).execute();
				} else {
					new CActivityStarter(activity, printerIntent).execute();
				}
				return true;

			case R.id.MenuItem_Exit:
				drawerLayout.closeDrawer(GravityCompat.END);
				exitWithPopup();
				return true;

			case R.id.MenuItem_FontBold:
				// The three font items only show a fixed long toast and do not change IS_FONT_BOLD
				// or FONT_SIZE_FACTOR.
				Toast.makeText(getApplicationContext(), "Prihaja v naslednji verziji",Toast.LENGTH_LONG).show();
				return true;

			case R.id.MenuItem_FontSizeLarger:
				Toast.makeText(getApplicationContext(), "Prihaja v naslednji verziji",Toast.LENGTH_LONG).show();
				return true;

			case R.id.MenuItem_FontSizeSmaller:
				Toast.makeText(getApplicationContext(), "Prihaja v naslednji verziji",Toast.LENGTH_LONG).show();
				return true;

			case R.id.MenuItem_GeneralSettings:
				drawerLayout.closeDrawer(GravityCompat.END);
				Intent generalIntent = new Intent(activity, AGeneralSettings.class);
				generalIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				new CActivityStarter(activity, generalIntent).execute();
				return true;

			case R.id.MenuItem_Logout:
				drawerLayout.closeDrawer(GravityCompat.END);
				if(BuildConfig.FLAVOR.equals("flavorMain")) {
					showDialogDoYouWantToLogout();
				} else {
					showDialogDoYouWantToLogout();
				}
				return true;

			case R.id.MenuItem_Picture_Large:
				// Each picture-size item changes this screen's field and then saveSettings writes
				// it together with all the static settings; other screens pick it up in their next
				// onResume.
				PICTURE_SIZE = PICTURE_SIZE_LARGE;
				saveSettings();
				drawerLayout.closeDrawer(GravityCompat.END);
				Toast.makeText(activity, this.getResources().getString(R.string.picture_size_large), Toast.LENGTH_SHORT).show();
				return true;

			case R.id.MenuItem_Picture_Medium:
				PICTURE_SIZE = PICTURE_SIZE_MEDIUM;
				saveSettings();
				drawerLayout.closeDrawer(GravityCompat.END);
				Toast.makeText(activity, this.getResources().getString(R.string.picture_size_medium), Toast.LENGTH_SHORT).show();
				return true;

			case R.id.MenuItem_Picture_Small:
				PICTURE_SIZE = PICTURE_SIZE_SMALL;
				saveSettings();
				drawerLayout.closeDrawer(GravityCompat.END);
				Toast.makeText(activity, this.getResources().getString(R.string.picture_size_small), Toast.LENGTH_SHORT).show();
				return true;

			case R.id.MenuItem_PrintingLocationSettings:
				drawerLayout.closeDrawer(GravityCompat.END);
				Intent printingLocationIntent = new Intent(activity, AAdvancedSettings.class);
				printingLocationIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				// Passes the current screen's intent to the advanced settings screen as
				// EXTRA_INTENT and starts it directly instead of through CActivityStarter.
				printingLocationIntent.putExtra(Intent.EXTRA_INTENT, getIntent());
				startActivity(printingLocationIntent);
				return true;

			case R.id.MenuItem_ResetQuickAccess:
				// An empty string is also what loadSettings yields when no quick-access screen was
				// ever saved.
				QUICK_ACCESS_ACTIVITY = "";
				saveSettings();
				drawerLayout.closeDrawer(GravityCompat.END);
				Toast.makeText(activity, this.getResources().getString(R.string.quick_access_reset), Toast.LENGTH_SHORT).show();
				return true;

			case R.id.MenuItem_SaveForQuickAccess:
				// Stores the full canonical class name of the current screen, for this class
				// "si.valrinia.next.mobile.android.ABase".
				QUICK_ACCESS_ACTIVITY = activity.getClass().getCanonicalName();
				saveSettings();
				drawerLayout.closeDrawer(GravityCompat.END);
				Toast.makeText(activity, this.getResources().getString(R.string.quick_access_saved), Toast.LENGTH_SHORT).show();
				return true;

			case R.id.MenuItem_ShowNavigationDrawer:
                drawerLayout.openDrawer(GravityCompat.END);
                return true;

			case R.id.MenuItem_ToggleGlobal:
				drawerLayout.closeDrawer(GravityCompat.END);

				// Flipping the mode also changes which token class getAccessToken deserializes, so
				// the user is sent to the login screen right after.
				GApplicationMode.SetGlobal(!GApplicationMode.isGlobal());

				Intent intentLogin = new Intent(this, AAuthentication.class);
				this.startActivity(intentLogin);

				return true;

			default:
				return super.onOptionsItemSelected(item);

		}

    }

	@Override
	protected boolean onPrepareOptionsPanel(View view, Menu menu) {
		if (menu != null) {
			// Only the internal MenuBuilder type gets its hidden setOptionalIconsVisible method
			// called through reflection, which shows icons next to overflow items; any failure is
			// printed and the panel is still prepared normally.
			if(menu.getClass().getSimpleName().equals("MenuBuilder")){
				try{
					Method m = menu.getClass().getDeclaredMethod("setOptionalIconsVisible", Boolean.TYPE);
					m.setAccessible(true);
					m.invoke(menu, true);
				}
				catch(Exception e){
					e.printStackTrace();
				}
			}
		}
		return super.onPrepareOptionsPanel(view, menu);
	}

	/**
	 * Order matters: loadSettings fills language, IS_FONT_BOLD and FONT_SIZE_FACTOR, which
	 * setLanguage, setTypefaces and setFontSizes then read.
	 */
	private void initialize() {

		loadSettings();

		setLanguage();

		setTypefaces();

		setFontSizes();

		INIT = true;

	}

	/**
	 * Both modes read the same "accessToken" setting but deserialize it as a different class
	 * depending on the global flag.
	 */
	public static AccessToken getAccessToken() {

		if(GApplicationMode.isGlobal()) {
			return GSerialization.deserialize(AccessTokenGlobal.class, settings.get("accessToken", ""));
		} else {
			return GSerialization.deserialize(AccessToken.class, settings.get("accessToken", ""));
		}

	}

	public static String getServiceAddress() {
		return settings.get("serviceAddress", "");
	}

	/**
	 * Returns {width, height} of the default display in pixels.
	 */
	protected int[] getPixelResolution(){
		Display display = getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		int screenWidthPixels = size.x;
		int screenHeightPixels = size.y;
		return new int[] { screenWidthPixels, screenHeightPixels};
	}

	protected float[] getDensityResolution(){
		Display display = getWindowManager().getDefaultDisplay();
		DisplayMetrics outMetrics = new DisplayMetrics();
		display.getMetrics(outMetrics);
		float density = getDensity();
		// Pixels divided by density give dp, e.g. 1080 px at density 3.0 is 360 dp.
		float screenWidthDp = outMetrics.widthPixels / density;
		float screenHeightDp = outMetrics.heightPixels / density;
		return new float[] { screenWidthDp, screenHeightDp};
	}

	protected float getDensity(){
		return getResources().getDisplayMetrics().density;
	}

	/**
	 * Reuses the intent that launched this screen, now carrying the synced languageVersion, and
	 * finishes then restarts so layouts are inflated again under the new locale.
	 */
	protected void updateLanguage() {
		Intent intent = getIntent();
		intent.putExtra("languageVersion", languageVersion);
		finish();
		startActivity(intent);
	}

	protected void syncLanguageVersions() {
		languageVersion = LANGUAGE_VERSION;
	}

	/**
	 * The bold flag moves every style one weight up: normal becomes Medium and bold becomes Bold,
	 * while the Courier face never changes.
	 */
	protected void setTypefaces() {
        String font_normal = "";
        String font_italic = "";
        String font_bold = "";
        if (!IS_FONT_BOLD) {
            font_normal = "typefaces/Roboto-Regular.ttf";
            font_italic = "typefaces/Roboto-RegularItalic.ttf";
            font_bold = "typefaces/Roboto-Medium.ttf";
        } else {
            font_normal = "typefaces/Roboto-Medium.ttf";
            font_italic = "typefaces/Roboto-MediumItalic.ttf";
            font_bold = "typefaces/Roboto-Bold.ttf";
        }
        TYPEFACE_NORMAL = Typeface.createFromAsset(this.getApplicationContext().getAssets(), font_normal);
        TYPEFACE_ITALIC = Typeface.createFromAsset(this.getApplicationContext().getAssets(), font_italic);
        TYPEFACE_BOLD = Typeface.createFromAsset(this.getApplicationContext().getAssets(), font_bold);
        TYPEFACE_COURIER = Typeface.createFromAsset(this.getApplicationContext().getAssets(), "typefaces/CourierNew-Bold.ttf");
    }

	protected void setFontSizes() {
		// Each size is the resource's pixel size times the factor, e.g. a 42 px dimension with
		// factor 1.5 gives 63.0.
		FONT_SIZE_TEXTVIEW = this.getApplicationContext().getResources().getDimensionPixelSize(R.dimen.font_size_textview) * FONT_SIZE_FACTOR;
		FONT_SIZE_EDITTEXT = this.getApplicationContext().getResources().getDimensionPixelSize(R.dimen.font_size_edittext) * FONT_SIZE_FACTOR;
		FONT_SIZE_SPINNER = this.getApplicationContext().getResources().getDimensionPixelSize(R.dimen.font_size_spinner) * FONT_SIZE_FACTOR;
		FONT_SIZE_BUTTON = this.getApplicationContext().getResources().getDimensionPixelSize(R.dimen.font_size_button) * FONT_SIZE_FACTOR;
		FONT_SIZE_NAVIGATION = this.getApplicationContext().getResources().getDimensionPixelSize(R.dimen.font_size_navigation) * FONT_SIZE_FACTOR;
		FONT_SIZE_DATEPICKER = this.getApplicationContext().getResources().getDimensionPixelSize(R.dimen.font_size_datepicker) * FONT_SIZE_FACTOR;
		FONT_SIZE_TIMEPICKER = this.getApplicationContext().getResources().getDimensionPixelSize(R.dimen.font_size_timepicker) * FONT_SIZE_FACTOR;
	}

	protected void updateFont(){
		// Drops the first character of the simple class name, so "ABooking" looks for ids such as
		// "Booking_TextView_0", "Booking_TextView_1" and so on.
		String activityName = activity.getClass().getSimpleName().substring(1);
		// Each row is {id suffix, pixel size, typeface}; updateFontDynamic uses only the first
		// row.
		Object[][] properties = new Object[][] {
				{"TextView", FONT_SIZE_TEXTVIEW, TYPEFACE_NORMAL},
				{"AutoCompleteTextView", FONT_SIZE_EDITTEXT, TYPEFACE_NORMAL},
				{"EditText", FONT_SIZE_EDITTEXT, TYPEFACE_NORMAL},
				{"Button", FONT_SIZE_BUTTON, TYPEFACE_BOLD},
				{"DatePicker", FONT_SIZE_TEXTVIEW, TYPEFACE_NORMAL},
				{"TimePicker", FONT_SIZE_TEXTVIEW, TYPEFACE_NORMAL}
		};
		for (Object[] property : properties) {
			// Stops at the first index with no matching view, so numbered ids must run from 0
			// without gaps or later ones are never styled.
			for (int i = 0; ; i++) {
				TextView view = activity.findViewById(activity.getResources().getIdentifier(activityName + "_" + property[0] + "_" + i, "id", activity.getPackageName()));
				if (view == null) break;
				view.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float)property[1]);
				view.setTypeface((Typeface)property[2]);
			}
		}
		// Spinners named "<Name>_Spinner_<i>" are not restyled directly; their adapters are told
		// to redraw on the UI thread, and the loop stops at the first missing spinner or the first
		// one without an adapter.
		for (int i = 0; ; i++) {
			CSpinner view = activity.findViewById(activity.getResources().getIdentifier(activityName + "_Spinner" + "_" + i, "id", activity.getPackageName()));
			if (view == null) break;
			final CArrayAdapter adapter = (CArrayAdapter)view.getAdapter();
			if (adapter == null) break;
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					adapter.notifyDataSetChanged();
				}
			});
		}
		// After the id-based pass, walks the whole tree under mainWindow; nothing happens when
		// mainWindow is null.
		updateFontDynamic(properties, mainWindow);
	}

	/**
	 * Recursive walk over the children of view groups; the root itself is not styled. Every
	 * TextView child, including subclasses such as Button and EditText, gets the TextView row's
	 * size and normal typeface, so under mainWindow this runs last and its styling is the one that
	 * remains.
	 */
	private void updateFontDynamic(Object[][] properties, Object view){
		if(view == null)
			return;
		if(view instanceof ViewGroup) {
			for(int i = 0; i < ((ViewGroup)view).getChildCount(); i++) {
				if(((ViewGroup)view).getChildAt(i) instanceof TextView) {
					TextView textView = (TextView) ((ViewGroup)view).getChildAt(i);
					textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float)properties[0][1]);
					textView.setTypeface((Typeface)properties[0][2]);
				}
				else if(((ViewGroup)view).getChildAt(i) instanceof ViewGroup) {
					updateFontDynamic(properties, ((ViewGroup)view).getChildAt(i));
				}
			}
		}
	}

	protected void syncFontVersions() {
		fontVersion = FONT_VERSION;
	}

	/**
	 * Writes every in-memory setting under the same keys loadSettings reads, then persists the
	 * whole store; numbers and booleans are stored as text, e.g. factor 1.0 as "1.0", and profiles
	 * and usernames as JSON.
	 */
	protected void saveSettings() {

		settings.set("language", language);

		Gson gson = new Gson();
		String json_userProfiles = gson.toJson(USER_PROFILES);
		settings.set("userProfiles", json_userProfiles);

		String json_usernames = gson.toJson(USERNAMES);
		settings.set("usernames", json_usernames);

		settings.set("lastUsername", LAST_USERNAME);

		settings.set("savedPassword", SAVED_PASSWORD);

		settings.set("isFontBold", String.valueOf(IS_FONT_BOLD));

		settings.set("fontSizeFactor", String.valueOf(FONT_SIZE_FACTOR));

		settings.set("quickAccessActivity", QUICK_ACCESS_ACTIVITY);

		settings.set("itemsPerPage", String.valueOf(ITEMS_PER_PAGE));

		settings.set("pictureSize", PICTURE_SIZE);

		settings.set("autologinEnabled", AUTOLOGIN_ENABLED);

		// ### Save settings.
		settings.save(this.getApplicationContext());

	}

	/**
	 * Clears stored profiles, usernames, credentials, autologin and quick access in memory; logout
	 * then saves these cleared values and opens the login screen, handing over the progress dialog
	 * opened here.
	 */
	protected void resetSettings() {

		PROGRESS = progressOpen(R.string.logout, R.string.processing);

		USER_PROFILES = new UserProfiles();
		USERNAMES = new HashSet<String>();
		// The chained assignment sets all four fields to the same empty string.
		LAST_USERNAME = SAVED_PASSWORD = AUTOLOGIN_ENABLED = QUICK_ACCESS_ACTIVITY = "";

		logout();
	}

	/**
	 * Opens a non-cancelable, indeterminate dialog and records it as the shared PROGRESS before
	 * returning it.
	 */
	public ProgressDialog progressOpen(int idTitle, int idMessage){
		PROGRESS = new ProgressDialog(activity);
		PROGRESS.setTitle(this.getResources().getString(idTitle));
		PROGRESS.setMessage(this.getResources().getString(idMessage));
		PROGRESS.setCancelable(false);
		PROGRESS.setIndeterminate(true);
		PROGRESS.show();
		return PROGRESS;
	}

	public ProgressDialog progressOpen(int idTitle, String message){
		PROGRESS = new ProgressDialog(activity);
		PROGRESS.setTitle(this.getResources().getString(idTitle));
		PROGRESS.setMessage(message);
		PROGRESS.setCancelable(false);
		PROGRESS.setIndeterminate(true);
		PROGRESS.show();
		return PROGRESS;
	}

	public ProgressDialog progressOpen(String title, String message){
		PROGRESS = new ProgressDialog(activity);
		PROGRESS.setTitle(title);
		PROGRESS.setMessage(message);
		PROGRESS.setCancelable(false);
		PROGRESS.setIndeterminate(true);
		PROGRESS.show();
		return PROGRESS;
	}

	/**
	 * Reuses the open dialog and changes only its message, keeping the old title; opens a new
	 * dialog with the given title only when none is open.
	 */
	public void progressSetMessageOpen(int idTitle, int idMessage){
		if (PROGRESS != null) {
			PROGRESS.setMessage(this.getResources().getString(idMessage));
		}
		else
			progressOpen(idTitle, idMessage);
	}

	protected void progressSetMessageOpen(int idTitle, String message){
		if (PROGRESS != null) {
			PROGRESS.setMessage(message);
		}
		else
			progressOpen(idTitle, message);
	}

	protected void progressSetTitle(int idTitle){
		if (PROGRESS != null)
			PROGRESS.setTitle(this.getResources().getString(idTitle));
	}

	public void progressSetMessage(int idMessage){
		if (PROGRESS != null)
			PROGRESS.setMessage(this.getResources().getString(idMessage));
	}

	/**
	 * Calling it again after the dialog is closed does nothing.
	 */
	public void progressClose(){
		if (PROGRESS != null) {
			PROGRESS.dismiss();
			PROGRESS = null;
		}
	}

	/**
	 * Posted to the UI thread so background threads can call it; the toast is centered on screen.
	 */
	public void showToast(final String messageText){
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast toast = Toast.makeText(activity, messageText, Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}
		});
	}

	public void showToastShort(final String messageText){
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast toast = Toast.makeText(activity, messageText, Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}
		});
	}

	public void showToast(int idText) {
		final String text = this.getResources().getString(idText);
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast toast = Toast.makeText(activity, text, Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}
		});
	}

	protected void showSnackbar(int idText) {
		// Finds the layout with the id "<Name>_CoordinatorLayout", e.g.
		// "Booking_CoordinatorLayout" for ABooking.
		String activityName = activity.getClass().getSimpleName().substring(1);
		int coordinatorLayoutId = getResources().getIdentifier(activityName+"_CoordinatorLayout", "id", getPackageName());
		String text = this.getResources().getString(idText);
		Snackbar snackbar = Snackbar.make(findViewById(coordinatorLayoutId), text, Snackbar.LENGTH_LONG);
		snackbar.show();
	}

	protected void showSnackbar(CoordinatorLayout coordinatorLayout, int idText) {
		String text = this.getResources().getString(idText);
		Snackbar snackbar = Snackbar.make(coordinatorLayout, text, Snackbar.LENGTH_LONG);
		snackbar.show();
	}

	protected void showSnackbar(String message) {
		String activityName = activity.getClass().getSimpleName().substring(1);
		int coordinatorLayoutId = getResources().getIdentifier(activityName+"_CoordinatorLayout", "id", getPackageName());
		Snackbar.make(findViewById(coordinatorLayoutId), message, Snackbar.LENGTH_LONG).show();
	}

	protected void showSnackbar(CoordinatorLayout coordinatorLayout, String message) {
		Snackbar.make(coordinatorLayout, message, Snackbar.LENGTH_LONG).show();
	}

	public void showKeyboard() {
		View view = getCurrentFocus();
		// Needs a focused view; without one the call does nothing, and hideKeyboard works the same
		// way.
		if (view != null) {
			InputMethodManager inputMethodManager = (InputMethodManager)  getSystemService(Context.INPUT_METHOD_SERVICE);
			inputMethodManager.showSoftInput(view, 0);
		}
	}

	protected void hideKeyboard() {
		View view = this.getCurrentFocus();
		if (view != null) {
			InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	protected <T> void populateCSpinner(CSpinner cspinner, List<T> list) {
		// Item layout comes from the spinner itself, while the dropdown layout is always
		// misc_spinner_dropdown_item.
		CArrayAdapter<T> adapter = new CArrayAdapter<T>(activity, cspinner.getItemResource(), list);
		adapter.setDropDownViewResource(R.layout.misc_spinner_dropdown_item);
		cspinner.setAdapter(adapter);
	}

	protected void populateSpinner(Spinner spinner, ArrayList<String> list) {
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, list);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(adapter);
	}

	protected void clearEditText(EditText editText) {
		editText.setText("");
	}

	protected String getEditTextText(int widgetId) {
		EditText widget = this.findViewById(widgetId);
		return widget.getText().toString();
	}

	/**
	 *
	 * @param funcLayoutParam Raw id from res/layout folder.
	 * @param drawLayoutParam Raw id from res/menu folder.
	 */
	protected void wrapNavigationDrawerAroundFunctionalityLayout(int funcLayoutParam, int drawLayoutParam) {
		// Sets the drawer layout as content first, then fills its menu; the menu step needs the
		// views created by the first step.
		addFunctionalityLayoutToNavigationDrawerLayout(funcLayoutParam);
		setNewNavigationDrawerMenuLayout(drawLayoutParam);
	}

	private void addFunctionalityLayoutToNavigationDrawerLayout(int funcLayoutParam) {
		// Inflate a new navigation drawer layout that will hold the functionality layout.
		this.setContentView(R.layout.navigation_drawer);
		// Inflate and add the new funcionality layout.
		View funcInflatedLayout = LayoutInflater.from(this).inflate(funcLayoutParam, null, false);
		drawerLayout = this.findViewById(R.id.drawer_layout);
		if (drawerLayout != null) {
			// Placed at index 0 so the functionality layout is the drawer layout's first child,
			// the main content behind the drawers.
			drawerLayout.addView(funcInflatedLayout, 0);
		}
	}

	private void setNewNavigationDrawerMenuLayout(int drawLayoutParam) {
		NavigationView navigationView = this.findViewById(R.id.left_drawer);
		if (navigationView != null) {
			navigationView.getMenu().clear();
			navigationView.inflateMenu(drawLayoutParam);
			// The cast requires the subclass to implement OnNavigationItemSelectedListener,
			// otherwise a ClassCastException is thrown here.
			navigationView.setNavigationItemSelectedListener((NavigationView.OnNavigationItemSelectedListener) this);
		}
	}

	protected <T> void addAllElement(Class<T> clsObject, List<T> list, String idName) {
		// Inserts at position 0 a new object whose set<idName>(String) setter gets the localized
		// "all" text.
		addCustomElement(clsObject, list, 0, idName, String.class, this.getResources().getString(R.string.all));
	}

	/**
	 * Builds a T with its no-argument constructor and calls set<idName>, e.g. idName "Name" calls
	 * setName(clsValue); pos Integer.MAX_VALUE appends, any other value inserts there.
	 */
	protected <T, U> void addCustomElement(Class<T> clsObject, List<T> list, int pos, String idName, Class<U> clsValue, U idValue) {

        // ### Create new object.
        T val_obj = null;
		try {
			val_obj = clsObject.newInstance();
			Method method = clsObject.getMethod("set" + idName, clsValue);

			// ### Invoke setter.
			method.invoke(val_obj, idValue);

		} catch (Exception e) {
			// On a reflection failure the trace is printed and the element, possibly null or
			// without the value set, is still added.
			e.printStackTrace();
		}

		// ### Add to list.
		if (pos == Integer.MAX_VALUE)
			list.add(val_obj);
		else
			list.add(pos, val_obj);

	}

	protected <T> Method[] getClassMethods(Class<T> clsObject) {
		return clsObject.getMethods();
	}

	/**
	 * Returns the first parameter type of the first method with this name, or null when none
	 * matches; the matched method must take at least one parameter.
	 */
	protected Class<?> getMethodParameterType(Method[] array, String name) {
		Class<?> type = null;
		for (Method i : array) {
			if (i.getName().equals(name)) {
				type = i.getParameterTypes()[0];
				break;
			}
		}
		return type;
	}

	// 0 - text
	// 1 - date
	// 2 - time
	protected <T> String getAttributeValue(Class<T> clsObject, T val_obj, String idName, int textType) {

		Object text = null;
		try {

			Method method = clsObject.getMethod("get" + idName);
			text = method.invoke(val_obj);
			// Type 1 formats a DateTime as "d. M. yyyy" and type 2 as "HH:mm"; any other value
			// uses toString.
			switch (textType) {
				case 1:
					text = GConv.dtToDtStr((DateTime) text, "d. M. yyyy");
					break;
				case 2:
					text = GConv.dtToDtStr((DateTime) text, "HH:mm");
					break;
				default:
					text = text.toString();
					break;
			}

		} catch (Exception e) {
			// When the getter is missing, or returns null for type 0, the method returns null.
			e.printStackTrace();
		}

		// ### - Return back the string.
		return (String) text;

	}

	protected <T, U> void setAttributeValue(Class<T> clsObject, T val_obj, String idName, Class<U> clsValue, String idValue) {

		try {

			// The text is converted to clsValue by GMisc.parseNumber before the setter is called;
			// on failure the trace is printed and the object is left unchanged.
			Method method = clsObject.getMethod("set" + idName, clsValue);

			// ### Invoke setter.
			method.invoke(val_obj, GMisc.parseNumber(idValue, clsValue));

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	protected void exitWithPopup() {

		DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

				switch (which) {
					case DialogInterface.BUTTON_POSITIVE:

						//Yes button clicked

						PROGRESS = progressOpen(R.string.exit, R.string.processing);
						// Both branches end in exit; the progress dialog opened above is closed
						// there.
						if (activity.getClass() == AAuthentication.class) {
							exit();

						} else {

							logoutAndExit();

						}

						break;

					case DialogInterface.BUTTON_NEGATIVE:
						break;
				}
			}

		};

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.exit_question).setPositiveButton(R.string.yes, dialogClickListener)
				.setNegativeButton(R.string.no, dialogClickListener).show();

	}

	protected void showDialogDoYouWantToLogout() {
		DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
					// The server logout runs on a worker thread; any Throwable shows a fixed long
					// toast, and the login screen is opened on the UI thread either way. The case
					// then falls through to the negative case, which only breaks.
					case DialogInterface.BUTTON_POSITIVE:;
						progressSetMessageOpen(R.string.logout, R.string.processing);
						new Thread(new Runnable() {
							@Override
							public void run() {
								try {
									DllMiscApi.logout();
								} catch (Throwable e) {
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											Toast.makeText(ABase.this,
													"Ponastavitev neuspesna", Toast.LENGTH_LONG).show();
										}
									});
								}
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										goToLoginScreenCleanly(null);
									}
								});
							}
						}).start();
					case DialogInterface.BUTTON_NEGATIVE:

						//No button clicked

						break;

				}

			}
		};

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				// Back cancels the dialog without choosing either button; all other keys are left
				// to default handling.
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					dialog.cancel();
					return true;
				} else {
					return false;
				}
			}
		});
		builder.setMessage(this.getResources().getString(R.string.do_you_want_to_logout))
				.setPositiveButton(this.getResources().getString(R.string.yes), dialogClickListener)
				.setNegativeButton(this.getResources().getString(R.string.no), dialogClickListener).show();

	}

	protected void safelyLogOutWithErrorMessage(String error) {
		// The error toast is posted first, then navigation to the login screen begins.
		informUserOfError(error);
		goToLoginScreenCleanly(null);
	}

	/**
	 * @param grantResults result as passed to onRequestPermissionResult callback
	 * @return true if all granted, otherwise false
	 */
	protected boolean allPermissionsGranted(int[] grantResults) {
		// An empty result array counts as all granted, as does an empty list in
		// permissionsGranted.
		for (int permissionGrant : grantResults) {
			if (permissionGrant != PackageManager.PERMISSION_GRANTED) {
				return false;
			}
		}
		return true;
	}

	public boolean permissionsGranted(String[] permissions) {
		for (String permission : permissions) {
			if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
				return false;
			}
		}
		return true;
	}

	protected void resetCache() {

		CBironextCache.invalidate();

		// CLEAR_TOP together with SINGLE_TOP returns to an existing ABiro instance and closes the
		// screens above it.
		new CActivityStarter(activity, new Intent(activity, ABiro.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP)).execute();

	}

	protected void cacheInvalidate() {
		CBironextCache.invalidate();
	}

	protected void setViewOnClickAnimation(int[] views) {
		for (int i : views) {
			if (findViewById(i) != null) {
				StateListDrawable stateListDrawable = new StateListDrawable();
				// Enabled, unpressed views keep their current background; while pressed a fixed
				// color is drawn instead. Ids with no view are skipped.
				stateListDrawable.addState(new int[]{android.R.attr.state_enabled, -android.R.attr.state_pressed}, findViewById(i).getBackground());
				stateListDrawable.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(Color.parseColor("#607d8b")));
				findViewById(i).setBackground(stateListDrawable);
				findViewById(i).setBackground(stateListDrawable);
			}
		}
	}

	protected void setOnItemSelectedListener(MenuItem item) {
		// Forwards drawer selections to the toolbar handler so both menus act the same.
		onOptionsItemSelected(item);
	}

	protected void informUserOfError(String serverErrorMessage) {

		// A null or empty message is replaced with the generic server_error text.
		final String finalMessage = (serverErrorMessage == null || serverErrorMessage.equals(""))?getString(R.string.server_error):serverErrorMessage;
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				progressClose();
				showToast(finalMessage);
			}
		});
	}

	protected int getPatchNotes() {
		// Picks the patch-notes text for the build flavor, with the general text for any flavor
		// not listed.
		switch (BuildConfig.FLAVOR) {

			case "flavorIdScanning":
				return R.string.patch_notes_flavor_id_scanning;

			case "flavorOrderTab":
				return R.string.patch_notes_flavor_order_tab;

			case "flavorQrScanningReceivedInvoices":
				return R.string.patch_notes_flavor_qr_scanning_received_invoices;

			default:
				return R.string.patch_notes;

		}
	}

	public BluetoothHandler getBluetoothHandler() {

		// Created on first request and then kept for the life of this activity instance.
		if(bluetoothHandler == null) {
			bluetoothHandler = new BluetoothHandler(this);
		}

		return bluetoothHandler;

	}

	protected void logout() {

		// reset only saves the settings; the login screen opens without an error message.
		reset();

		goToLoginScreenCleanly(null);

	}

	public void goToLoginScreenCleanly(String errMessage) {
		Intent intent = new Intent(activity, AAuthentication.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		// A null errMessage is still put as the extra, so the login screen receives a null value.
		intent.putExtra(AAuthentication.EXTRA_ON_ERROR, errMessage);
		// The shared progress dialog is handed to the starter along with the intent.
		new CActivityStarter(activity, intent, PROGRESS).execute();
	}

	private void logoutAndExit(){

		exit();
	}

	/**
	 * Saves, drops the settings store, clears INIT and FONT_VERSION so the next launch loads
	 * everything again, closes the progress dialog, and finishes this activity together with the
	 * ones below it in its task.
	 */
	private void exit(){
		reset();
		settings = null;
		INIT = false;
		FONT_VERSION = 0;

		progressClose();

		finishAffinity();
	}

	private void reset() {

		saveSettings();
	}

    private void loadSettings() {

        // ### Loads app settings.
        settings = new CSettings(GGlobals.SETTINGS_FILE);
        settings.load(this.getApplicationContext());

        // ### Get settings.
		String languageDefault = "en";
		// These two flavors default to Slovenian when no language is stored; all others default to
		// English.
		if (BuildConfig.FLAVOR.equals("flavorOrderTab") || BuildConfig.FLAVOR.equals("flavorIdScanning")) {
			languageDefault = "sl";
		}
        language = settings.get("language", languageDefault);

        Gson gson = new Gson();
        // Parsing an empty string with Gson yields null, which is why the next line falls back to
        // an empty object.
        USER_PROFILES = gson.fromJson(settings.get("userProfiles", ""),
                new TypeToken<UserProfiles>() {}.getType());
        USER_PROFILES = (USER_PROFILES==null)?new UserProfiles():USER_PROFILES;

        USERNAMES = gson.fromJson(settings.get("usernames", ""),
                new TypeToken<Set<String>>() {}.getType());
        USERNAMES = (USERNAMES==null)?new HashSet<String>():USERNAMES;

        LAST_USERNAME = settings.get("lastUsername", "");

        SAVED_PASSWORD = settings.get("savedPassword", "");

        // Anything other than "true" (ignoring case), including the empty default, gives false.
        IS_FONT_BOLD = Boolean.parseBoolean(settings.get("isFontBold", ""));

        FONT_SIZE_FACTOR = NumberUtils.toFloat(settings.get("fontSizeFactor", ""), 1);

        QUICK_ACCESS_ACTIVITY = settings.get("quickAccessActivity", "");

        Integer itemsPerPage = this.getResources().getInteger(R.integer.items_per_page);
        // A missing or non-numeric value falls back to the items_per_page resource integer.
        ITEMS_PER_PAGE = NumberUtils.toInt(settings.get("itemsPerPage", ""), itemsPerPage);

		PICTURE_SIZE = settings.get("pictureSize", PICTURE_SIZE_MEDIUM);

	}

    private void setLanguage() {

        // ### Set current language.
        Resources resources = this.getApplicationContext().getResources();
        Configuration config = resources.getConfiguration();
        // Any language other than "en" or "sl" leaves the current locale unchanged.
        switch(language) {

            case "en":
                config.locale = GGlobals.LOCALE_EN;
                break;

            case "sl":
                config.locale = GGlobals.LOCALE_SL;
                break;

        }

        // ### Update.
        resources.updateConfiguration(config, resources.getDisplayMetrics());

    }

}
