/*
 * Table of string rows parsed by Gson, with one metadata string per row and optional column
 * weights, that can be iterated as SRecord objects. The iterator pairs row i of data with metadata
 * entry i. It stops at the end of data or at the first null row.
 */
package si.valrinia.next.mobile.common.misc.structs;

import com.google.gson.annotations.SerializedName;

import java.util.Iterator;
import java.util.List;

public class SRecordSet implements Iterable<SRecord> {
    @SerializedName("metadata")
    private List<String> metadata = null;
    @SerializedName("column_weights")
    private List<Integer> columnWeights = null;
    @SerializedName("data")
    private List<List<String>> data = null;

    public List<Integer> getColumnWeights() { return this.columnWeights; }

    /**
     * Reports one fewer than the number of data lists: five lists give 4, while the iterator still
     * walks all five.
     */
    public int getNRows() { return data == null ? 0 : data.size() - 1; }

    public int getNCols()
    {
        // Column count is the width of the first data list, so an empty non-null data list throws
        // IndexOutOfBoundsException.
        return data == null ? 0 : data.get(0).size();
    }

    public boolean hasNoData() {
        // Needs a non-null, non-empty metadata list; only its first entry is checked.
        return this.metadata.get(0).equals("NoData");
    }

    @Override
    public Iterator<SRecord> iterator() {
        return new Iterator<SRecord>()
        {
            private int pos = 0;

            @Override
            public boolean hasNext() {
                // A null row ends iteration early, even if more rows follow.
                return pos < getCount() && data.get(pos) != null;
            }

            @Override
            public SRecord next() {
                // next does not check hasNext, and metadata must have at least as many entries as
                // the rows iterated.
                return new SRecord(metadata.get(pos), data.get(pos++));
            }

            @Override
            public void remove() {
                throw new UnsupportedOperationException();
            }
        };
    }

    private int getCount()
    {
        return data == null ? 0 : data.size();
    }
}
