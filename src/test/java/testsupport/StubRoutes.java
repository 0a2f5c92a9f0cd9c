package testsupport;

import java.util.ArrayList;
import java.util.List;

import appcommon.BaseParams;
import localserver.LocalServer;

/**
 * Routes of the APM report, common monitor and statistic servers on the local server. Each keeps
 * what is posted (LocalServer.received) and answers with how many posts it holds.
 */
public final class StubRoutes {
    public static final String APM = "/apm/report/event";
    public static final String MONITOR = "/apm/report/monitor_eventV2";
    public static final String STATISTIC = "/statistic/track/batch";

    /** HTTP status the APM route answers with; 200 gives a protobuf ResponseParams. */
    public static volatile int apmStatus = 200;

    private StubRoutes() {
    }

    public static LocalServer start() {
        LocalServer server = LocalServer.start();
        server.route(APM, req -> apmStatus != 200 ? LocalServer.Response.json(apmStatus, "{}")
                : LocalServer.Response.bytes(200, "application/x-protobuf", BaseParams.ResponseParams.newBuilder()
                .setResultMsg("kept " + posted(APM).size()).build().toByteArray()));
        server.route(MONITOR, req -> LocalServer.Response.json(200,
                "{\"code\":200,\"message\":\"ok\",\"data\":" + posted(MONITOR).size() + "}"));
        server.route(STATISTIC, req -> LocalServer.Response.json(200,
                "{\"code\":200,\"message\":\"ok\",\"data\":" + posted(STATISTIC).size() + "}"));
        return server;
    }

    public static List<LocalServer.Request> posted(String path) {
        List<LocalServer.Request> result = new ArrayList<>();
        for (LocalServer.Request req : LocalServer.start().received()) {
            if (req.path.equals(path)) {
                result.add(req);
            }
        }
        return result;
    }

    /** Waits up to five seconds for the count of posts to path to reach count. */
    public static List<LocalServer.Request> await(String path, int count) throws InterruptedException {
        for (int i = 0; i < 100 && posted(path).size() < count; i++) {
            Thread.sleep(50);
        }
        return posted(path);
    }
}
