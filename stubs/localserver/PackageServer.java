/*
 * Stand-in for the offline web cache's package server, as routes of the local server: a poll gets
 * the packages it keeps, and their zips and patches are downloaded from it.
 */
package localserver;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class PackageServer {

    public static final String LIST_PATH = "/wvcache/package/list";
    private static final String FILES_PATH = "/wvcache/files/";

    private final LocalServer server;
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();
    private volatile List<Object> packages = new ArrayList<>();

    private PackageServer(LocalServer server) {
        this.server = server;
    }

    /** Adds the routes to the server; a later install replaces them. */
    public static PackageServer install(LocalServer server) {
        PackageServer ps = new PackageServer(server);
        server.route(LIST_PATH, req -> {
            JSONObject data = new JSONObject();
            data.put("pullInterval", 1800);
            data.put("packages", ps.packages);
            JSONObject body = new JSONObject();
            body.put("code", 0);
            body.put("data", data);
            return LocalServer.Response.json(200, body.toJSONString());
        });
        server.route(FILES_PATH, req -> {
            byte[] file = ps.files.get(req.path.substring(FILES_PATH.length()));
            return file == null ? LocalServer.Response.json(404, "{\"code\":404}")
                    : LocalServer.Response.bytes(200, "application/zip", file);
        });
        return ps;
    }

    /** Keeps a file and returns the url it is downloaded from. */
    public String putFile(String name, byte[] data) {
        files.put(name, data);
        return server.baseUrl() + FILES_PATH + name;
    }

    /** The packages (objects that fastjson writes with the package list's fields) later polls get. */
    public void setPackages(Object... packages) {
        this.packages = new ArrayList<>(Arrays.asList(packages));
    }
}
