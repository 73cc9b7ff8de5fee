// Replacement for the face services the app talks to: the cloud face search behind the app's server (EventV6/Face/*)
// and the LAN PC's feature search (/faceidentify). The faces searched are those of the event's attendees registered
// through UploadFaceToIdentifyServerHandler (their photo). In a picture the face is the part that differs from the
// corner colour; two faces are compared cell by cell on a 16 x 16 grid of their colours.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.UUID;
import javax.imageio.ImageIO;

import static stubserver.Data.l;
import static stubserver.Data.s;

class FaceService {
    static final int N = 16, MAX = 5;

    static void remote(RemoteServer rs) {
        Data d = rs.d;
        rs.on("EventV6/Face/IdentifyFaceHandler.ashx", r -> {
            List<long[]> c = search(d, r.l(RemoteServer.EID), r.s("image"));
            if (c == null) return Web.apiErr(1, "未检测到人脸");
            JsonArray a = new JsonArray();
            for (long[] x : c) { JsonObject o = new JsonObject(); o.addProperty("person_id", String.valueOf(x[0])); o.addProperty("confidence", x[1]); a.add(o); }
            JsonObject data = new JsonObject(); data.add("candidates", a);
            JsonObject o = new JsonObject(); o.addProperty("code", 0); o.addProperty("message", ""); o.add("data", data);
            return o;
        });
        rs.on("EventV6/Face/SearchFacesHandler.ashx", r -> {
            long eid = r.l(RemoteServer.EID);
            List<long[]> c = search(d, eid, r.s("image"));
            JsonObject resp = new JsonObject();
            if (c == null) {
                JsonObject e = new JsonObject(); e.addProperty("Code", "InvalidParameterValue.NoFaceInPhoto"); e.addProperty("Message", "图片中没有人脸");
                resp.add("Error", e);
            } else {
                JsonArray a = new JsonArray();
                for (long[] x : c) { JsonObject o = new JsonObject(); o.addProperty("PersonId", eid + "_" + x[0]); o.addProperty("Score", x[1]); a.add(o); }
                JsonObject res = new JsonObject(); res.add("Candidates", a);
                JsonArray results = new JsonArray(); results.add(res);
                resp.add("Results", results); resp.addProperty("FaceNum", 1);
            }
            resp.addProperty("RequestId", UUID.randomUUID().toString());
            JsonObject o = new JsonObject(); o.add("Response", resp);
            return o;
        });
        // Liveness cannot be judged from one still picture here: a picture with a face passes, one without scores 0.
        rs.on("EventV6/Face/DetectLiveFaceHandler.ashx", r -> {
            boolean face = face(image(r.s("image"))) != null;
            JsonObject resp = new JsonObject(); resp.addProperty("Score", face ? 100 : 0); resp.addProperty("IsLiveness", face);
            JsonObject o = new JsonObject(); o.add("Response", resp);
            return o;
        });
    }

    /** The LAN PC matches a face feature (float vector) against the features its attendees were registered with. */
    static void lan(LanServer ls) {
        ls.on("faceidentify", r -> {
            JsonElement in = r.json();
            JsonObject p = in != null && in.isJsonObject() ? in.getAsJsonObject() : new JsonObject();
            JsonObject o = new JsonObject();
            float[] f = vector(s(p, "featureBase64"));
            o.addProperty("IsSuccessed", f != null);
            if (f == null) return o;
            double min = p.has("confidenceThreshold") ? p.get("confidenceThreshold").getAsDouble() : 0;
            List<double[]> found = new ArrayList<>();
            for (JsonObject u : ls.d.joins(l(p, "groupId"))) {
                float[] g = vector(s(u, "FaceFeature"));
                if (g == null || g.length != f.length) continue;
                double dot = 0, a = 0, b = 0;
                for (int i = 0; i < f.length; i++) { dot += f[i] * g[i]; a += f[i] * f[i]; b += g[i] * g[i]; }
                double c = a == 0 || b == 0 ? 0 : dot / Math.sqrt(a * b);
                if (c >= min) found.add(new double[]{l(u, "JoinId"), c});
            }
            found.sort((x, y) -> Double.compare(y[1], x[1]));
            JsonArray a = new JsonArray();
            for (double[] x : found.subList(0, Math.min(found.size(), Math.max(1, (int) l(p, "maxNumOfCandidatesReturned"))))) {
                JsonObject c = new JsonObject(); c.addProperty("PersonId", String.valueOf((long) x[0])); c.addProperty("Confidence", x[1]); a.add(c);
            }
            JsonObject data = new JsonObject(); data.add("Candidates", a);
            o.add("Data", data); o.addProperty("Total", a.size());
            return o;
        });
    }

    static float[] vector(String b64) {
        try {
            ByteBuffer b = ByteBuffer.wrap(Base64.getMimeDecoder().decode(b64));
            float[] f = new float[b.remaining() / 4];
            for (int i = 0; i < f.length; i++) f[i] = b.getFloat();
            return f.length == 0 ? null : f;
        } catch (Exception e) { return null; }
    }

    /** Registered attendees of the event as {JoinId, score 0..100}, best first; null when the picture shows no face. */
    static List<long[]> search(Data d, long eid, String imageB64) throws Exception {
        int[] probe = face(image(imageB64));
        if (probe == null) return null;
        List<long[]> r = new ArrayList<>();
        for (JsonObject u : d.joins(eid)) {
            if (!Data.b(u, "FaceRegistered") || s(u, "EventUserJoinImage").isEmpty()) continue;
            int[] reg = face(d.readFile(s(u, "EventUserJoinImage")));
            if (reg == null) continue;
            long diff = 0;
            for (int i = 0; i < reg.length; i++) diff += Math.abs(reg[i] - probe[i]);
            r.add(new long[]{l(u, "JoinId"), 100 - diff * 100 / (255L * reg.length)});
        }
        r.sort((a, b) -> Long.compare(b[1], a[1]));
        return r.subList(0, Math.min(MAX, r.size()));
    }

    static byte[] image(String b64) {
        try { return Base64.getMimeDecoder().decode(b64); } catch (Exception e) { return null; }
    }

    /** Mean colour of each grid cell over the face's bounding box, or null when there is no face of some size. */
    static int[] face(byte[] img) throws Exception {
        BufferedImage b = img == null ? null : ImageIO.read(new ByteArrayInputStream(img));
        if (b == null) return null;
        int w = b.getWidth(), h = b.getHeight(), bg = b.getRGB(0, 0), x0 = w, y0 = h, x1 = -1, y1 = -1;
        for (int y = 0; y < h; y++)
            for (int x = 0; x < w; x++)
                if (dist(b.getRGB(x, y), bg) > 90) { x0 = Math.min(x0, x); x1 = Math.max(x1, x); y0 = Math.min(y0, y); y1 = Math.max(y1, y); }
        if (x1 - x0 < w / 8 || y1 - y0 < h / 8) return null;
        long[] sum = new long[N * N * 3], cnt = new long[N * N];
        for (int y = y0; y <= y1; y++)
            for (int x = x0; x <= x1; x++) {
                int c = b.getRGB(x, y), k = (y - y0) * N / (y1 - y0 + 1) * N + (x - x0) * N / (x1 - x0 + 1);
                sum[k * 3] += (c >> 16) & 255; sum[k * 3 + 1] += (c >> 8) & 255; sum[k * 3 + 2] += c & 255; cnt[k]++;
            }
        int[] f = new int[N * N * 3];
        for (int i = 0; i < f.length; i++) f[i] = (int) (sum[i] / Math.max(1, cnt[i / 3]));
        return f;
    }

    static int dist(int a, int b) {
        return Math.abs(((a >> 16) & 255) - ((b >> 16) & 255)) + Math.abs(((a >> 8) & 255) - ((b >> 8) & 255)) + Math.abs((a & 255) - (b & 255));
    }
}
