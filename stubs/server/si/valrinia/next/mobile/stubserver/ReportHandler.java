package si.valrinia.next.mobile.stubserver;

/** Reports (/api/dll/cumulative) and pictures (/api/dll/picture, GET picture/list/). */
public class ReportHandler implements StubServer.DllHandler {
    @Override
    public String handle(StubServer server, StubServer.Call call) throws Exception {
        throw new StubServer.Fault(404, "Not answered yet: " + call.path);
    }
}
