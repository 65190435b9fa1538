package si.valrinia.next.mobile.android.biro.pos.ordertab;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

/**
 * A {@link FragmentPagerAdapter} that returns a fragment corresponding to
 * one of the sections/tabs/pages.
 */
public class OrderTabSectionsPagerAdapter extends FragmentPagerAdapter {

    /**
     * This must agree with getCount. Each page position maps to a fragment section number from 1
     * to 4.
     */
    boolean showTables = true;

    public OrderTabSectionsPagerAdapter(FragmentManager fm, boolean showTables) {
        super(fm);
        this.showTables = showTables;
    }

    @Override
    public Fragment getItem(int position) {
        // Position 0 maps to section 1 (tables), so position 3 maps to section 4 (orders).
        if (showTables) {
            return OrderTabMainFragment.newInstance(position + 1);
        } else {
            // without tables the first section is skipped
            return OrderTabMainFragment.newInstance(position + 2);
        }
    }

    @Override
    public int getCount() {
        // Without tables only sections 2 to 4 exist. For example, position 2 then maps to section
        // 4.
        if (showTables) {
            return 4;
        } else {
            return 3;
        }
    }
}
