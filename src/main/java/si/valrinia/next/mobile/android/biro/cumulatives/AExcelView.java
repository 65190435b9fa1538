/*
 * Shows an .xls workbook that arrives as base64 text in a private app file named by the launching
 * intent, with one tab per sheet and a row of toolbar buttons. onCreate reads the file, builds the
 * toolbar from the intent's string list, then decodes on a background thread and passes the bytes
 * to parseExcel on the UI thread. onRowClick keeps the last tapped row, and the "Slika" and
 * "Popravi" toolbar actions read that stored index. The static functionalityName comes from the
 * intent; it labels the tabs and is passed on to the insert and update screens.
 */
package si.valrinia.next.mobile.android.biro.cumulatives;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import jxl.Sheet;
import jxl.Workbook;
import jxl.read.biff.BiffException;

import si.valrinia.next.mobile.R;
import si.valrinia.next.mobile.android.api.DllMiscApi;
import si.valrinia.next.mobile.android.biro.cumulatives.picturelistview.PictureListActivity;
import si.valrinia.next.mobile.android.dynamic.codelist.CodeListInsertDynamic;
import si.valrinia.next.mobile.android.dynamic.codelist.CodeListUpdateDynamic;
import si.valrinia.next.mobile.common.misc.GMisc;

/**
 * Implements RowClickListener so that each XlsSheetView it creates can be given this activity and
 * report row taps back to it.
 */
public class AExcelView extends AppCompatActivity implements RowClickListener {
    final static String TAG = "AExcelView_K";

    /**
     * The extra holds a file name for openFileInput, not the base64 data itself.
     */
    public static final String EXTRA_BASE64_XLS_DATA_PATH = "AEXCELVIEWBASE64XLSDATA";
    public static final String EXTRA_TOOLBAR = "AEXCELVIEWTOOLBAR";
    public static final String EXTRA_FUNC_NAME = "AEXCELVIEWFUNCTIONALITYNAME";

    /**
     * Static, so every instance shares it and each onCreate overwrites it with the current
     * intent's value.
     */
    static String functionalityName = "";

    public static final int RESULT_CODE = 9394;
    /**
     * Margin in pixels on each side of a toolbar button; styleButton also subtracts it twice from
     * the button width.
     */
    public static final int MARGIN_PX = 7;

    String rowClickData = null; //null pomeni da noben izvidljiv row ni bil kliknjen
    int rowClickIndex = -1; //-1 pomeni da noben izvidljiv row ni bil kliknjen


    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_aexcel_view2);

        // readFromFile returns "" if the file is missing or unreadable, which gives an empty
        // decode below.
        final String base64stringPath = getIntent().getStringExtra(EXTRA_BASE64_XLS_DATA_PATH);

        final String base64string = readFromFile(getApplicationContext(), base64stringPath);

        // Each entry becomes one button, and its label is also the option string later matched in
        // onToolbarOptionClick.
        final ArrayList<String>toolbar = getIntent().getStringArrayListExtra(AExcelView.EXTRA_TOOLBAR);

        //toolbar
        {
            LinearLayout layout = findViewById(R.id.excelview_toolbar);

            {
                // This "Select" button is always added first, before the options from the intent.
                Button selectButton = new Button(this);

                styleButton(selectButton, "Select");

                layout.addView(selectButton);
            }

            for(int i = 0; i < toolbar.size(); i++)
            {
                Button btn = new Button(this);

                // A final copy of i is needed because the anonymous listener can only capture
                // effectively final locals.
                final int j = i;
                btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onToolbarOptionClick(toolbar.get(j));
                    }
                });

                styleButton(btn, toolbar.get(i));

                layout.addView(btn);
            }

        }



        functionalityName = getIntent().getStringExtra(EXTRA_FUNC_NAME);

        Log.d(TAG, "I AM IN EXCEL VIEW");


        // The Base64 decode runs off the UI thread, but parsing is posted back to the UI thread
        // because parseExcel creates and adds views.
        Thread thread = new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                try {

                    // readFromFile joins lines with no separators, so line breaks in the stored
                    // base64 never reach the decoder.
                    byte[] decodedBytes = Base64.decode(base64string, Base64.DEFAULT);

                    final InputStream inputStream = new ByteArrayInputStream(decodedBytes);

                    AExcelView.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                parseExcel(inputStream);
                            }
                            catch(Exception ex)
                            {
                                // Errors from parseExcel, such as IOException or BiffException,
                                // are only logged, and the TabHost is then left without tabs.
                                Log.d(TAG, ex.getMessage() + ex.getStackTrace().toString());
                            }
                        }
                    });

                } catch (Exception e) {
                    Log.d(TAG, e.getMessage() + e.getStackTrace().toString());
                }
            }
        });

        thread.start();


    }

    /**
     * Options are matched by exact, case-sensitive string; "Slika" is tested on its own, outside
     * the Dodaj/Popravi chain, and any other label does nothing.
     */
    private void onToolbarOptionClick(String option)
    {
        if(option.equals("Slika"))
        {
            Log.d(TAG, "SlikaClicked");
            onSlikaClick();
        }

        if(option.equals("Dodaj"))
            onDodajClick();
        else if(option.equals("Popravi"))
            onPopraviClick();

    }

    private void onSlikaClick()
    {
        // Fetches the picture list on a background task with zero delay, then switches to the UI
        // thread to start an activity; it uses rowClickIndex, which is -1 when no row was tapped.
        GMisc.executeDelayed(0, new Callable<Object>() {
            @Override
            public Object call() throws Exception {
                try {
                    final String[] pictures = DllMiscApi.getSlikaList(rowClickIndex);
                    GMisc.executeDelayedOnUIThread(0, new Callable<Object>() {
                        @Override
                        public Object call() throws Exception {
                            // With two or more entries the list screen opens; otherwise the first
                            // entry is parsed as an int record number, e.g. "42" opens
                            // APictureView for record 42.
                            if (pictures.length > 1)
                                goToPictureListActivity(pictures);
                            else
                                goToPictureViewActivity(Integer.parseInt(pictures[0]));
                            return null;
                        }
                    }, AExcelView.this);
                } catch (Throwable t) {
                    // Any Throwable from the fetch or from scheduling the UI step is only logged,
                    // so the user sees nothing.
                    Log.d(TAG, Log.getStackTraceString(t));
                }

                return null;
            }
        }, this);
    }

    private void onDodajClick()
    {
        Intent intent = new Intent(this, CodeListInsertDynamic.class);

        intent.putExtra("AGenericCyphrantEXTRA_FUNCTIONALITY_NAME", functionalityName);

        // Both this launch and the one in onPopraviClick use request code 5.
        this.startActivityForResult(intent, 5);
    }

    private void onPopraviClick()
    {
        // The row index becomes the sifra string, e.g. tapped row 3 becomes "3"; while
        // rowClickIndex is still -1 the toast below is shown instead.
        String chosenSifra = ""+rowClickIndex;

        if(rowClickIndex != -1 && chosenSifra != null && !chosenSifra.equals("")) {
            Intent intent = new Intent(this, CodeListUpdateDynamic.class);

            // These extras are sent as empty strings; only the functionality name and the sifra
            // carry values.
            intent.putExtra("AGenericCyphrantEXTRA_CODE_LIST_VALUE_COLUMN", "");
            intent.putExtra("AGenericCyphrantEXTRA_CODE_LIST_KEY_COLUMN", "");
            intent.putExtra("AGenericCyphrantEXTRA_FUNCTIONALITY_NAME", functionalityName);
            intent.putExtra("AGenericCyphrantEXTRA_DLLMETHODNAME", "");
            intent.putExtra("AGenericCyphrantEXTRA_DISPLAY_CONFIRM_BUTTON_TEXT", "");

            intent.putExtra("CODELISTUPDATEDYNAMICEXTRASIFRA", chosenSifra);

            this.startActivityForResult(intent, 5);
        }
        else {
            Toast.makeText(this, "Prosimo izberite zapis", Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Only the record number is sent, so APictureView uses its defaults of istmp 0 and default
     * company/year 1.
     */
    void goToPictureViewActivity(int recno)
    {
        Intent intent = new Intent(this, APictureView.class);
        intent.putExtra(APictureView.EXTRA_RECNO, recno );
        startActivity(intent);
    }

    void goToPictureListActivity(String[] pictures)
    {
        Intent intent = new Intent(this, PictureListActivity.class);
        intent.putExtra(PictureListActivity.EXTRA_PICTURES, pictures );
        startActivity(intent);
    }



    //RowClickListener methods
    @Override
    public void onRowClick(int idx, String data) {
        // Each tap overwrites the previous selection, and nothing in this class resets it to
        // null/-1.
        this.rowClickData = data;
        this.rowClickIndex =idx;
    }




    /**
     * jxl reads the whole BIFF workbook from the stream; setup() is required before tabs can be
     * added to a TabHost that is not hosted by a TabActivity.
     */
    private void parseExcel(InputStream inputStream) throws IOException, BiffException {
        Workbook xl = Workbook.getWorkbook(inputStream);
        final TabHost tabHost = findViewById(R.id.sheets);
        tabHost.setup();
        for (final Sheet sheet : xl.getSheets()) {
            // The sheet name is used only as the tab tag; each sheet's view is built by the
            // factory when TabHost asks for that tab's content.
            TabHost.TabSpec tabSpec = tabHost.newTabSpec(sheet.getName());

            tabSpec.setContent(new TabHost.TabContentFactory() {
                public View createTabContent(String tag) {
                    XlsSheetView xlsSheetView = new XlsSheetView(AExcelView.this, AExcelView.this);
                    xlsSheetView.setSheet(sheet);
                    return xlsSheetView;
                }
            });

            // Every tab gets the same label, the functionality name padded with four spaces on
            // each side, so sheets are not told apart by their labels.
            tabSpec.setIndicator("    " + functionalityName + "    ");
            tabHost.addTab(tabSpec);

        }

    }

    /**
     * Reads the file line by line with readLine, which drops line terminators, and returns "" when
     * the file is not found or an IOException occurs.
     */
    private String readFromFile(Context context, String filename) {

        String ret = "";

        try {
            InputStream inputStream = context.openFileInput(filename);

            if ( inputStream != null ) {
                InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
                BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                String receiveString = "";
                StringBuilder stringBuilder = new StringBuilder();

                while ( (receiveString = bufferedReader.readLine()) != null ) {
                    stringBuilder.append(receiveString);
                }

                ret = stringBuilder.toString();
            }
            inputStream.close();
        }
        catch (FileNotFoundException e) {
            Log.e("login activity", "File not found: " + e.toString());
        } catch (IOException e) {
            Log.e("login activity", "Can not read file: " + e.toString());
        }

        return ret;
    }

    private void styleButton(Button btn, String buttonText)
    {
        btn.setText(buttonText);
        // Each button is a quarter of the screen width minus both margins, so four fit on a row;
        // on a 1080 px wide screen that is 1080/4 − 14 = 256 px.
        LinearLayout.LayoutParams btnpars = new LinearLayout.LayoutParams(this.getResources().getDisplayMetrics().widthPixels/4 - 2*MARGIN_PX, LinearLayout.LayoutParams.WRAP_CONTENT);
        btnpars.setMargins(MARGIN_PX, MARGIN_PX, MARGIN_PX, MARGIN_PX);
        btn.setBackgroundColor(this.getResources().getColor(R.color.w8_skyblue_light));
        btn.setTextColor(this.getResources().getColor(R.color.white));
        btn.setLayoutParams(btnpars);
    }
}
