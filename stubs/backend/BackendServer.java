package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for the project's back end (not the real service): a JDK HTTP server on 127.0.0.1
 * answering every path the SDK calls, from the JSON files in its data directory (system property
 * backend.dataDir, default stubs/backend/data relative to the repo root; files are read on each
 * request). Point the SDK at it with -Dhttplib.baseUrl=baseUrl(). Enveloped answers are
 * {"code":0,"msg":"ok","time":...,"data":...}; an unknown key gets code 4000 (plain JSON files:
 * HTTP 404). "time" is this machine's clock shifted by the system property backend.clockOffsetMs
 * (default 0), read on each answer.
 */
public class BackendServer {
    private static final String GAME_PREFIX = "/union_sdk/v1.1/pro/game/";
    private static final String COMMON_PREFIX = GAME_PREFIX + "common/";

    private final HttpServer server;
    private final ExecutorService executor;
    private final File dataDir;
    private final List<String> statUploads = new CopyOnWriteArrayList<>();

    private BackendServer(int port) throws IOException {
        dataDir = new File(System.getProperty("backend.dataDir", "stubs/backend/data"));
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend-stand-in");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.createContext("/", this::handle);
    }

    /**
     * Starts on the port (0 = any free port).
     */
    public static BackendServer start(int port) throws IOException {
        BackendServer backend = new BackendServer(port);
        backend.server.start();
        return backend;
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /**
     * The events param (a JSON array) of each stats upload, in arrival order.
     */
    public List<String> statUploads() {
        return new ArrayList<>(statUploads);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        int status = 200;
        String body;
        try {
            Map<String, String> p = params(exchange);
            String client = exchange.getRemoteAddress().getAddress().getHostAddress();
            if (path.startsWith(COMMON_PREFIX) || path.startsWith(GAME_PREFIX)) {
                boolean common = path.startsWith(COMMON_PREFIX);
                String id = path.substring((common ? COMMON_PREFIX : GAME_PREFIX).length());
                JsonElement file = id.endsWith(".json") && !id.contains("/")
                        ? read(common ? "union_common.json" : "game_config.json").getAsJsonObject().get(id.substring(0, id.length() - 5)) : null;
                status = file != null ? 200 : 404;
                body = file != null ? file.toString() : fail(404, "not found");
            } else {
                body = route(path, p, client);
                if (body == null) {
                    status = 404;
                    body = fail(404, "not found");
                }
            }
        } catch (Exception e) {
            status = 500;
            body = fail(500, String.valueOf(e));
        }
        System.out.println("backend: " + exchange.getRequestMethod() + " " + path + " -> " + status);
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /**
     * The enveloped answers; null for an unknown path.
     */
    private String route(String path, Map<String, String> p, String client) throws IOException {
        switch (path) {
            case "/common/config/v2/info": {
                // bms config by app_name and version; content sits beside data
                JsonObject rec = find(read("bms_config.json"), p, "app_name", "version");
                if (rec == null) {
                    return fail(4000, "config not found");
                }
                JsonObject env = envelope(rec.get("data"));
                env.add("content", rec.get("content"));
                return env.toString();
            }
            case "/common/is/v2/is": {
                // city of the client's address
                JsonElement city = read("ip_city.json").getAsJsonObject().get(client);
                if (city == null) {
                    return fail(4000, "unknown address " + client);
                }
                JsonObject info = new JsonObject();
                info.addProperty("ip", client);
                info.add("city", city);
                JsonObject data = new JsonObject();
                data.add("info", info);
                return envelope(data).toString();
            }
            case "/common/user_op/is_bl_opi": {
                // block check: open_id among the app's blocked ids
                JsonElement blocked = read("block_list.json").getAsJsonObject().get(p.get("app_name"));
                if (blocked == null) {
                    return fail(4000, "app not found");
                }
                JsonObject data = new JsonObject();
                data.addProperty("is_block", contains(blocked.getAsJsonArray(), p.get("open_id")));
                return envelope(data).toString();
            }
            case "/common/w-sdk/ad-sdk-setting": {
                JsonObject rec = find(read("ad_settings.json"), p, "app_name", "version", "channel");
                return rec == null ? fail(4000, "setting not found") : envelope(setting(rec)).toString();
            }
            case "/common/w-sdk/ad-sdk-setting-units": {
                JsonObject rec = find(read("ad_settings.json"), p, "setting_id");
                JsonElement units = read("setting_units.json").getAsJsonObject().get(p.get("setting_id"));
                if (rec == null || units == null) {
                    return fail(4000, "setting_id not found");
                }
                JsonObject data = setting(rec);
                data.add("units", units);
                return envelope(data).toString();
            }
            case "/common/realname/v1/check": {
                JsonObject rec = find(read("realname.json"), p, "name", "id_card");
                if (rec == null) {
                    return fail(4000, "实名信息不匹配");
                }
                int age = age(rec.get("id_card").getAsString());
                JsonObject data = new JsonObject();
                data.addProperty("pass", true);
                data.addProperty("age", age);
                data.addProperty("adult", age >= 18);
                return envelope(data).toString();
            }
            case "/stat/v1/upload": {
                JsonArray events;
                try {
                    events = JsonParser.parseString(p.get("events")).getAsJsonArray();
                } catch (RuntimeException e) {
                    return fail(4001, "events must be a JSON array");
                }
                if (p.get("app") == null || p.get("app").isEmpty()) {
                    return fail(4001, "app missing");
                }
                statUploads.add(events.toString());
                JsonObject data = new JsonObject();
                data.addProperty("received", events.size());
                return envelope(data).toString();
            }
            default:
                return null;
        }
    }

    private static JsonObject setting(JsonObject rec) {
        JsonObject data = new JsonObject();
        data.add("setting_id", rec.get("setting_id"));
        data.add("app_id", rec.get("app_id"));
        data.add("sdk", rec.get("sdk"));
        return data;
    }

    /**
     * The first record of the array whose listed keys all equal the request's params.
     */
    private static JsonObject find(JsonElement records, Map<String, String> p, String... keys) {
        for (JsonElement e : records.getAsJsonArray()) {
            JsonObject rec = e.getAsJsonObject();
            boolean match = true;
            for (String key : keys) {
                match &= rec.has(key) && rec.get(key).getAsString().equals(p.get(key));
            }
            if (match) {
                return rec;
            }
        }
        return null;
    }

    private static boolean contains(JsonArray array, String value) {
        for (JsonElement e : array) {
            if (e.getAsString().equals(value)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Age in whole years from the birth date (yyyyMMdd at index 6) of an 18-digit id card.
     */
    private static int age(String idCard) {
        int birth = Integer.parseInt(idCard.substring(6, 14));
        Calendar now = Calendar.getInstance();
        int today = now.get(Calendar.YEAR) * 10000 + (now.get(Calendar.MONTH) + 1) * 100 + now.get(Calendar.DAY_OF_MONTH);
        return (today - birth) / 10000;
    }

    private static JsonObject envelope(JsonElement data) {
        JsonObject env = new JsonObject();
        env.addProperty("code", 0);
        env.addProperty("msg", "ok");
        env.addProperty("time", System.currentTimeMillis() + Long.getLong("backend.clockOffsetMs", 0L));
        env.add("data", data);
        return env;
    }

    private static String fail(int code, String msg) {
        JsonObject env = new JsonObject();
        env.addProperty("code", code);
        env.addProperty("msg", msg);
        return env.toString();
    }

    private JsonElement read(String name) throws IOException {
        return JsonParser.parseString(new String(Files.readAllBytes(new File(dataDir, name).toPath()), StandardCharsets.UTF_8));
    }

    /**
     * Query params and, for a form body, its params (the body wins).
     */
    private static Map<String, String> params(HttpExchange exchange) throws IOException {
        Map<String, String> p = new HashMap<>();
        decode(exchange.getRequestURI().getRawQuery(), p);
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        try (InputStream in = exchange.getRequestBody()) {
            byte[] chunk = new byte[4096];
            for (int n; (n = in.read(chunk)) > 0; ) {
                buf.write(chunk, 0, n);
            }
        }
        decode(new String(buf.toByteArray(), StandardCharsets.UTF_8), p);
        return p;
    }

    private static void decode(String form, Map<String, String> p) throws IOException {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            p.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
    }

    /**
     * Runs the stand-in alone: java backend.BackendServer [port] (default 8080).
     */
    public static void main(String[] args) throws IOException {
        BackendServer backend = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("backend stand-in at " + backend.baseUrl() + " (data: " + backend.dataDir.getAbsolutePath() + ")");
    }
}
