package si.valrinia.next.mobile.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

/**
 * Part of the stand-in business server ({@link StubServer}).
 * End of shift at the till: the POS verbs of the logout screen (CommandButtons, PregledDokumentov,
 * LastInvoice, X and Z reports, reprint, storno, change of a document). PosHandler hands a POS
 * call here first; null means "not a shift call". Reports and documents are computed from the
 * invoices in PosStore; a Z report closes the open shift.
 */
public class ShiftHandler {
    /** Logout-screen labels the server offers per order-tab type (the app skips the last two). */
    private static final String ALL_BUTTONS = "XOBRAČUN|ZOBRAČUN|PONOVI ZOBRAČUN|ZOBRAČUN OD VČERAJ|PREGLED DOKUMENTOV"
            + "|PONOVNO TISKAJ|SPREMENI OBSTOJEČ DOKUMENT|STORNIRAJ";
    private static final String TAIL = "|NAZAJ NA SEZNAM|IZHOD";
    static final String REPORT = "Promet partnerjev";
    private static final String RULE = "--------------------------------";

    /** verb = method "action", name/value = the ValueType's "type"/"value". */
    public String answer(StubServer server, StubServer.Call call, String verb, String name, String value) throws Exception {
        PosStore store = PosStore.of(server, call.session);
        JsonObject r = StubServer.reply(call);
        switch (verb + " " + name) {
            case "Get CommandButtons":
                PosHandler.State st = (PosHandler.State) call.session.state.get("pos");
                r.addProperty("info", buttons(st == null ? "POS" : st.ordertab) + TAIL);
                return r.toString();
            case "Get PregledDokumentov":
                r.addProperty("info", REPORT);
                return r.toString();
            case "Set SpremeniDokument":
                PosStore.Invoice doc = find(store, value);
                r.addProperty("errorMessage", doc == null ? "Dokument " + value + " ne obstaja."
                        : reopen(call, doc) ? "" : "Ni odprte mize.");
                return r.toString();
        }
        synchronized (store) {
            switch (verb) {
                case "LastInvoice":
                    r.addProperty("info", store.invoices.isEmpty() ? "" : String.valueOf(store.invoices.get(store.invoices.size() - 1).number));
                    return r.toString();
                case "XObracun":
                    return invoice(r, report("X OBRAČUN", open(store)));
                case "ZObracun":
                    return zReport(r, store, value);
                case "ZObracunPonoviOdVceraj":
                    return zReport(r, store, String.valueOf(store.lastZReport));
                case "RecreateInvoiceLocal":
                case "StornoInvoiceLocal": {
                    PosStore.Invoice inv = find(store, value);
                    if (inv == null) return error(r, "Dokument " + value + " ne obstaja.");
                    boolean storno = verb.startsWith("Storno");
                    if (storno && !storno(inv)) return error(r, "Dokument " + value + " je že storniran.");
                    String type = inv.documentType == null || inv.documentType.equals("POS") ? "RAČUN" : inv.documentType.toUpperCase(Locale.ROOT);
                    r.add("invoice", PosHandler.invoiceJson((storno ? "STORNO " : "") + type + " " + inv.number, inv));
                    r.addProperty("errorMessage", "");
                    return r.toString();
                }
                case "RecreateInvoiceRemote":
                case "StornoInvoiceRemote": {
                    PosStore.Invoice inv = find(store, value);
                    String err = inv == null ? "Dokument " + value + " ne obstaja." : "";
                    if (inv != null && verb.startsWith("Storno") && !storno(inv)) err = "Dokument " + value + " je že storniran.";
                    r.addProperty("errorMessage", err);
                    return r.toString();
                }
            }
        }
        return null;
    }

    /**
     * Puts the document's lines into the order tab's table "-1", the one the app selects after a
     * change of a document (ALogoutForm hands back CLICKEDTABLEINDEX -1); an invoice made from it
     * replaces the document.
     */
    private static boolean reopen(StubServer.Call call, PosStore.Invoice doc) {
        PosHandler.State st = (PosHandler.State) call.session.state.get("pos");
        if (st == null || st.tables.get(st.ordertab) == null) return false;
        synchronized (st) {
            List<PosHandler.Table> tables = st.tables.get(st.ordertab);
            tables.removeIf(t -> t.index.equals("-1"));
            PosHandler.Table t = new PosHandler.Table("-1", "Dokument " + doc.number);
            t.document = doc.number;
            for (PosStore.Line l : doc.lines) {
                PosStore.Line c = new PosStore.Line();
                c.code = l.code; c.description = l.description; c.comment = l.comment;
                c.quantity = l.quantity; c.price = l.price; c.discount = l.discount; c.ordered = true;
                t.lines.add(c);
            }
            if (doc.buyer != null) t.buyer = doc.buyer;
            tables.add(t);
        }
        return true;
    }

    private static String buttons(String ordertab) {
        if (ordertab.equals("POS")) return ALL_BUTTONS;
        if (ordertab.equals("PrenosMedSkladisci") || ordertab.startsWith("Prevzem")) return "PONOVNO TISKAJ|STORNIRAJ";
        return "PONOVNO TISKAJ";
    }

    private static PosStore.Invoice find(PosStore store, String number) {
        try {
            return store.find(Integer.parseInt(number.trim()));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static boolean storno(PosStore.Invoice inv) {
        if (inv.storno) return false;
        inv.storno = true;
        return true;
    }

    private static List<PosStore.Invoice> open(PosStore store) {
        List<PosStore.Invoice> l = new ArrayList<>();
        for (PosStore.Invoice i : store.invoices) if (i.zReport == 0) l.add(i);
        return l;
    }

    /** "" closes the open shift under the next Z number; a number repeats that Z report. */
    private static String zReport(JsonObject r, PosStore store, String id) {
        List<PosStore.Invoice> l = new ArrayList<>();
        int n;
        if (id.isEmpty()) {
            l = open(store);
            if (l.isEmpty()) return error(r, "Ni odprtih dokumentov za ZObračun.");
            n = ++store.lastZReport;
            for (PosStore.Invoice i : l) i.zReport = n;
        } else {
            try { n = Integer.parseInt(id.trim()); } catch (NumberFormatException e) { n = 0; }
            if (n < 1 || n > store.lastZReport) return error(r, "ZObračun " + id + " ne obstaja.");
            for (PosStore.Invoice i : store.invoices) if (i.zReport == n) l.add(i);
        }
        return invoice(r, report("Z OBRAČUN ŠT. " + n, l));
    }

    /** Turnover of the given invoices by payment method; storno documents are counted apart. */
    private static List<String[]> report(String title, List<PosStore.Invoice> invoices) {
        List<String[]> out = new ArrayList<>();
        out.add(new String[]{title, "Large"});
        out.add(new String[]{RULE, "Normal"});
        Map<String, Double> byMethod = new TreeMap<>();
        double total = 0, storno = 0;
        int count = 0, stornoCount = 0;
        for (PosStore.Invoice i : invoices) {
            if (i.storno) { stornoCount++; storno += i.total(); continue; }
            count++;
            total += i.total();
            String m = i.paymentMethod == null ? "" : i.paymentMethod;
            byMethod.put(m, byMethod.getOrDefault(m, 0.0) + i.total());
        }
        out.add(line("Dokumentov", String.valueOf(count)));
        for (Map.Entry<String, Double> e : byMethod.entrySet()) out.add(line(e.getKey(), PosHandler.money(e.getValue())));
        out.add(line("Stornirano (" + stornoCount + ")", PosHandler.money(storno)));
        out.add(new String[]{RULE, "Normal"});
        out.add(new String[]{"SKUPAJ EUR " + PosHandler.money(total), "Large"});
        return out;
    }

    /** Label left, value right, 32 characters wide. */
    private static String[] line(String label, String value) {
        int pad = Math.max(1, RULE.length() - label.length() - value.length());
        return new String[]{label + new String(new char[pad]).replace('\0', ' ') + value, "Normal"};
    }

    /** A report in the reply shape of an invoice; reports print without a QR code. */
    private static String invoice(JsonObject r, List<String[]> lines) {
        JsonObject inv = new JsonObject();
        inv.addProperty("qrCode", "");
        inv.addProperty("invoiceNo", lines.get(0)[0]);
        JsonArray data = new JsonArray();
        for (String[] l : lines) {
            JsonObject o = new JsonObject();
            o.addProperty("text", l[0]);
            o.addProperty("font", l[1]);
            data.add(o);
        }
        inv.add("data", data);
        r.add("invoice", inv);
        r.addProperty("errorMessage", "");
        return r.toString();
    }

    private static String error(JsonObject r, String message) {
        JsonObject inv = new JsonObject();
        inv.addProperty("qrCode", "");
        inv.add("data", new JsonArray());
        r.add("invoice", inv);
        r.addProperty("errorMessage", message);
        return r.toString();
    }
}
