package si.valrinia.next.mobile.stubserver;

import java.io.IOException;

/** Registers the handler of every /api/dll area on a stand-in server. */
public final class Areas {
    private Areas() {}

    public static StubServer registerAll(StubServer s) throws IOException {
        CodeListHandler codeLists = new CodeListHandler();
        s.register("codelist", codeLists);
        ReportHandler reports = new ReportHandler();
        s.register("cumulative", reports).register("picture", reports);
        s.register("vpdocument", new DocumentHandler());
        RegisterPostHandler registerPost = new RegisterPostHandler();
        s.register("registerpost", registerPost).register("idscanning", registerPost);
        PosHandler pos = new PosHandler();
        s.register("pos", pos).register("batch", pos);
        return s;
    }
}
