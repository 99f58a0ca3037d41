/*
 * Stand-in for the SDK's sign-in, billing and reporting server (shared/SERVER.md), which cannot be had here.
 * Plain Java on loopback: the JDK's HTTP server for the /v2 api, pages and files, Java-WebSocket for the socket.
 * Accounts, codes, tokens, orders and reports live in memory; every answer is computed from the request.
 * Point the SDK at it: BGUrl.REPLACE_DOMIN = server.domain(); BGUrl.BG_URL_SOCKET = server.socketUrl().
 * Orders stay unpaid until a run calls markPaid.
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.Period;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;

public class SdkServer {

    /** An account as the server keeps it; password is the SDK's hash md5(md5(p)+p), "" when none is set;
     *  plain is the password the server made for a fast account (answered at login so the SDK can save it), "" once changed. */
    static class Account {
        String account, password, phone, txId, idCard = "", plain = "";
        int age, logins;
    }

    static class Order {
        String orderId, txId, payWay;
        int money, status;
    }

    /** A refusal: answered as {"code":code,"msg":msg}. */
    static class Refused extends RuntimeException {
        final int code;
        Refused(int code, String msg) { super(msg); this.code = code; }
    }

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private final SecureRandom random = new SecureRandom();
    private HttpServer http;
    private WebSocketServer ws;
    private String domain;

    private final Map<String, Account> accounts = new HashMap<>();
    private final Map<String, Account> byTxId = new HashMap<>();
    private final Map<String, String> tokens = new HashMap<>();   // token -> tx_id
    private final Map<String, String> codes = new ConcurrentHashMap<>();  // phone -> last code sent
    private final Map<String, Order> orders = new LinkedHashMap<>();
    private final Map<String, List<Map<String, String>>> reports = new ConcurrentHashMap<>();
    private final Map<String, Map<String, Object>> answers = new ConcurrentHashMap<>();
    private final Map<String, String> refusals = new ConcurrentHashMap<>();
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();
    private final Map<String, WebSocket> sockets = new ConcurrentHashMap<>();
    private final Map<String, List<String>> socketIn = new ConcurrentHashMap<>();
    private final Map<String, List<String>> socketOut = new ConcurrentHashMap<>();
    private int serial;

    /** Starts the HTTP server and the socket server, each on an ephemeral 127.0.0.1 port. */
    public static SdkServer start() {
        SdkServer s = new SdkServer();
        try {
            s.http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            s.http.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "SdkServer-http");
                t.setDaemon(true);
                return t;
            }));
            s.http.createContext("/", s::exchange);
            s.http.start();
            s.domain = "http://127.0.0.1:" + s.http.getAddress().getPort();
            final CountDownLatch started = new CountDownLatch(1);
            s.ws = s.socketServer(started);
            s.ws.setReuseAddr(true);
            s.ws.start();
            started.await();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
        s.defaults();
        return s;
    }

    public void stop() {
        http.stop(0);
        try {
            ws.stop(1000);
        } catch (InterruptedException ignored) {
        }
    }

    /** The value for BGUrl.REPLACE_DOMIN: replaces the SDK's host part, so ".../v2/user/login" lands here. */
    public String domain() { return domain; }

    /** The value for BGUrl.BG_URL_SOCKET; the client appends "?tx_id=..&ad_position_id=..". */
    public String socketUrl() { return "ws://127.0.0.1:" + ws.getPort() + "/ws"; }

    /** The last code "sent by SMS" to this phone, or null. */
    public String codeFor(String phone) { return codes.get(phone); }

    /** The params of each accepted request to this path (under /v2, e.g. "/report/roleCreate"), in order. */
    public List<Map<String, String>> reports(String path) {
        List<Map<String, String>> l = reports.get(path);
        return l == null ? new ArrayList<Map<String, String>>() : new ArrayList<>(l);
    }

    /** The only way an order becomes paid. False when no such order exists. */
    public synchronized boolean markPaid(String orderId) {
        Order o = orders.get(orderId);
        if (o != null) o.status = 1;
        return o != null;
    }

    /** Ids of the orders created so far, in order. */
    public synchronized List<String> orderIds() { return new ArrayList<>(orders.keySet()); }

    /** The init model answered by /init/init: a live map a run may change (e.g. put("is_float", 0)). */
    public Map<String, Object> initModel() { return answer("/init/init"); }

    /**
     * The live data answered by a switchable endpoint: /init/init, /report/config, /util/hotUpdate,
     * /util/miniGame, /util/realNameSwitch, /popup/forceUpgrade, /util/checkVersion, /util/quickApp,
     * /payment/swh, /payment/payChooseInfo.
     */
    public Map<String, Object> answer(String path) { return answers.get(path); }

    /** Makes a path refuse every call with this msg (code 500); null msg lifts it. */
    public void refuse(String path, String msg) {
        if (msg == null) refusals.remove(path); else refusals.put(path, msg);
    }

    /** Serves content with GET at the returned url. */
    public String serve(String name, byte[] content) {
        files.put("/files/" + name, content);
        return domain + "/files/" + name;
    }

    /** A served or uploaded file by its url, or null. */
    public byte[] file(String url) { return files.get(url.replace(domain, "")); }

    /** Serves a patch and lists it in /util/hotUpdate's answer (is_hot_fix 1). */
    @SuppressWarnings("unchecked")
    public String addPatch(String fileName, byte[] dex) {
        String url = serve(fileName, dex);
        ((List<Object>) answer("/util/hotUpdate").get("patchs")).add(map("md5", md5(dex), "file", url, "file_name", fileName));
        answer("/util/hotUpdate").put("is_hot_fix", 1);
        return url;
    }

    /** Registers an account with a plain password and a phone (may be ""), as a player signed up before; answers its tx_id. */
    public synchronized String addAccount(String name, String password, String phone) {
        return create(name, md5s(md5s(password) + password), phone).txId;
    }

    /** Gives an account's real name: id_card and the age its birth date makes. */
    public synchronized void realName(String txId, String idCard) {
        Account a = byTxId.get(txId);
        a.idCard = idCard;
        a.age = Period.between(LocalDate.parse(idCard.substring(6, 14), DateTimeFormatter.BASIC_ISO_DATE), LocalDate.now()).getYears();
    }

    /** Sends a socket message to a connected user; false when that user has no open socket. */
    public boolean push(String txId, String json) {
        WebSocket c = sockets.get(txId);
        if (c == null || !c.isOpen()) return false;
        c.send(json);
        list(socketOut, txId).add(json);
        return true;
    }

    /** Closes a user's open socket from the server's side, as a dropped connection. */
    public void drop(String txId) { sockets.get(txId).close(); }

    public boolean connected(String txId) {
        WebSocket c = sockets.get(txId);
        return c != null && c.isOpen();
    }

    public List<String> sentOverSocket(String txId) { return new ArrayList<>(list(socketOut, txId)); }

    public List<String> receivedOverSocket(String txId) { return new ArrayList<>(list(socketIn, txId)); }

    // ---------------------------------------------------------------- answers

    private void defaults() {
        settings("/init/init", "id", 1, "is_login", 1, "is_pay", 1, "is_visitor_reg", 1, "is_auto_login", 1,
                "is_login_notice", 0, "login_notice_url", page("notice"), "is_quit", 0, "quit_url", page("quit"),
                "is_float", 1, "float_ex_url", page("float"), "is_save_account", 1, "is_tx_login", 0,
                "protocal_url", page("protocol"), "forget_psw_customer_url", page("customer"),
                "is_use_new_pay", 1, "is_use_incre_update", 0, "is_show_incre_update_pop", 1,
                "is_use_shortcut_config", 0, "is_must_realname", 0, "verify_realname_url", page("realname"),
                "qq_group_switch", 0, "qq_group_link", "", "is_user", 1, "user_url", page("user"),
                "is_customer", 1, "customer_url", page("customer"));
        settings("/report/config", "rows", new CopyOnWriteArrayList<>());
        settings("/util/hotUpdate", "is_hot_fix", 0, "is_remove_patch", 0, "patchs", new CopyOnWriteArrayList<>());
        settings("/util/miniGame", "mini_game_config", map("is_show_mini_game", 0, "is_show_mini_game_force", 0,
                "is_landscape", 0, "url", page("miniGame"), "duration", 0, "title", "", "detail", "", "confirm", "好的"));
        settings("/util/realNameSwitch", "is_pop", 0, "is_must", 0);
        settings("/popup/forceUpgrade", "is_force", 0, "new_package_url", "", "content", "");
        settings("/util/checkVersion", "is_new", 0, "new_version", "", "file_size", "", "content", "", "file_url", "");
        settings("/util/quickApp", "info", map("package_name", "", "ignore_num", 0, "quit_num", 0, "content", ""));
        settings("/payment/swh", "swh", "1", "show_zfb", 1, "show_wx", 1, "show_ysf", 1);
        settings("/payment/payChooseInfo", "txb", 0, "vouchers", new CopyOnWriteArrayList<>());
    }

    private Object call(String api, Map<String, String> p, String upload) {
        if (upload != null) return map("url", upload);
        switch (api) {
            case "/init/init": case "/report/config": case "/util/hotUpdate": case "/util/miniGame":
            case "/util/realNameSwitch": case "/util/checkVersion": case "/util/quickApp":
                return answer(api);
            case "/popup/forceUpgrade": case "/payment/swh": case "/payment/payChooseInfo":
                user(p);
                return answer(api);
            case "/device/start": case "/report/actionLog": case "/report/log": case "/report/channelLog":
                return map();
            case "/report/roleCreate": case "/report/roleEnterGame": case "/report/roleUpgrade":
                user(p);
                return map();
            case "/user/checkAntiIndulgence": {
                Account a = user(p);
                if (!a.idCard.isEmpty() && a.age < 18) throw new Refused(403, "未成年人当前时段不可游戏");
                return map();
            }
            case "/report/quickData": {
                Account a = p.get("tx_id") == null ? null : user(p);
                int paid = 0, money = 0;
                for (Order o : orders.values()) {
                    if (a != null && o.txId.equals(a.txId) && o.status != 0) { paid = 1; money += o.money; }
                }
                return map("pay_finished", paid, "pay_money", money);
            }
            case "/verify/send": {
                String phone = need(p, "phone", "请输入手机号");
                codes.put(phone, String.format("%06d", random.nextInt(1000000)));
                return map();
            }
            case "/user/phone": {
                String phone = need(p, "phone", "请输入手机号");
                code(phone, p.get("verify_code"));
                Account a = find(phone);
                return login(a != null ? a : create(phone, "", phone), token());
            }
            case "/user/fastAccount": {
                String name;
                do { name = "tx" + (10000000 + random.nextInt(90000000)); } while (accounts.containsKey(name));
                String pwd = Integer.toString(random.nextInt(Integer.MAX_VALUE), 36);
                create(name, md5s(md5s(pwd) + pwd), "").plain = pwd;
                return map("account", name, "password", pwd);
            }
            case "/user/login": {
                if (!empty(p.get("account"))) {
                    Account a = find(p.get("account"));
                    if (a == null || a.password.isEmpty() || !a.password.equals(p.get("password"))) {
                        throw new Refused(403, "账号或密码错误");
                    }
                    return login(a, token());
                }
                if (!empty(p.get("tx_id"))) return login(user(p), p.get("token"));
                throw new Refused(400, "请输入账号");
            }
            case "/user/modify": {
                Account a = find(need(p, "account", "请输入账号"));
                if (a == null) throw new Refused(404, "账号不存在");
                code(a.phone, p.get("verify_code"));
                a.password = need(p, "password", "请输入密码");
                a.plain = "";
                return map();
            }
            case "/user/loginOut":
                user(p);
                tokens.remove(p.get("token"));
                return map();
            case "/user/getInfo": {
                Account a = user(p);
                return map("tx_id", a.txId, "account", a.account, "phone", a.phone, "age", a.age, "id_card", a.idCard);
            }
            case "/user/getAccountList": {
                user(p);
                List<Object> known = new ArrayList<>();
                for (String item : need(p, "account_list", "账号列表为空").split("\\|")) {
                    Account a = find(item.split(",")[0]);
                    if (a != null) known.add(map("account", a.account, "phone", a.phone, "password", a.password));
                }
                return map("account_list", known);
            }
            case "/payment/createOrder": {
                Account a = user(p);
                Order o = new Order();
                try {
                    o.money = Integer.parseInt(p.get("money"));
                } catch (RuntimeException e) {
                    o.money = 0;
                }
                if (o.money <= 0) throw new Refused(400, "金额错误");
                o.orderId = "TX" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + (++serial);
                o.txId = a.txId;
                o.payWay = p.get("pay_way");
                orders.put(o.orderId, o);
                return map("order_id", o.orderId, "h5_url", page("pay") + "?order_id=" + o.orderId, "pay_way", o.payWay);
            }
            case "/payment/checkOrderStatus": {
                List<Object> rows = new ArrayList<>();
                for (String id : need(p, "order_ids", "订单号为空").split(",")) {
                    Order o = orders.get(id);
                    if (o != null) rows.add(map("order_id", id, "status", o.status));
                }
                return map("data", rows);
            }
            default:
                throw new Refused(404, "接口不存在：" + api);
        }
    }

    private Map<String, Object> login(Account a, String token) {
        tokens.put(token, a.txId);
        a.logins++;
        return map("token", token, "tx_id", a.txId, "account", a.account, "password", a.plain,
                "ext", map(), "is_first_login", a.logins == 1 ? 1 : 0);
    }

    private Account user(Map<String, String> p) {
        String txId = p.get("tx_id"), token = p.get("token");
        Account a = txId == null ? null : byTxId.get(txId);
        if (a == null || token == null || !txId.equals(tokens.get(token))) throw new Refused(401, "登录已失效，请重新登录");
        return a;
    }

    private void code(String phone, String code) {
        if (empty(code) || !code.equals(codes.get(phone))) throw new Refused(402, "验证码错误");
        codes.remove(phone);
    }

    private Account find(String name) {
        Account a = accounts.get(name);
        if (a != null) return a;
        for (Account b : accounts.values()) if (b.phone.equals(name)) return b;
        return null;
    }

    private Account create(String name, String password, String phone) {
        Account a = new Account();
        a.account = name;
        a.password = password;
        a.phone = phone;
        a.txId = Integer.toString(100000 + accounts.size() + 1);
        accounts.put(name, a);
        byTxId.put(a.txId, a);
        return a;
    }

    private String token() {
        byte[] b = new byte[16];
        random.nextBytes(b);
        return md5(b);
    }

    private static String need(Map<String, String> p, String key, String msg) {
        if (empty(p.get(key))) throw new Refused(400, msg);
        return p.get(key);
    }

    // ---------------------------------------------------------------- http

    private void exchange(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            byte[] body = readAll(ex.getRequestBody());
            if (!"POST".equals(ex.getRequestMethod())) {
                byte[] f = files.get(path);
                if (f != null) send(ex, 200, f, "application/octet-stream");
                else if (path.contains("/h5/")) send(ex, 200, html(path, ex.getRequestURI().getQuery()), "text/html; charset=utf-8");
                else send(ex, 404, "not found".getBytes(StandardCharsets.UTF_8), "text/plain");
                return;
            }
            Map<String, String> p = new HashMap<>();
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            String upload = null;
            if (type != null && type.startsWith("multipart/")) upload = multipart(body, type.substring(type.indexOf("boundary=") + 9), p);
            else form(new String(body, StandardCharsets.UTF_8), p);
            String api = path.startsWith("/v2/") ? path.substring(3) : path;
            Map<String, Object> r = new LinkedHashMap<>();
            synchronized (this) {
                try {
                    // BGCrashHandler posts its crash log itself, unsigned; every other call is signed.
                    if (!(api.equals("/report/log") && !p.containsKey("sign")) && !signed(p)) throw new Refused(401, "签名错误");
                    if (refusals.containsKey(api)) throw new Refused(500, refusals.get(api));
                    Object data = call(api, p, upload);
                    r.put("code", 200);
                    r.put("msg", "success");
                    r.put("data", data);
                    list(reports, api).add(p);
                } catch (Refused e) {
                    r.put("code", e.code);
                    r.put("msg", e.getMessage());
                }
            }
            send(ex, 200, GSON.toJson(r).getBytes(StandardCharsets.UTF_8), "application/json; charset=utf-8");
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, GSON.toJson(map("code", 500, "msg", e.toString())).getBytes(StandardCharsets.UTF_8), "application/json");
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int status, byte[] b, String type) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, b.length > 0 ? b.length : -1);
        if (b.length > 0) ex.getResponseBody().write(b);
    }

    private byte[] html(String path, String query) {
        String name = path.substring(path.lastIndexOf('/') + 1);
        String q = query == null ? "" : query.replace("&", "&amp;").replace("<", "&lt;");
        return ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + name + "</title></head><body><h3>" + name
                + "</h3><p>" + q + "</p></body></html>").getBytes(StandardCharsets.UTF_8);
    }

    /** Parses a multipart body into fields; keeps each file and answers the url of the last one. */
    private String multipart(byte[] body, String boundary, Map<String, String> p) {
        String url = null;
        String all = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : all.split("--" + boundary)) {
            int head = part.indexOf("\r\n\r\n");
            if (head < 0) continue;
            String headers = part.substring(0, head), value = part.substring(head + 4, Math.max(head + 4, part.length() - 2));
            String name = attr(headers, "name"), file = attr(headers, "filename");
            if (file != null) {
                url = serve("upload" + (++serial) + "-" + file, value.getBytes(StandardCharsets.ISO_8859_1));
            } else if (name != null) {
                p.put(name, new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        }
        return url;
    }

    private static String attr(String headers, String key) {
        int i = headers.indexOf(" " + key + "=\"");
        if (i < 0) i = headers.indexOf(";" + key + "=\"");
        if (i < 0) return null;
        int from = i + key.length() + 3;
        return headers.substring(from, headers.indexOf('"', from));
    }

    private static void form(String s, Map<String, String> p) {
        for (String kv : s.split("&")) {
            if (kv.isEmpty()) continue;
            int eq = kv.indexOf('=');
            p.put(decode(eq < 0 ? kv : kv.substring(0, eq)), eq < 0 ? "" : decode(kv.substring(eq + 1)));
        }
    }

    private static String decode(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    /** BGHttp signs md5 of "k=v&" over the params sorted by key, null values left out (and not sent). */
    private static boolean signed(Map<String, String> p) {
        String sign = p.get("sign");
        if (sign == null) return false;
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : new TreeMap<>(p).entrySet()) {
            if (!e.getKey().equals("sign")) sb.append(e.getKey()).append('=').append(e.getValue()).append('&');
        }
        return md5s(sb.toString()).equals(sign);
    }

    // ---------------------------------------------------------------- socket

    private WebSocketServer socketServer(final CountDownLatch started) {
        return new WebSocketServer(new InetSocketAddress("127.0.0.1", 0)) {
            @Override
            public void onOpen(WebSocket c, ClientHandshake handshake) {
                String d = handshake.getResourceDescriptor();
                Map<String, String> q = new HashMap<>();
                form(d.indexOf('?') < 0 ? "" : d.substring(d.indexOf('?') + 1), q);
                String txId = q.get("tx_id") == null ? "" : q.get("tx_id");
                c.setAttachment(txId);
                sockets.put(txId, c);
            }

            @Override
            public void onClose(WebSocket c, int code, String reason, boolean remote) {
                String txId = c.getAttachment();
                if (txId != null) sockets.remove(txId, c);
            }

            @Override
            public void onMessage(WebSocket c, String text) {
                String txId = c.getAttachment();
                list(socketIn, txId == null ? "" : txId).add(text);
            }

            @Override
            public void onError(WebSocket c, Exception e) {
                e.printStackTrace();
            }

            @Override
            public void onStart() {
                started.countDown();
            }
        };
    }

    // ---------------------------------------------------------------- helpers

    private String page(String name) { return domain + "/v2/h5/" + name; }

    private void settings(String path, Object... kv) { answers.put(path, new ConcurrentHashMap<>(map(kv))); }

    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    private static <T> List<T> list(Map<String, List<T>> m, String key) {
        return m.computeIfAbsent(key, k -> new CopyOnWriteArrayList<T>());
    }

    private static boolean empty(String s) { return s == null || s.isEmpty(); }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    static String md5s(String s) { return md5(s.getBytes(StandardCharsets.UTF_8)); }

    static String md5(byte[] b) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte x : MessageDigest.getInstance("MD5").digest(b)) sb.append(String.format("%02x", x));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
