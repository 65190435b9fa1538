package si.valrinia.next.mobile.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.HashMap;
import java.util.Map;

/**
 * Part of the stand-in business server ({@link StubServer}).
 * Code lists (/api/dll/codelist): filter form, data pages, add, edit, delete. The lists (filter
 * fields, columns, rows) come from stubs/data/codelists.json; each company gets its own copy in
 * {@link StubServer#shared}, which add/edit/delete change. The method key names the list:
 * "List" (filter form, data), "List|Dodaj[|OK]", "List|Popravi[|sifra|OK]", "List|Brisi|sifra".
 * A report's name stands for its code list; a report's Popravi sends the index of a row of its
 * spreadsheet for the sifra.
 */
public class CodeListHandler implements StubServer.DllHandler {

    @Override
    public String handle(StubServer server, StubServer.Call call) throws Exception {
        String key = call.methodField("key");
        if (key == null) throw new StubServer.Fault(400, "Manjka ključ metode.");
        String[] parts = key.split("\\|");
        String reportList = ReportHandler.codeListOf(parts[0]);
        boolean report = reportList != null;
        if (report) parts[0] = reportList; // a report's Dodaj/Popravi edit its code list
        JsonObject state = state(server, call);
        synchronized (state) {
            JsonObject lists = state.getAsJsonObject("lists");
            if (!lists.has(parts[0])) throw new StubServer.Fault(404, "Neznan šifrant " + parts[0]);
            JsonObject list = lists.getAsJsonObject(parts[0]);
            Map<String, String> values = call.values();
            String action = String.valueOf(call.methodField("action"));
            String step = parts.length > 1 ? parts[1] : "";
            JsonObject r = StubServer.reply(call);
            switch (action) {
                case "Parameters":
                    if (step.equals("Popravi") && parts.length > 2)
                        values = recordValues(list, row(list, report ? ReportHandler.partnerOfRow(call, parts[2]) : parts[2]));
                    r.add("parameters", step.isEmpty() ? filterForm(lists, list, values) : recordForm(list, values, step.equals("Popravi")));
                    return r.toString();
                case "Data":
                    JsonElement page = call.json.getAsJsonObject().get("Page");
                    r.add("data", data(list, values, page == null ? 1 : page.getAsInt(), state.get("pageSize").getAsInt()));
                    return r.toString();
                case "Insert": {
                    // The insert screen closes on a reply containing OK and shows any other text;
                    // the update screen ignores the reply and shows only an error status's text.
                    String error = check(list, values, null);
                    if (error != null) return error;
                    list.getAsJsonArray("rows").add(toRow(list, values));
                    return "OK";
                }
                case "Update": {
                    JsonArray old = row(list, values.get(column(list, 0)));
                    String error = check(list, values, old);
                    if (error != null) throw new StubServer.Fault(400, error);
                    JsonArray rows = list.getAsJsonArray("rows");
                    rows.set(indexOf(rows, old), toRow(list, values));
                    return "OK";
                }
                case "Delete": {
                    JsonArray rows = list.getAsJsonArray("rows");
                    rows.remove(indexOf(rows, row(list, parts.length > 2 ? parts[2] : "")));
                    return "OK";
                }
                default:
                    throw new StubServer.Fault(400, "Neznana akcija " + action);
            }
        }
    }

    /** The company's copy of the data file (lists and page size), made on first use. */
    private static JsonObject state(StubServer server, StubServer.Call call) {
        String company = "codelists:" + call.session.company.get("taxNumber").getAsString();
        return (JsonObject) server.shared.computeIfAbsent(company, k -> {
            try { return StubServer.load("codelists.json"); }
            catch (Exception e) { throw new IllegalStateException(e); }
        });
    }

    /** The company's current record of this code in a code list, by column code; null if there is none. */
    static Map<String, String> record(StubServer server, StubServer.Call call, String list, String code) {
        JsonObject state = state(server, call);
        synchronized (state) {
            JsonObject l = state.getAsJsonObject("lists").getAsJsonObject(list);
            for (JsonElement row : l.getAsJsonArray("rows"))
                if (row.getAsJsonArray().get(0).getAsString().equals(code)) return recordValues(l, row.getAsJsonArray());
            return null;
        }
    }

    /** Sent values by field code (null entries and values skipped). */
    private static String str(JsonObject o, String key, String fallback) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : fallback;
    }

    private static String column(JsonObject list, int i) {
        return list.getAsJsonArray("columns").get(i).getAsJsonObject().get("code").getAsString();
    }

    private static JsonArray row(JsonObject list, String sifra) throws StubServer.Fault {
        for (JsonElement row : list.getAsJsonArray("rows"))
            if (row.getAsJsonArray().get(0).getAsString().equals(sifra)) return row.getAsJsonArray();
        throw new StubServer.Fault(400, "Zapis s šifro " + sifra + " ne obstaja.");
    }

    private static int indexOf(JsonArray rows, JsonArray row) {
        for (int i = 0; i < rows.size(); i++) if (rows.get(i) == row) return i;
        return -1;
    }

    /** One DllView with every key the app reads. */
    private static JsonObject view(String code, String label, String type, String value) {
        JsonObject v = new JsonObject();
        v.addProperty("code", code);
        v.addProperty("label", label);
        v.addProperty("type", type);
        v.addProperty("value", value);
        v.add("dataSet", new JsonArray());
        v.addProperty("readOnly", false);
        v.addProperty("textAlignment", "left");
        v.addProperty("hasEvent", false);
        v.addProperty("hasButton", false);
        v.addProperty("codeListKeyColumn", "-1");
        v.addProperty("codeListValueColumn", "-1");
        v.addProperty("codeListKeyCode", "");
        return v;
    }

    private static JsonObject group(String label, JsonArray elements) {
        JsonObject g = new JsonObject();
        g.addProperty("label", label);
        g.addProperty("type", label.equals("Toolbar") ? "Toolbar" : "Group");
        g.add("elements", elements);
        return g;
    }

    /** A filter or record field from its definition, with the given value. */
    private static JsonObject field(JsonObject def, String value) {
        JsonObject v = view(def.get("code").getAsString(), def.get("label").getAsString(), str(def, "type", "Input"), value);
        for (String flag : new String[]{"readOnly", "hasEvent", "hasButton"})
            if (def.has(flag)) v.add(flag, def.get(flag));
        if (def.has("dataSet")) v.add("dataSet", def.get("dataSet"));
        if (v.get("hasButton").getAsBoolean()) {
            v.addProperty("codeListKeyColumn", "0");
            v.addProperty("codeListValueColumn", "1");
        }
        return v;
    }

    /** The filter form: sent values kept, the hit count and looked-up names computed. */
    private static JsonArray filterForm(JsonObject lists, JsonObject list, Map<String, String> values) {
        JsonArray groups = new JsonArray();
        for (JsonElement g : list.getAsJsonArray("filter")) {
            JsonArray elements = new JsonArray();
            for (JsonElement e : g.getAsJsonObject().getAsJsonArray("elements")) {
                JsonObject def = e.getAsJsonObject();
                String value = values.getOrDefault(def.get("code").getAsString(), str(def, "value", ""));
                if (def.has("dataSet") && !def.getAsJsonArray("dataSet").contains(new JsonPrimitive(value))) value = str(def, "value", "");
                if (def.has("count")) value = String.valueOf(matching(list, values).size());
                if (def.has("lookup")) {
                    JsonObject lookup = def.getAsJsonObject("lookup");
                    value = "";
                    for (JsonElement row : lists.getAsJsonObject(lookup.get("list").getAsString()).getAsJsonArray("rows"))
                        if (row.getAsJsonArray().get(0).getAsString().equals(values.get(lookup.get("code").getAsString())))
                            value = row.getAsJsonArray().get(1).getAsString();
                }
                elements.add(field(def, value));
            }
            groups.add(group(g.getAsJsonObject().get("label").getAsString(), elements));
        }
        JsonArray toolbar = new JsonArray();
        toolbar.add(view("Prikazi", "Prikaži", "Search", ""));
        String[][] actions = {{"Dodaj", "Dodaj"}, {"Popravi", "Popravi"}, {"Brisi", "Briši"}, {"Zapri", "Zapri"}, {"Prejšnji", "Prejšnji"}, {"Naslednji", "Naslednji"}};
        for (String[] a : actions) toolbar.add(view(a[0], a[1], "Action", ""));
        groups.add(group("Toolbar", toolbar));
        return groups;
    }

    /** The record form (Dodaj/Popravi): one field per column, the code read-only when editing. */
    private static JsonArray recordForm(JsonObject list, Map<String, String> values, boolean edit) {
        JsonArray elements = new JsonArray();
        JsonArray columns = list.getAsJsonArray("columns");
        for (int i = 0; i < columns.size(); i++) {
            JsonObject f = field(columns.get(i).getAsJsonObject(), values.getOrDefault(column(list, i), ""));
            if (i == 0 && edit) f.addProperty("readOnly", true);
            elements.add(f);
        }
        JsonArray groups = new JsonArray();
        groups.add(group(list.get("label").getAsString(), elements));
        JsonArray toolbar = new JsonArray();
        toolbar.add(view("OK", "Shrani", "Search", ""));
        groups.add(group("Toolbar", toolbar));
        return groups;
    }

    private static Map<String, String> recordValues(JsonObject list, JsonArray row) {
        Map<String, String> values = new HashMap<>();
        for (int i = 0; i < row.size(); i++) values.put(column(list, i), row.get(i).getAsString());
        return values;
    }

    private static JsonArray toRow(JsonObject list, Map<String, String> values) {
        JsonArray row = new JsonArray();
        for (int i = 0; i < list.getAsJsonArray("columns").size(); i++)
            row.add(values.getOrDefault(column(list, i), "").trim());
        return row;
    }

    /** Why the record can't be stored, or null. */
    private static String check(JsonObject list, Map<String, String> values, JsonArray old) {
        String sifra = values.getOrDefault(column(list, 0), "").trim();
        if (sifra.isEmpty()) return "Šifra je obvezna.";
        if (values.getOrDefault(column(list, 1), "").trim().isEmpty()) return "Naziv je obvezen.";
        if (old == null)
            for (JsonElement row : list.getAsJsonArray("rows"))
                if (row.getAsJsonArray().get(0).getAsString().equalsIgnoreCase(sifra)) return "Šifra " + sifra + " že obstaja.";
        for (JsonElement c : list.getAsJsonArray("columns")) {
            JsonObject col = c.getAsJsonObject();
            String v = values.getOrDefault(col.get("code").getAsString(), "").trim();
            if (str(col, "type", "").equals("DoubleInput") && number(v) == null)
                return "Polje " + col.get("label").getAsString() + " mora biti število.";
        }
        return null;
    }

    private static Double number(String s) {
        try { return Double.parseDouble(s.replace(',', '.')); } catch (NumberFormatException e) { return null; }
    }

    /** The rows that pass every filter field with a sent value. */
    private static JsonArray matching(JsonObject list, Map<String, String> values) {
        JsonArray result = new JsonArray();
        for (JsonElement row : list.getAsJsonArray("rows")) {
            boolean ok = true;
            for (JsonElement g : list.getAsJsonArray("filter"))
                for (JsonElement e : g.getAsJsonObject().getAsJsonArray("elements"))
                    ok &= matches(e.getAsJsonObject(), row.getAsJsonArray(), values.get(e.getAsJsonObject().get("code").getAsString()));
            if (ok) result.add(row);
        }
        return result;
    }

    private static boolean matches(JsonObject def, JsonArray row, String value) {
        if (!def.has("match") || value == null || value.trim().isEmpty() || value.equals(str(def, "any", null))) return true;
        String cell = row.get(def.get("column").getAsInt()).getAsString().toLowerCase();
        String v = value.trim().toLowerCase();
        switch (def.get("match").getAsString()) {
            case "contains": return cell.contains(v);
            case "prefix": return cell.startsWith(v);
            case "equals": return cell.equals(v);
            case "flag": return !(v.equals("true") || v.equals("1")) || cell.equals("da");
            case "from": return cell.compareTo(v) >= 0;
            case "max": return number(v) == null || number(cell) <= number(v);
            default: return true;
        }
    }

    private static JsonObject cell(String value, String type) {
        return StubServer.cell(type, value, "left", "#000000", type.equals("Header") ? "#DDDDDD" : "#FFFFFF");
    }

    /** Header plus the page's rows (page 1-based; a page before the first counts as the first). */
    private static JsonObject data(JsonObject list, Map<String, String> values, int page, int pageSize) {
        JsonObject data = new JsonObject();
        JsonArray widths = new JsonArray(), rows = new JsonArray(), header = new JsonArray();
        for (JsonElement c : list.getAsJsonArray("columns")) {
            widths.add(c.getAsJsonObject().get("width"));
            header.add(cell(c.getAsJsonObject().get("label").getAsString(), "Header"));
        }
        rows.add(StubServer.row(header));
        JsonArray hits = matching(list, values);
        for (int i = (Math.max(page, 1) - 1) * pageSize; i < hits.size() && i < Math.max(page, 1) * pageSize; i++) {
            JsonArray cells = new JsonArray();
            for (JsonElement v : hits.get(i).getAsJsonArray()) cells.add(cell(v.getAsString(), "Normal"));
            rows.add(StubServer.row(cells));
        }
        data.add("columnWidths", widths);
        data.add("rows", rows);
        return data;
    }
}
