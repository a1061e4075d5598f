/*
 * STAND-IN: a small SDK server for tests, the example and local runs; not the real Fendedex SDK server.
 * It speaks the protocol as the SDK's own code does (PacketCodec-encoded JSON posted to one endpoint),
 * keeps accounts, sessions and orders in memory, reads its settings and seeded data from stubs/data,
 * and serves the resource packages of a folder (stubs/packages by default). Billing is a stand-in:
 * every order is created unpaid unless a test calls markOrdersPaid(true).
 *
 * Start: mvn -q test-compile exec:java -Dexec.mainClass=cn.fendedex.stub.StubSdkServer -Dexec.args=PORT
 */
package cn.fendedex.stub;

import cn.fendedex.sdk.codec.PacketCodec;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class StubSdkServer {

    private static final String SERVICE_PATH = "/sdkapi/sdk_service.jsp";
    private static final Pattern VERSION = Pattern.compile("(\\d+)");

    private final HttpServer http;
    private final JSONObject settings;
    private final JSONArray coupons;
    private final File packages;
    private final Map<String, String> passwords = new HashMap<>();
    private final Map<String, Session> sessions = new HashMap<>();
    private final Map<String, Boolean> sis = new HashMap<>();
    private final StringBuilder uploadedLog = new StringBuilder();
    private final AtomicInteger sequence = new AtomicInteger(1000);
    private final SecureRandom random = new SecureRandom();
    private volatile boolean ordersPaid = false;

    private static final class Session {
        final String account;
        long expiresAt;

        Session(String account, long expiresAt) {
            this.account = account;
            this.expiresAt = expiresAt;
        }
    }

    /** A failed service: answered with state.code 2 and the message. */
    private static final class Refused extends Exception {
        Refused(String message) {
            super(message);
        }
    }

    public StubSdkServer(int port, File dataDir, File packages) throws IOException, JSONException {
        this.settings = new JSONObject(read(new File(dataDir, "settings.json")));
        JSONObject seed = new JSONObject(read(new File(dataDir, "accounts.json")));
        JSONArray accounts = seed.getJSONArray("accounts");
        for (int i = 0; i < accounts.length(); i++) {
            JSONObject account = accounts.getJSONObject(i);
            passwords.put(account.getString("account"), account.getString("password"));
        }
        this.coupons = seed.getJSONArray("coupons");
        this.packages = packages;
        this.http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext(SERVICE_PATH, this::service);
        http.createContext("/page/", this::page);
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        StubSdkServer server = new StubSdkServer(port, new File("stubs/data"), new File("stubs/packages"));
        server.start();
        System.out.println("Stub SDK server at " + server.url() + " (use -Dfendedex.sdk.server=" + server.url() + ")");
    }

    public void start() {
        http.start();
    }

    public void stop() {
        http.stop(0);
    }

    /** The service endpoint, the address to give the SDK in fendedex.sdk.server. */
    public String url() {
        return base() + SERVICE_PATH;
    }

    private String base() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    /** Billing stand-in: orders created from now on are paid (true) or unpaid (false, the default). */
    public void markOrdersPaid(boolean paid) {
        this.ordersPaid = paid;
    }

    /** What system.sdklog has received so far, unpacked. */
    public synchronized String uploadedLog() {
        return uploadedLog.toString();
    }

    private void page(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring("/page/".length());
        byte[] body = ("<html><body><h1>" + name + "</h1></body></html>").getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private void service(HttpExchange exchange) throws IOException {
        StringBuffer text = new StringBuffer();
        byte[] request;
        try (InputStream in = exchange.getRequestBody()) {
            request = in.readAllBytes();
        }
        if (PacketCodec.decode(request, text) != 0) {
            exchange.sendResponseHeaders(400, -1);
            exchange.close();
            return;
        }
        JSONObject answer = new JSONObject();
        try {
            JSONObject packet = new JSONObject(text.toString());
            String service = packet.getString("service");
            JSONObject data = packet.optJSONObject("data");
            if (data == null) {
                data = new JSONObject();
            }
            if ("update.down".equals(service)) {
                download(exchange, data.optString("file"));
                return;
            }
            JSONObject state = new JSONObject();
            answer.put("id", packet.getLong("id"));
            try {
                answer.put("data", handle(service, data, packet.optJSONObject("client")));
                state.put("code", 1).put("msg", "ok");
            } catch (Refused refused) {
                answer.put("data", new JSONObject());
                state.put("code", 2).put("msg", refused.getMessage());
            }
            answer.put("state", state);
        } catch (JSONException e) {
            exchange.sendResponseHeaders(400, -1);
            exchange.close();
            return;
        }
        byte[] body = PacketCodec.encode(answer.toString().getBytes(StandardCharsets.UTF_8));
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private synchronized JSONObject handle(String service, JSONObject data, JSONObject client)
            throws JSONException, Refused, IOException {
        switch (service) {
            case "si.apply": {
                String si = UUID.randomUUID().toString();
                sis.put(si, true);
                return new JSONObject().put("", si);
            }
            case "system.init":
                if (client == null || !sis.containsKey(client.optString("si"))) {
                    throw new Refused("unknown si");
                }
                return systemInit();
            case "user.qregister": {
                String account = "fd" + sequence.incrementAndGet();
                String password = Integer.toString(100000 + random.nextInt(900000));
                passwords.put(account, password);
                return new JSONObject().put("account", account).put("password", password);
            }
            case "user.login": {
                String account = data.optString("account");
                String password = passwords.get(account);
                if (password == null) {
                    throw new Refused("帐号不存在");
                }
                if (!password.equals(data.optString("password"))) {
                    throw new Refused("密码错误");
                }
                String sid = UUID.randomUUID().toString();
                sessions.put(sid, new Session(account, expiry()));
                return new JSONObject().put("", sid).put("timeout", timeout())
                        .put("gameName", settings.getString("game_name"));
            }
            case "user.checkLogin":
                session(data);
                return new JSONObject();
            case "user.refreshLogin": {
                session(data).expiresAt = expiry();
                return new JSONObject().put("", data.getString("sid")).put("timeout", timeout());
            }
            case "update.pwd": {
                String account = data.optString("account");
                String password = passwords.get(account);
                if (password == null || !password.equals(data.optString("oldpwd"))) {
                    throw new Refused("原密码错误");
                }
                if (data.optString("newpwd").isEmpty()) {
                    throw new Refused("新密码不能为空");
                }
                passwords.put(account, data.getString("newpwd"));
                return new JSONObject();
            }
            case "user.couponCount":
                return new JSONObject().put("count", coupons(data).length());
            case "user.couponList": {
                JSONArray all = coupons(data);
                JSONArray page = new JSONArray();
                int start = Math.max(0, data.optInt("startNum"));
                for (int i = start; i < all.length() && page.length() < data.optInt("limit"); i++) {
                    page.put(all.get(i));
                }
                return new JSONObject().put("count", all.length()).put("list", page);
            }
            case "server.url": {
                Session session = session(data);
                String path = settings.getJSONObject("serverurl").optString(data.optString("serverUrlId"), null);
                if (path == null) {
                    throw new Refused("unknown serverUrlId");
                }
                return new JSONObject().put("url", base() + path + "?sid=" + data.getString("sid")
                        + "&account=" + session.account);
            }
            case "pay.create":
                return createOrder(data);
            case "system.sdklog":
                uploadedLog.append(unpack(data.optString("content")));
                return new JSONObject();
            case "update.check": {
                int current = data.optInt("filever");
                JSONObject answer = new JSONObject().put("filever", current).put("file", "");
                File[] files = packages.listFiles();
                for (File f : files == null ? new File[0] : files) {
                    int version = version(f.getName());
                    if (version > answer.getInt("filever")) {
                        answer.put("filever", version).put("file", f.getName());
                    }
                }
                return answer;
            }
            default:
                throw new Refused("unknown service " + service);
        }
    }

    private JSONObject systemInit() throws JSONException {
        JSONArray hosts = new JSONArray();
        JSONArray configured = settings.getJSONArray("host");
        for (int i = 0; i < configured.length(); i++) {
            JSONObject host = configured.getJSONObject(i);
            hosts.put(new JSONObject().put("scope", host.getString("scope")).put("url", base() + host.getString("path")));
        }
        JSONObject notice = new JSONObject(settings.getJSONObject("notice").toString());
        notice.put("url", base() + notice.getString("url"));
        JSONObject otherconf = new JSONObject(settings.getJSONObject("otherconf").toString());
        otherconf.put("app_download_url", base() + otherconf.getString("app_download_url"));
        return new JSONObject()
                .put("host", hosts)
                .put("payconf", settings.getJSONArray("payconf"))
                .put("log", settings.getJSONObject("log"))
                .put("clientconf", settings.getJSONArray("clientconf"))
                .put("", notice)
                .put("otherconf", otherconf);
    }

    private JSONObject createOrder(JSONObject data) throws JSONException, Refused {
        session(data);
        JSONArray payconf = settings.getJSONArray("payconf");
        JSONObject payway = null;
        for (int i = 0; i < payconf.length(); i++) {
            if (payconf.getJSONObject(i).getInt("payid") == data.optInt("payWay")) {
                payway = payconf.getJSONObject(i);
            }
        }
        if (payway == null) {
            throw new Refused("unknown pay way");
        }
        double amount = data.optDouble("payAmount", 0);
        if (!(amount > 0)) {
            throw new Refused("amount must be positive");
        }
        return new JSONObject()
                .put("orderId", "OD" + sequence.incrementAndGet())
                .put("paywayId", payway.getInt("payid"))
                .put("paywayName", payway.getString("payname"))
                .put("amount", amount)
                .put("paid", ordersPaid);
    }

    private JSONArray coupons(JSONObject data) throws JSONException, Refused {
        Session session = session(data);
        JSONArray owned = new JSONArray();
        for (int i = 0; i < coupons.length(); i++) {
            JSONObject coupon = coupons.getJSONObject(i);
            if (coupon.getString("account").equals(session.account) && coupon.getInt("status") == data.optInt("status")) {
                owned.put(coupon);
            }
        }
        return owned;
    }

    private Session session(JSONObject data) throws Refused {
        Session session = sessions.get(data.optString("sid"));
        if (session == null || session.expiresAt < System.currentTimeMillis()) {
            throw new Refused("会话已失效，请重新登录");
        }
        return session;
    }

    private int timeout() throws JSONException {
        return settings.getInt("session_timeout");
    }

    private long expiry() throws JSONException {
        return System.currentTimeMillis() + timeout() * 1000L;
    }

    private void download(HttpExchange exchange, String name) throws IOException {
        File file = new File(packages, name);
        if (name.isEmpty() || name.contains("/") || name.contains("..") || !file.isFile()) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", "application/zip");
        exchange.sendResponseHeaders(200, file.length());
        try (OutputStream out = exchange.getResponseBody()) {
            Files.copy(file.toPath(), out);
        }
    }

    /** ZipUtil's format: Base64 of gzip. */
    private static String unpack(String content) throws IOException {
        byte[] zipped = Base64.getDecoder().decode(content);
        try (InputStream in = new GZIPInputStream(new ByteArrayInputStream(zipped))) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            return out.toString(StandardCharsets.UTF_8);
        }
    }

    private static int version(String name) {
        Matcher m = VERSION.matcher(name);
        int version = -1;
        while (m.find()) {
            version = Integer.parseInt(m.group(1));
        }
        return version;
    }

    private static String read(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }
}
