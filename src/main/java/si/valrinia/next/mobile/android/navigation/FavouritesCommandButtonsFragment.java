/*
 * Builds one page of favourite navigation buttons and wires each button to the caller. The section
 * number in the arguments (1 to 4) picks the layout and a slice of the shared navItems list:
 * indices from (section-1)*columns up to, but not including, section*columns. The column count
 * comes from the font scale: 4 at a scale of 1.0 or less, otherwise 3. Before any buttons are
 * built, the activity's favourites container is resized to the screen width divided by that count.
 * Each button passes its item's type and name to the caller on a click or a long click. A row with
 * too few items is filled out with invisible placeholders.
 */
package si.valrinia.next.mobile.android.navigation;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import si.valrinia.next.mobile.R;
import si.valrinia.next.mobile.android.common.view.NavigationButton;
import si.valrinia.next.mobile.common.misc.persistent_preferences.navigation_favourites.SNavigationItem;

public class FavouritesCommandButtonsFragment extends Fragment{
    /**
     * Key for the section number in the arguments bundle; onCreateView reads it back to choose
     * which of the four builders runs.
     */
    public static final String ARG_SECTION_NUMBER = "FAVOURITESCOMMANDBUTTONSFRAGMENTARGSECTIONNUMBER";

    /**
     * Both are stored on each onCreateView, but the builders use the values passed to them as
     * parameters.
     */
    ViewGroup container;
    LayoutInflater inflater;
    private int sectionNumber;
    private int numberOfColumns;
    private float fontScale;

    /**
     * Every page gets the whole list and reads only its own slice; it is set as a field, not put
     * in the bundle, so only newInstance provides it.
     */
    ArrayList<SNavigationItem> navItems;
    IFavouriteCallback caller;


    public static FavouritesCommandButtonsFragment newInstance(ArrayList<SNavigationItem> navItems, int sectionNumber, IFavouriteCallback caller, FragmentManager fm){
        FavouritesCommandButtonsFragment fragment = new FavouritesCommandButtonsFragment();

        // Commits a detach then an attach of the new fragment on the given manager before its
        // arguments are set.
        FragmentTransaction ft = fm.beginTransaction();
        ft.detach(fragment).attach(fragment).commit();

        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        // navItems and caller are plain field assignments rather than bundle entries.
        fragment.navItems = navItems;
        fragment.caller = caller;

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining the instance keeps the navItems and caller fields across configuration
        // changes, which the bundle alone would not restore.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.inflater = inflater;
        this.container = container;

        // Must be read before getColumnCount, which reads this field.
        fontScale = getResources().getConfiguration().fontScale;
        numberOfColumns = getColumnCount();
        // Needs an attached activity, since it looks the container up through getActivity().
        setHeightOfNavigationFavorites(numberOfColumns);
        sectionNumber = getArguments().getInt(ARG_SECTION_NUMBER);
        // Any section outside 1 to 4 falls through and returns null, so the page has no view.
        switch(sectionNumber){
            case 1:
                return buildCommandButtonsSection1(inflater, container, numberOfColumns);
            case 2:
                return buildCommandButtonsSection2(inflater, container, numberOfColumns);
            case 3:
                return buildCommandButtonsSection3(inflater, container, numberOfColumns);
            case 4:
                return buildCommandButtonsSection4(inflater, container, numberOfColumns);
        }
        return null;
    }


    //region Section_1
    private View buildCommandButtonsSection1(LayoutInflater inflater, ViewGroup container, int numberOfColumns){
        // attachToRoot is false because the pager attaches the returned view itself.
        View rootView = inflater.inflate(R.layout.fragment_command_buttons_1, container, false);
        rootView.invalidate();
        LinearLayout buttonsRow = rootView.findViewById(R.id.Fragment_Command_Buttons_1_ButtonsRow);

        // Clears any children the layout XML declares, so the row holds only generated buttons.
        buttonsRow.removeAllViews();

        // Section 1 reads indices 0 to numberOfColumns-1.
        for(int i=0;i<numberOfColumns;i++){
            // Any exception here, such as IndexOutOfBoundsException when the list is shorter than
            // the slice, skips that button without a trace, leaving the padding loop to fill the
            // gap.
            try{
                final NavigationButton button = NavigationButton.generateButtonCumulatives(getContext());

                // The listeners need a final copy; they read navItems at click time, so they
                // report whatever the list holds then.
                final int curr = i;

                button.setBackgroundColor(navItems.get(curr).getColor());

                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        caller.onFavouriteClick(navItems.get(curr).getFunctionalityType(), navItems.get(curr).getFunctionalityName());
                    }
                });

                button.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        caller.onFavouriteLongClick(navItems.get(curr).getFunctionalityType(), navItems.get(curr).getFunctionalityName());
                        // Returning true consumes the long press, so the normal click does not
                        // also fire.
                        return true;
                    }
                });

                TextView textView = button.generateTextView();

                button.addView(textView);

                textView.setText(navItems.get(curr).getFunctionalityName());

                buttonsRow.addView(button);
            }catch(Exception ex){}
        }

        // pad the row with invisible placeholders so the buttons keep their width
        while(buttonsRow.getChildCount() < numberOfColumns) {
            // Placeholders are INVISIBLE rather than GONE, so they still take up space in the row.
            FavouriteFunctionalityCommandButton btn = new FavouriteFunctionalityCommandButton(getContext(), caller, "", "", R.color.w8_red_dark);
            btn.setVisibility(View.INVISIBLE);
            buttonsRow.addView(btn);
        }

        return rootView;
    }

    //endregion


    //region Section_2
    private View buildCommandButtonsSection2(LayoutInflater inflater, ViewGroup container, int numberOfColumns){
        View rootView = inflater.inflate(R.layout.fragment_command_buttons_2, container, false);
        rootView.invalidate();
        LinearLayout buttonsRow = rootView.findViewById(R.id.Fragment_Command_Buttons_2_ButtonsRow);
        buttonsRow.removeAllViews();

        // Section 2 covers columns to 2*columns-1; with 3 columns that is indices 3, 4 and 5.
        for(int i=numberOfColumns;i<numberOfColumns*2;i++){
            try{
                final NavigationButton button = NavigationButton.generateButtonCumulatives(getContext());

                final int curr = i;

                button.setBackgroundColor(navItems.get(curr).getColor());

                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        caller.onFavouriteClick(navItems.get(curr).getFunctionalityType(), navItems.get(curr).getFunctionalityName());
                    }
                });

                button.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        caller.onFavouriteLongClick(navItems.get(curr).getFunctionalityType(), navItems.get(curr).getFunctionalityName());
                        return true;
                    }
                });

                TextView textView = button.generateTextView();

                textView.setText(navItems.get(curr).getFunctionalityName());

                button.addView(textView);

                buttonsRow.addView(button);
            }catch(Exception ex){}
        }

        // For example, with 4 columns and 6 items, indices 6 and 7 fail, two buttons are added and
        // two placeholders fill the row.
        while(buttonsRow.getChildCount() < numberOfColumns) {
            FavouriteFunctionalityCommandButton btn = new FavouriteFunctionalityCommandButton(getContext(), caller, "", "", R.color.w8_red_dark);
            btn.setVisibility(View.INVISIBLE);
            buttonsRow.addView(btn);
        }

        return rootView;
    }
    //endregion


    //region Section_3
    private View buildCommandButtonsSection3(LayoutInflater inflater, ViewGroup container, int numberOfColumns){
        View rootView = inflater.inflate(R.layout.fragment_command_buttons_3, container, false);
        rootView.invalidate();
        LinearLayout buttonsRow = rootView.findViewById(R.id.Fragment_Command_Buttons_3_ButtonsRow);
        buttonsRow.removeAllViews();

        // Section 3 covers 2*columns to 3*columns-1; with 4 columns that is indices 8 to 11.
        for(int i=numberOfColumns*2;i<numberOfColumns*3;i++){
            try{
                final NavigationButton button = NavigationButton.generateButtonCumulatives(getContext());

                final int curr = i;

                button.setBackgroundColor(navItems.get(curr).getColor());

                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        caller.onFavouriteClick(navItems.get(curr).getFunctionalityType(), navItems.get(curr).getFunctionalityName());
                    }
                });

                button.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        caller.onFavouriteLongClick(navItems.get(curr).getFunctionalityType(), navItems.get(curr).getFunctionalityName());
                        return true;
                    }
                });

                TextView textView = button.generateTextView();

                textView.setText(navItems.get(curr).getFunctionalityName());

                button.addView(textView);

                buttonsRow.addView(button);
            }catch(Exception ex){}
        }

        while(buttonsRow.getChildCount() < numberOfColumns) {
            FavouriteFunctionalityCommandButton btn = new FavouriteFunctionalityCommandButton(getContext(), caller, "", "", R.color.w8_red_dark);
            btn.setVisibility(View.INVISIBLE);
            buttonsRow.addView(btn);
        }

        return rootView;
    }
    //endregion


    //region Section_4
    private View buildCommandButtonsSection4(LayoutInflater inflater, ViewGroup container, int numberOfColumns){
        View rootView = inflater.inflate(R.layout.fragment_command_buttons_4, container, false);
        rootView.invalidate();
        LinearLayout buttonsRow = rootView.findViewById(R.id.Fragment_Command_Buttons_4_ButtonsRow);
        buttonsRow.removeAllViews();

        // Section 4 covers 3*columns to 4*columns-1; with 4 columns that is indices 12 to 15.
        for(int i=numberOfColumns*3;i<numberOfColumns*4;i++){
            try{
                final NavigationButton button = NavigationButton.generateButtonCumulatives(getContext());

                final int curr = i;

                button.setBackgroundColor(navItems.get(curr).getColor());

                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        caller.onFavouriteClick(navItems.get(curr).getFunctionalityType(), navItems.get(curr).getFunctionalityName());
                    }
                });

                button.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        caller.onFavouriteLongClick(navItems.get(curr).getFunctionalityType(), navItems.get(curr).getFunctionalityName());
                        return true;
                    }
                });

                TextView textView = button.generateTextView();

                textView.setText(navItems.get(curr).getFunctionalityName());

                button.addView(textView);

                buttonsRow.addView(button);
            }catch(Exception ex){}
        }

        while(buttonsRow.getChildCount() < numberOfColumns) {
            FavouriteFunctionalityCommandButton btn = new FavouriteFunctionalityCommandButton(getContext(), caller, "", "", R.color.w8_red_dark);
            btn.setVisibility(View.INVISIBLE);
            buttonsRow.addView(btn);
        }

        return rootView;
    }
    //endregion


    private int getColumnCount(){
        // A font scale at or below the default gives 4 columns; any larger scale gives 3.
        if(fontScale <= 1.0f)
            return 4;
        else
            return 3;
    }

    public void setHeightOfNavigationFavorites(int numberOfColumns){
        // Looks in the activity's view tree, not the fragment's own view, so the activity layout
        // must contain this id.
        LinearLayout favoritesLayout = getActivity().findViewById(R.id.Navigation_command_buttons_root);

        ViewGroup.LayoutParams params = favoritesLayout.getLayoutParams();

        // Height is the full screen width in pixels over the column count, for example 1080/4 =
        // 270 or 1080/3 = 360.
        params.height = Resources.getSystem().getDisplayMetrics().widthPixels/numberOfColumns;
        favoritesLayout.setLayoutParams(params);
    }

}
