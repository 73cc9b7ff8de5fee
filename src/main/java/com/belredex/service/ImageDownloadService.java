/*
 * Prefetches attendee avatar images for the current event into an on-disk HTTP cache when the
 * service is created. It loads the image URLs from the local database and builds an OkHttp client
 * with a 100 MB cache and an interceptor that makes responses cacheable for an hour. Picasso
 * fetches each thumbnail through that client. Every success bumps a shared counter and refreshes
 * one notification, and the Picasso instance is then made the app-wide singleton. All work happens
 * in onCreate; failures are swallowed.
 */
package com.belredex.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.belredex.entry.ImageUrl;
import com.belredex.helper.ImageDownLoader;
import com.belredex.qiandao.MyApp;
import com.belredex.qiandao.R;
import com.belredex.utils.Constants;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.util.Collections;
import java.util.List;

import okhttp3.Cache;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Response;

public class ImageDownloadService extends Service {
    public static final String TAG = "ImageDownloadService";
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);

    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "图片下载服务----->销毁");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(TAG, "图片下载服务----->创建");
        try {
            List<ImageUrl> list = MyApp.getInstance().Api.db.loadAllUserImageUrl(MyApp.getInstance().CurrentEventId);
            // No stored URLs means no client is built and no singleton is set.
            if (list == null || list.isEmpty()) {
                return;
            }
            // Only HTTP/1.1 is allowed, and responses are cached under the app's external "pics"
            // files directory, capped at 100 * 1024 * 1024 = 104857600 bytes.
            OkHttpClient client = new OkHttpClient.Builder()
                    .protocols(Collections.singletonList(Protocol.HTTP_1_1))
                            //设置缓存路径
                    .cache(new Cache(getExternalFilesDir("pics"), 100 * 1024 * 1024))
                    .addNetworkInterceptor(REWRITE_CACHE_CONTROL_INTERCEPTOR)
                    .build();
            Picasso picasso = new Picasso.Builder(this).downloader(new ImageDownLoader(client)).build();
            picasso.setIndicatorsEnabled(true);
            // A one-slot array lets the anonymous callbacks increment a count that a captured
            // local int could not.
            final int[] download_count = {0};// 已完成下载的图片数量
            for (ImageUrl url : list) {
                String imgurl =  "https://images.example" + url.EventUserJoinImage;
                // Paths already under the local image path are kept as they are; other URLs have
                // the files host rewritten to the images host.
                if (!imgurl.startsWith(Constants.LOCALIMAGEPATH)) {
                    imgurl = imgurl.replace("http://files.example", "https://images.example");
                }
                Log.d(TAG, "图片下载服务-----url = " + imgurl);
                // fetch() downloads into the cache without a target view, and the query asks the
                // server for a 500 px high thumbnail.
                picasso.load(imgurl + "?iopcmd=thumbnail&type=5&height=500").fetch(new Callback() {
                    @Override
                    public void onSuccess() {
                        download_count[0]++;
                        // Each success sends the running total, so after 7 images the notification
                        // reads 7.
                        sendNotice(download_count[0]);
                        Log.d(TAG, "onSuccess ---- >>" + Thread.currentThread() + " ，已完成下载的图片数量 " + download_count[0]);

                    }

                    @Override
                    public void onError() {

                    }
                });
            }
            // Other Picasso users then share this cached client. Picasso throws if a singleton was
            // already set, and that exception is absorbed by the empty catch.
            Picasso.setSingletonInstance(picasso);
        } catch (Exception e) {

        }
    }

    /**
     * Reuses notification id 3100, so each call replaces the previous notification instead of
     * stacking a new one.
     */
    public void sendNotice(int count) {

        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
        builder.setContentTitle("参会人头像")
                .setContentText("正在下载图片数量:" + count + "张")
                .setTicker("参会人头像同步中")
                .setWhen(System.currentTimeMillis())
                .setPriority(Notification.PRIORITY_DEFAULT)
                .setAutoCancel(true)
                .setOngoing(false)
                .setSmallIcon(R.drawable.app_ic_launcher);
        Notification notification = builder.build();
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        notificationManager.notify(3100, notification);

    }
    Interceptor REWRITE_CACHE_CONTROL_INTERCEPTOR = new Interceptor() {
        @Override
        public okhttp3.Response intercept(Chain chain) throws IOException {
            okhttp3.Response originalResponse = chain.proceed(chain.request());
            return originalResponse.newBuilder()
                    .removeHeader("Pragma")
                    .header("Cache-Control", String.format("max-age=%d", 60 * 60))
                    .build();
        }
    };
}
