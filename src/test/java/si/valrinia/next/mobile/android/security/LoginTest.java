package si.valrinia.next.mobile.android.security;

import android.widget.LinearLayout;

import org.junit.Test;

import si.valrinia.next.mobile.AppTestBase;
import si.valrinia.next.mobile.R;
import si.valrinia.next.mobile.android.navigation.ANavigation;

import static org.junit.Assert.assertTrue;

public class LoginTest extends AppTestBase {

    @Test
    public void globalLoginOpensTheServersMenu() {
        ANavigation menu = login();
        LinearLayout grid = menu.findViewById(R.id.Navigation_LinearLayout);
        assertTrue(grid.getChildCount() > 0);
    }
}
