/*
 * Configures a generic code-list search screen from intent extras and hands the setup to the
 * CodeListDynamic base class. onCreate reads the method name, the functionality name, the
 * confirm-button text and the key and value column identifiers. It copies several of these into
 * inherited fields, then passes all of them to initializeCodeList. Any extra that is absent is
 * passed on as null, except the button text, which keeps its default.
 */
package si.valrinia.next.mobile.android.biro.cyphrants;

import android.os.Bundle;

import si.valrinia.next.mobile.R;
import si.valrinia.next.mobile.android.dynamic.codelist.CodeListDynamic;
import si.valrinia.next.mobile.common.misc.GMisc;
import si.valrinia.next.mobile.common.misc.structs.DynamicContext;

public class AGenericCyphrantSearch extends CodeListDynamic {

    static final String TAG = "AGenericCyphrant_K";

    public static final int RESULT_CODE = 5001;
    public static final String EXTRA_DISPLAY_CONFIRM_BUTTON_TEXT = "AGenericCyphrantEXTRA_DISPLAY_CONFIRM_BUTTON_TEXT"; // String
    public static final String EXTRA_KEY_COLUMN = "AGenericCyphrantEXTRA_CODE_LIST_KEY_COLUMN"; // Usually column key is 0
    public static final String EXTRA_VALUE_COLUMN = "AGenericCyphrantEXTRA_CODE_LIST_VALUE_COLUMN"; // Usually column value is 1

    public static final String EXTRA_DLLMETHODNAME = "AGenericCyphrantEXTRA_DLLMETHODNAME"; // String
    public static final String EXTRA_FUNCTIONALITY_NAME = "AGenericCyphrantEXTRA_FUNCTIONALITY_NAME"; // String

    String extraDllMethodName;
    String extraFunctionalityName;
    String extraCodeListKeyCode;
    String extraCodeListKeyColumn;
    String extraCodeListValueColumn;

    DynamicContext dynamicContext;
    /**
     * Default confirm-button text; it is replaced only when the intent carries a non-null value
     * under EXTRA_DISPLAY_CONFIRM_BUTTON_TEXT.
     */
    String extraDisplayConfirmButtonText = "Prikaži";

    public AGenericCyphrantSearch() {
        super();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        extraDllMethodName = getIntent().getStringExtra(EXTRA_DLLMETHODNAME);
        extraFunctionalityName = getIntent().getStringExtra(EXTRA_FUNCTIONALITY_NAME);

        if(getIntent().getStringExtra(EXTRA_DISPLAY_CONFIRM_BUTTON_TEXT) != null) {
            extraDisplayConfirmButtonText = getIntent().getStringExtra(EXTRA_DISPLAY_CONFIRM_BUTTON_TEXT);
        }

        // Column identifiers arrive as strings, either an index such as "0" or a column name such
        // as "Oznaka", depending on which builder made the intent.
        extraCodeListKeyColumn = getIntent().getStringExtra(EXTRA_KEY_COLUMN);
        extraCodeListValueColumn = getIntent().getStringExtra(EXTRA_VALUE_COLUMN);

        // Inherited fields are filled before initializeCodeList runs, with the functionality name
        // and button label mirroring the extras read above.
        this.activity = this;
        this.functionalityName = this.extraFunctionalityName;
        this.buttonLabels = this.extraDisplayConfirmButtonText;
        this.mainWindowId = R.id.OpenTables_MainWindow;

        initializeCodeList(
                extraDllMethodName,
                extraFunctionalityName,
                extraDisplayConfirmButtonText,
                extraCodeListKeyCode,
                extraCodeListKeyColumn,
                extraCodeListValueColumn
                );

    }

    /**
     * Only logs the call before the default back handling.
     */
    @Override
    public void onBackPressed() {
        GMisc.logMethodCall(TAG);
        super.onBackPressed();
    }

}
