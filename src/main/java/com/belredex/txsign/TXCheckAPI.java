package com.belredex.txsign;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.belredex.entry.FaceIdentifyResult;
import com.belredex.entry.TXFaceParam;
import com.belredex.entry.WarpedResult;
import com.belredex.net.PrefDef;
import com.belredex.qiandao.MyApp;
import com.belredex.qiandao.model.FaceResponse;
import com.belredex.qiandao.model.TcApiResponse;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;
import retrofit2.http.Url;

/**
 * Face recognition calls. The image ones go to the app's server, which passes them on to the
 * cloud face service with the event's person group; the feature one goes to the LAN PC. Callbacks
 * of enqueued calls run on the main looper.
 */
public class TXCheckAPI {
    /** Answer {"code":0,"message":"","data":{"candidates":[{"person_id","confidence"}]}}. */
    private static final String IDENTIFY_URL = PrefDef.URL + "EventV6/Face/IdentifyFaceHandler.ashx";
    /** Answer {"Response":{"Results":[{"Candidates":[{"PersonId","Score"}]}],"FaceNum","RequestId"}}, or {"Response":{"Error":{"Code","Message"}}}. */
    private static final String SEARCH_FACES_URL = PrefDef.URL + "EventV6/Face/SearchFacesHandler.ashx";
    /** Answer {"Response":{"Score":0..100,"IsLiveness":bool}}. */
    private static final String DETECT_LIVE_FACE_URL = PrefDef.URL + "EventV6/Face/DetectLiveFaceHandler.ashx";
    private static final int MAX_CANDIDATES = 5;

    interface FaceService {
        @FormUrlEncoded
        @POST
        Call<Object> identify(@Url String url, @Field("eid") long eventId, @Field("image") String image);

        @FormUrlEncoded
        @POST
        Call<TcApiResponse<FaceResponse>> searchFaces(@Url String url, @Field("eid") long eventId, @Field("image") String image);

        @FormUrlEncoded
        @POST
        Call<TcApiResponse<LiveFace>> detectLiveFace(@Url String url, @Field("eid") long eventId, @Field("image") String image);

        @POST
        Call<WarpedResult<FaceIdentifyResult>> identifyFeature(@Url String url, @Body TXFaceParam param);
    }

    static class LiveFace {
        float Score;
    }

    private static final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(20, TimeUnit.SECONDS)
            .build();
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    private static final FaceService service = new Retrofit.Builder()
            .baseUrl(PrefDef.URL)
            .client(client)
            .callbackExecutor(mainHandler::post)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(FaceService.class);

    /**
     * Cancels every queued and running call, synchronous ones included.
     */
    public static void cancelAllCall() {
        client.dispatcher().cancelAll();
    }

    public static Call<Object> checkingImage(String imageBase64, long eventId) {
        return service.identify(IDENTIFY_URL, eventId, imageBase64);
    }

    public static Call<TcApiResponse<FaceResponse>> checkingImageV2(String imageBase64, long eventId) {
        return service.searchFaces(SEARCH_FACES_URL, eventId, imageBase64);
    }

    /**
     * Liveness score 0..100 of the face; an answer without a score gives 0.
     */
    public static int detectLiveFaceImage(String imageBase64, long eventId) throws IOException {
        Response<TcApiResponse<LiveFace>> response = service.detectLiveFace(DETECT_LIVE_FACE_URL, eventId, imageBase64).execute();
        TcApiResponse<LiveFace> body = response.body();
        if (body == null || body.getResponse() == null) {
            return 0;
        }
        return (int) body.getResponse().Score;
    }

    /**
     * Matches a face feature in the event's group on the LAN PC ("pIpURL", port 51985 when none
     * is given; else the LAN server logged in to). score is the threshold as a fraction.
     */
    public static Call<WarpedResult<FaceIdentifyResult>> checkingImageByWlanPC(String feature, long eventId, double score) {
        TXFaceParam param = new TXFaceParam();
        param.groupId = String.valueOf(eventId);
        param.featureBase64 = feature;
        param.confidenceThreshold = score;
        param.maxNumOfCandidatesReturned = MAX_CANDIDATES;
        return service.identifyFeature(pcUrl() + "/faceidentify", param);
    }

    private static String pcUrl() {
        String ip = PrefDef.get("pIpURL", "");
        if (TextUtils.isEmpty(ip)) {
            return MyApp.getInstance().LoginName;
        }
        ip = ip.replace("：", ":");
        return "http://" + (ip.contains(":") ? ip : ip + ":51985") + "/qd";
    }
}
