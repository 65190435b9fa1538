/*
 * Opens a generic insert screen for a code list, deriving both of its DLL method keys from the
 * functionality name extra.
 */
package si.valrinia.next.mobile.android.dynamic.codelist;

import android.os.Bundle;

import si.valrinia.next.mobile.android.dynamic.genericactivities.Insert;
import si.valrinia.next.mobile.android.dynamic.genericactivities.InsertArguments;
import si.valrinia.next.mobile.common.misc.structs.DllMethod;
import si.valrinia.next.mobile.common.misc.structs.DynamicContext;

public class CodeListInsertDynamic extends Insert {
    static final String TAG = "CodeListDynamic_K";

    DynamicContext dynamicContext;
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);



        final String extraFunctionalityName =
                getIntent().getStringExtra("AGenericCyphrantEXTRA_FUNCTIONALITY_NAME");



        // Keys derive from the functionality name. For Partners, the confirm key is
        // Partners|Dodaj|OK and the parameters key is Partners|Dodaj.
        InsertArguments args = new InsertArguments();

        args.ConfirmMethod =
                new DllMethod(
                        extraFunctionalityName + "|Dodaj|OK",
                        "Insert",
                        "Insert",
                        "CodeList"
                );

        args.ParametersMethod =
                new DllMethod(
                        extraFunctionalityName + "|Dodaj",
                        "Parameters",
                        "Parameters",
                        "CodeList"
                );

        args.displayConfirmButtonText = "OK";

        args.functionalityName = extraFunctionalityName;


        // Called after super.onCreate, once every argument is filled in.
        super.initialize(args);
    }
}
