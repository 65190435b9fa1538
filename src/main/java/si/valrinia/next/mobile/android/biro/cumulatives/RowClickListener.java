package si.valrinia.next.mobile.android.biro.cumulatives;

//Implemented by classes containing a cumulative listView.
interface RowClickListener {
    /**
     * Called with the index of the clicked row and that row's data.
     */
    void onRowClick(int idx, String data);
}
