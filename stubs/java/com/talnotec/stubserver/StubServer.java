package com.talnotec.stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import javax.imageio.ImageIO;

/**
 * Stand-in for the app's backend: a small HTTP server on this machine with its data in memory, loaded from a JSON
 * seed file (stubs/seed.json by default). Runs alone (main: port, optional seed path) or in-process.
 */
public final class StubServer {
    public static final Path DEFAULT_SEED = Path.of("stubs", "seed.json");

    private final Gson gson = new GsonBuilder().serializeNulls().create();
    private final Router router = new Router();
    private final Store store;
    private final HttpServer http;
    private final Set<String> deprecatedVersions = ConcurrentHashMap.newKeySet();
    private final Map<String, String> lastRoles = new ConcurrentHashMap<>();
    private final byte[] image;
    private final byte[] sound;

    private StubServer(int port, Path seed) throws IOException {
        store = new Store(JsonParser.parseString(Files.readString(seed)).getAsJsonObject());
        for (Routes routes : new Routes[]{new CoreRoutes(), new WallRoutes(), new CommentsRoutes(),
                new NotificationsRoutes(), new SettingsRoutes(), new PhotosRoutes(), new MusicRoutes(),
                new VideosRoutes()}) {
            routes.register(router);
        }
        image = placeholderImage();
        sound = silence();
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.setExecutor(Executors.newFixedThreadPool(4));
        http.createContext("/", this::serve);
        http.start();
    }

    public static StubServer start(int port) throws IOException {
        return start(port, DEFAULT_SEED);
    }

    public static StubServer start(int port, Path seed) throws IOException {
        return new StubServer(port, seed);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        StubServer server = start(port, args.length > 1 ? Path.of(args[1]) : DEFAULT_SEED);
        System.out.println("Stub backend at " + server.baseUrl());
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port() + "/";
    }

    public Store store() {
        return store;
    }

    public void stop() {
        http.stop(0);
    }

    public void grantPremium(String userId) {
        JsonObject account = store.account(userId);
        account.addProperty("subscribed", true);
        if ("0".equals(account.get("roleId").getAsString())) account.addProperty("roleId", "1");
    }

    public void setRole(String userId, String roleId) {
        store.account(userId).addProperty("roleId", roleId);
    }

    public void deprecateVersion(String versionCode) {
        deprecatedVersions.add(versionCode);
    }

    private void serve(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath().replaceAll("^/+", "");
            if (path.startsWith("media/")) {
                boolean picture = path.endsWith(".png") || path.endsWith(".jpg");
                send(exchange, 200, picture ? "image/png" : path.startsWith("media/video") ? "video/mp4" : "audio/wav",
                        picture ? image : sound);
                return;
            }
            if (deprecatedVersions.contains(versionCode(exchange.getRequestHeaders().getFirst("User-Agent")))) {
                sendJson(exchange, 410, error("This version of the app is no longer supported. Please update the app."));
                return;
            }
            addRoleHeader(exchange);
            Router.Match match = router.match(exchange.getRequestMethod(), path);
            if (match == null) {
                sendJson(exchange, router.hasPath(path) ? 405 : 404, error("Not found: " + path));
                return;
            }
            byte[] raw = exchange.getRequestBody().readAllBytes();
            Object result = match.handler.handle(new Request(this, exchange, path, match.params, raw));
            sendJson(exchange, 200, gson.toJson(result).replace("{base}", baseUrl()));
        } catch (HttpError e) {
            sendJson(exchange, e.code, error(e.getMessage()));
        } catch (Exception e) {
            sendJson(exchange, 500, error(e.toString()));
        } finally {
            exchange.close();
        }
    }

    private void addRoleHeader(HttpExchange exchange) {
        JsonObject account = store.accountByHash(exchange.getRequestHeaders().getFirst("X-User-Hash"));
        if (account == null) return;
        String userId = account.get("id").getAsString();
        String role = account.get("roleId").getAsString();
        String last = lastRoles.put(userId, role);
        if (last != null && !last.equals(role)) exchange.getResponseHeaders().add("X-roleId", role);
    }

    private static String versionCode(String userAgent) {
        if (userAgent == null) return "";
        String[] parts = userAgent.split(":")[0].split("/");
        return parts.length >= 4 ? parts[3] : "";
    }

    private String error(String message) {
        JsonObject body = new JsonObject();
        body.addProperty("error", message);
        return gson.toJson(body);
    }

    private static void sendJson(HttpExchange exchange, int code, String json) throws IOException {
        send(exchange, code, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static byte[] placeholderImage() throws IOException {
        BufferedImage picture = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 64; x++) {
            for (int y = 0; y < 64; y++) picture.setRGB(x, y, new Color(0x5C6BC0).getRGB());
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(picture, "png", out);
        return out.toByteArray();
    }

    private static byte[] silence() {
        int samples = 8000;
        ByteBuffer wav = ByteBuffer.allocate(44 + samples).order(ByteOrder.LITTLE_ENDIAN);
        wav.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + samples)
                .put("WAVEfmt ".getBytes(StandardCharsets.US_ASCII)).putInt(16).putShort((short) 1)
                .putShort((short) 1).putInt(8000).putInt(8000).putShort((short) 1).putShort((short) 8)
                .put("data".getBytes(StandardCharsets.US_ASCII)).putInt(samples);
        while (wav.hasRemaining()) wav.put((byte) 0x80);
        return wav.array();
    }
}
