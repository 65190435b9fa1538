/*
 * Opens the generic Insert screen for adding an entry to the VPDocument list of the type passed in
 * the intent. Two DllMethods on that type are built, path "Seznam|Dodaj" as ParametersMethod and
 * "Seznam|Dodaj|OK" as ConfirmMethod, and handed to initialize together with an "OK" button label.
 */
package si.valrinia.next.mobile.android.dynamic.vpdocument;

import android.os.Bundle;

import si.valrinia.next.mobile.android.dynamic.genericactivities.Insert;
import si.valrinia.next.mobile.android.dynamic.genericactivities.InsertArguments;
import si.valrinia.next.mobile.common.misc.structs.DllMethod;

public class AVPDocumentSeznamDodaj extends Insert
{
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        InsertArguments arguments = new InsertArguments();
        String DocumentType = getIntent().getStringExtra(AVPDocument.EXTRA_VPDOCUMENT_TYPE);
        arguments.ConfirmMethod = new DllMethod(DocumentType, DocumentType, "Seznam|Dodaj|OK", "VPDocument");
        arguments.ParametersMethod = new DllMethod(DocumentType, DocumentType, "Seznam|Dodaj", "VPDocument");

        arguments.displayConfirmButtonText = "OK";
        arguments.functionalityName = "Dodaj artikel na racun";


        initialize(arguments);
    }
}
