/*
 * Stand-in for the permission server, as routes of the local server: the list page and each
 * permission's detail page are answered from what it keeps.
 */
package localserver;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class PermissionServer {

    private volatile Object listPage;
    private final Map<String, Object> details = new ConcurrentHashMap<>();

    private PermissionServer() {
    }

    /** Adds the routes to the server; a later install replaces them. */
    public static PermissionServer install(LocalServer server) {
        PermissionServer ps = new PermissionServer();
        server.route("/permission/list", req -> answer(ps.listPage));
        server.route("/permission/detail", req -> answer(ps.details.get(String.valueOf(req.query.get("code")))));
        return ps;
    }

    /** What the list page answers with: null gives a body without data. */
    public void setListPage(Object page) {
        listPage = page;
    }

    public void putDetail(String code, Object detail) {
        details.put(code, detail);
    }

    private static LocalServer.Response answer(Object data) {
        return LocalServer.Response.wrapped(data == null ? 404 : 200, data == null ? "no data" : "ok", data);
    }
}
