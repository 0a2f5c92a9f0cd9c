/*
 * Stand-in for the permission server, as routes of the local server: the list page and each
 * permission's detail page are answered from what it keeps.
 */
package localserver;

import com.alibaba.fastjson.JSONObject;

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
        JSONObject body = new JSONObject();
        body.put("code", data == null ? 404 : 200);
        body.put("message", data == null ? "no data" : "ok");
        body.put("data", data);
        return LocalServer.Response.json(200, body.toJSONString());
    }
}
