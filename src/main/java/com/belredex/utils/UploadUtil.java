package com.belredex.utils;

import com.belredex.net.PrefDef;
import com.belredex.net.WlanPrefDef;
import com.belredex.qiandao.MyApp;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Image uploads. In event summaries an image is written as startChar + path + endChar.
 */
public class UploadUtil {
    public static String startChar = "<img src=\"";
    public static String endChar = "\"/>";

    private static final MediaType OCTET = MediaType.parse("application/octet-stream");

    /**
     * Multipart upload (part "file") to the server. Returns its JSON answer
     * {"success":true,"data":[{"Path":...,"Name":...}]}, or null on a network or HTTP error.
     */
    public static String uploadFile(File file) {
        return post(PrefDef.USER_FILE_UPLOAD_URL, new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("file", file.getName(), RequestBody.create(OCTET, file)).build());
    }

    /**
     * Upload to the LAN server (fields eventId, fileName and the file as fileData). Returns the
     * stored path from its answer {"UploadFileResult":"<path>"}, or null.
     */
    public static String uploadFile2(File file, long eventId) {
        String answer = post(String.format(WlanPrefDef.Edit_USER_IMAGE_URL, MyApp.getInstance().LoginName),
                new MultipartBody.Builder().setType(MultipartBody.FORM)
                        .addFormDataPart("eventId", String.valueOf(eventId))
                        .addFormDataPart("fileName", file.getName())
                        .addFormDataPart("fileData", file.getName(), RequestBody.create(OCTET, file)).build());
        try {
            return answer == null ? null : new JSONObject(answer).getString("UploadFileResult");
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Uploads every image of paths (entries may be wrapped in startChar/endChar) that is a local
     * file listed in tempImageMap. Returns {"success":true,"data":[{"Path":server path,"Name":local
     * path}]}, the server's answer if it refused one, or "" if an upload failed.
     */
    public static String uploadMultiFileSync(ArrayList<CharSequence> paths, HashMap<String, String> tempImageMap) {
        try {
            JSONArray data = new JSONArray();
            for (CharSequence p : paths) {
                String local = p.toString().replace(startChar, "").replace(endChar, "");
                if (!tempImageMap.containsKey(local)) {
                    continue;
                }
                String answer = uploadFile(new File(local));
                if (answer == null) {
                    return "";
                }
                JSONObject one = new JSONObject(answer);
                if (!one.getBoolean("success")) {
                    return answer;
                }
                String path = one.getJSONArray("data").getJSONObject(0).getString("Path");
                data.put(new JSONObject().put("Path", path).put("Name", local));
            }
            return new JSONObject().put("success", true).put("data", data).toString();
        } catch (JSONException e) {
            e.printStackTrace();
            return "";
        }
    }

    private static String post(String url, MultipartBody body) {
        try (Response response = new OkHttpClient().newCall(new Request.Builder().url(url).post(body).build()).execute()) {
            return response.isSuccessful() ? response.body().string() : null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
