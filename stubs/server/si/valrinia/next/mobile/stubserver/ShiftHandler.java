package si.valrinia.next.mobile.stubserver;

/**
 * End of shift at the till: the POS verbs of the logout screen (CommandButtons, PregledDokumentov,
 * LastInvoice, X and Z reports, reprint, storno, change of a document). PosHandler hands a POS
 * call here first; null means "not a shift call".
 */
public class ShiftHandler {
    /** verb = method "action", name/value = the ValueType's "type"/"value". */
    public String answer(StubServer server, StubServer.Call call, String verb, String name, String value) throws Exception {
        return null;
    }
}
