package testsupport;

import java.util.ArrayList;
import java.util.List;

import app.settings.SettingsHolder;
import appcommon.BaseParams;
import com.torsavex.awesome.network.EnvironmentConfig;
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

    /** Business code the statistic route answers with; 200 is success. */
    public static volatile int statisticCode = 200;

    private StubRoutes() {
    }

    /**
     * Starts the server with these routes and points the app's clients at it: the STUB environment
     * takes its base URL from stub.baseUrl. The report calls themselves are not tracked as APM
     * network events unless a test turns the APM switch on.
     */
    public static LocalServer start() {
        LocalServer server = LocalServer.start();
        System.setProperty("stub.baseUrl", server.baseUrl() + "/");
        EnvironmentConfig.currentEnvironment = EnvironmentConfig.Environment.STUB;
        SettingsHolder.getInstance().getSettings().enabled = false;
        server.route(APM, req -> apmStatus != 200 ? LocalServer.Response.json(apmStatus, "{}")
                : LocalServer.Response.bytes(200, "application/x-protobuf", BaseParams.ResponseParams.newBuilder()
                .setResultMsg("kept " + posted(APM).size()).build().toByteArray()));
        server.route(MONITOR, req -> LocalServer.Response.json(200,
                "{\"code\":200,\"message\":\"ok\",\"data\":" + posted(MONITOR).size() + "}"));
        server.route(STATISTIC, req -> LocalServer.Response.json(200,
                "{\"code\":" + statisticCode + ",\"message\":\"ok\",\"data\":" + posted(STATISTIC).size() + "}"));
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
