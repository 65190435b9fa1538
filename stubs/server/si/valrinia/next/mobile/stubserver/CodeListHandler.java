package si.valrinia.next.mobile.stubserver;

/** Code lists (/api/dll/codelist): filter form, data pages, add, edit, delete. */
public class CodeListHandler implements StubServer.DllHandler {
    @Override
    public String handle(StubServer server, StubServer.Call call) throws Exception {
        throw new StubServer.Fault(404, "Not answered yet: " + call.path);
    }
}
