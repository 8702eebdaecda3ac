// Stand-in for the app's backend (api.php, the account service) and its pay page, which can't be
// had here: plain Java on the JDK's HTTP server, started on 127.0.0.1 by the tests and the start
// command. It checks HttpUtils' signature and keeps its users in memory. Its pay page always
// answers unpaid: only a test's own call to setVip makes anyone a VIP.
package com.elmemex.stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class BackendServer {

    private static final String SALT = "YOUR_SIGNATURE_SALT";

    private static final class User {
        int id;
        String password;
        int vip;
        String vipExpire = "";
    }

    private final HttpServer server;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, User> users = new HashMap<>();
    private final Map<String, String> codes = new HashMap<>();
    private final List<Map<String, String>> feedback = new ArrayList<>();
    private int nextId = 1000;

    private BackendServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/api.php", this::api);
        server.createContext("/pay.php", this::pay);
        server.start();
    }

    public static BackendServer start() throws IOException {
        return new BackendServer();
    }

    public String apiUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/api.php";
    }

    public String payUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/pay.php";
    }

    public void stop() {
        server.stop(0);
    }

    /** The last code sent to this mobile, as its SMS would read. */
    public synchronized String codeFor(String mobile) {
        return codes.get(mobile);
    }

    /** The feedback entries received so far: each one's "content" and, if sent, "mobile". */
    public synchronized List<Map<String, String>> feedback() {
        return new ArrayList<>(feedback);
    }

    /** A test's own call: makes the user of this mobile (or third-party openId) a VIP. */
    public synchronized void setVip(String account, int level, String expire) {
        User user = users.get(account);
        user.vip = level;
        user.vipExpire = expire;
    }

    private void api(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Map<String, String> form = parseForm(body);
        String answer;
        synchronized (this) {
            answer = signed(form) ? serve(form.get("service"), form) : fail("签名错误");
        }
        send(exchange, "application/json", answer);
    }

    private void pay(HttpExchange exchange) throws IOException {
        send(exchange, "text/html", "<html><head><meta charset=\"utf-8\"></head><body><p>订单未支付</p></body></html>");
    }

    private String serve(String service, Map<String, String> form) {
        String mobile = form.get("mobile");
        switch (String.valueOf(service)) {
            case "passport.regcode": {
                String code = String.format("%05d", random.nextInt(100000));
                codes.put(mobile, code);
                System.out.println("SMS to " + mobile + ": 验证码 " + code);
                return ok(null);
            }
            case "passport.checkcode":
                return codeMatches(mobile, form.get("key")) ? ok(null) : fail("验证码错误");
            case "passport.registerByMobile": {
                if (!codeMatches(mobile, form.get("code"))) return fail("验证码错误");
                if (users.containsKey(mobile)) return fail("该手机号已注册");
                User user = new User();
                user.id = nextId++;
                user.password = md5(form.get("password"));
                users.put(mobile, user);
                return ok(null);
            }
            case "passport.loginMobile": {
                User user = users.get(mobile);
                if (user == null || !user.password.equals(form.get("password"))) return fail("账号或密码错误");
                return ok(user);
            }
            case "passport.loginThird": {
                String openId = form.get("openId");
                if (openId == null || openId.isEmpty()) return fail("登录失败");
                User user = users.get(openId);
                if (user == null) {
                    user = new User();
                    user.id = nextId++;
                    user.password = "";
                    users.put(openId, user);
                }
                return ok(user);
            }
            case "passport.setPassByFind": {
                User user = users.get(mobile);
                if (user == null) return fail("该手机号未注册");
                if (!codeMatches(mobile, form.get("code"))) return fail("验证码错误");
                user.password = form.get("password");
                return ok(null);
            }
            case "passport.unregister":
                for (Map.Entry<String, User> entry : users.entrySet()) {
                    if (String.valueOf(entry.getValue().id).equals(form.get("id"))) {
                        users.remove(entry.getKey());
                        return ok(null);
                    }
                }
                return fail("用户不存在");
            case "passport.feedback": {
                Map<String, String> entry = new HashMap<>();
                entry.put("content", form.get("content"));
                if (mobile != null) entry.put("mobile", mobile);
                feedback.add(entry);
                return ok(null);
            }
            default:
                return fail("未知服务");
        }
    }

    private boolean codeMatches(String mobile, String code) {
        return code != null && code.equals(codes.get(mobile));
    }

    /** md5(salt + timestamp + nonce + service + the other values sorted), as HttpUtils signs. */
    private static boolean signed(Map<String, String> form) {
        List<String> values = new ArrayList<>();
        for (Map.Entry<String, String> entry : form.entrySet()) {
            switch (entry.getKey()) {
                case "timestamp": case "nonce": case "signature": case "service":
                    break;
                default:
                    values.add(entry.getValue());
            }
        }
        Collections.sort(values);
        String source = SALT + form.get("timestamp") + form.get("nonce") + form.get("service") + String.join("", values);
        return md5(source).equals(form.get("signature"));
    }

    private static String ok(User user) {
        if (user == null) return "{\"code\":0,\"msg\":\"OK\"}";
        return "{\"code\":0,\"msg\":\"OK\",\"data\":{\"id\":" + user.id + ",\"vip\":" + user.vip
                + ",\"vipexpiretime\":\"" + user.vipExpire + "\"}}";
    }

    private static String fail(String msg) {
        return "{\"code\":1,\"msg\":\"" + msg + "\"}";
    }

    private static Map<String, String> parseForm(String body) {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    private static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void send(HttpExchange exchange, String type, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
