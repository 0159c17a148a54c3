package com.talnotec.stubserver;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/** One request to the stub backend: path parameters, query, body and the signed-in account. */
public final class Request {
    private final StubServer server;
    private final HttpExchange exchange;
    private final String path;
    private final Map<String, String> params;
    private final Map<String, String> query;
    private final byte[] raw;
    private JsonObject body;
    private final Map<String, byte[]> files = new HashMap<>();

    Request(StubServer server, HttpExchange exchange, String path, Map<String, String> params, byte[] raw) {
        this.server = server;
        this.exchange = exchange;
        this.path = path;
        this.params = params;
        this.raw = raw;
        this.query = decodeForm(exchange.getRequestURI().getRawQuery());
    }

    public String path() { return path; }

    public String param(String name) { return params.get(name); }

    public String query(String name) { return query.get(name); }

    public String query(String name, String dflt) {
        String value = query.get(name);
        return value == null ? dflt : value;
    }

    public String header(String name) { return exchange.getRequestHeaders().getFirst(name); }

    public Store store() { return server.store(); }

    public StubServer server() { return server; }

    public JsonObject user() {
        JsonObject account = server.store().accountByHash(header("X-User-Hash"));
        if (account == null) throw new HttpError(401, "Unauthorized");
        return account;
    }

    public synchronized JsonObject body() {
        if (body != null) return body;
        String type = header("Content-Type");
        String text = new String(raw, StandardCharsets.UTF_8);
        body = new JsonObject();
        if (type != null && type.startsWith("multipart/")) {
            parseMultipart(type.substring(type.indexOf("boundary=") + 9).replace("\"", ""));
        } else if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
            decodeForm(text).forEach(body::addProperty);
        } else if (!text.isBlank()) {
            body = JsonParser.parseString(text).getAsJsonObject();
        }
        return body;
    }

    public byte[] file(String part) {
        body();
        return files.get(part);
    }

    private void parseMultipart(String boundary) {
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int start = indexOf(raw, delimiter, 0);
        while (start >= 0) {
            int partStart = start + delimiter.length + 2;
            int next = indexOf(raw, delimiter, partStart);
            if (next < 0 || partStart >= raw.length) break;
            byte[] part = Arrays.copyOfRange(raw, partStart, next - 2);
            int headerEnd = indexOf(part, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), 0);
            if (headerEnd >= 0) {
                String headers = new String(part, 0, headerEnd, StandardCharsets.UTF_8);
                byte[] content = Arrays.copyOfRange(part, headerEnd + 4, part.length);
                String name = attribute(headers, "name");
                if (name != null) {
                    if (attribute(headers, "filename") != null) files.put(name, content);
                    else body.addProperty(name, new String(content, StandardCharsets.UTF_8));
                }
            }
            start = next;
        }
    }

    private static String attribute(String headers, String name) {
        String key = " " + name + "=\"";
        int i = headers.indexOf(key);
        if (i < 0) key = ";" + name + "=\"";
        i = headers.indexOf(key);
        if (i < 0) return null;
        int from = i + key.length();
        return headers.substring(from, headers.indexOf('"', from));
    }

    private static int indexOf(byte[] data, byte[] target, int from) {
        outer:
        for (int i = from; i <= data.length - target.length; i++) {
            for (int j = 0; j < target.length; j++) {
                if (data[i + j] != target[j]) continue outer;
            }
            return i;
        }
        return -1;
    }

    private static Map<String, String> decodeForm(String form) {
        Map<String, String> values = new HashMap<>();
        if (form == null || form.isEmpty()) return values;
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            values.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return values;
    }
}
