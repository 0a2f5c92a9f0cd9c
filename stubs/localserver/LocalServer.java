/*
 * Stand-in for the app's servers (APM, monitor, log, statistic and the other services that the
 * code names). It is not part of the app: tests and the start command start it, the app's own code
 * never does. It keeps what is posted to it and answers from what it keeps; each service adds its
 * routes. Host names are pointed at this machine by a setting (see README), not by the app's code.
 */
package localserver;

import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Every listener it opens (the loopback port, plus the optional plain and TLS ones) hands each
 * exchange to the single serve method. serve records the request before routing it, so even an
 * unrouted or failing call shows up in received(). Among the registered prefixes, the longest one
 * that starts the path wins: with "/account/" and "/account/login" both routed, "/account/login/x"
 * goes to the second. A path with no matching prefix gets 404, and a handler that throws gets 500.
 */
public final class LocalServer {

    public interface Handler {
        Response handle(Request req) throws Exception;
    }

    public static final class Request {
        public final String method;
        public final String host;
        public final String path;
        public final Map<String, String> query;
        public final Map<String, String> headers;
        public final byte[] body;

        Request(String method, String host, String path, Map<String, String> query,
                Map<String, String> headers, byte[] body) {
            this.method = method;
            this.host = host;
            this.path = path;
            this.query = query;
            this.headers = headers;
            this.body = body;
        }

        public String bodyString() {
            return new String(body, StandardCharsets.UTF_8);
        }

        /** Fields of an application/x-www-form-urlencoded body. */
        public Map<String, String> form() {
            return parseQuery(bodyString());
        }
    }

    public static final class Response {
        final int status;
        final String contentType;
        final byte[] body;

        private Response(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }

        public static Response json(int status, String body) {
            return bytes(status, "application/json; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
        }

        /** HTTP 200 with the servers' answer wrapper: {code, message, data}. */
        public static Response wrapped(int code, String message, Object data) {
            JSONObject body = new JSONObject();
            body.put("code", code);
            body.put("message", message);
            body.put("data", data);
            return json(200, body.toJSONString());
        }

        public static Response bytes(int status, String contentType, byte[] body) {
            return new Response(status, contentType, body);
        }
    }

    private static LocalServer instance;

    private final HttpServer server;
    private final Map<String, Handler> routes = Collections.synchronizedMap(new LinkedHashMap<>());
    private final List<Request> received = Collections.synchronizedList(new ArrayList<>());

    private LocalServer(int port) throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::serve);
        server.start();
        // The hosts that the code names, pointed here by a hosts file, on their default ports
        int plainPort = Integer.getInteger("localserver.plainPort", 0);
        if (plainPort > 0) {
            HttpServer plain = HttpServer.create(new InetSocketAddress("127.0.0.1", plainPort), 0);
            plain.createContext("/", this::serve);
            plain.start();
        }
        int tlsPort = Integer.getInteger("localserver.tlsPort", 0);
        String keystore = System.getProperty("localserver.keystore");
        if (tlsPort > 0 && keystore != null) {
            KeyStore ks = KeyStore.getInstance("PKCS12");
            try (FileInputStream in = new FileInputStream(keystore)) {
                ks.load(in, "changeit".toCharArray());
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(ks, "changeit".toCharArray());
            SSLContext ssl = SSLContext.getInstance("TLS");
            ssl.init(kmf.getKeyManagers(), null, null);
            HttpsServer tls = HttpsServer.create(new InetSocketAddress("127.0.0.1", tlsPort), 0);
            tls.setHttpsConfigurator(new HttpsConfigurator(ssl));
            tls.createContext("/", this::serve);
            tls.start();
        }
    }

    /**
     * Starts the server once, on the port of the system property localserver.port (0: any free
     * one); with localserver.plainPort, and localserver.tlsPort with localserver.keystore, it also
     * answers plain HTTP and HTTPS there.
     */
    public static synchronized LocalServer start() {
        if (instance == null) {
            try {
                instance = new LocalServer(Integer.getInteger("localserver.port", 0));
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
        return instance;
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** Routes requests whose path starts with pathPrefix; the longest prefix wins. */
    public LocalServer route(String pathPrefix, Handler handler) {
        routes.put(pathPrefix, handler);
        return this;
    }

    /** Every request received so far, oldest first. */
    public List<Request> received() {
        synchronized (received) {
            return new ArrayList<>(received);
        }
    }

    public void clear() {
        received.clear();
    }

    private void serve(HttpExchange ex) throws IOException {
        Map<String, String> headers = new LinkedHashMap<>();
        ex.getRequestHeaders().forEach((k, v) -> headers.put(k.toLowerCase(), String.join(",", v)));
        Request req = new Request(ex.getRequestMethod(), headers.get("host"), ex.getRequestURI().getPath(),
                parseQuery(ex.getRequestURI().getRawQuery()), headers, readAll(ex.getRequestBody()));
        received.add(req);
        Handler handler = null;
        int best = -1;
        synchronized (routes) {
            for (Map.Entry<String, Handler> e : routes.entrySet()) {
                if (req.path.startsWith(e.getKey()) && e.getKey().length() > best) {
                    best = e.getKey().length();
                    handler = e.getValue();
                }
            }
        }
        Response res;
        try {
            res = handler == null ? Response.json(404, "{\"code\":404,\"message\":\"no route\"}") : handler.handle(req);
        } catch (Exception e) {
            res = Response.json(500, "{\"code\":500,\"message\":\"" + e + "\"}");
        }
        ex.getResponseHeaders().set("Content-Type", res.contentType);
        ex.sendResponseHeaders(res.status, res.body.length == 0 ? -1 : res.body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(res.body);
        }
    }

    static Map<String, String> parseQuery(String raw) {
        Map<String, String> map = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) {
            return map;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            map.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return map;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toByteArray();
    }
}
