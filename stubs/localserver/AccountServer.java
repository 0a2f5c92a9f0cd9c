/*
 * Stand-in for the user-center (sign-in) server, as routes of the local server: the guard check,
 * sending an SMS code, login with that code, binding a phone to a session with that code, logout,
 * account deletion and the login-type config. It keeps the codes it sent, the phones a wrong code
 * was given for, the captchas it issued, the accounts (by phone, or "wx:" and the open id for a
 * WeChat account without one) and their tokens, and answers from them.
 */
package localserver;

import com.alibaba.fastjson.JSONObject;

import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ThreadLocalRandom;

public final class AccountServer {
    private static final String CAPTCHA_PAGE = "/account/captcha/";

    private final LocalServer server;
    private final Map<String, String> guardTokens = new ConcurrentHashMap<>();
    private final Map<String, String> codes = new ConcurrentHashMap<>();
    /** phones a wrong code was given for, until a captcha for them is passed */
    private final Set<String> wrongCodes = ConcurrentHashMap.newKeySet();
    /** phone -> the answer of the captcha issued to its guard */
    private final Map<String, JSONObject> captchas = new ConcurrentHashMap<>();
    /** phone (or wx:openId) -> user id */
    private final Map<String, String> accounts = new ConcurrentHashMap<>();
    /** token -> phone (or wx:openId) */
    private final Map<String, String> tokens = new ConcurrentHashMap<>();

    private AccountServer(LocalServer server) {
        this.server = server;
    }

    /** Adds the routes to the server; a later install replaces them. */
    public static AccountServer install(LocalServer server) {
        AccountServer as = new AccountServer(server);
        server.route("/account/guardCaptcha", as::guard);
        server.route(CAPTCHA_PAGE, req -> LocalServer.Response.bytes(200, "text/html; charset=utf-8",
                "<html><body>captcha</body></html>".getBytes()));
        server.route("/account/checkCaptchaAndSendLoginCode", as::sendCode);
        server.route("/account/login", as::login);
        server.route("/account/logout", as::logout);
        server.route("/account/bindPhone", as::bindPhone);
        server.route("/account/loginType", req -> answer(0, "ok", JSONObject.parseObject("{\"loginType\":6,\"expGroup\":\"\"}")));
        server.route("/black/accountInValid", as::invalidate);
        return as;
    }

    /** The last SMS code sent to phone, as the phone would receive it; null if none. */
    public String codeSentTo(String phone) {
        return codes.get(phone);
    }

    /**
     * What the captcha page hands the app once the captcha issued for phone is solved, as a person
     * solving it would get it: {ret, ticket, randstr}; null if none is open.
     */
    public JSONObject captchaAnswer(String phone) {
        return captchas.get(phone);
    }

    public boolean hasAccount(String phone) {
        return accounts.containsKey(phone);
    }

    /** The user id the phone is bound to; null if none. */
    public String userIdOf(String phone) {
        String id = accounts.get(phone);
        return id == null ? null : "chd" + id;
    }

    /**
     * A WeChat account without a phone and its session, as the WeChat sign-in leaves them:
     * {userId, token}.
     */
    public JSONObject weChatSession(String openId) {
        String key = "wx:" + openId;
        String userId = accounts.computeIfAbsent(key, k -> String.valueOf(100000 + accounts.size()));
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, key);
        JSONObject session = new JSONObject();
        session.put("userId", "chd" + userId);
        session.put("token", token);
        return session;
    }

    public boolean isTokenValid(String token) {
        return token != null && tokens.containsKey(token);
    }

    private LocalServer.Response guard(LocalServer.Request req) {
        String phone = req.form().get("phone");
        if (phone == null || phone.isEmpty()) {
            return answer(1001, "手机号不能为空", null);
        }
        String token = UUID.randomUUID().toString();
        guardTokens.put(phone, token);
        JSONObject data = new JSONObject();
        data.put("status", 0);
        data.put("token", token);
        data.put("captchaType", "none");
        if (wrongCodes.contains(phone)) {
            captchas.put(phone, new JSONObject().fluentPut("ret", 0).fluentPut("ticket", UUID.randomUUID().toString())
                    .fluentPut("randstr", UUID.randomUUID().toString().substring(0, 8)));
            data.put("status", 1);
            data.put("captchaType", "tencent");
            data.put("toUrl", server.baseUrl() + CAPTCHA_PAGE + token);
        }
        return answer(0, "ok", data);
    }

    private LocalServer.Response sendCode(LocalServer.Request req) {
        Map<String, String> form = req.form();
        String phone = form.get("phone");
        if (phone == null || !form.getOrDefault("token", "").equals(guardTokens.remove(phone))) {
            return answer(1002, "校验失败，请重试", null);
        }
        JSONObject captcha = captchas.remove(phone);
        if (captcha != null && !(captcha.getString("ticket").equals(form.get("ticket"))
                && captcha.getString("randstr").equals(form.get("randstr")))) {
            return answer(1005, "验证失败，请重试", null);
        }
        wrongCodes.remove(phone);
        codes.put(phone, String.format("%06d", ThreadLocalRandom.current().nextInt(1000000)));
        return answer(0, "ok", "sent");
    }

    private LocalServer.Response login(LocalServer.Request req) {
        Map<String, String> form = req.form();
        String phone = form.get("phone");
        String code = form.get("code");
        if (phone == null || code == null || !code.equals(codes.get(phone))) {
            if (phone != null) {
                wrongCodes.add(phone);
            }
            return answer(1003, "验证码错误", null);
        }
        codes.remove(phone);
        boolean registered = !accounts.containsKey(phone);
        String userId = accounts.computeIfAbsent(phone, p -> String.valueOf(100000 + accounts.size()));
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, phone);
        JSONObject data = new JSONObject();
        data.put("access_token", token);
        data.put("chd_user_id", "chd" + userId);
        data.put("user_id", userId);
        data.put("phone", phone);
        data.put("phone_with_mask", mask(phone));
        data.put("phone_encrypt", "enc" + userId);
        data.put("expires_in", 7 * 24 * 3600);
        data.put("is_registered", registered);
        return answer(0, "ok", data);
    }

    private LocalServer.Response logout(LocalServer.Request req) {
        if (tokens.remove(String.valueOf(req.form().get("token"))) == null) {
            return answer(401, "未登录", null);
        }
        return answer(0, "ok", "logout");
    }

    /** Binds the phone, with the code sent to it, to the account of the CHDSSO session. */
    private LocalServer.Response bindPhone(LocalServer.Request req) {
        Map<String, String> form = req.form();
        String phone = form.get("phone");
        String code = form.get("code");
        if (phone == null || code == null || !code.equals(codes.get(phone))) {
            return answer(1003, "验证码错误", null);
        }
        String token = sessionToken(req);
        String key = token == null ? null : tokens.get(token);
        if (key == null || !("chd" + accounts.get(key)).equals(form.get("userId"))) {
            return answer(401, "未登录", null);
        }
        if (accounts.containsKey(phone) && !phone.equals(key)) {
            return answer(1004, "该手机号已绑定其他账号", null);
        }
        codes.remove(phone);
        String userId = accounts.remove(key);
        accounts.put(phone, userId);
        tokens.replaceAll((t, k) -> k.equals(key) ? phone : k);
        JSONObject data = new JSONObject();
        data.put("phoneWithMask", mask(phone));
        data.put("userId", "chd" + userId);
        data.put("originUserId", "chd" + userId);
        data.put("openId", key.startsWith("wx:") ? key.substring(3) : null);
        return answer(0, "ok", data);
    }

    private static String sessionToken(LocalServer.Request req) {
        String token = null;
        for (Map.Entry<String, String> header : req.headers.entrySet()) {
            if ("CHDSSO".equalsIgnoreCase(header.getKey())) {
                token = header.getValue();
            }
        }
        return token;
    }

    private static String mask(String phone) {
        return phone.length() == 11 ? phone.substring(0, 3) + "****" + phone.substring(7) : phone;
    }

    private LocalServer.Response invalidate(LocalServer.Request req) {
        String token = sessionToken(req);
        String phone = token == null ? null : tokens.get(token);
        if (phone == null) {
            return answer(401, "未登录", null);
        }
        accounts.remove(phone);
        tokens.values().removeIf(phone::equals);
        return answer(0, "ok", "deleted");
    }

    private static LocalServer.Response answer(int code, String message, Object data) {
        return LocalServer.Response.wrapped(code, message, data);
    }
}
