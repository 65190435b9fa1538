package si.valrinia.next.mobile.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.imageio.ImageIO;

import jxl.Workbook;
import jxl.write.Label;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;

/**
 * Part of the stand-in business server ({@link StubServer}).
 * Reports (/api/dll/cumulative) and pictures (/api/dll/picture, GET picture/list/), seeded from
 * stubs/data/reports.json. Data builds a real .xls (jxl) from the report rows that match the
 * parameters; the rows of the last Data call of a login are what picture/list/?index=N and the
 * report's Popravi count (index 0 is the header row). Pictures are kept base64: PNG/JPEG made in
 * code, PDF written by hand.
 */
public class ReportHandler implements StubServer.DllHandler {
    private JsonObject data;
    private final Map<Integer, JsonObject> pictures = new LinkedHashMap<>();

    @Override
    public synchronized String handle(StubServer server, StubServer.Call call) throws Exception {
        if (data == null) seed();
        if (call.path.startsWith("picture/list")) return pictureList(call);
        if (call.path.startsWith("picture")) return picture(call);
        JsonObject report = report(call.methodField("key"));
        if (report == null) throw new StubServer.Fault(400, "Ni poročila " + call.methodField("key"));
        if ("Data".equals(call.methodField("action"))) return excel(server, call, report);
        return form(server, call, report);
    }

    /** The code list a report's rows come from (its Dodaj/Popravi edit that list), or null. */
    public static String codeListOf(String reportName) throws java.io.IOException {
        for (JsonElement r : StubServer.load("reports.json").getAsJsonArray("reports"))
            if (r.getAsJsonObject().get("name").getAsString().equals(reportName))
                return r.getAsJsonObject().get("codeList").getAsString();
        return null;
    }

    /** The name (column Naziv) of the code's record in the company's current code list, or "". */
    static String name(StubServer server, StubServer.Call call, String list, String code) {
        Map<String, String> record = CodeListHandler.record(server, call, list, code);
        return record == null ? "" : record.get("Naziv");
    }

    /** The partner of row N of the login's last report (counted as picture/list counts), or N if no such row. */
    static String partnerOfRow(StubServer.Call call, String n) {
        List<JsonObject> rows = rows(call);
        int index = Integer.parseInt(n);
        return index >= 1 && index <= rows.size() ? rows.get(index - 1).get("SifraPartnerja").getAsString() : n;
    }

    @SuppressWarnings("unchecked")
    private static List<JsonObject> rows(StubServer.Call call) {
        return (List<JsonObject>) call.session.state.getOrDefault("report:rows", new ArrayList<JsonObject>());
    }

    private void seed() throws Exception {
        data = StubServer.load("reports.json");
        for (JsonElement e : data.getAsJsonArray("pictures")) {
            JsonObject p = e.getAsJsonObject();
            String type = p.get("filetype").getAsString();
            byte[] bytes = type.equals("pdf") ? pdf(p.get("text").getAsString()) : image(type, Color.decode(p.get("color").getAsString()));
            pictures.put(p.get("recno").getAsInt(), picture(type, bytes));
        }
    }

    private JsonObject report(String name) {
        for (JsonElement r : data.getAsJsonArray("reports"))
            if (r.getAsJsonObject().get("name").getAsString().equals(name)) return r.getAsJsonObject();
        return null;
    }

    /** The parameter form, with the sent values kept and the partner's name looked up. */
    private String form(StubServer server, StubServer.Call call, JsonObject report) throws Exception {
        JsonArray groups = report.getAsJsonArray("parameters").deepCopy();
        for (JsonElement g : groups)
            for (JsonElement e : g.getAsJsonObject().getAsJsonArray("elements")) {
                JsonObject v = e.getAsJsonObject();
                String code = v.get("code").getAsString(), sent = call.parameter(code);
                if (sent != null) v.addProperty("value", sent);
                if (code.equals("NazivPartnerja")) {
                    String p = call.parameter("SifraPartnerja");
                    v.addProperty("value", name(server, call, "PartnerOpis", p));
                }
                v.addProperty("textAlignment", "left");
            }
        JsonObject r = StubServer.reply(call);
        r.add("parameters", groups);
        return r.toString();
    }

    /** Rows whose partner, article and date match the parameters (an empty parameter matches all). */
    static List<JsonObject> matching(StubServer.Call call, JsonObject report) {
        List<JsonObject> rows = new ArrayList<>();
        String partner = call.parameter("SifraPartnerja"), article = call.parameter("SifraArtikla");
        String from = call.parameter("DatumOd"), to = call.parameter("DatumDo");
        for (JsonElement e : report.getAsJsonArray("rows")) {
            JsonObject row = e.getAsJsonObject();
            String date = row.get("Datum").getAsString();
            if (partner != null && !partner.isEmpty() && !partner.equals(row.get("SifraPartnerja").getAsString())) continue;
            if (article != null && !article.isEmpty() && !article.equals(row.get("SifraArtikla").getAsString())) continue;
            if (from != null && !from.isEmpty() && date.compareTo(from) < 0) continue;
            if (to != null && !to.isEmpty() && date.compareTo(to) > 0) continue;
            rows.add(row);
        }
        return rows;
    }

    /** Sheet "Promet": one line per matching row; sheet "Po partnerjih": the sums per partner. */
    private String excel(StubServer server, StubServer.Call call, JsonObject report) throws Exception {
        List<JsonObject> rows = matching(call, report);
        call.session.state.put("report:rows", rows);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        WritableWorkbook wb = Workbook.createWorkbook(out);
        WritableSheet lines = wb.createSheet("Promet", 0), sums = wb.createSheet("Po partnerjih", 1);
        String[] head = {"Datum", "Partner", "Naziv", "Artikel", "Količina", "Znesek"};
        for (int c = 0; c < head.length; c++) lines.addCell(new Label(c, 0, head[c]));
        Map<String, Double> total = new LinkedHashMap<>();
        for (int r = 0; r < rows.size(); r++) {
            JsonObject row = rows.get(r);
            String p = row.get("SifraPartnerja").getAsString();
            String[] cells = {row.get("Datum").getAsString(), p, name(server, call, "PartnerOpis", p),
                    row.get("SifraArtikla").getAsString(), row.get("Kolicina").getAsString(), String.format(Locale.ROOT, "%.2f", row.get("Znesek").getAsDouble())};
            for (int c = 0; c < cells.length; c++) lines.addCell(new Label(c, r + 1, cells[c]));
            total.merge(p, row.get("Znesek").getAsDouble(), Double::sum);
        }
        sums.addCell(new Label(0, 0, "Partner"));
        sums.addCell(new Label(1, 0, "Znesek"));
        int r = 1;
        for (Map.Entry<String, Double> t : total.entrySet()) {
            sums.addCell(new Label(0, r, t.getKey()));
            sums.addCell(new Label(1, r++, String.format(Locale.ROOT, "%.2f", t.getValue())));
        }
        wb.write();
        wb.close();
        JsonObject reply = StubServer.reply(call);
        reply.addProperty("excelData", Base64.getEncoder().encodeToString(out.toByteArray()));
        return reply.toString();
    }

    /** GET picture/list/?index=N: the record numbers of the pictures of row N of the last report. */
    private String pictureList(StubServer.Call call) {
        List<JsonObject> rows = rows(call);
        int index = Integer.parseInt(call.query.substring(call.query.indexOf('=') + 1));
        JsonArray list = new JsonArray();
        if (index >= 1 && index <= rows.size())
            for (JsonElement p : rows.get(index - 1).getAsJsonArray("pictures")) list.add(p.getAsString());
        return list.toString();
    }

    /** {"RecNo", "IsTmp", ...}: a temporary picture (a printed document) or a stored one. */
    @SuppressWarnings("unchecked")
    private String picture(StubServer.Call call) {
        JsonObject req = call.json.getAsJsonObject();
        int recno = req.get("RecNo").getAsInt();
        Map<Integer, JsonObject> from = req.get("IsTmp").getAsBoolean()
                ? (Map<Integer, JsonObject>) call.session.state.getOrDefault("tmpPictures", new LinkedHashMap<Integer, JsonObject>())
                : pictures;
        JsonObject p = from.get(recno);
        if (p != null) return p.toString();
        JsonObject none = picture("png", new byte[0]);
        none.addProperty("status", "Ni slike " + recno);
        return none.toString();
    }

    static JsonObject picture(String type, byte[] bytes) {
        JsonObject p = new JsonObject();
        p.addProperty("status", "OK");
        p.addProperty("filetype", type);
        p.addProperty("content", Base64.getEncoder().encodeToString(bytes));
        return p;
    }

    /** A small picture of one colour ("png" or "jpg"). */
    static byte[] image(String type, Color color) throws Exception {
        BufferedImage img = new BufferedImage(32, 24, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 32; x++) for (int y = 0; y < 24; y++) img.setRGB(x, y, color.getRGB());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, type.equals("png") ? "png" : "jpeg", out);
        return out.toByteArray();
    }

    /** A one-page PDF (A4) with the given lines of text, written by hand. */
    static byte[] pdf(String... lines) {
        StringBuilder text = new StringBuilder("BT /F1 14 Tf 50 790 Td 18 TL");
        for (String l : lines) text.append(" (").append(l.replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)")).append(") '");
        text.append(" ET");
        String[] objects = {
                "<< /Type /Catalog /Pages 2 0 R >>",
                "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Contents 4 0 R /Resources << /Font << /F1 5 0 R >> >> >>",
                "<< /Length " + text.length() + " >>\nstream\n" + text + "\nendstream",
                "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>"};
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        StringBuilder xref = new StringBuilder("xref\n0 6\n0000000000 65535 f \n");
        for (int i = 0; i < objects.length; i++) {
            xref.append(String.format(Locale.ROOT, "%010d 00000 n \n", pdf.length()));
            pdf.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
        }
        int start = pdf.length();
        pdf.append(xref).append("trailer\n<< /Size 6 /Root 1 0 R >>\nstartxref\n").append(start).append("\n%%EOF\n");
        return pdf.toString().getBytes(StandardCharsets.ISO_8859_1);
    }
}
