package si.valrinia.next.mobile.stubserver;

/** Documents (/api/dll/vpdocument) and their lines. */
public class DocumentHandler implements StubServer.DllHandler {
    @Override
    public String handle(StubServer server, StubServer.Call call) throws Exception {
        throw new StubServer.Fault(404, "Not answered yet: " + call.path);
    }
}
