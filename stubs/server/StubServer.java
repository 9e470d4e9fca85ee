/*
 * Stand-in for the app's own backend (app.api.ApiService), its ad server (com.sdk.adsdk.http.api.AdApiList)
 * and the WeChat sign-in service (the OAuth calls of app.login.WeChatLogin), none of which can be had.
 *
 * A small local HTTP server (JDK com.sun.net.httpserver, Gson) that speaks the protocol of com.base.http:
 * a POST form with postController, postMethod, commonParamJson and extraParamJson, answered with the JSON
 * Response wrapper {"code":200,"msg":...,"data":...}; an unknown controller/method, a missing parameter or an
 * encrypted body gets a Response with another code. Every answer is computed from the request and the data in
 * data.json beside this file (AppApi, AdApi, SignIn). The pictures that data.json names (/img/...) are one plain
 * placeholder PNG made here.
 *
 * start() listens on a free 127.0.0.1 port. Point the app at it with
 * ApiService.ApiUrls.setBaseUrl(appApiUrl()), setHostUrl(baseUrl()), AdApiList.VALID_API = AdApiList.URGENT_API =
 * adApiUrl(). start() also sets the JVM's proxy settings to this server, so that the fixed addresses the code
 * names (the *.example hosts, 203.0.113.x, the WeChat host) land here too and nothing leaves this machine; https
 * ones get a key made for their names (by the JDK's keytool) that the JVM's trust store then holds.
 */
package server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StubServer {

    /** Where the request line of the app API points (ConfigRepository.updateBaseUrl, AdApiList.URL_PATH). */
    public static final String APP_PATH = "/ryapp/v0/home?request_type=app";
    public static final String AD_PATH = "/ryapp/v0/home?request_type=sdk";

    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private static HttpServer http;
    private static int httpPort;
    private static int tunnelPort;
    private static HttpsServer https;
    private static ServerSocket tunnel;
    private static JsonObject data;
    /** The pictures that data.json names ("/img/..."): each is served as the placeholder picture. */
    private static final Set<String> imagePaths = new HashSet<>();
    private static byte[] placeholder;
    private static AppApi appApi;
    private static AdApi adApi;
    private static SignIn signIn;

    private StubServer() {
    }

    /** Starts the server once (later calls return the running one) and gives its base url. */
    public static synchronized String start() throws IOException {
        if (http != null) {
            return baseUrl();
        }
        data = loadData();
        imagePaths.clear();
        collectImagePaths(data);
        signIn = new SignIn(data);
        appApi = new AppApi(data, signIn);
        adApi = new AdApi(data);
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", StubServer::handle);
        http.start();
        httpPort = http.getAddress().getPort();
        tunnelPort = httpPort;
        startTls();
        // The JDK's proxy settings (read at each connection, also by clients built earlier) send every request
        // off this machine here: plain http to the server as a proxy, https through the CONNECT tunnel. Loopback
        // stays direct. They outlive stop(), so that later requests fail instead of going out.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(httpPort));
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(tunnelPort));
        return baseUrl();
    }

    public static synchronized void stop() {
        if (http != null) {
            http.stop(0);
            http = null;
        }
        if (https != null) {
            https.stop(0);
            https = null;
        }
        if (tunnel != null) {
            try {
                tunnel.close();
            } catch (IOException ignored) {
            }
            tunnel = null;
        }
    }

    public static String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public static String appApiUrl() {
        return baseUrl() + APP_PATH;
    }

    public static String adApiUrl() {
        return baseUrl() + AD_PATH;
    }

    /** The ad events that AdverStatistic/Report has kept, oldest first. */
    public static List<JsonObject> reportedAdEvents() {
        return adApi.reported();
    }

    /** Runs the server alone until the process is stopped. */
    public static void main(String[] args) throws Exception {
        System.out.println(start());
        Thread.currentThread().join();
    }

    // ---------------------------------------------------------------- requests

    /** An answer that is not success: its code and message go into the Response wrapper. */
    static final class ApiError extends RuntimeException {
        final int code;

        ApiError(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    /** One API request: controller, method, the caller's parameters and the common parameters. */
    static final class Req {
        final String controller;
        final String method;
        final JsonObject params;
        final JsonObject common;
        final String remoteIp;

        Req(String controller, String method, JsonObject params, JsonObject common, String remoteIp) {
            this.controller = controller;
            this.method = method;
            this.params = params;
            this.common = common;
            this.remoteIp = remoteIp;
        }

        String need(String key) {
            String value = opt(key, null);
            if (value == null) {
                throw new ApiError(400, "missing parameter: " + key);
            }
            return value;
        }

        String opt(String key, String fallback) {
            JsonElement value = params.get(key);
            return value == null || value.isJsonNull() ? fallback : value.getAsString();
        }

        int needInt(String key) {
            try {
                return Integer.parseInt(need(key).trim());
            } catch (NumberFormatException e) {
                throw new ApiError(400, "invalid parameter: " + key);
            }
        }

        /** A version the client holds; one that is absent or unreadable counts as none (0). */
        int ver(String key) {
            try {
                return Integer.parseInt(opt(key, "0").trim());
            } catch (NumberFormatException e) {
                return 0;
            }
        }

        String commonParam(String key) {
            JsonElement value = common.get(key);
            if (value == null || value.isJsonNull()) {
                throw new ApiError(400, "missing parameter: " + key);
            }
            return value.getAsString();
        }
    }

    private static void handle(HttpExchange exchange) throws IOException {
        try {
            URI uri = exchange.getRequestURI();
            Map<String, String> query = parseQuery(uri.getRawQuery());
            String remoteIp = exchange.getRemoteAddress().getAddress().getHostAddress();
            if ("POST".equals(exchange.getRequestMethod())) {
                String body = readAll(exchange.getRequestBody());
                String type = exchange.getRequestHeaders().getFirst("Content-Type");
                Map<String, String> form = type != null && type.startsWith("application/x-www-form-urlencoded")
                        ? parseQuery(body) : Collections.<String, String>emptyMap();
                if (form.containsKey("postController") || form.containsKey("body")) {
                    sendJson(exchange, callApi(form, "sdk".equals(query.get("request_type")) ? adApi : appApi, remoteIp));
                    return;
                }
                send(exchange, 404, "text/plain", "not found");
                return;
            }
            String path = uri.getPath();
            if (path.startsWith("/sns/")) {
                sendJson(exchange, signIn.answer(path, query));
            } else if (path.startsWith("/files/")) {
                byte[] file = appApi.file(path.substring("/files/".length()));
                if (file == null) {
                    send(exchange, 404, "text/plain", "not found");
                } else {
                    send(exchange, 200, "application/zip", file);
                }
            } else if (path.startsWith("/img/")) {
                if (imagePaths.contains(path)) {
                    send(exchange, 200, "image/png", placeholderPng());
                } else {
                    send(exchange, 404, "text/plain", "not found");
                }
            } else if (path.equals("/SecurityManager/CheckCalendar")) {
                send(exchange, 200, "text/plain", data.getAsJsonObject("security").get("status").getAsString());
            } else {
                String page = Pages.page(data, path, query);
                if (page == null) {
                    send(exchange, 404, "text/plain", "not found");
                } else {
                    send(exchange, 200, "text/html; charset=utf-8", page);
                }
            }
        } catch (Throwable t) {
            send(exchange, 500, "text/plain", String.valueOf(t));
        }
    }

    /** The routes of one API: "Controller/Method" to its handler. */
    interface Api {
        JsonElement call(Req req);
    }

    private static JsonObject callApi(Map<String, String> form, Api api, String remoteIp) {
        JsonObject answer = new JsonObject();
        try {
            if (!form.containsKey("postController")) {
                // Only the native sec library can open an encrypted body, and it can't be had.
                throw new ApiError(403, "encrypted requests are not supported");
            }
            Req req = new Req(form.get("postController"), form.get("postMethod"),
                    parseObject(form.get("extraParamJson")), parseObject(form.get("commonParamJson")), remoteIp);
            JsonElement data = api.call(req);
            data = data == null ? null : data.deepCopy();
            absolutize(data);
            answer.addProperty("code", 200);
            answer.addProperty("msg", "success");
            answer.add("data", data);
        } catch (ApiError e) {
            answer.addProperty("code", e.code);
            answer.addProperty("msg", e.getMessage());
        }
        return answer;
    }

    private static final Set<String> LINK_KEYS = new HashSet<>(Arrays.asList(
            "imgUrl", "iconUrl", "url", "detailUrl", "moreLink", "tipsLink", "downloadUrl"));

    /** Links of data.json that start with "/" are this server's own: they get its base url. */
    private static void absolutize(JsonElement element) {
        if (element == null) {
            return;
        }
        if (element.isJsonArray()) {
            for (JsonElement item : element.getAsJsonArray()) {
                absolutize(item);
            }
        } else if (element.isJsonObject()) {
            for (Map.Entry<String, JsonElement> entry : element.getAsJsonObject().entrySet()) {
                JsonElement value = entry.getValue();
                if (LINK_KEYS.contains(entry.getKey()) && value.isJsonPrimitive() && value.getAsString().startsWith("/")) {
                    entry.setValue(new com.google.gson.JsonPrimitive(baseUrl() + value.getAsString()));
                } else {
                    absolutize(value);
                }
            }
        }
    }

    private static JsonObject parseObject(String json) {
        if (json == null || json.isEmpty()) {
            return new JsonObject();
        }
        try {
            JsonElement element = JsonParser.parseString(json);
            return element.isJsonObject() ? element.getAsJsonObject() : new JsonObject();
        } catch (RuntimeException e) {
            throw new ApiError(400, "malformed parameters");
        }
    }

    static Map<String, String> parseQuery(String raw) {
        Map<String, String> map = new HashMap<>();
        if (raw == null || raw.isEmpty()) {
            return map;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                map.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
            } catch (IOException | IllegalArgumentException e) {
                map.put(key, value);
            }
        }
        return map;
    }

    private static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private static void sendJson(HttpExchange exchange, JsonElement json) throws IOException {
        send(exchange, 200, "application/json; charset=utf-8", GSON.toJson(json));
    }

    private static void send(HttpExchange exchange, int status, String type, String text) throws IOException {
        send(exchange, status, type, text.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    // ---------------------------------------------------------------- data

    /** data.json from stubs/server under the working folder, else from the class path. */
    private static JsonObject loadData() throws IOException {
        File file = new File(System.getProperty("user.dir"), "stubs/server/data.json");
        InputStream in = file.isFile() ? new FileInputStream(file) : StubServer.class.getResourceAsStream("data.json");
        if (in == null) {
            throw new IOException("stubs/server/data.json not found");
        }
        try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(reader).getAsJsonObject();
        }
    }

    private static void collectImagePaths(JsonElement element) {
        if (element.isJsonArray()) {
            for (JsonElement item : element.getAsJsonArray()) {
                collectImagePaths(item);
            }
        } else if (element.isJsonObject()) {
            for (Map.Entry<String, JsonElement> entry : element.getAsJsonObject().entrySet()) {
                collectImagePaths(entry.getValue());
            }
        } else if (element.isJsonPrimitive() && element.getAsString().startsWith("/img/")) {
            imagePaths.add(element.getAsString());
        }
    }

    /** A plain placeholder picture, 600x300: one solid orange disc on a light grey ground (an RGB PNG). */
    private static synchronized byte[] placeholderPng() throws IOException {
        if (placeholder != null) {
            return placeholder;
        }
        int width = 600;
        int height = 300;
        ByteArrayOutputStream pixels = new ByteArrayOutputStream();
        for (int y = 0; y < height; y++) {
            pixels.write(0); // no filter
            for (int x = 0; x < width; x++) {
                int dx = x - width / 2;
                int dy = y - height / 2;
                boolean disc = dx * dx + dy * dy <= 120 * 120;
                pixels.write(disc ? 0xF0 : 0xEE);
                pixels.write(disc ? 0x7A : 0xEE);
                pixels.write(disc ? 0x30 : 0xEE);
            }
        }
        ByteArrayOutputStream idat = new ByteArrayOutputStream();
        try (DeflaterOutputStream zip = new DeflaterOutputStream(idat)) {
            pixels.writeTo(zip);
        }
        ByteBuffer header = ByteBuffer.allocate(13).putInt(width).putInt(height)
                .put(new byte[] {8, 2, 0, 0, 0}); // 8 bits, RGB, deflate, no filter, no interlace
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        png.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
        pngChunk(png, "IHDR", header.array());
        pngChunk(png, "IDAT", idat.toByteArray());
        pngChunk(png, "IEND", new byte[0]);
        placeholder = png.toByteArray();
        return placeholder;
    }

    private static void pngChunk(ByteArrayOutputStream png, String type, byte[] body) {
        byte[] typeBytes = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(typeBytes);
        crc.update(body);
        ByteBuffer chunk = ByteBuffer.allocate(12 + body.length).putInt(body.length).put(typeBytes)
                .put(body).putInt((int) crc.getValue());
        png.write(chunk.array(), 0, chunk.capacity());
    }

    /** {"ver":..,"data":..} when the server's version of a data set is newer than the client's, else null. */
    static JsonElement verData(JsonObject data, String name, int clientVer, JsonElement payload) {
        JsonElement serverVer = data.getAsJsonObject("versions").get(name);
        int ver = serverVer == null ? 0 : serverVer.getAsInt();
        if (clientVer >= ver || payload == null) {
            return null;
        }
        JsonObject verData = new JsonObject();
        verData.addProperty("ver", ver);
        verData.add("data", payload);
        return verData;
    }

    static JsonObject obj(Object... keysAndValues) {
        JsonObject object = new JsonObject();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            object.add((String) keysAndValues[i], GSON.toJsonTree(keysAndValues[i + 1]));
        }
        return object;
    }

    // ---------------------------------------------------------------- addresses off this machine

    /**
     * TLS for the fixed https hosts: a key made by the JDK's keytool for their names, served by an HttpsServer
     * with the same handler, reached through a CONNECT tunnel; the JVM's trust store becomes the JDK's CAs plus
     * this key. Without keytool https requests fail at the tunnel, which still keeps them on this machine.
     */
    private static void startTls() {
        try {
            File dir = Files.createTempDirectory("stub-server").toFile();
            dir.deleteOnExit();
            File keyFile = new File(dir, "server.p12");
            String keytool = System.getProperty("java.home") + File.separator + "bin" + File.separator + "keytool";
            Process process = new ProcessBuilder(keytool, "-genkeypair", "-keystore", keyFile.getPath(),
                    "-storetype", "PKCS12", "-storepass", "changeit", "-keypass", "changeit", "-alias", "stub",
                    "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650", "-dname", "CN=stub-server",
                    "-ext", "SAN=dns:www.app-host.example,dns:www.api-host.example,dns:status-host.example,"
                            + "dns:api.weixin.qq.com,dns:api.ads.heytapmobi.com,ip:203.0.113.10,ip:203.0.113.57")
                    .redirectErrorStream(true).start();
            readAll(process.getInputStream());
            if (process.waitFor() != 0) {
                return;
            }
            char[] password = "changeit".toCharArray();
            KeyStore keys = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(keyFile)) {
                keys.load(in, password);
            }
            // TLS from the providers as they stand when start() runs: under Robolectric, call it from a test or
            // @Before (not @BeforeClass), once the host's Conscrypt is in place, as the app's client uses it too.
            KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keyManagers.init(keys, password);
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(keyManagers.getKeyManagers(), null, null);
            https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            https.setHttpsConfigurator(new HttpsConfigurator(context));
            https.createContext("/", StubServer::handle);
            https.start();

            KeyStore trust = KeyStore.getInstance(KeyStore.getDefaultType());
            File cacerts = new File(System.getProperty("java.home"), "lib/security/cacerts");
            if (cacerts.isFile()) {
                try (InputStream in = new FileInputStream(cacerts)) {
                    trust.load(in, null);
                }
            } else {
                trust.load(null, null);
            }
            trust.setCertificateEntry("stub-server", keys.getCertificate("stub"));
            File trustFile = new File(dir, "trust.p12");
            try (OutputStream out = new FileOutputStream(trustFile)) {
                trust.store(out, password);
            }
            System.setProperty("javax.net.ssl.trustStore", trustFile.getPath());
            System.setProperty("javax.net.ssl.trustStorePassword", "changeit");
            System.setProperty("javax.net.ssl.trustStoreType", KeyStore.getDefaultType());

            tunnel = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
            tunnelPort = tunnel.getLocalPort();
            final ServerSocket server = tunnel;
            final int httpsPort = https.getAddress().getPort();
            Thread acceptor = new Thread(() -> {
                while (!server.isClosed()) {
                    try {
                        Socket client = server.accept();
                        Thread worker = new Thread(() -> tunnel(client, httpsPort), "stub-server-tunnel");
                        worker.setDaemon(true);
                        worker.start();
                    } catch (IOException ignored) {
                    }
                }
            }, "stub-server-connect");
            acceptor.setDaemon(true);
            acceptor.start();
        } catch (Exception ignored) {
            // No TLS: the https fixed hosts fail to connect and reach nothing.
        }
    }

    /** Answers one CONNECT and then pipes the bytes both ways between the client and the HttpsServer. */
    private static void tunnel(Socket client, int httpsPort) {
        try (Socket c = client; Socket upstream = new Socket("127.0.0.1", httpsPort)) {
            InputStream in = c.getInputStream();
            StringBuilder head = new StringBuilder();
            int b;
            while (!head.toString().endsWith("\r\n\r\n") && (b = in.read()) >= 0) {
                head.append((char) b);
            }
            OutputStream out = c.getOutputStream();
            if (!head.toString().startsWith("CONNECT ")) {
                out.write("HTTP/1.1 405 Method Not Allowed\r\nContent-Length: 0\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                return;
            }
            out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
            out.flush();
            Thread up = new Thread(() -> pipe(in, upstream), "stub-server-pipe");
            up.setDaemon(true);
            up.start();
            pipe(upstream.getInputStream(), c);
            up.join();
        } catch (Exception ignored) {
        }
    }

    private static void pipe(InputStream in, Socket to) {
        try {
            OutputStream out = to.getOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
                out.flush();
            }
            to.shutdownOutput();
        } catch (IOException ignored) {
        }
    }
}
