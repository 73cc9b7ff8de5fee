// Replacement for the remote server the app talks to (PrefDef.URL and the other API hosts): OAuth stand-in and every endpoint the app calls, answered from Data.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import static stubserver.Data.b;
import static stubserver.Data.l;
import static stubserver.Data.now;
import static stubserver.Data.s;
import static stubserver.Web.api;
import static stubserver.Web.apiErr;
import static stubserver.Web.arr;
import static stubserver.Web.err;
import static stubserver.Web.ok;

class RemoteServer {
    static final String[] EID = {"eid", "eventId", "EventId"}, SID = {"sid", "spotId", "SpotId"}, JID = {"jid", "joinId", "JoinId", "joinids"};
    final Data d;
    final Map<String, Web.Handler> m = Web.routes();

    RemoteServer(Data data) { d = data; routes(); }

    Web.Handler handler() {
        return r -> {
            if (r.route.startsWith("uploads/")) { byte[] f = d.readFile(r.path); return f == null ? null : new Web.Reply(200, type(r.path), f); }
            return null;
        };
    }

    static String type(String p) { return p.endsWith(".png") ? "image/png" : p.matches("(?i).*\\.jpe?g$") ? "image/jpeg" : "application/octet-stream"; }

    void on(String path, Web.Handler h) { m.put(path.toLowerCase(), r -> { synchronized (d) { return h.handle(r); } }); }
    void on(Web.Handler h, String... paths) { for (String p : paths) on(p, h); }

    static String token() { return UUID.randomUUID().toString().replace("-", ""); }
    static List<String> ids(String csv) { return Arrays.stream(csv.split(",")).map(String::trim).filter(x -> !x.isEmpty()).collect(Collectors.toList()); }
    static boolean contains(JsonElement a, long v) { if (a != null && a.isJsonArray()) for (JsonElement e : a.getAsJsonArray()) if (e.getAsLong() == v) return true; return false; }

    /** The organizer behind the request's access token (a spot session maps to its event's organizer). */
    JsonObject user(Web.Req r) {
        String who = d.sessions.get("at:" + r.s("oauth_token"));
        if (who == null) return null;
        if (who.startsWith("spot:")) return d.owner(l(d.spot(Long.parseLong(who.substring(5))), "EventId"));
        return d.account(who);
    }

    JsonObject loginUser(JsonObject a) {
        JsonObject u = new JsonObject();
        u.addProperty("userid", l(a, "UserId"));
        u.addProperty("realname", s(a, "RealName"));
        u.addProperty("LimitSeeFullMobile", s(a, "LimitSeeFullMobile"));
        u.add("UserPermissions", a.get("UserPermissions"));
        u.addProperty("UserTimeOut", l(a, "UserTimeOut"));
        u.addProperty("CompanyId", d.companyId(a));
        u.addProperty("CompanyCharge", s(a, "CompanyCharge")); u.addProperty("Charge", s(a, "Charge"));
        u.addProperty("RechargeUrl", s(a, "RechargeUrl")); u.addProperty("error", ""); u.addProperty("code", "0");
        return u;
    }

    JsonObject eventDetails(JsonObject ev) {
        JsonObject o = new JsonObject();
        for (String k : new String[]{"EventId", "Logo", "Title", "Summary", "EventType", "Price", "Address", "City", "Province", "Latitude", "Longitude", "IsPrivate"})
            if (ev.has(k)) o.add(k, ev.get(k));
        o.addProperty("IntDateFrom", l(ev, "DateFromMillisecond") / 1000); o.addProperty("IntDateTo", l(ev, "DateToMillisecond") / 1000);
        JsonArray names = new JsonArray();
        if (ev.has("Fields")) for (JsonElement f : ev.getAsJsonArray("Fields")) names.add(s(f.getAsJsonObject(), "DisplayName"));
        o.add("EventFieldName", names);
        o.addProperty("JoinCount", d.joins(l(ev, "EventId")).size());
        return o;
    }

    JsonObject order(JsonObject o) {
        JsonObject c = o.deepCopy();
        c.addProperty("Num", o.getAsJsonArray("JoinIds").size());
        long st = l(o, "AuditStatus");
        c.addProperty("AuditStatusStr", st == 10 ? "已通过" : st == 5 ? "已拒绝" : "待审核");
        c.addProperty("OrderTypeStr", b(o, "IsPaid") ? "已支付" : "未支付");
        return c;
    }

    List<JsonObject> orderJoins(JsonObject o) {
        List<JsonObject> r = new ArrayList<>();
        for (JsonElement e : o.getAsJsonArray("JoinIds")) { JsonObject u = d.join(l(o, "EventId"), e.getAsLong(), ""); if (u != null) r.add(u); }
        return r;
    }

    /** Orders chosen by id list, or by a keyword on a field, among those awaiting audit. */
    List<JsonObject> auditOrders(Web.Req r) {
        List<String> idl = ids(r.s("orderIds"));
        String kw = r.s("keyword"), fn = r.s("fieldName");
        return d.filter("orders", o -> l(o, "EventId") == r.l(EID) && l(o, "AuditStatus") == 0 && (idl.isEmpty() || idl.contains(s(o, "OrderId")))
                && (kw.isEmpty() || orderJoins(o).stream().anyMatch(u -> (fn.isEmpty() ? u.toString() : Data.field(u, fn)).contains(kw))));
    }

    JsonObject device(long eid, String code) {
        return d.filter("devices", x -> l(x, "EventId") == eid && s(x, "EventDeviceCode").equals(code)).stream().findFirst().orElse(null);
    }

    JsonObject message(JsonObject msg, String me) {
        JsonObject o = msg.deepCopy();
        JsonArray to = msg.getAsJsonArray("Receivers"), read = msg.getAsJsonArray("ReadBy");
        o.addProperty("IsRead", read.contains(new com.google.gson.JsonPrimitive(me)));
        o.addProperty("MessageStatus", read.size() == 0 ? 1 : read.size() < to.size() ? 2 : 3);
        List<String> names = new ArrayList<>();
        JsonArray rel = new JsonArray();
        for (JsonElement c : to) {
            JsonObject dev = device(l(msg, "EventId"), c.getAsString());
            names.add(dev == null ? c.getAsString() : s(dev, "EventDeviceName"));
            JsonObject x = new JsonObject();
            x.addProperty("EventDeviceCode", c.getAsString()); x.addProperty("EventDeviceName", names.get(names.size() - 1)); x.addProperty("IsRead", read.contains(c));
            rel.add(x);
        }
        o.addProperty("ReceiveEventDeviceName", String.join(",", names));
        o.add("RelationList", rel);
        return o;
    }

    /** Operation log with its counts of scans made by that device while it was open. */
    JsonObject opLog(JsonObject g) {
        JsonObject o = g.deepCopy();
        List<JsonObject> scans = opScans(g);
        o.addProperty("SignInCount", scans.size());
        o.addProperty("JoinCount", scans.stream().map(x -> l(x, "JoinId")).distinct().count());
        return o;
    }

    List<JsonObject> opScans(JsonObject g) {
        long from = Data.parseTime(s(g, "OperationStartTime")), to = s(g, "OperationEndTime").isEmpty() ? Long.MAX_VALUE : Data.parseTime(s(g, "OperationEndTime"));
        return d.logs(l(g, "EventId"), 0).stream().filter(x -> s(x, "DeviceCode").equals(s(g, "EventDeviceCode"))
                && Data.parseTime(s(x, "AddTime")) >= from && Data.parseTime(s(x, "AddTime")) <= to).collect(Collectors.toList());
    }

    JsonObject setting(Web.Req r) {
        String type = r.s("type").isEmpty() ? "face" : r.s("type");
        String key = type + ":" + r.l(EID) + (type.equals("voice") ? ":" + r.l(SID) : "");
        JsonObject st = d.filter("settings", x -> s(x, "Key").equals(key)).stream().findFirst().orElse(null);
        if (st != null) return st.getAsJsonObject("Value");
        JsonObject def = d.root.getAsJsonObject(type.equals("voice") ? "voiceSettingDefault" : "faceSettingDefault").deepCopy();
        if (type.equals("voice")) def.addProperty("SpotId", r.l(SID));
        return def;
    }

    JsonObject userList(List<JsonObject> l, long updatetime) {
        JsonObject o = ok(Web.arr(l)); o.addProperty("total", l.size()); o.addProperty("updatetime", updatetime); return o;
    }

    long maxTime(List<JsonObject> l, long since) { return l.stream().mapToLong(x -> l(x, "updatetime")).max().orElse(since); }

    /** Applies uploaded attendee records: by uuid or JoinId, created when unknown. */
    JsonObject upsertJoin(long eid, JsonObject in) {
        JsonObject u = d.join(eid, l(in, "JoinId"), s(in, "uuid").isEmpty() ? s(in, "UUId") : s(in, "uuid"));
        if (u == null) return d.newJoin(eid, in);
        d.merge(u, in);
        return u;
    }

    void routes() {
        // ---- OAuth stand-in and logins ----
        on("oauth/request-token.ashx", r -> {
            // The request-token secret is random and is not stored anywhere, and the verifier step
            // never reads it. This stub therefore checks no request signatures, unlike OAuth 1.0a,
            // where the server keeps each token secret and verifies every signed request with it.
            String rt = token(), secret = token();
            d.sessions.put("rt:" + rt, "");
            return Web.Reply.text("oauth_token=" + rt + "&oauth_token_secret=" + secret + "&oauth_callback_confirmed=true");
        });
        Web.Handler authorize = r -> {
            JsonObject a = d.account(r.s("username"));
            String rt = r.s("oauth_token");
            boolean legacy = r.route.endsWith("authorize.aspx");
            if (!d.sessions.containsKey("rt:" + rt)) return legacy ? Web.Reply.text("error=登录令牌无效&code=-1") : apiErr(1, "登录令牌无效");
            if (a == null || !s(a, "Password").equals(r.s("password")))
                return legacy ? Web.Reply.text("error=用户名或密码错误&code=-1") : apiErr(-1, "用户名或密码错误");
            String v = token();
            d.sessions.put("v:" + v, rt + "|" + s(a, "LoginName"));
            return legacy ? Web.Reply.text("oauth_verifier=" + v) : api(v, 0);
        };
        on(authorize, "oauth/authorize.aspx", "oauth/authorizeNew.aspx");
        on("oauth/access-token.ashx", r -> {
            String v = d.sessions.remove("v:" + r.s("oauth_verifier"));
            if (v == null || !v.startsWith(r.s("oauth_token") + "|")) return new Web.Reply(401, "text/plain; charset=utf-8", "error=invalid verifier".getBytes());
            d.sessions.remove("rt:" + r.s("oauth_token"));
            String at = token();
            d.sessions.put("at:" + at, v.substring(v.indexOf('|') + 1));
            // The access-token secret is likewise generated and then dropped. Later calls are
            // matched only by looking up "at:" plus the oauth_token value, whereas OAuth 1.0a
            // would also require a valid signature made with this secret.
            return Web.Reply.text("oauth_token=" + at + "&oauth_token_secret=" + token());
        });
        on("event/ScanSpotIdLoginHandler.ashx", r -> {
            JsonObject sp = d.filter("spots", x -> !s(x, "LoginId").isEmpty() && s(x, "LoginId").equals(r.s("username"))).stream().findFirst().orElse(null);
            if (sp == null || !s(sp, "Password").equals(r.s("password")) || d.event(l(sp, "EventId")) == null) return err("签到点账号或密码错误");
            d.sessions.put("at:" + r.s("oauth_token"), "spot:" + l(sp, "SpotId"));
            JsonObject o = sp.deepCopy();
            o.addProperty("UserTimeOut", l(d.owner(l(sp, "EventId")), "UserTimeOut"));
            return ok(o);
        });
        on("user/RefreshUserInfoHandler.ashx", r -> { JsonObject a = user(r); return a == null ? err("登录已失效，请重新登录", "-10") : ok(loginUser(a)); });
        on("EventV5/User/CheckUserStatus.ashx", r -> user(r) == null ? err("登录已失效，请重新登录", "-10") : ok(new JsonObject()));
        on("EventV5/ProductPackage/GetBusinessRemainingNumbe.ashx", r -> {
            JsonObject a = r.l(EID) > 0 ? d.owner(r.l(EID)) : user(r);
            if (a == null) return err("会议不存在");
            JsonObject o = new JsonObject();
            o.addProperty("total", d.quotaOf(s(a, "LoginName"))); o.addProperty("url", s(a, "RechargeUrl")); o.addProperty("data", s(a, "RealName"));
            return ok(o);
        });
        on("Json/GetLastVersionHandler.ashx", r -> ok(d.root.get("version")));

        // ---- events ----
        on("EventV5/Event/GetUserEventListHandler.ashx", r -> {
            JsonObject a = user(r);
            if (a == null) return err("登录已失效，请重新登录", "-10");
            List<JsonObject> l = d.events(l(a, "UserId")).stream().map(d::eventOut).collect(Collectors.toList());
            return userList(Data.page(l, r.i("page"), r.i("pageSize")), 0);
        });
        on("event/public/GetSingleEventHandler.ashx", r -> { JsonObject ev = d.event(r.l(EID)); return ev == null ? err("会议不存在") : ok(d.eventOut(ev)); });
        on("EventV5/Event/GetNewEventDetail.ashx", r -> {
            JsonObject ev = d.event(r.l(EID));
            if (ev == null) return err("会议不存在");
            long eid = l(ev, "EventId");
            JsonObject o = d.eventOut(ev);
            o.add("Fields2", null);
            JsonObject st = d.stats(eid, 0, 0);
            for (String k : st.keySet()) o.add(k, st.get(k));
            o.addProperty("EventTitle", s(ev, "Title")); o.addProperty("EventAddress", s(ev, "Address"));
            o.addProperty("TotalJoinCount", d.joins(eid).size()); o.addProperty("signIn", l(st, "EventSignInUserCount"));
            o.addProperty("ShareEventTime", s(ev, "DateFrom").substring(0, 16).replace('T', ' '));
            o.addProperty("EventUrl", "http://event.example/e/" + eid); o.addProperty("ShareUrl", "http://event.example/e/" + eid);
            o.addProperty("UploadEventListUrl", "http://event.example/e/" + eid + "/import"); o.addProperty("ShareImage", s(ev, "Logo"));
            double paid = 0, unpaid = 0;
            for (JsonObject x : d.where("orders", "EventId", eid)) if (b(x, "IsPaid")) paid += x.get("Money").getAsDouble(); else unpaid += x.get("Money").getAsDouble();
            o.addProperty("TotalMoney", paid); o.addProperty("NoPayMoney", unpaid);
            o.add("UserPermissions", d.owner(eid).get("UserPermissions"));
            o.add("EventFiledsPermissions", new JsonArray()); o.add("UserEventDataFilters", new JsonArray()); o.addProperty("EventDataPermissionType", 0);
            o.addProperty("UserId", l(ev, "UserId"));
            return ok(o);
        });
        on("EventV5/Event/GetCreateEvent.ashx", r -> { JsonObject ev = d.event(r.l(EID)); return ev == null ? err("会议不存在") : ok(eventDetails(ev)); });
        on("EventV5/Event/CreateEvent.ashx", r -> {
            JsonObject a = user(r);
            if (a == null) return err("登录已失效，请重新登录", "-10");
            if (r.s("Title").trim().isEmpty()) return err("请填写会议名称");
            JsonObject ev = r.l("EventId") > 0 ? d.event(r.l("EventId")) : null;
            if (r.l("EventId") > 0 && (ev == null || l(ev, "UserId") != l(a, "UserId"))) return err("会议不存在");
            if (ev == null) {
                ev = d.add("events", d.root.getAsJsonObject("newEventDefaults").deepCopy());
                ev.addProperty("EventId", d.nextId("events", "EventId")); ev.addProperty("UserId", l(a, "UserId"));
            }
            for (String k : new String[]{"Title", "Logo", "Address", "City", "Province"}) ev.addProperty(k, r.s(k));
            ev.addProperty("Summary", r.s("summary", "Summary"));
            ev.addProperty("Price", Double.parseDouble(r.s("Price").isEmpty() ? "0" : r.s("Price")));
            ev.addProperty("Latitude", Double.parseDouble(r.s("Latitude").isEmpty() ? "0" : r.s("Latitude")));
            ev.addProperty("Longitude", Double.parseDouble(r.s("Longitude").isEmpty() ? "0" : r.s("Longitude")));
            ev.addProperty("IsPrivate", r.b("IsPrivate"));
            long from = r.l("IntDateFrom") * 1000, to = r.l("IntDateTo") * 1000;
            if (from > 0) { ev.addProperty("DateFromMillisecond", from); ev.addProperty("DateFrom", java.time.Instant.ofEpochMilli(from).atZone(Data.ZONE).format(Data.NET)); }
            if (to > 0) { ev.addProperty("DateToMillisecond", to); ev.addProperty("DateTo", java.time.Instant.ofEpochMilli(to).atZone(Data.ZONE).format(Data.NET)); }
            String names = r.s("EventFieldName").replaceAll("^\\[|\\]$", "");
            if (!names.isEmpty()) {
                JsonArray fields = new JsonArray();
                int i = 0;
                for (String n : ids(names)) {
                    JsonObject f = d.filter("fieldCatalog", x -> s(x, "DisplayName").equals(n)).stream().findFirst().map(JsonObject::deepCopy).orElse(null);
                    if (f == null) { f = new JsonObject(); f.addProperty("FieldName", "Ext_" + Math.abs(n.hashCode())); f.addProperty("DisplayName", n); f.addProperty("FieldType", 2); }
                    f.addProperty("SortId", ++i);
                    fields.add(f);
                }
                ev.add("Fields", fields);
            }
            JsonObject o = new JsonObject(); o.addProperty("EventId", l(ev, "EventId"));
            return ok(o);
        });
        on("EventV5/Event/CopyEvent.ashx", r -> {
            JsonObject ev = d.event(r.l(EID));
            if (ev == null) return err("会议不存在");
            JsonObject c = d.add("events", ev.deepCopy());
            long nid = d.nextId("events", "EventId");
            c.addProperty("EventId", nid); c.addProperty("Title", s(ev, "Title") + "(复制)");
            for (JsonObject sp : d.spots(l(ev, "EventId"))) {
                JsonObject n = d.add("spots", sp.deepCopy());
                n.addProperty("SpotId", d.nextId("spots", "SpotId")); n.addProperty("EventId", nid); n.remove("LoginId"); n.remove("Password");
            }
            return ok(eventDetails(c));
        });
        on("event/DeleteEventHandler.ashx", r -> {
            JsonObject ev = d.event(r.l(EID)), a = user(r);
            if (ev == null || a == null || l(ev, "UserId") != l(a, "UserId")) return err("会议不存在或无权删除");
            ev.addProperty("IsDeleted", true);
            return ok(true);
        });
        on("EventV5/Event/GetHotEventType.ashx", r -> ok(d.root.get("eventTypes")));
        on("EventV5/Event/GetHotEventJoinField.ashx", r -> ok(d.root.get("hotFields")));
        on("EventV5/CustomSearchField/GetCustomSearchField.ashx", r -> {
            JsonObject ev = d.event(r.l(EID));
            if (ev == null) return err("会议不存在");
            JsonObject o = new JsonObject(); o.add("TableFields", ev.has("TableFields") ? ev.get("TableFields") : ev.get("Fields"));
            return ok(o);
        });
        on("EventV5/CustomSearchField/SaveCustomSearchField.ashx", r -> {
            JsonObject ev = d.event(r.l(EID));
            JsonElement f = r.json("fields", "TableFields", "tableFields");
            if (ev == null || f == null || !f.isJsonArray()) return err("保存失败");
            ev.add("TableFields", f);
            return ok(true);
        });

        // ---- spots ----
        on("event/signIn/GetScanSpotListHandler.ashx", r -> ok(arr(d.spots(r.l(EID)).stream().filter(x -> r.l(SID) <= 0 || l(x, "SpotId") == r.l(SID))
                .map(x -> { JsonObject o = x.deepCopy(); o.addProperty("ScanCount", d.logs(l(x, "EventId"), l(x, "SpotId")).size()); return o; }).collect(Collectors.toList()))));
        on("event/signIn/SaveScanSpotHandler.ashx", r -> {
            JsonElement in = r.json("spotData");
            if (in == null || !in.isJsonObject()) return err("签到点数据错误");
            JsonObject sp = in.getAsJsonObject();
            long eid = r.l(EID) > 0 ? r.l(EID) : l(sp, "EventId");
            if (d.event(eid) == null) return err("会议不存在");
            if (s(sp, "Title").trim().isEmpty()) return err("请填写签到点名称");
            JsonObject cur = l(sp, "SpotId") > 0 ? d.spot(l(sp, "SpotId")) : null;
            if (cur == null) { cur = d.add("spots", new JsonObject()); cur.addProperty("SpotId", d.nextId("spots", "SpotId")); }
            for (Map.Entry<String, JsonElement> e : sp.entrySet()) if (!e.getKey().equals("SpotId")) cur.add(e.getKey(), e.getValue());
            cur.addProperty("EventId", eid);
            if (s(cur, "LoginId").isEmpty()) cur.addProperty("LoginId", eid + "-" + l(cur, "SpotId"));
            return ok(cur);
        });
        on("EventV5/Spot/GetSpotGroupList.ashx", r -> ok(arr(d.where("spotGroups", "EventId", r.l(EID)))));
        on(r -> ok(d.stats(r.l(EID), r.l(SID), r.i("c"))), "eventv5/spot/ScanSpotStatistics.ashx", "event/signIn/GetSignInStatusHandler.ashx");

        // ---- attendees ----
        on(r -> {
            List<JsonObject> l = d.findJoins(r.l(EID), r.l(SID), r.l("jid", "joinId"), r.i("showType"), r.s("key", "keyword"));
            JsonObject o = userList(Data.page(l, r.i("page"), r.i("pageSize")), 0);
            o.addProperty("total", l.size());
            return o;
        }, "event/GetEventJoinListHandler.ashx", "event/GetEventJoinListBySpotIdHandler.ashx");
        on("EventV5/EventJoin/QuickSearchEventJoins.ashx", r -> {
            String kw = r.s("keywords", "keyword", "key");
            int kt = r.i("keyType");
            String f = kt == 1 ? "RealName" : kt == 2 ? "Email" : kt == 3 ? "Mobile" : kt == 4 ? "IdCardNo" : "";
            return ok(arr(d.joins(r.l(EID)).stream().filter(u -> !kw.isEmpty() && (f.isEmpty() ? u.toString().contains(kw) : Data.s(u, f).equals(kw))).collect(Collectors.toList())));
        });
        on("event/AddEventUserJoinsHandler.ashx", r -> {
            JsonElement in = r.json("JoinUser");
            if (d.event(r.l(EID)) == null || in == null || !in.isJsonObject()) return err("参会人数据错误");
            if (s(in.getAsJsonObject(), "RealName").trim().isEmpty()) return err("请填写姓名");
            JsonObject u = d.newJoin(r.l(EID), in.getAsJsonObject());
            if (!r.s("deviceCode").isEmpty()) u.addProperty("DeviceCode", r.s("deviceCode"));
            return ok(u);
        });
        on("event/BatchEditEventUserJoinHandler.ashx", r -> {
            JsonElement in = r.json("JoinUser");
            if (!r.s("JoinUser").isEmpty()) {
                if (in == null || !in.isJsonObject()) return err("参会人数据错误");
                JsonObject e = in.getAsJsonObject();
                JsonObject u = d.join(r.l(EID), l(e, "JoinId"), s(e, "uuid"));
                if (u == null) return err("参会人不存在");
                if (e.has("__v") && l(e, "__v") < l(u, "__v")) {
                    JsonObject o = err("数据已被修改，请刷新后再试"); o.getAsJsonObject("data").add("user", u.deepCopy()); return o;
                }
                d.merge(u, e);
                return ok(u);
            }
            if (r.s("key").isEmpty()) return err("缺少字段");
            JsonObject last = null;
            for (String id : ids(r.s("joinids", "jid"))) {
                JsonObject u = d.join(r.l(EID), Long.parseLong(id), "");
                if (u == null) return err("参会人不存在");
                d.setField(u, r.s("key"), r.s("value"));
                d.touch(u);
                last = u;
            }
            return last == null ? err("参会人不存在") : ok(last);
        });
        on("event/DeleteEventUserJoinHandler.ashx", r -> {
            JsonObject u = d.join(r.l(EID), r.l(JID), "");
            if (u == null) return err("参会人不存在");
            u.addProperty("IsDeleted", true); d.touch(u);
            return ok(true);
        });
        on("event/GetEventJoinContactListHandler.ashx", r -> { List<JsonObject> l = d.where("contacts", "EventId", r.l(EID)); return userList(l, maxTime(l, 0)); });
        on("EventV5/JoinContact/GetChangedEventJoinContactsHandler.ashx", r -> {
            long since = r.l("updatetime");
            List<JsonObject> l = d.filter("contacts", x -> l(x, "EventId") == r.l(EID) && l(x, "updatetime") > since);
            return userList(l, maxTime(l, since));
        });
        on("NewEventModel/EventJoin/GetNewChangeEventJoin.ashx", r -> {
            long since = r.l("updatetime");
            List<JsonObject> l = d.filter("joins", x -> l(x, "EventId") == r.l(EID) && l(x, "updatetime") > since);
            return userList(l, maxTime(l, since));
        });

        // ---- sign-in and scan logs ----
        on("EventV5/Spot/SignInHandler.ashx", r -> d.signIn(r.l(EID), r.l(SID), r.s("code"), r.s("deviceCode"), r.i("c"), true));
        on("event/signIn/CancelSignInActionHandler.ashx", r -> {
            JsonObject u = d.join(r.l(EID), r.l(JID), "");
            if (u == null) return err("参会人不存在");
            for (JsonObject g : d.logs(r.l(EID), r.l(SID))) if (l(g, "JoinId") == l(u, "JoinId")) { g.addProperty("IsDeleted", true); g.addProperty("updatetime", d.stamp()); }
            boolean still = d.logs(r.l(EID), 0).stream().anyMatch(g -> l(g, "JoinId") == l(u, "JoinId"));
            u.addProperty("IsSignIn", still); d.touch(u);
            return ok(true);
        });
        on("event/signIn/SaveSignInBackupCodeHandler.ashx", r -> {
            JsonObject u = d.join(r.l(EID), r.l(JID), r.s("uuid"));
            if (u == null) return err("参会人不存在");
            if (r.s("code").isEmpty() || d.byCode(r.l(EID), r.s("code")).stream().anyMatch(x -> l(x, "JoinId") != l(u, "JoinId"))) return err("该码已被其他参会人使用");
            u.addProperty("BackupCode", r.s("code")); d.touch(u);
            return ok(true);
        });
        on("event/SignIn/GetScanLogListHandler.ashx", r -> userList(Data.page(d.logs(r.l(EID), r.l(SID)), r.i("page"), r.i("pageSize")), 0));
        on("NewEventModel/Spot/GetNewChangeScanLog.ashx", r -> {
            long since = r.l("updatetime");
            List<JsonObject> l = d.filter("scanlogs", x -> l(x, "EventId") == r.l(EID) && l(x, "updatetime") > since);
            return userList(l, maxTime(l, since));
        });
        on("event/signIn/UploadClientScanLogHandler.ashx", r -> {
            JsonElement in = r.json("data");
            if (in == null || !in.isJsonObject()) return err("上传数据错误");
            JsonObject p = in.getAsJsonObject();
            long eid = r.l(EID) > 0 ? r.l(EID) : l(p, "EventId");
            if (d.event(eid) == null) return err("会议不存在");
            int joins = 0, logs = 0, codes = 0;
            if (p.has("Joins")) for (JsonElement e : p.getAsJsonArray("Joins")) { upsertJoin(eid, e.getAsJsonObject()); joins++; }
            if (p.has("ScanLogs")) for (JsonElement e : p.getAsJsonArray("ScanLogs")) {
                JsonObject g = e.getAsJsonObject();
                JsonObject cur = d.filter("scanlogs", x -> s(x, "LogGUID").equals(s(g, "LogGUID"))).stream().findFirst().orElse(null);
                if (cur == null) { cur = d.add("scanlogs", g.deepCopy()); cur.addProperty("LogId", d.nextId("scanlogs", "LogId")); }
                else for (Map.Entry<String, JsonElement> x : g.entrySet()) if (!x.getKey().equals("LogId")) cur.add(x.getKey(), x.getValue());
                cur.addProperty("EventId", eid); cur.addProperty("updatetime", d.stamp());
                if (!cur.has("DeviceCode") || s(cur, "DeviceCode").isEmpty()) cur.addProperty("DeviceCode", s(p, "DeviceCode"));
                JsonObject u = d.join(eid, l(cur, "JoinId"), s(cur, "UUId"));
                if (u != null) {
                    cur.addProperty("JoinId", l(u, "JoinId"));
                    boolean signed = d.logs(eid, 0).stream().anyMatch(x -> l(x, "JoinId") == l(u, "JoinId"));
                    if (signed != b(u, "IsSignIn")) { u.addProperty("IsSignIn", signed); d.touch(u); }
                }
                logs++;
            }
            if (p.has("CodeLogs")) for (JsonElement e : p.getAsJsonArray("CodeLogs")) { d.add("codelogs", e.getAsJsonObject().deepCopy()); codes++; }
            JsonObject o = new JsonObject(); o.addProperty("ScanLogCount", logs); o.addProperty("CodeLogCount", codes); o.addProperty("JoinCount", joins);
            return ok(o);
        });
        on("EventV6/EventJoin/EventJoinUpload.ashx", r -> {
            JsonElement in = r.json("data");
            if (in == null || !in.isJsonArray()) return apiErr(1, "上传数据错误");
            for (JsonElement e : in.getAsJsonArray()) {
                JsonObject g = e.getAsJsonObject();
                if (!d.filter("joinModifyLogs", x -> s(x, "LogGuid").equals(s(g, "LogGuid"))).isEmpty()) continue;
                long eid = l(g, "EventId") > 0 ? l(g, "EventId") : r.l(EID);
                JsonObject u = d.join(eid, l(g, "JoinId"), s(g, "JoinUuid"));
                if (u == null) return apiErr(1, "参会人不存在");
                if (g.has("FieldList")) for (JsonElement f : g.getAsJsonArray("FieldList")) d.setField(u, s(f.getAsJsonObject(), "Key"), s(f.getAsJsonObject(), "Value"));
                d.touch(u);
                d.add("joinModifyLogs", g.deepCopy());
            }
            return api(true, 0);
        });
        on("EventV6/ScanLog/UploadPartScanLogsHandler.ashx", r -> {
            JsonElement in = r.json("data");
            if (in == null || !in.isJsonArray()) return apiErr(1, "上传数据错误");
            for (JsonElement e : in.getAsJsonArray())
                if (d.filter("partscanlogs", x -> s(x, "LogGuid").equals(s(e.getAsJsonObject(), "LogGuid"))).isEmpty()) d.add("partscanlogs", e.getAsJsonObject().deepCopy());
            return api(true, 0);
        });
        on("thirdparty-service/qrCode/signInCallBack", r -> {
            JsonElement in = r.json("data");
            if (in == null || !in.isJsonArray()) { JsonObject o = new JsonObject(); o.addProperty("code", "100001"); o.addProperty("message", "bad request"); return o; }
            for (JsonElement e : in.getAsJsonArray()) d.add("qrcallbacks", e.getAsJsonObject().deepCopy());
            JsonObject o = new JsonObject(); o.addProperty("code", "000000"); o.addProperty("message", "success"); o.addProperty("data", in.getAsJsonArray().size());
            return o;
        });

        // ---- audit and orders (EventV6 answers are ApiResponse) ----
        on("EventV6/EventJoin/GetEventJoinWaitingAuditCount.ashx", r -> api(d.joins(r.l(EID)).stream().filter(u -> l(u, "Status") == 0).count(), 0));
        on("EventV6/EventJoin/GetEventJoinWaitingAuditList.ashx", r -> {
            String kw = r.s("keyword"), fn = r.s("fieldName");
            List<JsonObject> l = d.joins(r.l(EID)).stream().filter(u -> l(u, "Status") == 0
                    && (kw.isEmpty() || (fn.isEmpty() ? u.toString() : Data.field(u, fn)).contains(kw))).map(u -> {
                        JsonObject c = u.deepCopy(); JsonArray ids = new JsonArray();
                        d.filter("orders", o -> contains(o.get("JoinIds"), l(u, "JoinId"))).forEach(o -> ids.add(l(o, "OrderId")));
                        c.add("OrderIdList", ids); return c; }).collect(Collectors.toList());
            return api(Data.page(l, r.i("pageIndex", "page"), r.i("pageSize")), l.size());
        });
        on("EventV6/EventJoin/SaveAuditEventJoin.ashx", r -> {
            JsonElement in = r.json("joinUser");
            JsonObject u = d.join(r.l(EID), r.l("joinId"), in != null && in.isJsonObject() ? s(in.getAsJsonObject(), "uuid") : "");
            if (u == null) return apiErr(1, "参会人不存在");
            if (in != null && in.isJsonObject()) d.merge(u, in.getAsJsonObject());
            u.addProperty("Status", 1); d.touch(u);
            return api(l(u, "JoinId"), 0);
        });
        on("EventV6/Order/GetAuditOrderStatistics.ashx", r -> {
            List<JsonObject> os = auditOrders(r);
            JsonObject o = new JsonObject();
            o.addProperty("OrderCount", os.size());
            o.addProperty("AuditJoinCount", os.stream().mapToLong(x -> orderJoins(x).stream().filter(u -> l(u, "Status") == 0).count()).sum());
            return api(o, os.size());
        });
        on("EventV6/Order/AuditOrders.ashx", r -> {
            int st = r.i("auditStatus");
            if (st != 10 && st != 5) return apiErr(1, "审核状态错误");
            List<JsonObject> os = auditOrders(r);
            if (os.isEmpty()) return apiErr(1, "没有待审核的订单");
            for (JsonObject o : os) {
                o.addProperty("AuditStatus", st); o.addProperty("AuditRemark", r.s("remark"));
                for (JsonObject u : orderJoins(o)) { u.addProperty("Status", st == 10 ? 1 : 2); d.touch(u); }
            }
            return api(true, os.size());
        });
        on("EventV6/Order/GetOrderDetailByOrderId.ashx", r -> {
            JsonObject o = d.filter("orders", x -> l(x, "OrderId") == r.l("orderId") && l(x, "EventId") == r.l(EID)).stream().findFirst().orElse(null);
            if (o == null) return apiErr(1, "订单不存在");
            JsonObject w = new JsonObject(); w.add("Order", order(o)); w.add("Joins", arr(orderJoins(o)));
            return api(w, 1);
        });
        on("EventV5/Order/GetOrderAndTicketList.ashx", r -> {
            boolean paid = r.i("orderType") == 1;
            String kw = r.s("key");
            List<JsonObject> os = d.filter("orders", x -> l(x, "EventId") == r.l(EID) && b(x, "IsPaid") == paid
                    && (kw.isEmpty() || s(x, "ContactName").contains(kw) || s(x, "ContactMobilePhone").contains(kw) || s(x, "OrderId").equals(kw)));
            JsonObject o = new JsonObject();
            o.addProperty("TotalOrder", os.size());
            o.addProperty("TotalMoney", os.stream().mapToDouble(x -> x.get("Money").getAsDouble()).sum());
            List<JsonObject> js = os.stream().flatMap(x -> orderJoins(x).stream()).collect(Collectors.toList());
            o.addProperty("TotalTicket", js.size());
            o.add("OrderList", arr(Data.page(os, r.i("page"), r.i("pageSize")).stream().map(this::order).collect(Collectors.toList())));
            Map<String, Map<String, Integer>> cates = new LinkedHashMap<>();
            for (JsonObject u : js) cates.computeIfAbsent(s(u, "JoinCateName"), k -> new LinkedHashMap<>()).merge(s(u, "TicketTitle"), 1, Integer::sum);
            JsonArray tc = new JsonArray();
            cates.forEach((c, tickets) -> {
                JsonObject x = new JsonObject(); x.addProperty("CateName", c); x.addProperty("CateTicketNum", tickets.values().stream().mapToInt(i -> i).sum());
                JsonArray tl = new JsonArray();
                tickets.forEach((tt, n) -> { JsonObject y = new JsonObject(); y.addProperty("Title", tt); y.addProperty("Num", n); tl.add(y); });
                x.add("TicketList", tl); tc.add(x);
            });
            o.add("TicketAndCateList", tc);
            return ok(o);
        });
        on("EventV5/Order/GetOrderDetailByOrderId.ashx", r -> {
            JsonObject o = d.filter("orders", x -> l(x, "OrderId") == r.l("orderId") && l(x, "EventId") == r.l(EID)).stream().findFirst().orElse(null);
            if (o == null) return err("订单不存在");
            JsonObject x = order(o);
            Map<String, List<JsonObject>> groups = orderJoins(o).stream().collect(Collectors.groupingBy(u -> s(u, "JoinCateName") + "\n" + s(u, "TicketTitle"), LinkedHashMap::new, Collectors.toList()));
            JsonArray l = new JsonArray();
            groups.forEach((k, us) -> {
                JsonObject g = new JsonObject(); g.addProperty("CateName", k.split("\n", 2)[0]); g.addProperty("TicketName", k.split("\n", 2)[1]);
                g.addProperty("TicketNum", us.size()); g.add("EventJoinList", arr(us)); l.add(g);
            });
            x.add("CateTicketJoinsList", l);
            return ok(x);
        });

        // ---- console: devices, operation logs, messages ----
        on("EventV5/OperationLog/GetSingInTotalCount.ashx", r -> {
            JsonObject ev = d.event(r.l(EID));
            if (ev == null) return err("会议不存在");
            JsonObject st = d.stats(r.l(EID), 0, 0), o = new JsonObject();
            o.addProperty("title", s(ev, "Title")); o.addProperty("total", l(st, "EventJoinUserCount")); o.addProperty("signInCount", l(st, "EventSignInUserCount"));
            return ok(o);
        });
        on("EventV5/OperationLog/GetEventDeviceList.ashx", r -> {
            List<String> dv = ids(r.s("deviceIds")), sp = ids(r.s("spotIds")), st = ids(r.s("status", "statuses"));
            List<JsonObject> l = d.filter("devices", x -> l(x, "EventId") == r.l(EID) && (dv.isEmpty() || dv.contains(s(x, "EventDeviceId")))
                    && (sp.isEmpty() || sp.contains(s(x, "LastSpotId"))) && (st.isEmpty() || st.contains(s(x, "DeviceStatus"))));
            JsonObject o = new JsonObject(); o.addProperty("Total", l.size()); o.add("List", arr(Data.page(l, r.i("page"), r.i("pageSize"))));
            return ok(o);
        });
        on("EventV5/OperationLog/GetSearchConditions.ashx", r -> {
            JsonObject o = new JsonObject();
            JsonArray dl = new JsonArray(), sl = new JsonArray();
            for (JsonObject x : d.where("devices", "EventId", r.l(EID))) { JsonObject y = new JsonObject(); y.addProperty("Id", s(x, "EventDeviceId")); y.addProperty("Name", s(x, "EventDeviceName")); dl.add(y); }
            for (JsonObject x : d.spots(r.l(EID))) { JsonObject y = new JsonObject(); y.addProperty("Id", s(x, "SpotId")); y.addProperty("Name", s(x, "Title")); sl.add(y); }
            o.add("devicelist", dl); o.add("spotlist", sl);
            return ok(o);
        });
        on("EventV5/OperationLog/GetMobileSignInDeviceOperationLogList.ashx", r -> {
            List<String> dv = ids(r.s("deviceIds")), sp = ids(r.s("spotIds"));
            long dev = r.l("deviceId", "eventDeviceId"), from = Data.parseTime(r.s("start", "startTime")), to = Data.parseTime(r.s("end", "endTime"));
            Map<String, JsonArray> groups = new LinkedHashMap<>();
            for (JsonObject g : d.where("oplogs", "EventId", r.l(EID))) {
                long t0 = Data.parseTime(s(g, "OperationStartTime"));
                if ((dev <= 0 || l(g, "EventDeviceId") == dev) && (dv.isEmpty() || dv.contains(s(g, "EventDeviceId"))) && (sp.isEmpty() || sp.contains(s(g, "SpotId")))
                        && (from <= 0 || t0 >= from) && (to <= 0 || t0 <= to))
                    groups.computeIfAbsent(s(g, "EventDeviceName"), k -> new JsonArray()).add(opLog(g));
            }
            JsonArray a = new JsonArray();
            groups.forEach((n, l) -> { JsonObject x = new JsonObject(); x.addProperty("Name", n); x.add("list", l); a.add(x); });
            return ok(a);
        });
        on("EventV5/OperationLog/GetScanLogByOperationLogId.ashx", r -> {
            JsonObject g = d.one("oplogs", "LogId", r.l("logId"));
            return g == null ? err("操作记录不存在") : ok(arr(opScans(g)));
        });
        on("EventV5/OperationLog/GetJoinByOperationLogId.ashx", r -> {
            JsonObject g = d.one("oplogs", "LogId", r.l("logId"));
            if (g == null) return err("操作记录不存在");
            Set<Long> jids = opScans(g).stream().map(x -> l(x, "JoinId")).collect(Collectors.toSet());
            return ok(arr(d.joins(l(g, "EventId")).stream().filter(u -> jids.contains(l(u, "JoinId"))).collect(Collectors.toList())));
        });
        on("EventV5/OperationLog/SaveOperationLog.ashx", r -> {
            long eid = r.l(EID);
            String code = r.s("deviceCode");
            if (d.event(eid) == null || code.isEmpty()) return err("参数错误");
            JsonObject sp = d.spot(r.l(SID)), dev = device(eid, code);
            if (dev == null) {
                dev = d.add("devices", new JsonObject());
                dev.addProperty("EventDeviceId", d.nextId("devices", "EventDeviceId")); dev.addProperty("EventId", eid); dev.addProperty("EventDeviceCode", code);
                dev.addProperty("DeviceType", 1);
            }
            JsonObject a = user(r);
            dev.addProperty("EventDeviceName", r.s("deviceName").isEmpty() ? code : r.s("deviceName"));
            dev.addProperty("LoginName", a == null ? "" : s(a, "LoginName")); dev.addProperty("IsAdmin", a != null);
            dev.addProperty("LastSpotId", r.l(SID)); dev.addProperty("SpotName", s(sp, "Title"));
            dev.addProperty("DeviceStatus", r.i("status")); dev.addProperty("EventDeviceStatus", r.i("status")); dev.addProperty("LastOperationTime", now());
            for (JsonObject g : d.where("oplogs", "EventDeviceId", l(dev, "EventDeviceId"))) if (s(g, "OperationEndTime").isEmpty()) g.addProperty("OperationEndTime", now());
            JsonObject g = d.add("oplogs", new JsonObject());
            g.addProperty("LogId", d.nextId("oplogs", "LogId"));
            for (String k : new String[]{"EventId", "EventDeviceId", "EventDeviceCode", "EventDeviceName", "DeviceType", "LoginName", "IsAdmin"}) g.add(k, dev.get(k));
            g.addProperty("SpotId", r.l(SID)); g.addProperty("SpotName", s(sp, "Title")); g.addProperty("OperationStartTime", now()); g.addProperty("OperationEndTime", "");
            g.addProperty("OperationStatus", r.i("status")); g.addProperty("Status", r.i("status"));
            return ok(opLog(g));
        });
        on("EventV5/Message/GetMobileMessageBodyList.ashx", r -> {
            String me = r.s("deviceCode"), kw = r.s("key", "search");
            int tab = r.i("tabType"), ms = r.i("messageStatus"), read = r.i("read");
            List<JsonObject> l = d.where("messages", "EventId", r.l(EID)).stream().map(x -> message(x, me))
                    .filter(x -> tab == 1 ? s(x, "EventDeviceCode").equals(me) : tab != 2 || x.getAsJsonArray("Receivers").contains(new com.google.gson.JsonPrimitive(me)))
                    .filter(x -> ms <= 0 || l(x, "MessageStatus") == ms)
                    .filter(x -> read <= 0 || b(x, "IsRead") == (read == 2))
                    .filter(x -> kw.isEmpty() || s(x, "MessageContent").contains(kw))
                    .sorted((a, c) -> Long.compare(l(c, "MessageBodyId"), l(a, "MessageBodyId"))).collect(Collectors.toList());
            return ok(arr(Data.page(l, r.i("page"), r.i("pageSize"))));
        });
        on("EventV5/Message/SetMessageBodyRead.ashx", r -> {
            JsonObject msg = d.one("messages", "MessageBodyId", r.l("messageBodyId"));
            if (msg == null) return err("消息不存在");
            JsonArray read = msg.getAsJsonArray("ReadBy");
            com.google.gson.JsonPrimitive me = new com.google.gson.JsonPrimitive(r.s("deviceCode"));
            if (!read.contains(me)) read.add(me);
            return ok(true);
        });
        on("EventV5/Message/GetNotReadMessageBodyCount.ashx", r -> {
            com.google.gson.JsonPrimitive me = new com.google.gson.JsonPrimitive(r.s("deviceCode"));
            return ok(d.where("messages", "EventId", r.l(EID)).stream().filter(x -> x.getAsJsonArray("Receivers").contains(me) && !x.getAsJsonArray("ReadBy").contains(me)).count());
        });
        on("EventV5/Message/GetMessageBodyById.ashx", r -> {
            JsonObject msg = d.one("messages", "MessageBodyId", r.l("messageBodyId"));
            return msg == null ? err("消息不存在") : ok(message(msg, r.s("deviceCode")));
        });
        on("EventV5/Message/GetCanSendDeveiceList.ashx", r -> ok(arr(d.filter("devices", x -> l(x, "EventId") == r.l(EID) && !s(x, "EventDeviceCode").equals(r.s("deviceCode"))))));
        on("EventV5/Message/SaveMessage.ashx", r -> {
            long eid = r.l(EID);
            List<String> to = ids(r.s("deviceCodes"));
            if (d.event(eid) == null || to.isEmpty() || r.s("content").trim().isEmpty()) return err("请选择接收设备并填写内容");
            JsonObject me = device(eid, r.s("deviceCode")), msg = d.add("messages", new JsonObject());
            msg.addProperty("MessageBodyId", d.nextId("messages", "MessageBodyId")); msg.addProperty("EventId", eid); msg.addProperty("SendTime", now());
            msg.addProperty("EventDeviceCode", r.s("deviceCode")); msg.addProperty("EventDeviceId", l(me, "EventDeviceId"));
            msg.addProperty("EventDeviceName", me == null ? r.s("deviceCode") : s(me, "EventDeviceName")); msg.addProperty("MessageContent", r.s("content"));
            JsonArray rc = new JsonArray(); to.forEach(rc::add);
            msg.add("Receivers", rc); msg.add("ReadBy", new JsonArray());
            return ok(true);
        });

        // ---- SMS ----
        on("event/msg/getsigncodemessagehandler.ashx", r -> {
            JsonObject ev = d.event(r.l(EID));
            if (ev == null) return err("会议不存在");
            JsonObject o = new JsonObject();
            o.addProperty("SMSTemplateId", l(ev, "EventId")); o.addProperty("Title", "电子票");
            o.addProperty("Content", "【" + s(ev, "Title") + "】{RealName}您好，您的签到码是{SignInCode}，会议时间" + s(ev, "DateFrom").substring(0, 16).replace('T', ' ') + "，地点" + s(ev, "Address") + "。");
            return ok(o);
        });
        on("event/msg/sendsigninclientsmsmsghandler.ashx", r -> {
            List<String> to = ids(r.s("ids", "joinIds"));
            if (to.isEmpty()) return err("请选择接收人");
            if (r.s("content").trim().isEmpty()) return err("短信内容不能为空");
            for (String id : to) {
                JsonObject u = d.join(r.l(EID), Long.parseLong(id), "");
                if (u == null) continue;
                JsonObject sms = d.add("sms", new JsonObject());
                sms.addProperty("JoinId", l(u, "JoinId")); sms.addProperty("Mobile", s(u, "Mobile")); sms.addProperty("Time", now());
                sms.addProperty("Content", r.s("content").replace("{RealName}", s(u, "RealName")).replace("{SignInCode}", s(u, "SignInCode")));
                u.addProperty("SendSMSTimes", l(u, "SendSMSTimes") + 1);
            }
            return ok(true);
        });

        // ---- buses ----
        on("EventV5/PickUp/GetPickUpBusListBySpotId.ashx", r -> ok(arr(d.where("buses", "SpotId", r.l(SID)))));
        on("EventV5/PickUp/AddOrUpdateBus.ashx", r -> {
            long sid = r.l("SpotId");
            if (d.spot(sid) == null || r.s("BusName").trim().isEmpty()) return err("请填写车次");
            JsonObject bus = d.filter("buses", x -> l(x, "SpotId") == sid && s(x, "BusName").equals(r.s("BusName"))).stream().findFirst().orElse(null);
            if (bus == null) bus = d.add("buses", new JsonObject());
            bus.addProperty("SpotId", sid); bus.addProperty("BusName", r.s("BusName")); bus.addProperty("BusPhone", r.s("BusPhone"));
            return ok(bus);
        });

        // ---- WeChat sign-in ----
        on("EventV5/Spot/GetWXSigInList.ashx", r -> {
            JsonObject sp = d.spot(r.l(SID));
            if (sp == null) return err("签到点不存在");
            JsonArray l = new JsonArray();
            for (JsonObject w : d.where("wxSignIns", "EventId", r.l(EID)))
                if (s(w, "Title").contains(r.s("key"))) {
                    JsonObject x = w.deepCopy(); x.addProperty("IsChose", l(w, "WXSignId") == l(sp, "WXSignId")); l.add(x);
                }
            JsonObject o = new JsonObject(); o.addProperty("IsOpen", b(sp, "WXOpen")); o.add("list", l);
            JsonObject res = ok(o); res.add("message", null);
            return res;
        });
        on("EventV5/Spot/SaveWXSignIn.ashx", r -> {
            JsonObject sp = d.spot(r.l(SID));
            long id = r.l("wxSignId");
            if (sp == null || (id > 0 && d.one("wxSignIns", "WXSignId", id) == null)) return err("签到点或微信签到不存在");
            if (id == 0) sp.addProperty("WXOpen", r.i("open") == 1);
            else sp.addProperty("WXSignId", r.i("open") == 1 ? id : 0);
            JsonObject o = new JsonObject(); o.addProperty("success", true); o.addProperty("data", "保存成功");
            return o;
        });
        on("EventV5/Spot/SelfHelpWXSignIn.ashx", r -> {
            JsonObject sp = d.spot(r.l(SID));
            if (sp == null) return err("签到点不存在");
            JsonObject o = new JsonObject();
            o.addProperty("url", "http://event.example/wx/signin?eid=" + l(sp, "EventId") + "&sid=" + l(sp, "SpotId") + "&wx=" + l(sp, "WXSignId"));
            JsonObject res = ok(o); res.add("message", null);
            return res;
        });

        // ---- posters ----
        on("EventV5/Post/GetMyPosterList.ashx", r -> ok(arr(d.where("posters", "EventId", r.l(EID)))));
        on("EventV5/Post/GetPosterTemplates.ashx", r -> ok(arr(d.all("posterTemplates"))));
        on("EventV5/Post/SavePoster.ashx", r -> {
            JsonElement in = r.json("poster");
            if (in == null || !in.isJsonObject() || d.event(r.l(EID)) == null) return err("海报数据错误");
            JsonObject p = in.getAsJsonObject();
            JsonObject cur = l(p, "PosterID") > 0 ? d.one("posters", "PosterID", l(p, "PosterID")) : null;
            if (cur == null) { cur = d.add("posters", new JsonObject()); cur.addProperty("PosterID", d.nextId("posters", "PosterID")); }
            for (Map.Entry<String, JsonElement> e : p.entrySet()) if (!e.getKey().equals("PosterID")) cur.add(e.getKey(), e.getValue());
            cur.addProperty("EventId", r.l(EID));
            return ok(cur);
        });
        on("EventV5/Post/CopyPoster.ashx", r -> {
            JsonObject p = d.one("posters", "PosterID", r.l("posterId"));
            if (p == null) return err("海报不存在");
            JsonObject c = d.add("posters", p.deepCopy());
            c.addProperty("PosterID", d.nextId("posters", "PosterID")); c.addProperty("PosterName", r.s("name").isEmpty() ? s(p, "PosterName") : r.s("name"));
            return ok(c);
        });
        on("EventV5/Post/DeletePoster.ashx", r -> {
            JsonObject p = d.one("posters", "PosterID", r.l("posterId"));
            if (p == null) return err("海报不存在");
            d.all("posters").remove(p);
            return ok(true);
        });

        // ---- live ----
        on("EventV5/Live/GetNewLiveList.ashx", r -> d.event(r.l(EID)) == null ? err("会议不存在") : ok(arr(d.where("lives", "EventId", r.l(EID)))));
        on("EventV5/Live/CreateLive.ashx", r -> {
            JsonObject ev = d.event(r.l(EID));
            if (ev == null) return err("会议不存在");
            JsonObject lv = d.add("lives", new JsonObject());
            long id = d.nextId("lives", "LiveId");
            lv.addProperty("LiveId", id); lv.addProperty("EventId", r.l(EID)); lv.addProperty("Title", s(ev, "Title") + " 直播" + d.where("lives", "EventId", r.l(EID)).size());
            lv.addProperty("Json", ""); lv.addProperty("Status", 0);
            lv.addProperty("ViewUrl", "http://event.example/live/" + id); lv.addProperty("Rtmpurl", "rtmp://event.example/live/" + id);
            return ok(lv);
        });
        on("EventV5/Live/UpdateLiveLevel.ashx", r -> {
            JsonObject lv = d.one("lives", "LiveId", r.l("liveId"));
            if (lv == null) return err("直播不存在");
            lv.addProperty("Status", 30);
            JsonObject st = new JsonObject(), hosts = new JsonObject(), pub = new JsonObject();
            st.addProperty("id", "z1.event.live" + l(lv, "LiveId")); st.addProperty("hub", "event"); st.addProperty("title", "live" + l(lv, "LiveId"));
            st.addProperty("publishKey", token()); st.addProperty("publishSecurity", "static"); st.addProperty("publishUrl", s(lv, "Rtmpurl"));
            pub.addProperty("rtmp", s(lv, "Rtmpurl").replaceAll("^rtmp://([^/]+).*", "$1")); hosts.add("publish", pub); st.add("hosts", hosts);
            lv.addProperty("Json", st.toString());
            return ok(true);
        });

        // ---- screen settings, files, face registration, card designs ----
        on("EventV5/ExternalScreen/GetScreenSeting.ashx", r -> d.event(r.l(EID)) == null ? err("会议不存在") : ok(setting(r)));
        on("EventV5/ExternalScreen/SaveScreenSeting.ashx", r -> {
            JsonElement in = r.json("seting", "setting");
            if (d.event(r.l(EID)) == null || in == null || !in.isJsonObject()) return apiErr(1, "设置数据错误");
            String type = r.s("type").isEmpty() ? "face" : r.s("type");
            String key = type + ":" + r.l(EID) + (type.equals("voice") ? ":" + r.l(SID) : "");
            d.all("settings").removeIf(x -> s(x, "Key").equals(key));
            JsonObject st = d.add("settings", new JsonObject());
            st.addProperty("Key", key); st.add("Value", in);
            return api(true, 0);
        });
        on("common/FileUploadHandler.ashx", r -> {
            byte[] bytes = r.file != null ? r.file : r.body;
            if (bytes.length == 0) return err("没有文件");
            String name = r.fileName != null ? r.fileName : r.s("filename", "fileName", "name");
            JsonObject f = new JsonObject(); f.addProperty("Path", d.storeFile(name, bytes)); f.addProperty("Name", name);
            JsonArray a = new JsonArray(); a.add(f);
            return ok(a);
        });
        on("EventV6/Face/UploadFaceToIdentifyServerHandler.ashx", r -> {
            JsonObject u = d.join(r.l(EID), r.l(JID), "");
            if (u == null) return apiErr(1, "参会人不存在");
            u.addProperty("FaceRegistered", true);
            return api(true, 0);
        });
        FaceService.remote(this);
        OcrService.remote(this);
        on("EventV5/ChestCardDesign/GetEventChestCardDesign.ashx", r -> ok(arr(d.filter("carddesigns", x -> l(x, "EventId") == r.l(EID)
                && (r.l("designId") <= 0 || l(x, "DesignId") == r.l("designId"))))));
    }
}
