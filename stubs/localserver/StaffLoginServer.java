/*
 * Stand-in for the staff login server, as routes of the local server under /sso/: it issues
 * captchas and SMS codes, keeps the accounts it is given and checks a login against what it keeps.
 */
package localserver;

import com.alibaba.fastjson.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.Base64;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

public final class StaffLoginServer {

    /** Codes an account needs: none, the image code, or the image and SMS codes. */
    public static final int NO_CAPTCHA = 0;
    public static final int IMAGE_CAPTCHA = 100001;
    public static final int IMAGE_AND_SMS = 100002;

    private static final class Account {
        final String password;
        final int state;
        final String fullname;
        final String email;
        final String userId;
        volatile String lastDevice;

        Account(String password, int state, String fullname, String email, String userId) {
            this.password = password;
            this.state = state;
            this.fullname = fullname;
            this.email = email;
            this.userId = userId;
        }
    }

    private final Map<String, Account> accounts = new ConcurrentHashMap<>();
    private final Map<String, String> captchas = new ConcurrentHashMap<>();
    private final Map<String, String> smsCodes = new ConcurrentHashMap<>();
    private final AtomicInteger ids = new AtomicInteger();
    private final Random random = new Random();

    private StaffLoginServer() {
    }

    /** Adds the routes to the server; a later install replaces them. */
    public static StaffLoginServer install(LocalServer server) {
        StaffLoginServer s = new StaffLoginServer();
        server.route("/sso/captcha/id", req -> s.captchaId(req.query));
        server.route("/sso/captcha/image", req -> s.captchaImage(req.query.get("captchaId")));
        server.route("/sso/captcha/need", req -> ok(new JSONObject().fluentPut("state", s.stateOf(req.query.get("username")))));
        server.route("/sso/sms/send", req -> s.sendCode(req.form()));
        server.route("/sso/account/login", req -> s.login(req.form()));
        return s;
    }

    public void addAccount(String username, String password, int state, String fullname, String email) {
        accounts.put(username, new Account(password, state, fullname, email, String.valueOf(ids.incrementAndGet())));
    }

    /** The code drawn in a captcha's image, as a person would read it. */
    public String captchaCode(String captchaId) {
        return captchas.get(captchaId);
    }

    /** The SMS code last sent to the account's phone, or null. */
    public String smsCode(String username) {
        return smsCodes.get(username);
    }

    private int stateOf(String username) {
        Account account = username == null ? null : accounts.get(username);
        return account == null ? NO_CAPTCHA : account.state;
    }

    private LocalServer.Response captchaId(Map<String, String> query) {
        String id = "cap-" + ids.incrementAndGet();
        captchas.put(id, String.format("%04d", random.nextInt(10000)));
        return ok(new JSONObject().fluentPut("data", new JSONObject()
                .fluentPut("captchId", id).fluentPut("state", stateOf(query.get("userName")))));
    }

    private LocalServer.Response captchaImage(String captchaId) throws Exception {
        if (captchaId == null || !captchas.containsKey(captchaId)) {
            return error(10004, "验证码已失效");
        }
        // The image is left blank (all black) and the code is never drawn into it, unlike a real
        // captcha server, whose image shows the code. In this stub a test reads the code through
        // captchaCode instead.
        BufferedImage image = new BufferedImage(80, 30, BufferedImage.TYPE_INT_RGB);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return ok(new JSONObject().fluentPut("data", Base64.getEncoder().encodeToString(png.toByteArray())));
    }

    /** Null when the account, its password and (where its state asks) the image code are right. */
    private LocalServer.Response check(Map<String, String> form) {
        Account account = accounts.get(String.valueOf(form.get("username")));
        if (account == null || !account.password.equals(form.get("password"))) {
            return error(10001, "用户名或密码错误");
        }
        String code = captchas.get(String.valueOf(form.get("captchaId")));
        if (account.state != NO_CAPTCHA && (code == null || !code.equalsIgnoreCase(form.get("loginvcode")))) {
            return error(10002, "图片验证码错误");
        }
        return null;
    }

    private LocalServer.Response sendCode(Map<String, String> form) {
        LocalServer.Response failed = check(form);
        if (failed != null) {
            return failed;
        }
        smsCodes.put(form.get("username"), String.format("%06d", random.nextInt(1000000)));
        return ok(new JSONObject());
    }

    private LocalServer.Response login(Map<String, String> form) {
        LocalServer.Response failed = check(form);
        if (failed != null) {
            return failed;
        }
        String username = form.get("username");
        Account account = accounts.get(username);
        if (account.state == IMAGE_AND_SMS) {
            String sent = smsCodes.get(username);
            if (sent == null || !sent.equals(form.get("phoneCode"))) {
                return error(10003, "短信验证码错误");
            }
            smsCodes.remove(username);
        }
        captchas.remove(form.get("captchaId"));
        String device = String.valueOf(form.get("deviceId"));
        boolean sameDevice = account.lastDevice == null || account.lastDevice.equals(device);
        account.lastDevice = device;
        return ok(new JSONObject()
                .fluentPut("status", true)
                .fluentPut("token", UUID.randomUUID().toString())
                .fluentPut("userInfo", new JSONObject()
                        .fluentPut("fullname", account.fullname)
                        .fluentPut("email", account.email)
                        .fluentPut("user_id", account.userId)
                        .fluentPut("is_ehr", "1")
                        .fluentPut("person_type", "staff")
                        .fluentPut("is_same_device", sameDevice)
                        .fluentPut("extra_user_info", "{}")));
    }

    private static LocalServer.Response ok(JSONObject body) {
        return LocalServer.Response.json(200, body.fluentPut("code", 0).fluentPut("msg", "ok").toJSONString());
    }

    private static LocalServer.Response error(int code, String msg) {
        return LocalServer.Response.json(200, new JSONObject().fluentPut("code", code).fluentPut("msg", msg).toJSONString());
    }
}
