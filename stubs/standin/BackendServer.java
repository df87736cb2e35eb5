// Stand-in for the app's backend server (the endpoints com.ralrorix.net.Api asks for under
// ApiBase's base URL) and for the SMS gateway and billing behind it. A small working HTTP server
// on 127.0.0.1 (the JDK's own), keeping users, sessions (cookie "sid"), activities, SMS codes and
// live streams in memory. Replies are JSON {"code": 0, ...} on success and a non-zero code with
// "message" on refusal. start() sets the system property api.base, which ApiBase reads.
package standin;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

public class BackendServer {
    public static final String PROPERTY = "api.base";
    private static final int PAGE_SIZE = 10;
    // The traffic packages on sale: name, viewers at once, tip, price, type code (TrafficTypeModel).
    private static final Object[][] PACKAGES = {
            {"免费套餐", 50, "最多50人同时观看", 0, "3"},
            {"专业套餐", 1000, "最多1000人同时观看", 3000, "2"}};

    private static class User {
        int id;
        String username, number, email, qq, password;
        double balance;
    }

    private static class Activity {
        String id, title, imageName, paid = "0";
        long startTime;
    }

    private static class Stream {
        String id, activityId, publishKey, state;
    }

    private final HttpServer server;
    private final String base;
    private final Gson gson = new Gson();
    private final Random random = new Random();
    private final List<User> users = new ArrayList<>();
    private final Map<String, User> sessions = new HashMap<>();
    private final List<Activity> activities = new ArrayList<>();
    private final Map<String, String> smsCodes = new HashMap<>();
    private final Map<String, Stream> streams = new HashMap<>();
    private final Map<String, String> queries = new HashMap<>();
    private boolean payAccepting;
    private int clientVersion;

    private BackendServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::serve);
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/api/";
    }

    /** Starts a server on a free port and points ApiBase at it. */
    public static BackendServer start() throws IOException {
        BackendServer s = new BackendServer();
        s.server.start();
        System.setProperty(PROPERTY, s.base);
        return s;
    }

    /** Stops the server; requests then fail as with a server that is down. */
    public void stop() {
        server.stop(0);
        if (base.equals(System.getProperty(PROPERTY))) {
            System.clearProperty(PROPERTY);
        }
    }

    /** The SMS gateway: the last code sent to the number, or null. */
    public synchronized String smsCode(String number) {
        return smsCodes.get(number);
    }

    /** The query string of the last request to the path (as "user/login"), null for none. */
    public synchronized String query(String path) {
        return queries.get(path);
    }

    /** Billing: pay is refused until a test sets this to true. */
    public synchronized void setPayAccepting(boolean accepting) {
        payAccepting = accepting;
    }

    /** The version code update/client offers (0 at first, so no update is offered). */
    public synchronized void setClientVersion(int code) {
        clientVersion = code;
    }

    public synchronized int addUser(String number, String password, double balance) {
        User u = new User();
        u.id = users.size() + 1;
        u.username = number;
        u.number = number;
        u.password = password;
        u.balance = balance;
        users.add(u);
        return u.id;
    }

    /** Adds an activity; a paid one has the free package (type "3"). Returns its id. */
    public synchronized String addActivity(String title, long startTimeSeconds, boolean paid) {
        Activity a = new Activity();
        a.id = String.valueOf(activities.size() + 1);
        a.title = title;
        a.startTime = startTimeSeconds;
        a.paid = paid ? "3" : "0";
        activities.add(a);
        return a.id;
    }

    /** "live" after livestream/start, "ended" after livestream/end, null before either. */
    public synchronized String liveState(String activityId) {
        Stream s = streams.get(activityId);
        return s == null ? null : s.state;
    }

    public synchronized double balance(String number) {
        User u = user(number);
        return u == null ? 0 : u.balance;
    }

    private void serve(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().replaceFirst("^/api/", "");
            if (path.equals("update/client.apk")) {
                // Every download gets the same 4096 bytes, whatever version code update/client
                // offered.
                byte[] file = new byte[4096];
                ex.sendResponseHeaders(200, file.length);
                ex.getResponseBody().write(file);
                return;
            }
            Map<String, String> p = new HashMap<>();
            parse(ex.getRequestURI().getRawQuery(), p);
            try (InputStream in = ex.getRequestBody()) {
                parse(new String(in.readAllBytes(), StandardCharsets.UTF_8), p);
            }
            Map<String, Object> reply;
            synchronized (this) {
                queries.put(path, ex.getRequestURI().getRawQuery());
                reply = answer(path, p, session(ex), ex);
            }
            byte[] body = gson.toJson(reply).getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            ex.sendResponseHeaders(200, body.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        } finally {
            ex.close();
        }
    }

    private Map<String, Object> answer(String path, Map<String, String> p, User me, HttpExchange ex) {
        String number = p.get("number");
        switch (path) {
            case "user/login": {
                User u = user(p.get("login"));
                if (u == null || !u.password.equals(p.get("password"))) {
                    return refuse(1, "用户名或密码错误");
                }
                String sid = UUID.randomUUID().toString();
                sessions.put(sid, u);
                ex.getResponseHeaders().add("Set-Cookie", "sid=" + sid + "; Path=/");
                return ok("user", userJson(u), "balance", u.balance);
            }
            case "user/check-num":
                return user(number) == null ? ok() : refuse(1, "该手机号已注册");
            case "user/check-num-already":
                return user(number) != null ? ok() : refuse(1, "该手机号未注册");
            case "user/sms":
            case "user/reset-sms": {
                if (number == null || number.isEmpty()) {
                    return refuse(1, "手机号为空");
                }
                String code = String.format("%04d", random.nextInt(10000));
                smsCodes.put(number, code);
                // No text message goes out: the code is only printed to standard output and kept
                // for smsCode to read.
                System.out.println("[sms stand-in] code for " + number + ": " + code);
                return ok();
            }
            case "user/check-code":
                return codeMatches(number, p.get("code")) ? ok() : refuse(1, "验证码错误");
            case "user/registration": {
                if (number == null || number.isEmpty() || p.get("password") == null) {
                    return refuse(1, "信息不完整");
                }
                if (user(number) != null) {
                    return refuse(1, "该手机号已注册");
                }
                User u = users.get(addUser(number, p.get("password"), 0) - 1);
                u.username = p.get("username");
                u.email = p.get("email");
                u.qq = p.get("qq");
                return ok("user", userJson(u));
            }
            case "user/reset-password": {
                User u = user(number);
                if (u == null) {
                    return refuse(1, "该手机号未注册");
                }
                if (!codeMatches(number, p.get("code"))) {
                    return refuse(1, "验证码错误");
                }
                smsCodes.remove(number);
                u.password = p.get("password");
                return ok();
            }
            case "activity/list": {
                int page = (int) Math.max(1, toLong(p.get("page")));
                List<Activity> list = new ArrayList<>();
                for (int i = activities.size() - 1 - (page - 1) * PAGE_SIZE; i >= 0 && list.size() < PAGE_SIZE; i--) {
                    list.add(activities.get(i));
                }
                List<Object> json = new ArrayList<>();
                for (Activity a : list) {
                    json.add(activityJson(a));
                }
                return ok("activities", json, "pageCount", (activities.size() + PAGE_SIZE - 1) / PAGE_SIZE);
            }
            case "activity/get": {
                Activity a = activity(p.get("id"));
                return a == null ? refuse(1, "活动不存在") : ok("activity", activityJson(a));
            }
            case "activity/create": {
                if (me == null) {
                    return refuse(2, "请先登录");
                }
                String title = p.get("title");
                if (title == null || title.trim().isEmpty() || toLong(p.get("startTime")) <= 0) {
                    return refuse(1, "活动信息不完整");
                }
                String id = addActivity(title.trim(), toLong(p.get("startTime")), false);
                return ok("activity", activityJson(activity(id)));
            }
            case "activity/upload-image": {
                Activity a = activity(p.get("id"));
                if (a == null) {
                    return refuse(1, "活动不存在");
                }
                a.imageName = p.get("imageName");
                return ok();
            }
            case "livestream/get": {
                Activity a = activity(p.get("activityId"));
                if (a == null) {
                    return refuse(1, "活动不存在");
                }
                if (a.paid.equals("0")) {
                    return refuse(-1, "活动未付费");
                }
                Stream s = streams.get(a.id);
                if (s == null) {
                    s = new Stream();
                    s.id = "z1.livehub.act" + a.id;
                    s.activityId = a.id;
                    s.publishKey = UUID.randomUUID().toString().replace("-", "").substring(0, 16);
                    streams.put(a.id, s);
                }
                Map<String, Object> hosts = new LinkedHashMap<>();
                hosts.put("publish", map("rtmp", "127.0.0.1"));
                hosts.put("live", map("rtmp", "127.0.0.1"));
                String streamJson = gson.toJson(map("id", s.id, "hub", "livehub", "title", s.id.substring(11),
                        "publishKey", s.publishKey, "hosts", hosts));
                return ok("streamJson", streamJson, "ls", gson.toJson(map("id", s.id, "paid", a.paid)),
                        "type", 0, "onlineNum", (int) pack(a.paid)[1]);
            }
            case "livestream/start":
            case "livestream/end": {
                for (Stream s : streams.values()) {
                    if (s.id.equals(p.get("id"))) {
                        boolean start = path.endsWith("start");
                        s.state = start ? "live" : "ended";
                        return ok("message", start ? "直播已开始" : "直播已结束");
                    }
                }
                return refuse(1, "直播不存在");
            }
            case "pay/get-price-with-balance": {
                if (me == null) {
                    return refuse(2, "请先登录");
                }
                List<Object> types = new ArrayList<>();
                for (Object[] t : PACKAGES) {
                    types.add(map("name", t[0], "maxNumber", t[1], "tip", t[2], "price", t[3], "type", t[4]));
                }
                return ok("data", map("balance", me.balance, "type", types));
            }
            case "pay": {
                if (!payAccepting) {
                    return refuse(1, "支付未完成");
                }
                Activity a = activity(p.get("id"));
                Object[] t = pack(p.get("type"));
                if (me == null || a == null || t == null) {
                    return refuse(1, "支付信息有误");
                }
                if (me.balance < (int) t[3]) {
                    return refuse(1, "余额不足");
                }
                // No payment takes place; the price only comes off the balance held here. For
                // example, type "2" at 3000 from a balance of 5000 leaves 2000, and the activity's
                // paid becomes "2".
                me.balance -= (int) t[3];
                a.paid = (String) t[4];
                return ok("balance", me.balance);
            }
            case "update/client":
            case "update/server":
                return ok("version", map("code", clientVersion, "url", base + "update/client.apk"));
            default:
                return refuse(404, "no such path: " + path);
        }
    }

    private User session(HttpExchange ex) {
        for (String header : ex.getRequestHeaders().getOrDefault("Cookie", new ArrayList<>())) {
            for (String c : header.split(";")) {
                String[] kv = c.trim().split("=", 2);
                if (kv.length == 2 && kv[0].equals("sid") && sessions.containsKey(kv[1])) {
                    return sessions.get(kv[1]);
                }
            }
        }
        return null;
    }

    private static void parse(String form, Map<String, String> into) {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            String[] kv = pair.split("=", 2);
            into.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                    kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
    }

    private boolean codeMatches(String number, String code) {
        return code != null && code.equals(smsCodes.get(number));
    }

    private User user(String number) {
        for (User u : users) {
            if (u.number.equals(number)) {
                return u;
            }
        }
        return null;
    }

    private Activity activity(String id) {
        for (Activity a : activities) {
            if (a.id.equals(id)) {
                return a;
            }
        }
        return null;
    }

    private static Object[] pack(String type) {
        for (Object[] t : PACKAGES) {
            if (t[4].equals(type)) {
                return t;
            }
        }
        return null;
    }

    private static long toLong(String s) {
        try {
            return Long.parseLong(s);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static Map<String, Object> userJson(User u) {
        return map("id", u.id, "username", u.username, "number", u.number, "email", u.email, "qq", u.qq);
    }

    private Map<String, Object> activityJson(Activity a) {
        return map("id", a.id, "title", a.title, "startTime", a.startTime, "coverUrl", base + "cover/" + a.id,
                "shareUrl", base + "share/" + a.id, "imageName", a.imageName);
    }

    private static Map<String, Object> ok(Object... pairs) {
        Map<String, Object> m = map(pairs);
        m.put("code", 0);
        return m;
    }

    private static Map<String, Object> refuse(int code, String message) {
        return map("code", code, "message", message);
    }

    private static Map<String, Object> map(Object... pairs) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            m.put((String) pairs[i], pairs[i + 1]);
        }
        return m;
    }
}
