/*
 * Gson model of a table: column widths plus rows, each row a list of styled columns holding a type
 * and a value. DllTable renders it with one DllTableCell per column, and the mock builders produce
 * placeholder data in the same shape.
 */
package si.valrinia.next.mobile.common.misc.structs;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

// Data model.
public class DllData
{
    /**
     * One entry per column; DllTable multiplies each by 2.5 to get a cell width in pixels.
     */
    @SerializedName("columnWidths")
    public ArrayList<Integer> columnWidths;

    @SerializedName("rows")
    public ArrayList<Row> rows;


    /**
     * Builds rows × columns placeholder cells: mockRows(3, 2) yields three rows of two cells, with
     * the first row's cells typed Header and the rest Normal.
     */
    public static ArrayList<Row> mockRows(int rows, int columns)
    {
        ArrayList<Row> mockRows = new ArrayList<>();

        for(int i = 0; i < rows; i++)
        {
            mockRows.add(Row.mockRow(i, columns));
        }

        return mockRows;
    }


    public static class Row
    {
        @SerializedName("columns")
        public ArrayList<Column> columns;


        static Row mockRow(int rowIndex, int columns)
        {
            Row mockRow = new Row();
            mockRow.columns = new ArrayList<>();

            for(int i = 0; i < columns; i++)
            {
                mockRow.columns.add(Row.Column.mockColumn(rowIndex));
            }

            return mockRow;
        }


        public static class Column
        {
            @SerializedName("horizontalAlignment")
            String horizontalAlignment;
            @SerializedName("fontBold")
            boolean fontBold;
            @SerializedName("foregroundColor")
            String foregroundColor;
            @SerializedName("backgroundColor")
            String backgroundColor;


            /**
             * Expected to be Header, Normal or Sum, the types DllTableCell styles.
             */
            @SerializedName("type")
            public String type;
            @SerializedName("value")
            public String value;

            @SerializedName("verticalAlignment")
            private String verticalAlignment;


            static Column mockColumn(int rowIndex)
            {
                Column mockColumn = new Column();

                mockColumn.horizontalAlignment = "left";
                mockColumn.fontBold = false;
                // Colors use a form Color.parseColor accepts, since DllTableCell parses them for
                // Normal cells.
                mockColumn.foregroundColor = "#000000";
                mockColumn.backgroundColor = "#ffffff";

                mockColumn.value = "Value";
                mockColumn.type = rowIndex > 0 ? "Normal" : "Header";

                return mockColumn;
            }
        }
    }
}
