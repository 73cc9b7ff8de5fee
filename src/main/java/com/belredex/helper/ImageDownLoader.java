/*
 * Lets Picasso fetch images through a shared OkHttp3 client. load maps Picasso's network policy
 * onto an OkHttp cache-control setting, runs the call synchronously and wraps the body stream.
 * shutdown closes the client's disk cache.
 */
package com.belredex.helper;

import android.net.Uri;

import com.squareup.picasso.Downloader;
import com.squareup.picasso.NetworkPolicy;

import java.io.IOException;

import okhttp3.CacheControl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.ResponseBody;

/** Picasso downloader on an OkHttp3 client (whose cache serves repeated images). */
public class ImageDownLoader implements Downloader {
    private final OkHttpClient client;

    public ImageDownLoader(OkHttpClient client) {
        this.client = client;
    }

    @Override
    public Response load(Uri uri, int networkPolicy) throws IOException {
        Request.Builder builder = new Request.Builder().url(uri.toString());
        // Policy 0 adds no cache-control, leaving the client's default caching in effect.
        if (networkPolicy != 0) {
            // Offline-only forces a cached answer; otherwise the read and write flags turn into
            // no-cache and no-store.
            if (NetworkPolicy.isOfflineOnly(networkPolicy)) {
                builder.cacheControl(CacheControl.FORCE_CACHE);
            } else {
                CacheControl.Builder cc = new CacheControl.Builder();
                if (!NetworkPolicy.shouldReadFromDiskCache(networkPolicy)) cc.noCache();
                if (!NetworkPolicy.shouldWriteToDiskCache(networkPolicy)) cc.noStore();
                builder.cacheControl(cc.build());
            }
        }
        okhttp3.Response response = client.newCall(builder.build()).execute();
        int code = response.code();
        // Any final status of 300 or higher closes the response and raises Picasso's
        // ResponseException carrying the code.
        if (code >= 300) {
            response.close();
            throw new ResponseException(code + " " + response.message(), networkPolicy, code);
        }
        ResponseBody body = response.body();
        // The cache flag is true when OkHttp answered from its cache; contentLength is -1 when the
        // length is unknown.
        return new Response(body.byteStream(), response.cacheResponse() != null, body.contentLength());
    }

    @Override
    public void shutdown() {
        if (client.cache() != null) {
            try {
                client.cache().close();
            } catch (IOException ignored) {
            }
        }
    }
}
