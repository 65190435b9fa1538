/*
 * Pairs a metadata string with one row of string values, both set by the constructor only.
 */
package si.valrinia.next.mobile.common.misc.structs;

import java.util.List;

/**
 * One row of an SRecordSet with its metadata entry.
 */
public class SRecord {
    private String metadata;
    private List<String> row;

    public SRecord(String metadata, List<String> row) {
        this.metadata = metadata;
        this.row = row;
    }
}
