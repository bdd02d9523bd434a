package com.meltavex.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the SDK's backend server and for the game's object storage, which can't be had
 * here. It listens on 127.0.0.1 at a free port and keeps everything in memory: accounts, guests
 * and Facebook users with their tokens, the codes sent to a mail or phone (readable through
 * codeSentTo, as the mail or SMS would reach the user), the app's pay types and products from
 * catalogue.json, orders, BI records, and the objects that the OSS SDK puts (PUT /BUCKET/KEY).
 * Each answer is {"ret": 0, "msg": "", "data": {...}}; a refusal has its own ret and message.
 */
public class BackendServer {
    public static final int NAME_TAKEN = 1001, WRONG_PASSWORD = 1002, UNKNOWN_USER = 1003,
            WRONG_CODE = 1004, UNKNOWN_PRODUCT = 1005, UNKNOWN_ORDER = 1006, NO_GUEST = 1007;

    private static class Account {
        long id;
        String username, password, deviceId, fbId, email = "", phone = "", token;
        boolean guest;
    }

    private static class Refusal extends Exception {
        final int ret;

        Refusal(int ret, String msg) {
            super(msg);
            this.ret = ret;
        }
    }

    private final HttpServer server;
    private final JSONObject catalogue;
    private final SecureRandom random = new SecureRandom();
    private final List<Account> accounts = new ArrayList<>();
    private final Map<String, String> codes = new HashMap<>();
    public final Map<String, JSONObject> orders = new ConcurrentHashMap<>();
    public final List<Map<String, String>> biRecords = new CopyOnWriteArrayList<>();
    public final Map<String, byte[]> objects = new ConcurrentHashMap<>();

    public BackendServer() throws IOException, JSONException {
        try (InputStream in = BackendServer.class.getResourceAsStream("/catalogue.json")) {
            catalogue = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** The base URL to give RSDK.setBaseUrl. */
    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    /** The last code sent to this mail address or phone number. */
    public synchronized String codeSentTo(String contact) {
        return codes.get(contact);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(1);
        byte[] body = exchange.getRequestBody().readAllBytes();
        byte[] answer;
        String type = "application/json; charset=utf-8";
        // Any PUT is stored under its path with no check of the request's signature or other
        // headers, and the ETag is a fresh random UUID, unlike object storage such as OSS, which
        // refuses an unsigned write to a private bucket and for a simple upload gives the MD5
        // digest of the body as its ETag.
        if ("PUT".equals(exchange.getRequestMethod())) {
            objects.put(path, body);
            exchange.getResponseHeaders().set("ETag", "\"" + UUID.randomUUID() + "\"");
            answer = new byte[0];
        } else if ("agreement".equals(path)) {
            type = "text/html; charset=utf-8";
            answer = "<html><body><h1>用户服务协议</h1></body></html>".getBytes(StandardCharsets.UTF_8);
        } else {
            String query = "GET".equals(exchange.getRequestMethod())
                    ? exchange.getRequestURI().getRawQuery() : new String(body, StandardCharsets.UTF_8);
            JSONObject json = new JSONObject();
            try {
                try {
                    synchronized (this) {
                        json.put("ret", 0).put("msg", "").put("data", answer(path, parse(query)));
                    }
                } catch (Refusal refusal) {
                    json.put("ret", refusal.ret).put("msg", refusal.getMessage()).remove("data");
                }
            } catch (JSONException e) {
                throw new IOException(e);
            }
            answer = json.toString().getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, answer.length == 0 ? -1 : answer.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(answer);
        }
    }

    private JSONObject answer(String path, Map<String, String> p) throws Refusal, JSONException {
        switch (path) {
            case "app/info":
                return new JSONObject().put("pay_types", catalogue.getJSONArray("pay_types"));
            case "user/register":
                return user(account(p.get("username"), p.get("password"), p.get("device_id"), false));
            case "user/login": {
                Account account = find("username", p.get("username"));
                if (account == null) throw new Refusal(UNKNOWN_USER, "unknown user");
                if (!Objects.equals(account.password, p.get("password"))) throw new Refusal(WRONG_PASSWORD, "wrong password");
                return login(account);
            }
            case "user/guest_login": {
                Account guest = guest(p.get("device_id"));
                if (guest == null) {
                    guest = account(null, null, p.get("device_id"), true);
                    guest.username = "guest" + guest.id;
                }
                return login(guest);
            }
            case "user/fb_login": {
                Account account = find("fbId", p.get("fb_id"));
                if (account == null) {
                    account = account("fb" + p.get("fb_id"), null, null, false);
                    account.fbId = p.get("fb_id");
                }
                return login(account);
            }
            case "user/bind": {
                Account guest = guest(p.get("device_id"));
                if (guest == null) throw new Refusal(NO_GUEST, "no guest on this device");
                if (find("username", p.get("username")) != null) throw new Refusal(NAME_TAKEN, "name taken");
                guest.guest = false;
                guest.username = p.get("username");
                guest.password = p.get("password");
                return login(guest);
            }
            case "email/code":
            case "phone/code": {
                String contact = contact(path, p);
                String code = String.format("%06d", random.nextInt(1000000));
                codes.put(contact, code);
                return new JSONObject();
            }
            case "email/verify":
            case "phone/verify": {
                String contact = contact(path, p);
                if (!Objects.equals(codes.get(contact), p.get("code"))) throw new Refusal(WRONG_CODE, "wrong code");
                codes.remove(contact);
                Account account = byToken(p.get("token"));
                String value = "bind".equals(p.get("code_type")) ? contact : "";
                if (path.startsWith("email")) account.email = value;
                else account.phone = value;
                return user(account);
            }
            case "product/get":
                return product(p.get("product_id"));
            case "order/create": {
                product(p.get("product_id"));
                String orderId = UUID.randomUUID().toString();
                orders.put(orderId, new JSONObject(p));
                return new JSONObject().put("rr_order_id", orderId);
            }
            case "order/pay_callback": {
                JSONObject order = orders.get(p.get("rr_order_id"));
                if (order == null) throw new Refusal(UNKNOWN_ORDER, "unknown order");
                order.put("paid", true);
                return new JSONObject();
            }
            case "log/bi":
                biRecords.add(p);
                return new JSONObject();
            default:
                throw new Refusal(404, "no such path: " + path);
        }
    }

    /** The mail or phone the code goes to: the given one to bind, the user's own to unbind. */
    private String contact(String path, Map<String, String> p) throws Refusal {
        String kind = path.startsWith("email") ? "email" : "phone";
        if ("bind".equals(p.get("code_type"))) return p.get(kind);
        Account account = byToken(p.get("token"));
        return kind.equals("email") ? account.email : account.phone;
    }

    private JSONObject product(String productId) throws Refusal, JSONException {
        JSONObject product = catalogue.getJSONObject("products").optJSONObject(productId);
        if (product == null) throw new Refusal(UNKNOWN_PRODUCT, "unknown product");
        return product;
    }

    private Account account(String username, String password, String deviceId, boolean guest) throws Refusal {
        if (username != null && find("username", username) != null) throw new Refusal(NAME_TAKEN, "name taken");
        Account account = new Account();
        account.id = 10000 + accounts.size() + 1;
        account.username = username;
        account.password = password;
        account.deviceId = deviceId;
        account.guest = guest;
        accounts.add(account);
        return account;
    }

    private Account guest(String deviceId) {
        for (Account account : accounts) {
            if (account.guest && Objects.equals(account.deviceId, deviceId)) return account;
        }
        return null;
    }

    private Account find(String field, String value) {
        for (Account account : accounts) {
            String own = field.equals("username") ? account.username : account.fbId;
            if (own != null && own.equals(value)) return account;
        }
        return null;
    }

    private Account byToken(String token) throws Refusal {
        for (Account account : accounts) {
            if (account.token != null && account.token.equals(token)) return account;
        }
        throw new Refusal(UNKNOWN_USER, "not logged in");
    }

    private JSONObject login(Account account) throws JSONException {
        account.token = UUID.randomUUID().toString();
        return user(account);
    }

    private JSONObject user(Account account) throws JSONException {
        return new JSONObject().put("user_id", account.id).put("username", account.username)
                .put("token", account.token == null ? "" : account.token)
                .put("email", account.email).put("phone", account.phone);
    }

    private static Map<String, String> parse(String query) {
        Map<String, String> params = new HashMap<>();
        if (query == null || query.isEmpty()) return params;
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            params.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8),
                    eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return params;
    }
}
