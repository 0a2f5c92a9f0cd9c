package testsupport;

import java.util.ArrayList;
import java.util.List;

import com.torsavex.awesome.network.EnvironmentConfig;
import localserver.LocalServer;
import localserver.ReportServer;

/** The local server for tests, with the report servers' routes, and what it received. */
public final class StubRoutes {

    /** The report routes that the last start installed. */
    public static ReportServer reports;

    private StubRoutes() {
    }

    /**
     * Starts the server with the report routes and points the app's clients at it: the STUB
     * environment takes its base URL from stub.baseUrl.
     */
    public static LocalServer start() {
        LocalServer server = LocalServer.start();
        System.setProperty("stub.baseUrl", server.baseUrl() + "/");
        EnvironmentConfig.currentEnvironment = EnvironmentConfig.Environment.STUB;
        reports = ReportServer.install(server);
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
