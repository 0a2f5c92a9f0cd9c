/*
 * Stand-in for the APM report, common monitor and statistic servers, as routes of the local
 * server: each keeps what is posted to it (LocalServer.received) and answers with how many posts
 * it holds.
 */
package localserver;

import appcommon.BaseParams;

public final class ReportServer {
    public static final String APM = "/apm/report/event";
    public static final String MONITOR = "/apm/report/monitor_eventV2";
    public static final String STATISTIC = "/statistic/track/batch";

    /** HTTP status the APM route answers with; 200 gives a protobuf ResponseParams. */
    public volatile int apmStatus = 200;

    /** Business code the statistic route answers with; 200 is success. */
    public volatile int statisticCode = 200;

    private ReportServer() {
    }

    /** Adds the routes to the server; a later install replaces them. */
    public static ReportServer install(LocalServer server) {
        ReportServer rs = new ReportServer();
        server.route(APM, req -> rs.apmStatus != 200 ? LocalServer.Response.json(rs.apmStatus, "{}")
                : LocalServer.Response.bytes(200, "application/x-protobuf", BaseParams.ResponseParams.newBuilder()
                .setResultMsg("kept " + kept(server, APM)).build().toByteArray()));
        server.route(MONITOR, req -> LocalServer.Response.wrapped(200, "ok", kept(server, MONITOR)));
        server.route(STATISTIC, req -> LocalServer.Response.wrapped(rs.statisticCode, "ok", kept(server, STATISTIC)));
        return rs;
    }

    private static long kept(LocalServer server, String path) {
        return server.received().stream().filter(req -> req.path.equals(path)).count();
    }
}
