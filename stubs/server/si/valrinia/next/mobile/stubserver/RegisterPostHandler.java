package si.valrinia.next.mobile.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

/**
 * Part of the stand-in business server ({@link StubServer}).
 * Post book entries (/api/dll/registerpost) and scanned guests (/api/dll/idscanning). The
 * RegisterPost form comes from stubs/data/registerpost.json; entries and guests are kept for the
 * whole company in server.shared ("registerpost:" / "guests:" + tax number).
 */
public class RegisterPostHandler implements StubServer.DllHandler {
    private final JsonObject data;

    public RegisterPostHandler() throws IOException {
        data = StubServer.load("registerpost.json");
    }

    @Override
    public String handle(StubServer server, StubServer.Call call) throws Exception {
        String company = call.session.company.get("taxNumber").getAsString();
        if (call.path.toLowerCase().startsWith("idscanning")) return guest(call, list(server, "guests:" + company));
        String action = call.methodField("action");
        if ("Parameters".equals(action)) return parameters(call);
        if ("Scan".equals(action)) return scan(call, list(server, "registerpost:" + company));
        throw new StubServer.Fault(400, "Neznan ukaz knjige pošte: " + action);
    }

    @SuppressWarnings("unchecked")
    public static List<JsonObject> list(StubServer server, String key) {
        return (List<JsonObject>) server.shared.computeIfAbsent(key, k -> new ArrayList<JsonObject>());
    }

    /** The form of the data file; an empty date is today. */
    private String parameters(StubServer.Call call) {
        JsonArray groups = data.getAsJsonArray("parameters").deepCopy();
        for (JsonElement g : groups)
            for (JsonElement e : g.getAsJsonObject().getAsJsonArray("elements")) {
                JsonObject v = e.getAsJsonObject();
                if (v.get("type").getAsString().equals("DatePicker") && v.get("value").getAsString().isEmpty())
                    v.addProperty("value", LocalDate.now().toString());
            }
        JsonObject r = StubServer.reply(call);
        r.add("parameters", groups);
        return r.toString();
    }

    /** Stores the form's values with the picture (IMAGE); needs a picture and a known TipPoste. */
    private String scan(StubServer.Call call, List<JsonObject> entries) {
        String image = call.parameter("IMAGE"), tip = call.parameter("TipPoste");
        JsonObject r = StubServer.reply(call);
        byte[] picture;
        try { picture = image == null ? new byte[0] : Base64.getDecoder().decode(image); }
        catch (IllegalArgumentException e) { picture = new byte[0]; }
        boolean knownTip = false;
        for (JsonElement g : data.getAsJsonArray("parameters"))
            for (JsonElement e : g.getAsJsonObject().getAsJsonArray("elements"))
                if (e.getAsJsonObject().get("code").getAsString().equals("TipPoste"))
                    knownTip = e.getAsJsonObject().getAsJsonArray("dataSet").contains(new JsonPrimitive(String.valueOf(tip)));
        if (picture.length == 0 || !knownTip) {
            r.addProperty("status", "Napaka");
            r.addProperty("message", picture.length == 0 ? "Vnos nima slike." : "Manjka tip pošte.");
            return r.toString();
        }
        JsonObject entry = new JsonObject();
        for (JsonElement p : call.parameters())
            if (p.isJsonObject() && p.getAsJsonObject().has("code") && !p.getAsJsonObject().get("code").isJsonNull())
                entry.add(p.getAsJsonObject().get("code").getAsString(), p.getAsJsonObject().get("value"));
        synchronized (entries) {
            entries.add(entry);
            r.addProperty("recNo", entries.size());
        }
        r.addProperty("status", "OK");
        return r.toString();
    }

    /** Stores the guest ("element"); a guest needs a name and a document number. */
    private String guest(StubServer.Call call, List<JsonObject> guests) {
        JsonElement e = call.json.isJsonObject() ? call.json.getAsJsonObject().get("element") : null;
        JsonObject g = e != null && e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
        JsonObject r = StubServer.reply(call);
        String missing = null;
        for (String field : new String[]{"LastName", "DocumentNumber"})
            if (!g.has(field) || g.get(field).isJsonNull() || g.get(field).getAsString().trim().isEmpty()) missing = field;
        r.addProperty("success", missing == null);
        if (missing != null) {
            r.addProperty("message", "Manjka podatek " + missing + ".");
        } else {
            synchronized (guests) { guests.add(g); }
            r.addProperty("message", "Gost je vpisan.");
        }
        return r.toString();
    }
}
