/*
 * Settings screen whose switches each write their choice the moment they are flipped. Three of
 * them store the RACUN print location, the NAROCILO print location (LOCAL or REMOTE) and the
 * article choice mode (BARCODE or LIST) in the shared cache. A fourth sets the global Trznica
 * mode. A button opens an article search, and the code it returns becomes the quick article. The
 * intent passed in under Intent.EXTRA_INTENT decides whether the Trznica switch is hidden, and
 * pressing back starts that intent.
 */
package si.valrinia.next.mobile.android.biro.pos;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;

import lib.kingja.switchbutton.SwitchMultiButton;

import si.valrinia.next.mobile.R;
import si.valrinia.next.mobile.android.biro.cyphrants.CCyphrantSearchIntentBuilder;
import si.valrinia.next.mobile.common.misc.persistent_preferences.GQuickArticleSifra;
import si.valrinia.next.mobile.common.misc.persistent_preferences.GTrznicaMode;
import si.valrinia.next.mobile.common.storage.CCache;

public class AAdvancedSettings extends AppCompatActivity {

    static final String TAG = "APrintLocationChooser_K";

    /**
     * Used as the request code for the article search; onActivityResult does not check it.
     */
    static final int RESULT_CODE = 9837;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_aprint_location_chooser);


        CCache ch = new CCache("");
        // Defaults apply only when nothing is stored yet: RACUN prints LOCAL, NAROCILO prints
        // REMOTE, and articles are chosen from a LIST.
        String racun_print_location_setting = ch.loadString("RACUN_PRINT_LOCATION", "LOCAL");
        String narocilo_print_location_setting = ch.loadString("NAROCILO_PRINT_LOCATION", "REMOTE");
        String izberi_artikel_barcode_option_setting = ch.loadString("IZBERI_ARTIKEL_BARCODE_OPTION", "LIST");

        SwitchMultiButton mSwitchMultiButtonRacun = findViewById(R.id.switchButton_RacunPrintLocation);
        // Tab 1 means REMOTE and tab 0 means LOCAL, matching the listener, so any stored value
        // other than "REMOTE" shows tab 0.
        mSwitchMultiButtonRacun.setSelectedTab(racun_print_location_setting.equals("REMOTE") ? 1 : 0);
        mSwitchMultiButtonRacun.setText("LOKALNO", "ODDALJENO").setOnSwitchListener(new SwitchMultiButton.OnSwitchListener() {
            @Override
            public void onSwitch(int position, String tabText) {
                CCache ch = new CCache("");
                ch.storeString("RACUN_PRINT_LOCATION", position == 0 ? "LOCAL" : "REMOTE");
            }
        });

        //the same as above for NAROCILA
        SwitchMultiButton mSwitchMultiButtonNarocilo = findViewById(R.id.switchButton_NarociloPrintLocation);
        mSwitchMultiButtonNarocilo.setSelectedTab(narocilo_print_location_setting.equals("REMOTE") ? 1 : 0);
        mSwitchMultiButtonNarocilo.setText("LOKALNO", "ODDALJENO").setOnSwitchListener(new SwitchMultiButton.OnSwitchListener() {
            @Override
            public void onSwitch(int position, String tabText) {
                CCache ch = new CCache("");
                ch.storeString("NAROCILO_PRINT_LOCATION", position == 0 ? "LOCAL" : "REMOTE");
            }
        });


        //the same as above...
        SwitchMultiButton mSwitchMultiButtonIzberiArtikel = findViewById(R.id.switchButton_ArtikelChoiceBarcode);
        // This mapping runs the other way from the print switches: "LIST" is tab 1 and any other
        // stored value, such as "BARCODE", shows tab 0.
        mSwitchMultiButtonIzberiArtikel.setSelectedTab(izberi_artikel_barcode_option_setting.equals("LIST") ? 1 : 0);
        mSwitchMultiButtonIzberiArtikel.setText("Z BARKODO", "S SEZNAMOM").setOnSwitchListener(new SwitchMultiButton.OnSwitchListener() {
            @Override
            public void onSwitch(int position, String tabText) {
                CCache ch = new CCache("");
                ch.storeString("IZBERI_ARTIKEL_BARCODE_OPTION", position == 0 ? "BARCODE" : "LIST");
            }
        });

        //Trznica Mode switcher - global setting, not stored in the cache
        SwitchMultiButton mSwitchMultiButtonTrznicaMode = findViewById(R.id.switchButton_TrznicaMode);
        mSwitchMultiButtonTrznicaMode.setSelectedTab(GTrznicaMode.isTrznicaMode() ? 1 : 0);
        mSwitchMultiButtonTrznicaMode.setText("NE", "DA").setOnSwitchListener(new SwitchMultiButton.OnSwitchListener() {
            @Override
            public void onSwitch(int position, String tabText) {
                if (position == 0) {
                    GTrznicaMode.SetTrznicaMode(false);
                } else {
                    GTrznicaMode.SetTrznicaMode(true);
                }
            }
        });

        // Runs after the Trznica switch is set up, so hiding it does not interfere with its
        // selection or listener.
        setMizeAccordingToIntent(mSwitchMultiButtonTrznicaMode);


        //Open and set hitri artikel
        Button nastaviHitriArtikel = findViewById(R.id.btn_HitriArtikel);

        //Do action on click
        nastaviHitriArtikel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = CCyphrantSearchIntentBuilder.sellingArticles(AAdvancedSettings.this);
                startActivityForResult(i, RESULT_CODE);
            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A search that closes without a result intent leaves the stored quick article code
        // unchanged; any returned intent replaces it, whatever the request or result code.
        if (data == null) {
            return;
        }
        String sifra = data.getStringExtra("sifra");
        GQuickArticleSifra.Set(sifra);
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed finishes this screen, and then the intent received under
        // Intent.EXTRA_INTENT is started. Because of that, this screen expects the extra to be
        // present.
        super.onBackPressed();
        Intent intent = orderTabIntent();
        // CLEAR_TOP removes the activities above an existing instance of the target. NO_HISTORY
        // keeps the started activity off the back stack once the user leaves it.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);

        startActivity(intent);
    }


    /**
     * INVISIBLE hides the label and the switch but keeps their layout space, so the rows below
     * stay where they are.
     */
    void setMizeAccordingToIntent(SwitchMultiButton btn) { /* If intent is right, dont render table option */
        Intent intent = orderTabIntent();
        if (intent != null) {
            boolean dontRenderTableOption = intent.getBooleanExtra("EXTRA_DONT_RENDER_ADVANCED_OPTIONS_TABLE_OPTION", false);
            if (dontRenderTableOption) {
                findViewById(R.id.tv_TrznicaMode).setVisibility(View.INVISIBLE);
                btn.setVisibility(View.INVISIBLE);
            }
        }
    }

    Intent orderTabIntent() {
        // Returns null when the extras lack Intent.EXTRA_INTENT; setMizeAccordingToIntent checks
        // for that case.
        return (Intent) getIntent().getExtras().get(Intent.EXTRA_INTENT);
    }
}
