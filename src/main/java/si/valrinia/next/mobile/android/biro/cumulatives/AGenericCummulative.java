/*
 * Opens the dynamic cumulative query window for the functionality named in the intent by setting
 * fields inherited from PLQueryWindowDynamic. isDynamic is set before super.onCreate and the other
 * fields after it, and initializeCumulative runs last.
 */
package si.valrinia.next.mobile.android.biro.cumulatives;

import android.content.Intent;
import android.os.Bundle;

import si.valrinia.next.mobile.R;
import si.valrinia.next.mobile.android.dynamic.cumulatives.PLQueryWindowDynamic;

public class AGenericCummulative extends PLQueryWindowDynamic {

    public static String EXTRA_FUNCTIONALITY_NAME = "AOPENESNUIOASNOIFUHASEOFU";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Intent intent = getIntent();

        String functionality = intent.getStringExtra(EXTRA_FUNCTIONALITY_NAME);

        isDynamic = true;

        super.onCreate(savedInstanceState);

        activity = this;
        functionalityName = functionality;

        buttonLabels = "Prikaži";
        mainWindowId = R.id.OpenTables_MainWindow;

        initializeCumulative();
    }
}
