package si.valrinia.next.mobile.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Part of the stand-in business server ({@link StubServer}).
 * Point of sale (/api/dll/POS single calls and /api/dll/batch): per login, for each ordertab type
 * (POS, Dobavnica, Inventura|CE, ...) its tables with their order grids and buyers, seeded from
 * stubs/data/pos.json together with the item types (their articles by code), payment methods and
 * discount types. Articles and buyers are the company's code-list records ({@link CodeListHandler}).
 * Invoices and other documents made from a grid go to the company's {@link PosStore}.
 */
public class PosHandler implements StubServer.DllHandler {
    private final ShiftHandler shift = new ShiftHandler();
    private JsonObject data;

    /** One table of an ordertab type: its order grid (lines; a null code is a separator) and buyer. */
    static class Table {
        String index, name, buyer = "";
        int position;
        /** The number of the document this table's grid re-issues (SpremeniDokument), 0 for none. */
        int document;
        final List<PosStore.Line> lines = new ArrayList<>();
        Table(String index, String name) { this.index = index; this.name = name; }
    }

    /** The POS state of one login. */
    static class State {
        String ordertab = "POS", itemType;
        final Map<String, List<Table>> tables = new HashMap<>();
        final Map<String, String> active = new HashMap<>();
    }

    @Override
    public String handle(StubServer server, StubServer.Call call) throws Exception {
        synchronized (this) { if (data == null) data = StubServer.load("pos.json"); }
        if (call.json.isJsonArray()) {
            JsonArray out = new JsonArray();
            for (JsonElement e : call.json.getAsJsonArray())
                out.add(JsonParser.parseString(single(server, new StubServer.Call(call.session, call.path, call.query, e))));
            return out.toString();
        }
        return single(server, call);
    }

    private String single(StubServer server, StubServer.Call call) throws Exception {
        String verb = call.methodField("action");
        JsonElement p = call.json.isJsonObject() ? call.json.getAsJsonObject().get("parameters") : null;
        JsonObject vt = p != null && p.isJsonObject() ? p.getAsJsonObject() : new JsonObject();
        String name = vt.has("type") && !vt.get("type").isJsonNull() ? vt.get("type").getAsString() : "";
        String value = vt.has("value") && !vt.get("value").isJsonNull() ? vt.get("value").getAsString() : "";
        String r = shift.answer(server, call, verb, name, value);
        if (r != null) return r;
        State st = (State) call.session.state.computeIfAbsent("pos", k -> new State());
        synchronized (st) {
            return answer(server, call, st, String.valueOf(verb), name, value).toString();
        }
    }

    private JsonObject answer(StubServer server, StubServer.Call call, State st, String verb, String name, String value) throws Exception {
        JsonObject r = StubServer.reply(call);
        Table t = active(st);
        switch (verb + " " + name) {
            case "Set Ordertab": st.ordertab = value; return set(r, "");
            case "Set SetMiza":
                if (find(st, value) == null) return set(r, "Miza " + value + " ne obstaja.");
                st.active.put(st.ordertab, value);
                return set(r, "");
            case "Set SetVrsta": st.itemType = value; return set(r, "");
            case "Set TouchscreenArtikelNaGrid": {
                Map<String, String> item = article(server, call, st, value);
                if (item == null) return set(r, "Artikel " + value + " ne obstaja.");
                PosStore.Line l = new PosStore.Line();
                l.code = value;
                l.description = item.get("Naziv");
                l.price = Double.parseDouble(item.get("Cena"));
                l.quantity = 1;
                t.lines.add(l);
                t.position = t.lines.size();
                return set(r, "");
            }
            case "Set SetGridPosition":
                t.position = Integer.parseInt(value);
                return set(r, "");
            case "Set GridDeleteRow": case "Set SetGridKolicina": case "Set SetGridKomentar": case "Set SetPopust": {
                if (t.position < 1 || t.position > t.lines.size()) return set(r, "Ni izbrane vrstice.");
                PosStore.Line l = t.lines.get(t.position - 1);
                if (name.equals("GridDeleteRow")) t.lines.remove(t.position - 1);
                else if (name.equals("SetGridKomentar")) l.comment = value;
                else if (name.equals("SetPopust")) {
                    Double d = discount(value);
                    if (d == null) return set(r, "Napačen popust.");
                    l.discount = d;
                } else {
                    try { l.quantity = Double.parseDouble(value.replace(',', '.')); }
                    catch (NumberFormatException e) { return set(r, "Količina mora biti število."); }
                }
                return set(r, "");
            }
            case "Set SetPopustAll": {
                Double d = discount(value);
                if (d == null) return set(r, "Napačen popust.");
                for (PosStore.Line l : t.lines) if (l.code != null) l.discount = d;
                return set(r, "");
            }
            case "Set SetPOSKupec": t.buyer = value; return set(r, "");
            case "Set SetImeMize": t.name = value; return set(r, "");
            case "Set Locitev": {
                PosStore.Line l = new PosStore.Line();
                l.description = "--- Ločitev ---";
                t.lines.add(l);
                return set(r, "");
            }
            case "Get TouchMize": {
                JsonArray a = new JsonArray();
                a.add(element("#607D8B", "VSTL", "-2", "", "VSTL"));
                for (Table x : tables(st))
                    a.add(element(x.lines.isEmpty() ? "#455A64" : "#E65100", x.name, x.index, x == t ? "Active" : "", ""));
                r.add("get", a);
                return r;
            }
            case "Get TouchVrste": {
                JsonArray a = new JsonArray();
                for (JsonElement e : data.getAsJsonArray("itemTypes")) {
                    JsonObject type = e.getAsJsonObject();
                    a.add(element(type.get("color").getAsString(), type.get("name").getAsString(), type.get("index").getAsString(), "", ""));
                }
                r.add("get", a);
                return r;
            }
            case "Get TouchArtikli": {
                JsonArray a = new JsonArray();
                JsonObject type = itemType(st.itemType);
                for (JsonElement code : type.getAsJsonArray("items")) {
                    Map<String, String> item = article(server, call, st, code.getAsString());
                    if (item != null) a.add(element(type.get("color").getAsString(), item.get("Naziv"), code.getAsString(), "", code.getAsString()));
                }
                r.add("get", a);
                return r;
            }
            case "Get GetPOSKupec":
                r.addProperty("info", t.buyer.isEmpty() ? "" : t.buyer + "|" + buyerName(server, call, t.buyer));
                return r;
            case "Info GetTotal":
                r.addProperty("info", money(total(t.lines)));
                return r;
            case "Data GetGrid": r.add("data", grid(t)); return r;
            case "Data GetGridOpenTables": r.add("data", openTables(st)); return r;
            case "PaymentMethods GetNaciniPlacila": r.add("pairList", pairs("paymentMethods")); return r;
            case "DiscountTypes GetVrstePopustov": r.add("pairList", pairs("discountTypes")); return r;
            case "CreateInvoiceLocal NarediRacun": case "CreateInvoiceRemote NarediRacun": {
                String[] v = value.split("\\|", -1);
                String method = v.length > 1 ? label("paymentMethods", v[1]) : null;
                if (method == null) return set(r, "Neznan način plačila.");
                if (items(t) == 0) return set(r, "Miza nima artiklov.");
                String tax = v[0].isEmpty() || v[0].equals("null") ? null : v[0];
                PosStore.Invoice inv = document(server, call, st, t, st.ordertab, method, tax, t.buyer);
                if (verb.equals("CreateInvoiceRemote")) return set(r, "");
                r.add("invoice", invoiceJson("RAČUN " + inv.number, inv));
                r.addProperty("errorMessage", "");
                return r;
            }
            case "SendOrderLocal ": case "SendOrderRemote ": {
                PosStore.Invoice order = new PosStore.Invoice();
                order.table = t.name;
                for (PosStore.Line l : t.lines) if (l.code != null && !l.ordered) { l.ordered = true; order.lines.add(l); }
                if (verb.equals("SendOrderRemote")) return set(r, "");
                r.add("invoice", invoiceJson("NAROČILO", order));
                r.addProperty("errorMessage", "");
                return r;
            }
            case "PrintReceipt Tiskaj": {
                String[] v = value.split("\\|\\|", 2);
                String buyer = v[0].isEmpty() || v[0].equals("null") ? t.buyer : v[0];
                String type = call.methodField("key") == null || call.methodField("key").isEmpty() ? st.ordertab : call.methodField("key");
                if (items(t) == 0) return set(r, "Miza nima artiklov.");
                PosStore.Invoice doc = document(server, call, st, t, type, null, null, buyer);
                r.add("invoice", invoiceJson(type.toUpperCase(Locale.ROOT) + " " + doc.number, doc, v.length > 1 ? v[1] : ""));
                r.addProperty("errorMessage", "");
                return r;
            }
            default:
                throw new StubServer.Fault(400, "Neznan ukaz POS: " + verb + " " + name);
        }
    }

    /** Makes a document of the given type from the table's grid; the grid and buyer are then empty. */
    private PosStore.Invoice document(StubServer server, StubServer.Call call, State st, Table t, String type, String method, String tax, String buyer) {
        PosStore.Invoice inv = new PosStore.Invoice();
        inv.number = t.document;
        inv.table = t.name;
        inv.buyer = buyer.isEmpty() ? null : buyer;
        inv.taxNumber = tax;
        inv.paymentMethod = method;
        inv.documentType = type;
        for (PosStore.Line l : t.lines) if (l.code != null) inv.lines.add(l);
        t.lines.clear();
        t.buyer = "";
        t.position = 0;
        t.document = 0;
        return PosStore.of(server, call.session).add(inv);
    }

    /** The reply's "invoice": a title line, intro lines, the table, buyer, sold lines and total. */
    public static JsonObject invoiceJson(String title, PosStore.Invoice inv, String... intro) {
        JsonArray lines = new JsonArray();
        line(lines, title, "Large");
        for (String s : intro) if (!s.isEmpty()) line(lines, s, "Normal");
        if (inv.table != null) line(lines, "Miza: " + inv.table, "Normal");
        if (inv.buyer != null) line(lines, "Kupec: " + inv.buyer, "Normal");
        for (PosStore.Line l : inv.lines) {
            line(lines, l.description + " " + quantity(l.quantity) + " x " + money(l.price) + " = " + money(l.amount())
                    + (l.discount != 0 ? " (-" + quantity(l.discount) + " %)" : ""), "Normal");
            if (!l.comment.isEmpty()) line(lines, "  " + l.comment, "Normal");
        }
        line(lines, "SKUPAJ: " + money(inv.total()) + " EUR", "Large");
        if (inv.paymentMethod != null) line(lines, "Plačilo: " + inv.paymentMethod, "Normal");
        if (inv.taxNumber != null) line(lines, "Davčna št.: " + inv.taxNumber, "Normal");
        JsonObject o = new JsonObject();
        o.addProperty("qrCode", "DOC|" + inv.number + "|" + money(inv.total()));
        o.addProperty("invoiceNo", String.valueOf(inv.number));
        o.add("data", lines);
        return o;
    }

    private static void line(JsonArray lines, String text, String font) {
        JsonObject l = new JsonObject();
        l.addProperty("text", text);
        l.addProperty("font", font);
        lines.add(l);
    }

    private static JsonObject set(JsonObject r, String error) {
        r.addProperty("errorMessage", error);
        return r;
    }

    private static JsonObject element(String background, String description, String index, String status, String tag) {
        JsonObject o = new JsonObject();
        o.addProperty("backgroundColor", background);
        o.addProperty("description", description);
        o.addProperty("foregroundColor", "#FFFFFF");
        o.addProperty("index", index);
        o.addProperty("status", status);
        o.addProperty("tag", tag);
        return o;
    }

    private List<Table> tables(State st) {
        return st.tables.computeIfAbsent(st.ordertab, k -> {
            List<Table> list = new ArrayList<>();
            for (JsonElement e : data.getAsJsonArray("tables"))
                list.add(new Table(e.getAsJsonObject().get("index").getAsString(), e.getAsJsonObject().get("name").getAsString()));
            return list;
        });
    }

    private Table find(State st, String index) {
        for (Table x : tables(st)) if (x.index.equals(index)) return x;
        return null;
    }

    private Table active(State st) {
        return find(st, st.active.computeIfAbsent(st.ordertab, k -> data.get("activeTable").getAsString()));
    }

    private JsonObject itemType(String index) {
        for (JsonElement e : data.getAsJsonArray("itemTypes"))
            if (e.getAsJsonObject().get("index").getAsString().equals(index)) return e.getAsJsonObject();
        return data.getAsJsonArray("itemTypes").get(0).getAsJsonObject();
    }

    private static String buyerName(StubServer server, StubServer.Call call, String code) {
        Map<String, String> partner = CodeListHandler.record(server, call, "PartnerOpis", code);
        return partner == null ? code : partner.get("Naziv");
    }

    /**
     * The article's record in the code list the app picks articles from in this ordertab type:
     * purchase articles in Inventura and Odpis (OrdertabIntentFactory), sold articles otherwise.
     */
    private static Map<String, String> article(StubServer server, StubServer.Call call, State st, String code) {
        String list = st.ordertab.contains("Inventura") || st.ordertab.contains("Odpis") ? "ArtikelNabavaOpis" : "ArtikelOpis";
        return CodeListHandler.record(server, call, list, code);
    }

    /** A discount type's id gives its percent; otherwise the value is a percent from 0 to 100. */
    private Double discount(String value) {
        for (JsonElement e : data.getAsJsonArray("discountTypes"))
            if (e.getAsJsonObject().get("id").getAsString().equals(value)) return e.getAsJsonObject().get("percent").getAsDouble();
        try {
            double d = Double.parseDouble(value.replace(',', '.'));
            return d < 0 || d > 100 ? null : d;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private JsonArray pairs(String key) {
        JsonArray a = new JsonArray();
        for (JsonElement e : data.getAsJsonArray(key)) {
            JsonObject pair = new JsonObject();
            pair.add("label", e.getAsJsonObject().get("label"));
            pair.add("id", e.getAsJsonObject().get("id"));
            a.add(pair);
        }
        return a;
    }

    private String label(String key, String id) {
        for (JsonElement e : data.getAsJsonArray(key))
            if (e.getAsJsonObject().get("id").getAsString().equals(id)) return e.getAsJsonObject().get("label").getAsString();
        return null;
    }

    private static int items(Table t) {
        int n = 0;
        for (PosStore.Line l : t.lines) if (l.code != null) n++;
        return n;
    }

    private static double total(List<PosStore.Line> lines) {
        double s = 0;
        for (PosStore.Line l : lines) s += l.amount();
        return Math.round(s * 100) / 100.0;
    }

    static String money(double d) { return String.format(Locale.ROOT, "%.2f", d); }

    static String quantity(double d) { return d == Math.rint(d) ? String.valueOf((long) d) : String.valueOf(d); }

    /** The order grid: a header row, one row per line (sent lines in green) and, with lines, a sum row. */
    private static JsonObject grid(Table t) {
        JsonArray rows = new JsonArray();
        rows.add(row("Header", "#000000", "Artikel", "Količina", "Cena", "Popust", "Komentar", "Znesek"));
        for (PosStore.Line l : t.lines)
            rows.add(l.code == null ? row("Normal", "#000000", l.description, "", "", "", "", "")
                    : row("Normal", l.ordered ? "#1B5E20" : "#000000", l.description, quantity(l.quantity), money(l.price),
                    l.discount == 0 ? "" : quantity(l.discount) + " %", l.comment, money(l.amount())));
        if (!t.lines.isEmpty()) rows.add(row("Sum", "#000000", "Skupaj", "", "", "", "", money(total(t.lines))));
        return data(rows, 60, 30, 30, 30, 50, 35);
    }

    private JsonObject openTables(State st) {
        JsonArray rows = new JsonArray();
        rows.add(row("Header", "#000000", "Miza", "Naziv", "Znesek"));
        for (Table x : tables(st))
            if (items(x) > 0) rows.add(row("Normal", "#000000", x.index, x.name, money(total(x.lines))));
        return data(rows, 30, 60, 35);
    }

    private static JsonObject data(JsonArray rows, int... widths) {
        JsonObject d = new JsonObject();
        JsonArray w = new JsonArray();
        for (int i : widths) w.add(i);
        d.add("columnWidths", w);
        d.add("rows", rows);
        return d;
    }

    private static JsonObject row(String type, String foreground, String... values) {
        JsonArray columns = new JsonArray();
        for (int i = 0; i < values.length; i++)
            columns.add(StubServer.cell(type, values[i], i == 0 || i == values.length - 2 ? "left" : "right", foreground, "#FFFFFF"));
        return StubServer.row(columns);
    }
}
