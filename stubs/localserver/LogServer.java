/*
 * Stand-in for the log server, as routes of the local server: it keeps log retrieval tasks per
 * device, hands them out, removes them, and keeps the log files uploaded for them.
 */
package localserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class LogServer {

    private final Map<String, List<JSONObject>> tasks = new ConcurrentHashMap<>();
    private final Map<String, String> uploads = new ConcurrentHashMap<>();

    private LogServer() {
    }

    /** Adds the routes to the server; a later install replaces them. */
    public static LogServer install(LocalServer server) {
        LogServer ls = new LogServer();
        server.route("/wxlog/logan2/queryRetrieval", req -> {
            JSONObject data = new JSONObject();
            data.put("list", new JSONArray(new CopyOnWriteArrayList<>(ls.tasks.getOrDefault(req.query.get("deviceId"), List.of()))));
            return ok(data);
        });
        server.route("/wxlog/logan2/removeRetrieval", req -> {
            ls.remove(req.query.get("retrievalId"));
            return ok("removed");
        });
        server.route("/wxlog/logan2/upload.json", req -> {
            String id = req.query.get("retrievalId");
            ls.uploads.put(id, req.bodyString());
            ls.remove(id);
            return ok("uploaded");
        });
        return ls;
    }

    /** A task asking the device for its log of the day logDate (yyyy-MM-dd). */
    public void addTask(String deviceId, String logDate, String retrievalId) {
        JSONObject task = new JSONObject();
        task.put("logDate", logDate);
        task.put("retrievalId", retrievalId);
        tasks.computeIfAbsent(deviceId, k -> new CopyOnWriteArrayList<>()).add(task);
    }

    /** The log uploaded for a task, or null. */
    public String upload(String retrievalId) {
        return uploads.get(retrievalId);
    }

    private void remove(String retrievalId) {
        for (List<JSONObject> list : tasks.values()) {
            list.removeIf(t -> retrievalId != null && retrievalId.equals(t.getString("retrievalId")));
        }
    }

    private static LocalServer.Response ok(Object data) {
        return LocalServer.Response.wrapped(200, "ok", data);
    }
}
