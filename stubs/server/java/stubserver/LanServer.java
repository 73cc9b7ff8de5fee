// Replacement for the LAN sign-in server the app talks to (WlanPrefDef, http://host:51985/qd): its event, spots and attendees from Data, plus a stand-in badge printer.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import static stubserver.Data.l;
import static stubserver.Data.now;
import static stubserver.Data.s;
import static stubserver.Web.arr;
import static stubserver.Web.ok;

class LanServer {
    final Data d;
    final Map<String, Web.Handler> m = Web.routes();

    LanServer(Data data) { d = data; routes(); }

    void on(String path, Web.Handler h) { m.put(path.toLowerCase(), r -> { synchronized (d) { return h.handle(r); } }); }

    long lanEvent() { return d.root.get("lanEventId").getAsLong(); }
    long eid(Web.Req r) { long e = r.l("eid", "eventId"); return e > 0 ? e : lanEvent(); }

    static JsonObject data(Object o) { JsonObject x = new JsonObject(); x.addProperty("success", true); x.add("data", Web.G.toJsonTree(o)); return x; }
    static JsonObject fail(String msg) { JsonObject x = new JsonObject(); x.addProperty("success", false); x.addProperty("msg", msg); x.addProperty("message", msg); return x; }

    /** The LAN server sends extra fields as a [{Key, Value}] list. */
    static JsonObject lanUser(JsonObject u) {
        JsonObject o = u.deepCopy();
        JsonArray ex = new JsonArray();
        if (u.has("ExtraFields") && u.get("ExtraFields").isJsonObject())
            for (Map.Entry<String, JsonElement> e : u.getAsJsonObject("ExtraFields").entrySet()) {
                JsonObject kv = new JsonObject(); kv.addProperty("Key", e.getKey()); kv.add("Value", e.getValue()); ex.add(kv);
            }
        o.add("ExtraFields", ex);
        return o;
    }

    static JsonObject kv(String k, long v) { JsonObject o = new JsonObject(); o.addProperty("Key", k); o.addProperty("Value", v); return o; }

    /** Stand-in badge printer: checks what would be printed and records the job; design 0 is the spot's design. */
    JsonObject print(Web.Req r, boolean byDesign) {
        long eid = eid(r);
        JsonObject u = d.join(eid, r.l("joinId"), "");
        if (u == null) return fail("参会人不存在");
        String uuid = r.s("uuid");
        if (!uuid.isEmpty() && d.all("prints").stream().anyMatch(p -> s(p, "uuid").equals(uuid))) return data(true);
        JsonObject design = null;
        if (byDesign) {
            long designId = r.l("designId") > 0 ? r.l("designId") : l(d.spot(r.l("spotId")), "DesignId");
            design = d.filter("carddesigns", x -> l(x, "EventId") == eid && l(x, "DesignId") == designId).stream().findFirst().orElse(null);
            if (design == null) return fail("胸卡样式不存在");
        } else {
            JsonObject sp = d.spot(r.l("spotId"));
            if (sp == null || s(sp, "PrintSetting").isEmpty()) return fail("签到点未设置打印样式");
        }
        JsonObject job = d.add("prints", new JsonObject());
        job.addProperty("uuid", uuid); job.addProperty("EventId", eid); job.addProperty("JoinId", l(u, "JoinId")); job.addProperty("SpotId", r.l("spotId"));
        job.addProperty("DesignId", l(design, "DesignId")); job.addProperty("FromType", r.s("fromType")); job.addProperty("RealName", s(u, "RealName"));
        job.addProperty("Company", s(u, "Company")); job.addProperty("SignInCode", s(u, "SignInCode")); job.addProperty("Time", now());
        u.addProperty("PrintCount", l(u, "PrintCount") + 1); u.addProperty("LastPrintTime", now()); d.touch(u);
        JsonObject o = new JsonObject(); o.addProperty("success", true);
        return o;
    }

    void routes() {
        FaceService.lan(this);
        on("app", r -> { JsonObject o = new JsonObject(); o.addProperty("success", true); return o; });
        on("events", r -> data(arr(d.event(lanEvent()) == null ? List.of() : List.of(d.eventOut(d.event(lanEvent()))))));
        on("event", r -> { JsonObject ev = d.event(eid(r)); return ev == null ? fail("会议不存在") : data(d.eventOut(ev)); });
        on("spots", r -> data(arr(d.spots(eid(r)))));
        on("statis", r -> {
            JsonObject st = d.stats(eid(r), r.l("sid"), r.i("c"));
            JsonArray a = new JsonArray();
            a.add(kv("total", l(st, "EventJoinUserCount"))); a.add(kv("signIn", l(st, "EventSignInUserCount")));
            a.add(kv("mytotal", l(st, "ScanLogCount"))); a.add(kv("mycount", l(st, "SignInUserCount")));
            return data(a);
        });
        on("signin", r -> {
            JsonObject a = d.signIn(eid(r), r.l("sid"), r.s("code"), r.s("deviceCode"), r.i("c"), false);
            JsonArray us = new JsonArray();
            for (JsonElement u : a.getAsJsonArray("UserList")) us.add(lanUser(u.getAsJsonObject()));
            a.add("UserList", us);
            return a;
        });
        on("scanlist", r -> data(arr(d.logs(eid(r), r.l("sid")).stream().map(g -> {
            JsonObject o = new JsonObject();
            for (String k : new String[]{"AddTime", "EventId", "JoinId", "ScanCounting", "RealName", "SignInCode", "SpotId", "SpotTitle", "IsRepeat", "UUId", "LogGUID"}) o.add(k, g.get(k));
            o.addProperty("AddTime", String.valueOf(Data.parseTime(s(g, "AddTime"))));
            return o;
        }).collect(Collectors.toList()))));
        on("users", r -> data(arr(d.findJoins(eid(r), r.l("sid"), 0, r.i("showType"), r.s("key")).stream().map(LanServer::lanUser).collect(Collectors.toList()))));
        on("edituser", r -> {
            if (r.s("key").isEmpty()) return fail("缺少字段");
            JsonObject last = null;
            for (String id : RemoteServer.ids(r.s("joinids"))) {
                JsonObject u = d.join(eid(r), Long.parseLong(id), "");
                if (u == null) return fail("参会人不存在");
                d.setField(u, r.s("key"), r.s("value"));
                d.touch(u);
                last = u;
            }
            return last == null ? fail("参会人不存在") : ok(last);
        });
        on("upload", r -> {
            byte[] bytes = r.file != null ? r.file : r.s("fileData").getBytes(java.nio.charset.StandardCharsets.ISO_8859_1);
            if (bytes.length == 0) return fail("没有文件");
            JsonObject o = new JsonObject();
            o.addProperty("UploadFileResult", d.storeFile(r.fileName != null ? r.fileName : r.s("fileName"), bytes));
            return o;
        });
        on("print", r -> print(r, false));
        on("printjoinbydesignid", r -> print(r, true));
        on("file", r -> {
            byte[] f = d.readFile(r.s("path"));
            return f == null ? new Web.Reply(404, "application/json; charset=utf-8", Web.G.toJson(fail("文件不存在")).getBytes()) : new Web.Reply(200, RemoteServer.type(r.s("path")), f);
        });
        on("carddesigns", r -> data(arr(d.filter("carddesigns", x -> l(x, "EventId") == eid(r) && (r.l("designId") <= 0 || l(x, "DesignId") == r.l("designId"))))));
    }
}
