/*
 * Shows an invoice from the last order tab or logout form response as monospaced text, one invoice
 * line per row, inside the navigation drawer layout, and prints it on a thermal printer when the
 * print button is pressed. The MODE extra picks the print routine: "RACUN" uses
 * printInvoiceWithRetry, and anything else, including a missing extra, uses printObracunWithRetry.
 */
package si.valrinia.next.mobile.android.biro.pos;

import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.util.ArrayList;

import si.valrinia.next.mobile.R;
import si.valrinia.next.mobile.android.ABase;
import si.valrinia.next.mobile.android.api.communication.Responses.DllPOSInvoiceResponse;
import si.valrinia.next.mobile.android.biro.pos.ordertab.AOrderTab;
import si.valrinia.next.mobile.android.biro.pos.printer.ThermalPrinterHandler;

public class ADocumentRenderer extends ABase implements NavigationView.OnNavigationItemSelectedListener {

    public static final int RESULT_CODE = 37672;

    Button btnPrint;
    TextView tvDocument;
    DllPOSInvoiceResponse.DllInvoice invoice;
    ThermalPrinterHandler handler = null;
    ADocumentRenderer activity = this;
    boolean isRacun = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        wrapNavigationDrawerAroundFunctionalityLayout(R.layout.pos_document_render,R.menu.document_renderer);
        tvDocument = findViewById(R.id.tvDocument);

        // A missing MODE extra makes getStringExtra return null, so equals throws; the exception
        // is swallowed and isRacun stays false.
        try {
            if(getIntent().getStringExtra("MODE").equals("RACUN")){
             isRacun = true;
            }
        } catch (Exception e) { }



        // Only an exception, for example from a missing CLASS extra, falls back to
        // ALogoutForm.currentResponse; any other CLASS value leaves invoice unset.
        try {
            if(getIntent().getStringExtra("CLASS").equals("AORDERTAB")){
                invoice = AOrderTab.currentResponse.getInvoice();
                }
            } catch (Exception e) {
                invoice = ALogoutForm.currentResponse.getInvoice();
        }
        ArrayList<DllPOSInvoiceResponse.DllInvoice.InvoiceLine> lines = invoice.getInvoiceLines();

        StringBuilder b = new StringBuilder();
        for (int i=0; i < lines.size(); i++) {
            b.append(lines.get(i).getText());
            b.append("\n");
        }

        tvDocument.setText(b.toString());
        tvDocument.setTypeface(TYPEFACE_COURIER);
        tvDocument.invalidate();


        btnPrint = findViewById(R.id.btnPrint);
        btnPrint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabled at once so a second tap cannot start another print while this one runs.
                btnPrint.setEnabled(false);
                    if (!isRacun)
                        ThermalPrinterHandler.printObracunWithRetry(invoice, handler,activity);
                    else
                        ThermalPrinterHandler.printInvoiceWithRetry(invoice, handler,activity);

                // Leaves the screen after the print call has returned.
                activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            onBackPressed();
                        }
                    });
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.show_navigation_drawer, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        setOnItemSelectedListener(item);
        // Returning false keeps the tapped drawer item from being shown as selected.
        return false;
    }
}
