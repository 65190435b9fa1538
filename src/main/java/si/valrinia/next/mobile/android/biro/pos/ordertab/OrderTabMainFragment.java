/*
 * Builds one of four pages of the order screen, chosen by the section number stored in the
 * fragment's arguments: tables, item types, items or orders. Each page inflates its layout and
 * adds a grid built from data kept in static fields of AOrderTab, so the hosting activity must be
 * an AOrderTab. Column count depends on the user's font scale, and every grid also gets the full
 * display width in pixels. While started, the fragment listens on the default EventBus, and
 * choices of table, item type or item update the shared AOrderTab.currentPage and, for item types,
 * the shared item list read by the items page.
 */
package si.valrinia.next.mobile.android.biro.pos.ordertab;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import java.util.HashSet;
import java.util.concurrent.Callable;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import si.valrinia.next.mobile.R;
import si.valrinia.next.mobile.android.biro.pos.ordertab.layouts.CommandButtonsGrid;
import si.valrinia.next.mobile.android.biro.pos.ordertab.layouts.ItemTypesGrid;
import si.valrinia.next.mobile.android.biro.pos.ordertab.layouts.ItemsGrid;
import si.valrinia.next.mobile.android.biro.pos.ordertab.layouts.TablesGrid;
import si.valrinia.next.mobile.android.biro.pos.pojos.ItemChosenEvent;
import si.valrinia.next.mobile.android.biro.pos.pojos.ItemTypeChosenEvent;
import si.valrinia.next.mobile.android.biro.pos.pojos.TableChosenEvent;
import si.valrinia.next.mobile.android.dynamic.OrdersResultsDisplayer;
import si.valrinia.next.mobile.common.misc.structs.DynamicContext;

public class OrderTabMainFragment extends Fragment {
    /**
     * The fragment argument representing the section number for a fragment.
     */
    static final String ARG_SECTION_NUMBER = "section_number";
    /**
     * -1 means no item type has been chosen; it is set from ItemTypeChosenEvent and passed to
     * ItemTypesGrid when that page is next built.
     */
    public int selectedItemTypeIndex = -1;
    /**
     * Created only when the orders page has at least one order row; otherwise it stays null.
     */
    OrdersResultsDisplayer dynamicResultsDisplayer = null;

    /**
     * Set in onCreateView before calculateColumnCount, which reads it.
     */
    private float fontScale;
    private int columnCount;
    /**
     * Width of the whole display from system metrics, not the width of the container.
     */
    private int pxScreenWidth;


    /**
     * The section number goes into the arguments Bundle, which Android keeps when it recreates the
     * fragment, so onCreateView can read it again.
     */
    public static OrderTabMainFragment newInstance(int sectionNumber) {
        OrderTabMainFragment fragment = new OrderTabMainFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        int sectionNumber = getArguments().getInt(ARG_SECTION_NUMBER);

        // fontScale must be read before calculateColumnCount runs, because that method reads the
        // field.
        fontScale = getResources().getConfiguration().fontScale;
        columnCount = calculateColumnCount();
        pxScreenWidth = Resources.getSystem().getDisplayMetrics().widthPixels;

        // 1 builds tables, 2 item types, 3 items and 4 orders; any other number returns null and
        // the fragment has no view.
        switch (sectionNumber) {
            case 1:
                return buildTablesGUI(inflater, container);
            case 2:
                return buildItemTypesGUI(inflater, container);
            case 3:
                return buildItemsGUI(inflater, container);
            case 4:
                return buildOrdersGUI(inflater, container);
            default:
                return null;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registration lasts from onStart to onStop, so events reach this fragment only while it
        // is started; the matching unregister in onStop stops EventBus from holding the fragment
        // after that.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTableChosenEvent(TableChosenEvent event) {
        // Writes the shared static page index: a chosen table sets it to 1, an item type to 2 and
        // an item to 3.
        AOrderTab.currentPage = 1;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onItemTypeChosenEvent(ItemTypeChosenEvent event) {
        // The chosen type's items go into the static AOrderTab.items that buildItemsGUI reads, so
        // the items page shows them only when it is built after this event.
        AOrderTab.items = event.getItems();
        selectedItemTypeIndex = event.getItemTypeIndex();
        AOrderTab.currentPage = 2;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onItemChosenEvent(ItemChosenEvent event) {
        AOrderTab.currentPage = 3;
    }

    private View buildTablesGUI(LayoutInflater inflater, ViewGroup container) {
        View rootView = inflater.inflate(R.layout.fragment_tables, container, false);

        ScrollView scrollView = rootView.findViewById(R.id.OrdersTab_Tables_ScrollView);
        // The cast requires the host activity to be an AOrderTab; any other host throws
        // ClassCastException here.
        scrollView.addView(new TablesGrid(getContext(), (AOrderTab) getActivity(), AOrderTab.tables, columnCount, pxScreenWidth));

        return rootView;
    }

    private View buildItemTypesGUI(LayoutInflater inflater, ViewGroup container) {
        View rootView = inflater.inflate(R.layout.fragment_item_types, container, false);

        ScrollView scrollView = rootView.findViewById(R.id.OrdersTab_ItemTypes_ScrollView);
        // Passing selectedItemTypeIndex lets the grid mark the chosen type; it is -1 when none has
        // been chosen.
        scrollView.addView(new ItemTypesGrid(getContext(), (AOrderTab) getActivity(), AOrderTab.itemTypes, selectedItemTypeIndex, columnCount, pxScreenWidth));

        return rootView;
    }

    private View buildItemsGUI(LayoutInflater inflater, ViewGroup container) {
        View rootView = inflater.inflate(R.layout.fragment_items, container, false);

        ScrollView scrollView = rootView.findViewById(R.id.OrdersTab_Items_ScrollView);
        scrollView.addView(new ItemsGrid(getContext(), (AOrderTab) getActivity(), AOrderTab.items, columnCount, pxScreenWidth));

        RelativeLayout layout = rootView.findViewById(R.id.OrdersTab_Items_Table);

        return rootView;
    }

    private View buildOrdersGUI(LayoutInflater inflater, ViewGroup container) {
        View rootView = inflater.inflate(R.layout.fragment_orders, container, false);

        RelativeLayout tableOrdersRow = rootView.findViewById(R.id.OrdersTab_Items_Table);

        // A grid is built only for a non-null result with at least one row; otherwise the
        // container is emptied, so an earlier grid is not left showing.
        if (AOrderTab.ordersForSelectedTable != null && AOrderTab.ordersForSelectedTable.rows.size() > 0) {
            final AOrderTab orderTab = (AOrderTab) getActivity();
            // The Callable calls orderTab.onOrderSelected() each time the displayer invokes it and
            // returns 0.
            dynamicResultsDisplayer = new OrdersResultsDisplayer(true, new DynamicContext(getActivity(), orderTab), new Callable<Integer>() {
                @Override
                public Integer call() throws Exception {
                    orderTab.onOrderSelected();
                    return 0;
                }
            });
            // The built view is also stored in the static AOrderTab.tableOrders, replacing any
            // view stored there before.
            AOrderTab.tableOrders = dynamicResultsDisplayer.fillResultsWindowWithResults(AOrderTab.ordersForSelectedTable);
            // The new grid's rows show unselected, so no earlier selection carries over to them.
            orderTab.selectedOrderIndices = new HashSet<>();

            AOrderTab.tableOrders.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
            tableOrdersRow.addView(AOrderTab.tableOrders);

        } else {
            tableOrdersRow.removeAllViews();
        }

        LinearLayout gridCommandButtons = rootView.findViewById(R.id.OrdersTab_CommandButtons_Layout);
        // The command buttons are added whether or not there are orders.
        gridCommandButtons.addView(new CommandButtonsGrid(getContext(), (AOrderTab) getActivity(), columnCount, pxScreenWidth));

        return rootView;
    }

    /**
     * Example: the default font scale 1.0, or any smaller scale, gives 4 columns; an enlarged
     * scale such as 1.15 gives 3, leaving more room for larger text.
     */
    private int calculateColumnCount() {
        if (fontScale <= 1) {
            return 4;
        } else {
            return 3;
        }
    }


}
