// Replacement for the servers the app talks to: the stored data (accounts, events, spots, attendees, logs ...) and the logic both servers share.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Predicate;
import java.util.stream.Collectors;

public class Data {
    static final ZoneId ZONE = ZoneId.of("Asia/Shanghai");
    static final DateTimeFormatter NET = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssZ");
    static final DateTimeFormatter SPOT = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    /** EventUser fields kept at the top level of an attendee; any other key is an extra field. */
    static final Set<String> TOP = Set.of("RealName", "Mobile", "Company", "Email", "IdCardNo", "IdCardType", "TrackingCode", "SignInCode",
            "WeiXin", "Address", "Remarks", "EventUserJoinImage", "SignImagePath", "CardImagePath", "IsSignIn", "IsPaid", "PayType", "PayTime",
            "Status", "JoinCateId", "JoinCateName", "TicketId", "TicketTitle", "TicketPrice", "FullPY", "MemberNumber", "SignInTime", "PrintCount",
            "LastPrintTime", "UserGroup", "DepartmentEx", "PosStatusEx", "CountryEx", "ProvinceEx", "CityEx");

    final Map<String, List<JsonObject>> t = new LinkedHashMap<>();
    JsonObject root = new JsonObject();
    final Map<String, Integer> quota = new HashMap<>();
    final Map<String, String> sessions = new HashMap<>();
    final File files;
    private long lastStamp;

    Data(File dataFile, File filesDir) throws Exception {
        files = filesDir;
        root = JsonParser.parseString(new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
        for (Map.Entry<String, JsonElement> e : root.entrySet())
            if (e.getValue().isJsonArray()) {
                List<JsonObject> l = new ArrayList<>();
                for (JsonElement x : e.getValue().getAsJsonArray()) if (x.isJsonObject()) l.add(x.getAsJsonObject());
                t.put(e.getKey(), l);
            }
        LocalDate today = LocalDate.now(ZONE);
        for (JsonObject ev : all("events")) {
            ZonedDateTime from = today.plusDays(l(ev, "DaysFrom")).atTime(LocalTime.parse(s(ev, "TimeFrom"))).atZone(ZONE);
            ZonedDateTime to = today.plusDays(l(ev, "DaysTo")).atTime(LocalTime.parse(s(ev, "TimeTo"))).atZone(ZONE);
            ev.addProperty("DateFrom", from.format(NET));
            ev.addProperty("DateTo", to.format(NET));
            ev.addProperty("DateFromMillisecond", from.toInstant().toEpochMilli());
            ev.addProperty("DateToMillisecond", to.toInstant().toEpochMilli());
            for (JsonObject sp : where("spots", "EventId", l(ev, "EventId")))
                sp.addProperty("SignInTime", from.plusHours(l(sp, "HoursFromStart")).format(SPOT));
        }
        for (JsonObject u : all("joins")) {
            if (s(u, "uuid").isEmpty()) u.addProperty("uuid", UUID.nameUUIDFromBytes(("join" + l(u, "JoinId")).getBytes()).toString());
            u.addProperty("UUId", s(u, "uuid"));
            if (!u.has("ExtraFields")) u.add("ExtraFields", new JsonObject());
            if (!u.has("__v")) u.addProperty("__v", 1);
            if (!u.has("IsDeleted")) u.addProperty("IsDeleted", false);
            u.addProperty("updatetime", stamp());
        }
        for (String[] tk : new String[][]{{"scanlogs", "AddTime"}, {"oplogs", "OperationStartTime"}, {"messages", "SendTime"}, {"devices", "LastOperationTime"}})
            for (JsonObject g : all(tk[0])) if (s(g, tk[1]).isEmpty()) g.addProperty(tk[1], s(one("events", "EventId", l(g, "EventId")), "DateFrom"));
        for (JsonObject g : all("scanlogs")) {
            if (s(g, "UUId").isEmpty()) g.addProperty("UUId", s(one("joins", "JoinId", l(g, "JoinId")), "uuid"));
            g.addProperty("updatetime", stamp());
        }
        for (JsonObject g : all("contacts")) g.addProperty("updatetime", stamp());
    }

    // ---- test access: purchase state lives only here, never in the data file ----

    /** Marks an organizer account as paid with the given remaining sign-in quota (test code only). */
    public synchronized void setPaid(String loginName, int signInQuota) { quota.put(loginName, signInQuota); }
    public synchronized int quotaOf(String loginName) { return quota.getOrDefault(loginName, 0); }
    public synchronized List<JsonObject> table(String name) { return all(name); }
    public synchronized JsonObject attendee(long joinId) { return one("joins", "JoinId", joinId); }
    public synchronized List<JsonObject> scanLogs(long eventId) { return where("scanlogs", "EventId", eventId); }
    public synchronized List<JsonObject> prints() { return all("prints"); }

    // ---- generic table helpers ----

    List<JsonObject> all(String name) { return t.computeIfAbsent(name, k -> new ArrayList<>()); }
    List<JsonObject> where(String name, String key, long id) { return filter(name, o -> l(o, key) == id); }
    List<JsonObject> filter(String name, Predicate<JsonObject> p) { return all(name).stream().filter(p).collect(Collectors.toList()); }
    JsonObject one(String name, String key, long id) { return all(name).stream().filter(o -> l(o, key) == id).findFirst().orElse(null); }
    long nextId(String name, String key) { return all(name).stream().mapToLong(o -> l(o, key)).max().orElse(0) + 1; }
    JsonObject add(String name, JsonObject o) { all(name).add(o); return o; }

    static long l(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        if (e == null || !e.isJsonPrimitive()) return 0;
        try { return e.getAsJsonPrimitive().isBoolean() ? (e.getAsBoolean() ? 1 : 0) : (long) e.getAsDouble(); } catch (Exception x) { return 0; }
    }
    static String s(JsonObject o, String k) { JsonElement e = o == null ? null : o.get(k); return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString(); }
    static boolean b(JsonObject o, String k) { return l(o, k) != 0 || s(o, k).equalsIgnoreCase("true"); }
    static String now() { return ZonedDateTime.now(ZONE).format(NET); }
    static long parseTime(String s) {
        try { return ZonedDateTime.parse(s, NET).toInstant().toEpochMilli(); } catch (Exception e) { }
        try { return java.time.LocalDateTime.parse(s.replace('T', ' '), SPOT).atZone(ZONE).toInstant().toEpochMilli(); } catch (Exception e) { return 0; }
    }
    synchronized long stamp() { lastStamp = Math.max(System.currentTimeMillis(), lastStamp + 1); return lastStamp; }

    // ---- accounts ----

    JsonObject account(String loginName) { return filter("accounts", a -> s(a, "LoginName").equalsIgnoreCase(loginName)).stream().findFirst().orElse(null); }
    JsonObject accountById(long userId) { return one("accounts", "UserId", userId); }
    long companyId(JsonObject account) { return account != null && quota.containsKey(s(account, "LoginName")) ? l(account, "UserId") : 0; }
    JsonObject owner(long eid) { return accountById(l(event(eid), "UserId")); }

    // ---- events, spots, attendees ----

    JsonObject event(long eid) { return filter("events", e -> l(e, "EventId") == eid && !b(e, "IsDeleted")).stream().findFirst().orElse(null); }
    /** The event as served: stored fields plus the counts and purchase state computed now. */
    JsonObject eventOut(JsonObject ev) {
        JsonObject o = ev.deepCopy();
        long eid = l(ev, "EventId");
        o.addProperty("JoinCount", joins(eid).size());
        o.addProperty("ScrmCompanyId", companyId(owner(eid)));
        return o;
    }
    List<JsonObject> events(long userId) { return filter("events", e -> l(e, "UserId") == userId && !b(e, "IsDeleted")); }
    List<JsonObject> spots(long eid) { return where("spots", "EventId", eid); }
    JsonObject spot(long sid) { return one("spots", "SpotId", sid); }
    List<JsonObject> joins(long eid) { return filter("joins", u -> l(u, "EventId") == eid && !b(u, "IsDeleted")); }
    JsonObject join(long eid, long jid, String uuid) {
        return filter("joins", u -> (eid <= 0 || l(u, "EventId") == eid) && (jid > 0 ? l(u, "JoinId") == jid : !uuid.isEmpty() && uuid.equalsIgnoreCase(s(u, "uuid"))))
                .stream().findFirst().orElse(null);
    }

    /** Whether the spot's user rule lets this attendee sign in there. */
    boolean allowed(JsonObject spot, JsonObject u) {
        long type = l(spot, "UsersType");
        if (type == 1 || type == 3) {
            boolean in = false;
            JsonElement list = spot.get("UsersList");
            if (list != null && list.isJsonArray()) for (JsonElement e : list.getAsJsonArray()) in |= e.getAsLong() == l(u, "JoinId");
            return type == 1 ? in : !in;
        }
        if (type == 2 && spot.has("Condition") && spot.get("Condition").isJsonObject()) {
            JsonObject c = spot.getAsJsonObject("Condition");
            return s(c, "Value").equals(field(u, s(c, "KeyName")));
        }
        return true;
    }

    static String field(JsonObject u, String key) {
        if (u.has(key)) return s(u, key);
        JsonObject x = u.has("ExtraFields") && u.get("ExtraFields").isJsonObject() ? u.getAsJsonObject("ExtraFields") : new JsonObject();
        return s(x, key);
    }

    /** Attendees filtered like the app asks: spot visibility, signed state (showType 2 = not signed), key words, one join. */
    List<JsonObject> findJoins(long eid, long sid, long jid, int showType, String key) {
        JsonObject spot = sid > 0 ? spot(sid) : null;
        String k = key.trim().toLowerCase(Locale.ROOT);
        return joins(eid).stream()
                .filter(u -> jid <= 0 || l(u, "JoinId") == jid)
                .filter(u -> spot == null || allowed(spot, u))
                .filter(u -> showType != 2 || !b(u, "IsSignIn"))
                .filter(u -> showType != 1 || b(u, "IsSignIn"))
                .filter(u -> k.isEmpty() || u.toString().toLowerCase(Locale.ROOT).contains(k))
                .collect(Collectors.toList());
    }

    static <T> List<T> page(List<T> l, int page, int pageSize) {
        if (pageSize <= 0) return l;
        int from = Math.max(0, (Math.max(page, 1) - 1) * pageSize);
        return from >= l.size() ? new ArrayList<>() : l.subList(from, Math.min(l.size(), from + pageSize));
    }

    /** Looks a typed or scanned code up: codes first, then a mobile suffix, then name or e-mail. */
    List<JsonObject> byCode(long eid, String code) {
        String c = code.trim();
        List<JsonObject> js = joins(eid);
        List<JsonObject> r = js.stream().filter(u -> c.equalsIgnoreCase(s(u, "SignInCode")) || c.equalsIgnoreCase(s(u, "TrackingCode"))
                || c.equalsIgnoreCase(s(u, "IdCardNo")) || c.equalsIgnoreCase(s(u, "uuid")) || c.equals(s(u, "JoinId")) || c.equalsIgnoreCase(s(u, "BackupCode"))).collect(Collectors.toList());
        if (r.isEmpty() && c.matches("\\d{4,}")) r = js.stream().filter(u -> s(u, "Mobile").endsWith(c)).collect(Collectors.toList());
        if (r.isEmpty() && c.length() >= 2) r = js.stream().filter(u -> s(u, "RealName").contains(c) || c.equalsIgnoreCase(s(u, "Email"))
                || s(u, "FullPY").equalsIgnoreCase(c)).collect(Collectors.toList());
        return r;
    }

    List<JsonObject> logs(long eid, long sid) { return filter("scanlogs", g -> l(g, "EventId") == eid && (sid <= 0 || l(g, "SpotId") == sid) && !b(g, "IsDeleted")); }

    /** Signs one code in at a spot: records the scan, answers repeats and (remote only) spends the organizer's quota. */
    synchronized JsonObject signIn(long eid, long sid, String code, String deviceCode, int counting, boolean useQuota) {
        JsonObject a = new JsonObject();
        a.addProperty("IsSuccess", false); a.addProperty("LogId", 0); a.addProperty("IsRepeat", false);
        a.addProperty("ShouldScan", true); a.addProperty("CanScan", true); a.addProperty("MessageCode", 0); a.add("UserList", new JsonArray());
        JsonObject spot = spot(sid);
        if (event(eid) == null || spot == null || l(spot, "EventId") != eid) { a.addProperty("Message", "签到点不存在"); return a; }
        List<JsonObject> found = byCode(eid, code);
        if (found.isEmpty()) { a.addProperty("Message", "没有找到该用户"); return a; }
        a.add("UserList", Web.arr(found.stream().map(JsonObject::deepCopy).collect(Collectors.toList())));
        if (found.size() > 1) { a.addProperty("IsSuccess", true); a.addProperty("Message", "找到多个参会人"); return a; }
        JsonObject u = found.get(0);
        if (l(u, "Status") != 1) { a.addProperty("Message", "报名未审核通过，不能签到"); return a; }
        if (!allowed(spot, u)) { a.addProperty("IsSuccess", true); a.addProperty("ShouldScan", false); a.addProperty("Message", "用户不在名单内"); return a; }
        long type = l(spot, "SpotType");
        List<JsonObject> mine = logs(eid, sid).stream().filter(g -> l(g, "JoinId") == l(u, "JoinId")
                && (type != 4 || l(g, "ScanCounting") == counting)).collect(Collectors.toList());
        boolean repeat = !mine.isEmpty();
        long max = l(spot, "MaxScanCount");
        if (max > 0 && mine.size() >= max) { a.addProperty("CanScan", false); a.addProperty("Message", "已达到最大签到次数"); return a; }
        JsonObject own = owner(eid);
        String ownerName = s(own, "LoginName");
        if (useQuota && !repeat) {
            if (quotaOf(ownerName) <= 0) { a.addProperty("MessageCode", -10); a.addProperty("Message", "签到次数不足，请购买"); return a; }
            quota.put(ownerName, quotaOf(ownerName) - 1);
        }
        JsonObject g = new JsonObject();
        long logId = nextId("scanlogs", "LogId");
        g.addProperty("LogId", logId); g.addProperty("LogGUID", UUID.randomUUID().toString()); g.addProperty("EventId", eid);
        g.addProperty("SpotId", sid); g.addProperty("SpotTitle", s(spot, "Title")); g.addProperty("JoinId", l(u, "JoinId"));
        g.addProperty("UUId", s(u, "uuid")); g.addProperty("RealName", s(u, "RealName")); g.addProperty("SignInCode", code);
        g.addProperty("AddTime", now()); g.addProperty("ScanCounting", counting); g.addProperty("IsRepeat", repeat);
        g.addProperty("IsDeleted", false); g.addProperty("DeviceCode", deviceCode); g.addProperty("SignFromType", 1);
        g.addProperty("updatetime", stamp());
        add("scanlogs", g);
        if (!repeat) { u.addProperty("IsSignIn", true); if (s(u, "SignInTime").isEmpty()) u.addProperty("SignInTime", now()); }
        u.addProperty("SpotId", sid); u.addProperty("LastScanTime", now()); u.addProperty("ScanCounting", counting);
        touch(u);
        a.add("UserList", Web.arr(List.of(u.deepCopy())));
        a.addProperty("IsSuccess", true); a.addProperty("LogId", logId); a.addProperty("IsRepeat", repeat);
        a.addProperty("Message", repeat ? "重复签到" : "签到成功");
        return a;
    }

    /** Counters of an event and one spot. */
    JsonObject stats(long eid, long sid, int counting) {
        JsonObject spot = sid > 0 ? spot(sid) : null;
        List<JsonObject> approved = joins(eid).stream().filter(u -> l(u, "Status") == 1).collect(Collectors.toList());
        List<JsonObject> logs = logs(eid, sid).stream().filter(g -> spot == null || l(spot, "SpotType") != 4 || counting <= 0 || l(g, "ScanCounting") == counting)
                .collect(Collectors.toList());
        JsonObject o = new JsonObject();
        o.addProperty("EventId", eid); o.addProperty("SpotId", sid); o.addProperty("SpotName", s(spot, "Title"));
        o.addProperty("EventJoinUserCount", approved.size());
        o.addProperty("EventSignInUserCount", approved.stream().filter(u -> b(u, "IsSignIn")).count());
        o.addProperty("ShouldSignInUserCount", approved.stream().filter(u -> spot == null || allowed(spot, u)).count());
        o.addProperty("SignInUserCount", sid > 0 ? logs.stream().map(g -> l(g, "JoinId")).distinct().count() : approved.stream().filter(u -> b(u, "IsSignIn")).count());
        o.addProperty("ScanLogCount", logs.size());
        return o;
    }

    /** Sets one attendee field (top-level or extra) from its text value. */
    void setField(JsonObject u, String key, String value) {
        JsonElement old = u.get(key);
        if (TOP.contains(key) || (old != null && old.isJsonPrimitive())) {
            if (old != null && old.isJsonPrimitive() && old.getAsJsonPrimitive().isBoolean() || key.startsWith("Is")) u.addProperty(key, value.equalsIgnoreCase("true") || value.equals("1"));
            else if (old != null && old.isJsonPrimitive() && old.getAsJsonPrimitive().isNumber()) u.add(key, new JsonPrimitive(Double.parseDouble(value.isEmpty() ? "0" : value)));
            else u.addProperty(key, value);
            if (key.equals("IsPaid")) u.addProperty("PayTime", b(u, "IsPaid") ? now() : "");
        } else {
            if (!u.has("ExtraFields") || !u.get("ExtraFields").isJsonObject()) u.add("ExtraFields", new JsonObject());
            u.getAsJsonObject("ExtraFields").addProperty(key, value);
        }
    }

    void touch(JsonObject u) { u.addProperty("__v", l(u, "__v") + 1); u.addProperty("UpdateTime", now()); u.addProperty("updatetime", stamp()); }

    /** Merges an edited attendee record into the stored one. */
    void merge(JsonObject u, JsonObject in) {
        for (Map.Entry<String, JsonElement> e : in.entrySet()) {
            String k = e.getKey();
            if (k.equals("JoinId") || k.equals("EventId") || k.equals("__v") || k.equals("uuid") || k.equals("UUId") || k.equals("Id")) continue;
            if (k.equals("ExtraFields") && e.getValue().isJsonObject()) {
                JsonObject x = u.has("ExtraFields") && u.get("ExtraFields").isJsonObject() ? u.getAsJsonObject("ExtraFields") : new JsonObject();
                for (Map.Entry<String, JsonElement> f : e.getValue().getAsJsonObject().entrySet()) x.add(f.getKey(), f.getValue());
                u.add("ExtraFields", x);
            } else if (!e.getValue().isJsonNull()) u.add(k, e.getValue());
        }
        touch(u);
    }

    /** Creates an attendee with fresh ids and sign-in code. */
    JsonObject newJoin(long eid, JsonObject in) {
        JsonObject u = in == null ? new JsonObject() : in.deepCopy();
        long jid = nextId("joins", "JoinId");
        String uuid = s(u, "uuid").isEmpty() ? UUID.randomUUID().toString() : s(u, "uuid");
        u.addProperty("JoinId", jid); u.addProperty("EventId", eid); u.addProperty("uuid", uuid); u.addProperty("UUId", uuid);
        if (s(u, "SignInCode").isEmpty()) u.addProperty("SignInCode", String.valueOf(100000 + (jid * 7919) % 900000));
        if (!u.has("Status") || l(u, "Status") == 0) u.addProperty("Status", 1);
        if (!u.has("ExtraFields") || !u.get("ExtraFields").isJsonObject()) u.add("ExtraFields", new JsonObject());
        u.addProperty("IsDeleted", false); u.addProperty("AddTime", now()); u.addProperty("__v", 0);
        touch(u);
        return add("joins", u);
    }

    // ---- files ----

    synchronized String storeFile(String name, byte[] bytes) throws Exception {
        String ext = name != null && name.contains(".") ? name.substring(name.lastIndexOf('.')) : ".png";
        String rel = "/Uploads/Files/" + LocalDate.now(ZONE).format(DateTimeFormatter.ofPattern("yyyy/MM/dd")) + "/0/" + UUID.randomUUID().toString().replace("-", "") + ext;
        File f = new File(files, rel);
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), bytes);
        return rel;
    }

    byte[] readFile(String rel) throws Exception {
        String p = rel.replaceAll("^https?://[^/]+", "");
        File f = new File(files, p.startsWith("/") ? p : "/" + p);
        if (p.contains("..") || !f.isFile()) return null;
        return Files.readAllBytes(f.toPath());
    }
}
