/*
 * Puts favourite-button pages into a ViewPager, with one FavouritesCommandButtonsFragment per
 * page. Each page gets the whole item list, its 1-based section number and the caller.
 * buildCommandButtonsViewPager finds the pager, first by tag and then by id, and swaps in a fresh
 * adapter on each call. The page count depends on the build type and the column count given to the
 * constructor.
 */
package si.valrinia.next.mobile.android.navigation;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;

import java.util.ArrayList;

import si.valrinia.next.mobile.BuildConfig;
import si.valrinia.next.mobile.R;
import si.valrinia.next.mobile.common.misc.persistent_preferences.navigation_favourites.SNavigationItem;

public class FavouritesCommandButtonsRenderer {

    ArrayList<SNavigationItem> items;
    IFavouriteCallback caller;
    /**
     * Read only by getCount to choose the number of pages.
     */
    int numberOfNavigationColumns;

    public FavouritesCommandButtonsRenderer(ArrayList<SNavigationItem> items, IFavouriteCallback caller, int numberOfNavigationColumns){
        this.items = items;
        this.caller = caller;
        this.numberOfNavigationColumns = numberOfNavigationColumns;
    }

    public void buildCommandButtonsViewPager(View rootView, FragmentManager fragmentManager){
        CommandButtonsSectionsPagerAdapter commandButtonsSectionsPagerAdapter =
                new CommandButtonsSectionsPagerAdapter(fragmentManager, items, caller);

        // When the tag lookup fails, the id lookup runs and the pager is tagged, so later calls
        // find it by tag.
        ViewPager commandButtonsViewPager = rootView.findViewWithTag("tag");

        if(commandButtonsViewPager == null) {
            commandButtonsViewPager = rootView.findViewById(R.id.layout_command_buttons_root_viewpager);
            commandButtonsViewPager.setTag("tag");
        }

        // Every method of this listener is empty, and each call adds one more listener to the same
        // pager.
        commandButtonsViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {}

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Notifies the previous adapter, if any, before it is replaced.
        if(commandButtonsViewPager.getAdapter() != null)
            commandButtonsViewPager.getAdapter().notifyDataSetChanged();

        commandButtonsViewPager.invalidate();

        // Setting null first detaches the old adapter before the new one is attached.
        commandButtonsViewPager.setAdapter(null);
        commandButtonsViewPager.setAdapter(commandButtonsSectionsPagerAdapter);

        if(commandButtonsViewPager.getAdapter() != null)
            commandButtonsViewPager.getAdapter().notifyDataSetChanged();

    }



    private class CommandButtonsSectionsPagerAdapter extends FragmentPagerAdapter {

        ArrayList<SNavigationItem> items;
        FragmentManager fm;
        IFavouriteCallback caller;

        CommandButtonsSectionsPagerAdapter(FragmentManager fragmentManager, ArrayList<SNavigationItem> items, IFavouriteCallback caller){
            super(fragmentManager);
            fm = fragmentManager;
            this.items = items;
            this.caller = caller;
        }

        @Override
        public Fragment getItem(int position) {
            Log.d("KURACKRNEKI", "POSITION: " + position);
            // Position is 0-based and the section number is 1-based, so position 0 becomes section
            // 1 and reads items 0 to columns-1.
            return FavouritesCommandButtonsFragment.newInstance(items, (position + 1), caller, fm);
        }

        @Override
        public int getCount() {
            // A debug build gives 4 pages at 3 columns (12 slots) and 3 pages otherwise (12 slots
            // at 4 columns); a release build gives 2 pages.
            if(BuildConfig.DEBUG){
                if(numberOfNavigationColumns == 3)
                    return 4;
                else
                    return 3;
            }else{
                return 2;
            }
        }
    }

}
