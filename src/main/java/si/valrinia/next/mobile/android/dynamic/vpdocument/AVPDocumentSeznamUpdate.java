/*
 * Opens the generic Insert screen to edit one VPDocument list entry, chosen by the code in
 * EXTRA_SIFRA, for the type passed in the intent. The code is embedded in both method paths: for
 * code "3" ParametersMethod is "Seznam|Popravi|3" and ConfirmMethod is "Seznam|Popravi|3|OK". Both
 * are passed to initialize with an "OK" button label.
 */
package si.valrinia.next.mobile.android.dynamic.vpdocument;

import android.os.Bundle;

import si.valrinia.next.mobile.android.dynamic.genericactivities.Insert;
import si.valrinia.next.mobile.android.dynamic.genericactivities.InsertArguments;
import si.valrinia.next.mobile.common.misc.structs.DllMethod;

public class AVPDocumentSeznamUpdate extends Insert
{
    public static final String EXTRA_SIFRA = "ARACUNSEZNAMUPDATEEXTRASIFRA";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String sifra = getIntent().getStringExtra(EXTRA_SIFRA);

        String DocumentType = getIntent().getStringExtra(AVPDocument.EXTRA_VPDOCUMENT_TYPE);

        InsertArguments arguments = new InsertArguments();
        arguments.ConfirmMethod = new DllMethod(DocumentType, DocumentType, "Seznam|Popravi|" + sifra + "|OK", "VPDocument");
        arguments.ParametersMethod = new DllMethod(DocumentType, DocumentType, "Seznam|Popravi|" + sifra, "VPDocument");

        arguments.displayConfirmButtonText = "OK";
        arguments.functionalityName = "Spremeni artikel na racunu";


        initialize(arguments);
    }
}
