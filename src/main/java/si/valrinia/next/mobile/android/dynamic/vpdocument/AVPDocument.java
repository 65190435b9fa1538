/*
 * Starts a dynamic document screen: it marks itself as dynamic, sets the main window id, reads the
 * document type from the launching intent and then loads the form.
 */
package si.valrinia.next.mobile.android.dynamic.vpdocument;

import android.os.Bundle;

import si.valrinia.next.mobile.R;

public class AVPDocument extends AVPDocumentDynamic {
    public static String EXTRA_VPDOCUMENT_TYPE = "EXTRAAVPDOCUMENTTYPE";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        this.isDynamic = true;
        super.onCreate(savedInstanceState);
        this.activity = this;
        this.mainWindowId = R.id.OpenTables_MainWindow;

        // getStringExtra returns null if the extra is missing, and every later backend request
        // carries this value.
        DocumentType = getIntent().getStringExtra(EXTRA_VPDOCUMENT_TYPE);
        initializeVPDocument();
    }
}
