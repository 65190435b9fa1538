/*
 * Settings screen for the number of items per page and for pending data and cache clears. Tapping
 * a clear icon only marks that action as pending. btnSave stores the item count and then runs at
 * most one of resetSettings or resetCache, with data taking precedence. It leaves the screen
 * through onBackPressed only when neither clear is pending, while btnCancel leaves without saving
 * anything.
 */
package si.valrinia.next.mobile.android;

import android.app.Activity;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import si.valrinia.next.mobile.BuildConfig;
import si.valrinia.next.mobile.R;
import si.valrinia.next.mobile.android.common.view.FNumberPicker;

public class AGeneralSettings extends ABase
    implements NavigationView.OnNavigationItemSelectedListener {

    private Activity activity;

    private TextView viewStZadetkovNaStran;
    private ImageView viewPocistiPodatke, viewZbrisiMedpomnilnik;
    /**
     * Pending flags, reset to false on every onCreate and acted on only in btnSave.
     */
    private boolean clearData, clearCache;

    public AGeneralSettings() {
        this.activity = this;
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setLayout();

        viewStZadetkovNaStran = findViewById(R.id.GeneralSettings_NumberPicker_0);
        viewPocistiPodatke = findViewById(R.id.GeneralSettings_ImageView_ClearData);
        viewZbrisiMedpomnilnik = findViewById(R.id.GeneralSettings_ImageView_ClearCache);

        // The picker row starts at the current ITEMS_PER_PAGE value.
        viewStZadetkovNaStran.setText(String.valueOf(ITEMS_PER_PAGE));

        clearData = clearCache = false;

        // Builds of any flavor other than flavorMain hide the whole row that holds the
        // items-per-page field.
        if(!BuildConfig.FLAVOR.equals("flavorMain")) {
            ((LinearLayout) viewStZadetkovNaStran.getParent()).setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        getMenuInflater().inflate(R.menu.show_navigation_drawer_white,
            menu);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onNavigationItemSelected(final MenuItem item) {
        setOnItemSelectedListener(item);

        return false;
    }

    /**
     * Click handler with the View-parameter form used by layout onClick attributes. The picker
     * receives the TextView together with the items-per-page title.
     */
    public void npItemsPerPage(final View view) {
        FNumberPicker.newInstance(viewStZadetkovNaStran,
            R.string.items_per_page).show(getFragmentManager(),
            "npItemsPerPage");
    }

    public void imgClearData(final View view) {
        clearData = true;

        viewPocistiPodatke.setImageResource(R.drawable.ic_success);
        viewPocistiPodatke.setContentDescription(getResources().getString(R.string.pending_clear_data));

        showSnackbar(R.string.pending_clear_data);
    }

    public void imgClearCache(final View view) {
        clearCache = true;

        viewZbrisiMedpomnilnik.setImageResource(R.drawable.ic_success);
        viewZbrisiMedpomnilnik.setContentDescription(getResources().getString(R.string.pending_clear_cache));

        showSnackbar(R.string.pending_clear_cache);
    }

    public void btnCancel(final View view) {
        onBackPressed();
    }

    public void btnSave(final View view) {
        // The text must hold an integer, as set from ITEMS_PER_PAGE or by the picker. Any other
        // text makes parseInt throw NumberFormatException before anything is saved.
        ITEMS_PER_PAGE = Integer.parseInt(viewStZadetkovNaStran.getText().toString());
        saveSettings();

        // With both flags set only resetSettings runs. For example, marking both data and cache in
        // one visit resets the settings and skips resetCache.
        if(clearData) {
            resetSettings();
        } else if(clearCache) {
            resetCache();
        } else {
            onBackPressed();
        }
    }

    private void setLayout() {
        wrapNavigationDrawerAroundFunctionalityLayout(R.layout.general_settings,
            R.menu.general_settings);
        
        setTitle(R.string.general_settings);

        final Toolbar toolbar = findViewById(R.id.ToolbarBlue);

        setSupportActionBar(toolbar);

        final ActionBar actionBar = getSupportActionBar();

        if(actionBar != null) {
            actionBar.setHomeButtonEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(false);
            actionBar.setDisplayShowHomeEnabled(false);
        }
    }
}
