/*
 * Navigation screen that, after the inherited ANavigation setup, only sets its title to the
 * hotelier string.
 */
package si.valrinia.next.mobile.android.biro.hotelier;

import android.os.Bundle;

import si.valrinia.next.mobile.R;
import si.valrinia.next.mobile.android.navigation.ANavigation;

public class AHotelier extends ANavigation {

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setTitle(R.string.hotelier);
    }
}
