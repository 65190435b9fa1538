package si.valrinia.next.mobile.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Part of the stand-in business server ({@link StubServer}).
 * Documents (/api/dll/vpdocument) and their lines, seeded from stubs/data/documents.json and kept in
 * memory per company. Each login has a current document per type (the one its form shows); the
 * line commands (Seznam|...) act on the document the line list was last opened for, and a line's
 * number is its 1-based position in that document.
 */
public class DocumentHandler implements StubServer.DllHandler {
    private JsonObject data;

    @Override
    public synchronized String handle(StubServer server, StubServer.Call call) throws Exception {
        if (data == null) data = StubServer.load("documents.json");
        String type = call.methodField("key"), action = call.methodField("action");
        JsonObject all = (JsonObject) server.shared.computeIfAbsent("vpdoc:" + call.session.company.get("taxNumber").getAsString(),
                k -> data.getAsJsonObject("documents").deepCopy());
        if (!all.has(type)) all.add(type, new JsonArray());
        JsonArray docs = all.getAsJsonArray(type);
        String currentKey = "vpdoc:" + type;
        JsonObject doc = find(docs, call.parameter("Stevilka"));
        if (doc == null) doc = find(docs, (String) call.session.state.get(currentKey));
        if (doc == null && docs.size() > 0) doc = docs.get(docs.size() - 1).getAsJsonObject();
        String[] parts = action.split("\\|");
        switch (parts[0]) {
            case "Parameters":
                if (!call.parameters().isEmpty()) return form(server, call, data.getAsJsonArray("form"), values(call));
                break;
            case "Dodaj":
                JsonObject added = new JsonObject();
                int max = 0;
                for (JsonElement d : docs) max = Math.max(max, d.getAsJsonObject().get("Stevilka").getAsInt());
                added.addProperty("Stevilka", max + 1);
                added.add("lines", new JsonArray());
                docs.add(added);
                doc = added;
                // fall through: the new document takes the form's values
            case "Popravi":
                if (doc == null) break;
                for (String f : new String[]{"Datum", "SifraPartnerja", "NacinPlacila", "Opomba"})
                    doc.addProperty(f, call.parameter(f) == null ? "" : call.parameter(f));
                break;
            case "Prejsnji":
            case "Naslednji":
                int at = -1;
                for (int i = 0; i < docs.size(); i++) if (docs.get(i) == doc) at = i;
                at += parts[0].equals("Naslednji") ? 1 : -1;
                if (at >= 0 && at < docs.size()) doc = docs.get(at).getAsJsonObject();
                break;
            case "Brisi":
                if (doc == null) break;
                int gone = -1;
                for (int i = 0; i < docs.size(); i++) if (docs.get(i) == doc) gone = i;
                docs.remove(gone);
                doc = docs.size() == 0 ? null : docs.get(Math.min(gone, docs.size() - 1)).getAsJsonObject();
                break;
            case "Hitro isci":
                JsonObject hit = find(docs, parts.length > 1 ? parts[1] : null);
                if (hit != null) doc = hit;
                break;
            case "Tiskaj":
                return print(server, call, doc);
            case "Seznam":
                if (doc == null) throw new StubServer.Fault(400, "Ni dokumenta.");
                return lines(server, call, doc, parts);
            default:
                throw new StubServer.Fault(400, "Neznan ukaz " + action);
        }
        if (doc != null) call.session.state.put(currentKey, doc.get("Stevilka").getAsString());
        return form(server, call, data.getAsJsonArray("form"), doc);
    }

    private static JsonObject find(JsonArray docs, String number) {
        if (number != null)
            for (JsonElement d : docs)
                if (d.getAsJsonObject().get("Stevilka").getAsString().equals(number.trim())) return d.getAsJsonObject();
        return null;
    }

    private static JsonObject values(StubServer.Call call) {
        return StubServer.GSON.toJsonTree(call.values()).getAsJsonObject();
    }

    /** A form (document or line) filled from the record; names are looked up from the codes. */
    private String form(StubServer server, StubServer.Call call, JsonArray template, JsonObject record) {
        JsonArray groups = template.deepCopy();
        for (JsonElement g : groups)
            for (JsonElement e : g.getAsJsonObject().getAsJsonArray("elements")) {
                JsonObject v = e.getAsJsonObject();
                String code = v.get("code").getAsString();
                if (record != null && record.has(code)) v.addProperty("value", record.get(code).getAsString());
                if (code.equals("NazivPartnerja")) v.addProperty("value", name(server, call, "PartnerOpis", record, "SifraPartnerja"));
                v.addProperty("textAlignment", "left");
            }
        JsonObject r = StubServer.reply(call);
        r.add("parameters", groups);
        return r.toString();
    }

    private static String name(StubServer server, StubServer.Call call, String list, JsonObject record, String codeField) {
        String code = record == null || !record.has(codeField) ? "" : record.get(codeField).getAsString();
        return ReportHandler.name(server, call, list, code);
    }

    /** Tiskaj: the document printed as a PDF, kept as a temporary picture; its number is the reply. */
    @SuppressWarnings("unchecked")
    private String print(StubServer server, StubServer.Call call, JsonObject doc) throws Exception {
        if (doc == null) throw new StubServer.Fault(400, "Ni dokumenta.");
        JsonArray lines = doc.getAsJsonArray("lines");
        String[] out = new String[lines.size() + 3];
        out[0] = call.methodField("key") + " " + doc.get("Stevilka").getAsString() + " z dne " + doc.get("Datum").getAsString();
        out[1] = "Partner: " + doc.get("SifraPartnerja").getAsString() + " " + name(server, call, "PartnerOpis", doc, "SifraPartnerja");
        double sum = 0;
        for (int i = 0; i < lines.size(); i++) {
            JsonObject l = lines.get(i).getAsJsonObject();
            double amount = l.get("Kolicina").getAsDouble() * l.get("Cena").getAsDouble();
            sum += amount;
            out[i + 2] = (i + 1) + ". " + l.get("SifraArtikla").getAsString() + " " + l.get("Kolicina").getAsString() + " x " + l.get("Cena").getAsString() + " = " + String.format(Locale.ROOT, "%.2f", amount);
        }
        out[out.length - 1] = "Skupaj: " + String.format(Locale.ROOT, "%.2f", sum);
        Map<Integer, JsonObject> tmp = (Map<Integer, JsonObject>) call.session.state.computeIfAbsent("tmpPictures", k -> new LinkedHashMap<Integer, JsonObject>());
        int recno = 1000 + tmp.size() + 1;
        tmp.put(recno, ReportHandler.picture("pdf", ReportHandler.pdf(out)));
        JsonObject r = StubServer.reply(call);
        r.addProperty("excelData", String.valueOf(recno));
        return r.toString();
    }

    /** Seznam (the line grid), Seznam|Brisi|n, Seznam|Dodaj[|OK], Seznam|Popravi|n[|OK]. */
    private String lines(StubServer server, StubServer.Call call, JsonObject doc, String[] parts) throws Exception {
        JsonArray lines = doc.getAsJsonArray("lines");
        if (parts.length == 1) {
            call.session.state.put("vpdoc:" + call.methodField("key"), doc.get("Stevilka").getAsString());
            return grid(server, call, lines);
        }
        int n = parts[1].equals("Dodaj") ? lines.size() + 1 : Integer.parseInt(parts[2]);
        if (n < 1 || n > lines.size() + (parts[1].equals("Dodaj") ? 1 : 0)) throw new StubServer.Fault(400, "Ni postavke " + n + ".");
        boolean ok = parts[parts.length - 1].equals("OK");
        if (parts[1].equals("Brisi")) {
            lines.remove(n - 1);
            return "OK";
        }
        if (!ok) {
            JsonObject shown = call.parameters().isEmpty() ? (n <= lines.size() ? lines.get(n - 1).getAsJsonObject() : null) : values(call);
            return form(server, call, data.getAsJsonArray("lineForm"), shown);
        }
        JsonObject line = new JsonObject();
        String article = call.parameter("SifraArtikla");
        double qty, price;
        try {
            qty = Double.parseDouble(call.parameter("Kolicina").replace(',', '.'));
            price = Double.parseDouble(call.parameter("Cena").replace(',', '.'));
        } catch (Exception e) {
            return "Napaka: količina in cena morata biti števili.";
        }
        if (article == null || article.isEmpty() || qty <= 0) return "Napaka: izberite artikel in vpišite količino.";
        line.addProperty("SifraArtikla", article);
        line.addProperty("Kolicina", qty);
        line.addProperty("Cena", price);
        if (n > lines.size()) lines.add(line);
        else lines.set(n - 1, line);
        return "OK";
    }

    private String grid(StubServer server, StubServer.Call call, JsonArray lines) {
        JsonArray rows = new JsonArray();
        rows.add(row("Header", "Št.", "Šifra", "Artikel", "Količina", "Cena", "Znesek"));
        for (int i = 0; i < lines.size(); i++) {
            JsonObject l = lines.get(i).getAsJsonObject();
            rows.add(row("Normal", String.valueOf(i + 1), l.get("SifraArtikla").getAsString(), name(server, call, "ArtikelOpis", l, "SifraArtikla"),
                    l.get("Kolicina").getAsString(), l.get("Cena").getAsString(),
                    String.format(Locale.ROOT, "%.2f", l.get("Kolicina").getAsDouble() * l.get("Cena").getAsDouble())));
        }
        JsonObject d = new JsonObject();
        d.add("columnWidths", StubServer.GSON.toJsonTree(new int[]{20, 30, 60, 30, 30, 30}));
        d.add("rows", rows);
        JsonObject r = StubServer.reply(call);
        r.add("data", d);
        return r.toString();
    }

    private static JsonObject row(String type, String... values) {
        JsonArray cols = new JsonArray();
        for (String v : values) cols.add(StubServer.cell(type, v, "left", "#000000", "#FFFFFF"));
        return StubServer.row(cols);
    }
}
