package si.valrinia.next.mobile.stubserver;

import java.util.ArrayList;
import java.util.List;

/**
 * Part of the stand-in business server ({@link StubServer}).
 * Point-of-sale records that all logins of a company share: the invoices made at the till and
 * the Z reports that closed their shifts. PosHandler adds invoices; ShiftHandler reads them.
 */
public class PosStore {

    /** One sold line of an invoice. */
    public static class Line {
        public String code, description, comment = "";
        public double quantity, price, discount; // discount in percent
        /** Sent to the kitchen or bar (NAROČILO); a line without a code is a separator. */
        public boolean ordered;

        public double amount() {
            return Math.round(quantity * price * (100 - discount)) / 100.0;
        }
    }

    public static class Invoice {
        public int number;
        public String table, buyer, taxNumber, paymentMethod, documentType;
        public final List<Line> lines = new ArrayList<>();
        public boolean storno;
        /** Number of the Z report that closed this invoice's shift; 0 while the shift is open. */
        public int zReport;

        public double total() {
            double t = 0;
            for (Line l : lines) t += l.amount();
            return Math.round(t * 100) / 100.0;
        }
    }

    public final List<Invoice> invoices = new ArrayList<>();
    public int lastZReport;

    public static PosStore of(StubServer server, StubServer.Session session) {
        return (PosStore) server.shared.computeIfAbsent("pos:" + session.company.get("taxNumber").getAsString(), k -> new PosStore());
    }

    /** Adds the invoice under the next number; one with a number (a re-issued document) replaces that one. */
    public synchronized Invoice add(Invoice invoice) {
        if (invoice.number != 0) {
            invoices.set(invoices.indexOf(find(invoice.number)), invoice);
            return invoice;
        }
        invoice.number = invoices.size() + 1;
        invoices.add(invoice);
        return invoice;
    }

    public synchronized Invoice find(int number) {
        for (Invoice i : invoices) if (i.number == number) return i;
        return null;
    }
}
