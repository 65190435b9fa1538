package si.valrinia.next.mobile.stubserver;

/** Point of sale (/api/dll/POS single calls and /api/dll/batch). */
public class PosHandler implements StubServer.DllHandler {
    @Override
    public String handle(StubServer server, StubServer.Call call) throws Exception {
        throw new StubServer.Fault(404, "Not answered yet: " + call.path);
    }
}
