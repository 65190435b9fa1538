package si.valrinia.next.mobile.stubserver;

/** Post book entries (/api/dll/registerpost) and scanned guests (/api/dll/idscanning). */
public class RegisterPostHandler implements StubServer.DllHandler {
    @Override
    public String handle(StubServer server, StubServer.Call call) throws Exception {
        throw new StubServer.Fault(404, "Not answered yet: " + call.path);
    }
}
