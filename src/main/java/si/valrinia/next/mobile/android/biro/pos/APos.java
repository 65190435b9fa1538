/*
 * Navigation screen for the point-of-sale area; it only sets its title, and ANavigation supplies
 * the rest.
 */
package si.valrinia.next.mobile.android.biro.pos;

import android.os.Bundle;

import si.valrinia.next.mobile.R;
import si.valrinia.next.mobile.android.navigation.ANavigation;

public class APos extends ANavigation
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setTitle(R.string.pos);
    }
}
