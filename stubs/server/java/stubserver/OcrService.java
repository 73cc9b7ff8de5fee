// Replacement for the business-card OCR service (service.image.myqcloud.com/ocr/namecard): it reads the card picture
// named in url_list (a file uploaded to the replacement) and answers the card's fields from the vCard or MECARD QR
// code printed on it, read with zxing core; a picture without one gives code -1 ("no card recognised").
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.util.LinkedHashMap;
import java.util.Map;
import javax.imageio.ImageIO;

class OcrService {
    static final String[][] VCARD = {{"FN", "姓名"}, {"N", "姓名"}, {"TEL", "手机"}, {"ORG", "公司"}, {"EMAIL", "邮箱"}, {"TITLE", "职位"}, {"ADR", "地址"}};

    static void remote(RemoteServer rs) {
        rs.on("ocr/namecard", r -> {
            JsonArray list = new JsonArray();
            JsonElement in = r.json();
            if (in != null && in.isJsonObject() && in.getAsJsonObject().has("url_list"))
                for (JsonElement u : in.getAsJsonObject().getAsJsonArray("url_list")) list.add(card(rs.d.readFile(u.getAsString())));
            JsonObject o = new JsonObject(); o.add("result_list", list);
            return o;
        });
    }

    static JsonObject card(byte[] image) {
        JsonObject c = new JsonObject();
        JsonArray data = new JsonArray();
        for (Map.Entry<String, String> e : fields(qr(image)).entrySet()) {
            JsonObject item = new JsonObject(); item.addProperty("item", e.getKey()); item.addProperty("value", e.getValue()); data.add(item);
        }
        c.addProperty("code", data.size() == 0 ? -1 : 0); c.addProperty("message", data.size() == 0 ? "未识别到名片" : "OK");
        c.add("data", data);
        return c;
    }

    static String qr(byte[] image) {
        try {
            BufferedImage img = image == null ? null : ImageIO.read(new ByteArrayInputStream(image));
            if (img == null) return "";
            int[] px = img.getRGB(0, 0, img.getWidth(), img.getHeight(), null, 0, img.getWidth());
            return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(img.getWidth(), img.getHeight(), px)))).getText();
        } catch (Exception e) {
            return "";
        }
    }

    /** The card items of a vCard ("FN:..." lines) or MECARD ("N:...;TEL:...;") text. */
    static Map<String, String> fields(String text) {
        Map<String, String> m = new LinkedHashMap<>();
        for (String line : text.replaceFirst("^MECARD:", "").split(text.startsWith("MECARD:") ? ";" : "\r?\n")) {
            int i = line.indexOf(':');
            if (i <= 0) continue;
            String key = line.substring(0, i).split(";")[0].toUpperCase(), value = line.substring(i + 1).replace(";", " ").trim();
            for (String[] k : VCARD) if (k[0].equals(key) && !value.isEmpty()) m.putIfAbsent(k[1], key.equals("N") ? value.replace(" ", "") : value);
        }
        return m;
    }
}
