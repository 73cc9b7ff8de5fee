// Stands for the EyeKey face-cloud SDK's client (com.techshino.eyekeysdk). It is a Retrofit client of
// the EyeKey HTTP API: GET/POST {base}Check/checking, GET Match/match_identify, People/people_create,
// People/people_delete, Crowd/crowd_create, Crowd/crowd_remove. The base URL is the system property
// "eyekey.base_url", by default the EyeKey host, which the hosts file of a run points at the local
// replacement service. Callbacks are delivered on the main looper.
package com.techshino.eyekeysdk.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.techshino.eyekeysdk.entity.CrowdAddAndRemove;
import com.techshino.eyekeysdk.entity.CrowdCreate;
import com.techshino.eyekeysdk.entity.FaceAttrs;
import com.techshino.eyekeysdk.entity.MatchIdentify;
import com.techshino.eyekeysdk.entity.PeopleCreate;
import com.techshino.eyekeysdk.entity.PeopleDelete;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public final class CheckAPI {

    public static final String DEFAULT_BASE_URL = "http://api.eyekey.com/face/";

    private static final List<Call<?>> sCalls = new ArrayList<>();
    private static EyekeyService sService;

    private CheckAPI() {
    }

    public static synchronized void init(Context context) {
        Handler mainHandler = new Handler(Looper.getMainLooper());
        sService = new Retrofit.Builder()
                .baseUrl(System.getProperty("eyekey.base_url", DEFAULT_BASE_URL))
                .addConverterFactory(GsonConverterFactory.create())
                .callbackExecutor(mainHandler::post)
                .build()
                .create(EyekeyService.class);
    }

    private static synchronized <T> Call<T> track(Call<T> call) {
        sCalls.add(call);
        return call;
    }

    private static synchronized EyekeyService service() {
        if (sService == null) {
            init(null);
        }
        return sService;
    }

    public static Call<FaceAttrs> checkingImageData(String base64Image, String mode, String tip) {
        return track(service().checkingImageData(base64Image, mode, tip));
    }

    public static Call<FaceAttrs> checkingImageUrl(String url, String mode, String tip) {
        return track(service().checkingImageUrl(url, mode, tip));
    }

    public static Call<MatchIdentify> matchIdentify(String crowdName, String faceId) {
        return track(service().matchIdentify(crowdName, faceId));
    }

    public static Call<PeopleCreate> peopleCreate(String faceId, String peopleName, String tip, String crowdName) {
        return track(service().peopleCreate(faceId, peopleName, tip, crowdName));
    }

    public static Call<PeopleDelete> peopleDelete(String peopleName) {
        return track(service().peopleDelete(peopleName));
    }

    public static Call<CrowdCreate> crowdCreate(String crowdName, String peopleName, String tip) {
        return track(service().crowdCreate(crowdName, peopleName, tip));
    }

    public static Call<CrowdAddAndRemove> crowdRemove(String crowdName, String peopleName) {
        return track(service().crowdRemove(crowdName, peopleName));
    }

    public static synchronized void cancelAllCall() {
        for (Call<?> call : sCalls) {
            call.cancel();
        }
        sCalls.clear();
    }

    interface EyekeyService {

        @FormUrlEncoded
        @POST("Check/checking")
        Call<FaceAttrs> checkingImageData(@Field("img") String img, @Field("mode") String mode,
                @Field("tip") String tip);

        @GET("Check/checking")
        Call<FaceAttrs> checkingImageUrl(@Query("url") String url, @Query("mode") String mode,
                @Query("tip") String tip);

        @GET("Match/match_identify")
        Call<MatchIdentify> matchIdentify(@Query("crowd_name") String crowdName,
                @Query("face_id") String faceId);

        @GET("People/people_create")
        Call<PeopleCreate> peopleCreate(@Query("face_id") String faceId,
                @Query("people_name") String peopleName, @Query("tip") String tip,
                @Query("crowd_name") String crowdName);

        @GET("People/people_delete")
        Call<PeopleDelete> peopleDelete(@Query("people_name") String peopleName);

        @GET("Crowd/crowd_create")
        Call<CrowdCreate> crowdCreate(@Query("crowd_name") String crowdName,
                @Query("people_name") String peopleName, @Query("tip") String tip);

        @GET("Crowd/crowd_remove")
        Call<CrowdAddAndRemove> crowdRemove(@Query("crowd_name") String crowdName,
                @Query("people_name") String peopleName);
    }
}
