// Replacement for the servers the app talks to: generic HTTP routing, request parsing and JSON replies.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

class Web {
    static final Gson G = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

    interface Handler { Object handle(Req r) throws Exception; }

    /** A reply with an explicit type (text, file bytes, status). */
    static class Reply {
        final int status; final String type; final byte[] body;
        Reply(int status, String type, byte[] body) { this.status = status; this.type = type; this.body = body; }
        static Reply text(String s) { return new Reply(200, "text/plain; charset=utf-8", s.getBytes(StandardCharsets.UTF_8)); }
    }

    static class Req {
        String method, path, route, contentType;
        final Map<String, String> p = new LinkedHashMap<>();
        byte[] body = new byte[0];
        String fileName; byte[] file;

        String s(String... names) {
            for (String n : names) for (Map.Entry<String, String> e : p.entrySet())
                if (e.getKey().equalsIgnoreCase(n) && e.getValue() != null && !e.getValue().isEmpty()) return e.getValue();
            return "";
        }
        long l(String... names) { try { return Long.parseLong(s(names).trim()); } catch (Exception e) { return 0; } }
        int i(String... names) { return (int) l(names); }
        boolean b(String... names) { String v = s(names); return v.equalsIgnoreCase("true") || v.equals("1"); }
        String text() { return new String(body, StandardCharsets.UTF_8); }
        /** The JSON payload: a named form field when given, otherwise the raw body. */
        JsonElement json(String... names) {
            String v = s(names);
            if (v.isEmpty()) v = text().trim();
            if (v.isEmpty()) return null;
            try { return JsonParser.parseString(v); } catch (Exception e) { return null; }
        }
    }

    static JsonObject ok(Object data) { JsonObject o = new JsonObject(); o.addProperty("success", true); o.add("data", G.toJsonTree(data)); return o; }
    static JsonObject err(String msg) { return err(msg, null); }
    static JsonObject err(String msg, String code) {
        JsonObject d = new JsonObject(); d.addProperty("error", msg); if (code != null) d.addProperty("code", code);
        JsonObject o = new JsonObject(); o.addProperty("success", false); o.add("data", d); o.addProperty("message", msg); return o;
    }
    static JsonObject api(Object data, int total) {
        JsonObject o = new JsonObject(); o.addProperty("code", 0); o.add("message", null); o.add("data", G.toJsonTree(data)); o.addProperty("total", total); return o;
    }
    static JsonObject apiErr(int code, String msg) {
        JsonObject o = new JsonObject(); o.addProperty("code", code); o.addProperty("message", msg); o.add("data", null); o.addProperty("total", 0); return o;
    }

    /** Routes by the path after the last segment count given: whole path (lower case) for the remote server, last segment for the LAN one. */
    static HttpHandler dispatch(Map<String, Handler> routes, boolean lastSegmentOnly, Handler fallback) {
        return ex -> {
            Reply reply;
            try {
                Req r = parse(ex);
                String path = r.path.replaceAll("^/+", "");
                r.route = (lastSegmentOnly ? path.substring(path.lastIndexOf('/') + 1) : path).toLowerCase(Locale.ROOT);
                Handler h = routes.get(r.route);
                Object res = h != null ? h.handle(r) : fallback != null ? fallback.handle(r) : null;
                reply = res == null ? new Reply(404, "application/json; charset=utf-8", G.toJson(err("not found: " + r.path)).getBytes(StandardCharsets.UTF_8))
                        : toReply(res);
            } catch (Exception e) {
                e.printStackTrace();
                reply = new Reply(500, "application/json; charset=utf-8", G.toJson(err(String.valueOf(e))).getBytes(StandardCharsets.UTF_8));
            }
            ex.getResponseHeaders().set("Content-Type", reply.type);
            ex.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
            try (OutputStream os = ex.getResponseBody()) { os.write(reply.body); }
        };
    }

    static Reply toReply(Object res) {
        if (res instanceof Reply) return (Reply) res;
        String s = res instanceof String ? (String) res : G.toJson(res instanceof JsonElement ? res : G.toJsonTree(res));
        return new Reply(200, "application/json; charset=utf-8", s.getBytes(StandardCharsets.UTF_8));
    }

    static Req parse(HttpExchange ex) throws IOException {
        Req r = new Req();
        r.method = ex.getRequestMethod();
        r.path = ex.getRequestURI().getPath();
        r.contentType = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type")).toLowerCase(Locale.ROOT);
        form(r.p, ex.getRequestURI().getRawQuery());
        String fn = ex.getRequestHeaders().getFirst("filename");
        if (fn != null) r.p.putIfAbsent("filename", fn);
        try (InputStream in = ex.getRequestBody()) { r.body = in.readAllBytes(); }
        if (r.contentType.contains("multipart/form-data")) multipart(r);
        else if (r.body.length > 0) {
            String t = r.text().trim();
            if (r.contentType.contains("x-www-form-urlencoded") || (!t.startsWith("{") && !t.startsWith("[") && t.contains("=") && !t.contains(" ")))
                form(r.p, t);
        }
        return r;
    }

    static void form(Map<String, String> into, String q) {
        if (q == null || q.isEmpty()) return;
        for (String kv : q.split("&")) {
            int i = kv.indexOf('=');
            String k = dec(i < 0 ? kv : kv.substring(0, i)), v = i < 0 ? "" : dec(kv.substring(i + 1));
            into.put(k, v);
        }
    }

    static String dec(String s) { try { return URLDecoder.decode(s, "UTF-8"); } catch (Exception e) { return s; } }

    /** Minimal multipart reader: text parts become parameters, the first file part is kept as the upload. */
    static void multipart(Req r) {
        String ct = r.contentType;
        int bi = ct.indexOf("boundary=");
        if (bi < 0) return;
        String boundary = "--" + ct.substring(bi + 9).replace("\"", "").split(";")[0].trim();
        byte[] b = r.body, sep = boundary.getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(b, sep, 0);
        while (pos >= 0) {
            int start = pos + sep.length + 2, next = indexOf(b, sep, start);
            if (next < 0) break;
            int he = indexOf(b, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (he < 0 || he > next) break;
            String head = new String(b, start, he - start, StandardCharsets.UTF_8);
            byte[] content = java.util.Arrays.copyOfRange(b, he + 4, Math.max(he + 4, next - 2));
            String name = attr(head, "name"), fn = attr(head, "filename");
            if (fn != null) { if (r.file == null) { r.file = content; r.fileName = fn; } }
            else if (name != null) r.p.put(name, new String(content, StandardCharsets.UTF_8));
            pos = next;
        }
    }

    static String attr(String head, String a) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("[; ]" + a + "=\"([^\"]*)\"").matcher(head);
        return m.find() ? m.group(1) : null;
    }

    static int indexOf(byte[] b, byte[] pat, int from) {
        outer:
        for (int i = Math.max(0, from); i <= b.length - pat.length; i++) {
            for (int j = 0; j < pat.length; j++) if (b[i + j] != pat[j]) continue outer;
            return i;
        }
        return -1;
    }

    static JsonArray arr(Iterable<? extends JsonElement> items) { JsonArray a = new JsonArray(); for (JsonElement e : items) a.add(e); return a; }

    static Map<String, Handler> routes() { return new HashMap<>(); }

    static byte[] readAll(InputStream in) throws IOException { ByteArrayOutputStream o = new ByteArrayOutputStream(); in.transferTo(o); return o.toByteArray(); }
}
