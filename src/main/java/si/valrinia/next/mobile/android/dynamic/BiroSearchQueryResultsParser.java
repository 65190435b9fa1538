/*
 * Turns a JSON string of query results into a DllData table. Gson maps the whole JSON onto a
 * DllResponse, then its data part is taken, and the CRLF pairs in every cell value are replaced
 * with single spaces before the table is returned.
 */
package si.valrinia.next.mobile.android.dynamic;

import com.google.gson.Gson;

import si.valrinia.next.mobile.common.misc.structs.DllData;
import si.valrinia.next.mobile.common.misc.structs.DllResponse;

public class BiroSearchQueryResultsParser {

    public DllData parseQueryResults(String resultsJson)
    {
        DllResponse dllResponse = convertJsonToDllResponse(resultsJson);
        DllData results = dllResponse.getData();
        // The cleanup edits the row objects in place and returns the same DllData instance.
        return fixParsingErrors(results);
    }

    private DllResponse convertJsonToDllResponse(String resultsJson) {
        Gson gson = new Gson();
        return gson.fromJson(resultsJson, DllResponse.class);
    }

    // Replaces line breaks inside cell values with spaces
    private DllData fixParsingErrors(DllData results)
    {
        for (DllData.Row row : results.rows) {
            for (DllData.Row.Column column : row.columns) {
                // Only the two-character "\r\n" pair is replaced. For example, "a\r\nb" becomes "a
                // b", but a lone "\n" is left as it is.
                column.value = column.value.replaceAll("\r\n", " ");
            }
        }
        return results;
    }
}
