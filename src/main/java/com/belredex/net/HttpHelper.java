/*
 * Wraps the app's HTTP calls on two stacks: Apache HttpClient, where most methods build a
 * DefaultHttpClient per call and shut it down in finally, and OkHttp, where each call builds a
 * client carrying LogInterceptor. Most requests add language, ClientType and ClientVersion headers
 * from MyApp and AppVersionHelper. Signed variants append HyOAuthHelper.mOauth token parameters to
 * the caller's own list and let HyOAuthClient produce a query string or signature. They then
 * either delegate to getData, getHeaderData or getPostData or send the request themselves. Apache
 * responses become text through getRspStr, and several paths add byte counts to the shared
 * traffic_len total. Caught errors come back as "", null, false or -1.
 */
package com.belredex.net;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.http.AndroidHttpClient;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.belredex.api.BaseConfig;
import com.belredex.entry.ApiResponse;
import com.belredex.entry.AuditOrderStatistics;
import com.belredex.entry.BusInfoBean;
import com.belredex.entry.EventDetails;
import com.belredex.entry.EventUser;
import com.belredex.qiandao.MyApp;
import com.belredex.qiandao.utils.LogUtil;
import com.belredex.utils.AppVersionHelper;
import com.belredex.utils.DES;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPInputStream;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.FileEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;
import org.json.JSONObject;

public class HttpHelper {
    private static final String TAG = "HttpHelper";
    /**
     * 5*60*1000 = 300000 ms, five minutes; the connect timeout for most of the DefaultHttpClient
     * instances built here, and in postStrData2 the socket timeout as well.
     */
    private static final int TIMEOUT_CONNECTION = 5*60*1000;			//ms
    /**
     * Also 300000 ms; the read timeout for the plain string and form posts, and the default used
     * by getData and getHeaderData when no timeout is passed.
     */
    private static final int TIMEOUT_SOCKET_JSON = 5*60*1000;			//ms
    /**
     * 300000 ms read timeout for the postForm* methods that put a signed query on the URL.
     */
    private static final int TIMEOUT_SOCKET_FORM = 5*60*1000;			//ms
    /**
     * 1*30*3*1000 = 90000 ms, a 90-second read timeout used only by downloadFile and uploadFile.
     */
    private static final int TIMEOUT_SOCKET_FILE = 1*30*3*1000;			//ms


    /**
     * Running count of bytes attributed to network traffic. It is changed only through
     * increaseNetDataLen and read through getTotalDataLen, both static synchronized, so concurrent
     * requests add to it without losing updates.
     */
    private static long traffic_len=0;

    /**
     * Default failure text: the initial fail_reason of PostResult, and what downloadFile returns
     * when the body is missing or a protocol or I/O error is caught.
     */
    private static String FAIL_REASON_UNKNOWN_EXCEPTION = "Unknown Error";

    /**
     * Result holder whose defaults describe a failure: succ false, the unknown-error reason and no
     * data. A freshly built instance therefore reads as failed until its fields are set.
     */
    public static class PostResult{
        /**
         * One shared instance created with the failure defaults below.
         */
        public static final PostResult UNKNOWN_ERROR_RESULT = new PostResult();
        public boolean succ = false;
        public String fail_reason = FAIL_REASON_UNKNOWN_EXCEPTION;
        public Map<String, String> data = null;
    }

    /**
     * Posts an event's fields as a UTF-8 form and returns the body through getRspStr, or "" on a
     * non-200 status or a protocol or I/O error. Only a connect timeout is set here, no socket
     * timeout. Fields concatenated with "" become text, so a price of 0 is sent as "0" and a null
     * IsPrivate or EventFieldName as "null".
     */
    public static String getPostData(String url, EventDetails mEventDetails) {
        HttpParams httpParameters = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(httpParameters, TIMEOUT_CONNECTION);
        // A new client per call; the finally block shuts down its connection manager on every
        // return path, including the early "" returns.
        HttpClient httpclient = new DefaultHttpClient(httpParameters);;

        List<NameValuePair> params = new ArrayList<NameValuePair>();
        // userid is sent as a fixed value and is not taken from mEventDetails.
        params.add(new BasicNameValuePair("userid", "5282546"));
        params.add(new BasicNameValuePair("Logo", mEventDetails.getLogo()));
        params.add(new BasicNameValuePair("Title", mEventDetails.getTitle()));
        params.add(new BasicNameValuePair("IntDateFrom", ""+mEventDetails.getIntDateFrom()));
        params.add(new BasicNameValuePair("IntDateTo", ""+mEventDetails.getIntDateTo()));
        params.add(new BasicNameValuePair("summary", mEventDetails.getSummary()));
        params.add(new BasicNameValuePair("Price", ""+mEventDetails.getPrice()));
        params.add(new BasicNameValuePair("Address", mEventDetails.getAddress()));
        params.add(new BasicNameValuePair("City", mEventDetails.getCity()));
        params.add(new BasicNameValuePair("Province", mEventDetails.getProvince()));
        params.add(new BasicNameValuePair("Latitude", ""+mEventDetails.getLatitude()));
        params.add(new BasicNameValuePair("Longitude", ""+mEventDetails.getLongitude()));
        params.add(new BasicNameValuePair("IsPrivate", ""+mEventDetails.IsPrivate));
        params.add(new BasicNameValuePair("EventFieldName", ""+mEventDetails.EventFieldName));
        params.add(new BasicNameValuePair("EventId", ""+mEventDetails.getEventId()));
        try {
            HttpPost httpPost = new HttpPost(url);
            // The language header follows MyApp's current setting on each call, and ClientVersion
            // the app's version name from AppVersionHelper.
            httpPost.setHeader("language", MyApp.getInstance().getCurrentLanguage());
            httpPost.setHeader("ClientType", "Android");
            httpPost.setHeader("ClientVersion", AppVersionHelper.getVersionName(MyApp.getInstance()));
            // Encodes the pairs as name=value joined by &, percent-encoded in UTF-8, with the
            // application/x-www-form-urlencoded content type.
            httpPost.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
            HttpResponse response = httpclient.execute(httpPost);
            int result_code = response.getStatusLine().getStatusCode();
            // Only 200 counts as success; other 2xx codes such as 204 also return "".
            if (HttpStatus.SC_OK != result_code) {
                Log.v(BaseConfig.LogKey, "http get fail, url = " + url + ", http result code = " + result_code);
                return "";
            }

            return getRspStr(response);
        } catch (ClientProtocolException e) {
            Log.v(BaseConfig.LogKey, "protocol based error", e);
            return "";
        } catch (IOException e) {
            Log.v(BaseConfig.LogKey, "IO error", e);
            return "";
        } finally {
            httpclient.getConnectionManager().shutdown();
        }
    }

    /**
     * Sends an OAuth-signed form post and returns the raw body, or "" when the token is not ready
     * or anything throws. A non-2xx status is turned into an IOException so it falls into the same
     * catch. The url argument is used only to compute the signature; the request itself goes to a
     * fixed endpoint.
     */
    public static String getPostTicketData(String url, String content ,String StrUrl ,List<HyParameter> listParams) {
        try {
            if (!HyOAuthHelper.mOauth.isReady()) return "";

            String url_p = url;
            // params is the caller's listParams, not a copy. The token parameters added next
            // therefore land in the caller's list and in the form body built from listParams, and
            // calling again with the same list adds them a second time.
            List<HyParameter> params = listParams;

            params.addAll(HyOAuthHelper.mOauth.getTokenParams());
            // getOauthPostSign returns only the signature, which travels as the oauth_signature
            // form field rather than in the URL.
            String revertedParamQStr = new HyOAuthClient().getOauthPostSign(url_p, "POST", "YOUR_CONSUMER_SECRET", HyOAuthHelper.mOauth.getOauth_token_secret(), params);
            Log.d("123", "====>>sign = " + revertedParamQStr);
            // New OkHttpClient per call with OkHttp's default timeouts; LogInterceptor logs and
            // re-buffers every response.
            OkHttpClient client = new OkHttpClient.Builder()
                    .addInterceptor(new LogInterceptor())
                    .build();
            FormBody.Builder body = new FormBody.Builder();
            // HttpUrl.parse yields null for a URL OkHttp cannot parse. The next call then throws
            // NullPointerException, which the catch turns into "".
            HttpUrl httpUrl = HttpUrl.parse(url_p);
            java.util.Set<String> itemsList = httpUrl.queryParameterNames();
            // Loops over the same list that received the token parameters, so the body holds the
            // caller's fields followed by the token fields, in list order.
            for(HyParameter param : listParams){
                body.add(param.getName(),param.getValue());
            }

            body.add("oauth_signature",revertedParamQStr);

            RequestBody body_p = body.build();


            Request request =  new Request.Builder()
                    .url("http://newapi.example/event/msg/sendsigninclientsmsmsghandler.ashx")
                    .header("Content-Type","application/json;charset=utf-8")
                    .header("ClientType","Android")
                    .header("language", MyApp.getInstance().getCurrentLanguage())
                    .header("ClientVersion", AppVersionHelper.getVersionName(MyApp.getInstance()))
                    .post(body_p)
                    .build();
            // execute blocks the calling thread until the response arrives or a timeout fires.
            Response response = client.newCall(request).execute();
            if (!response.isSuccessful()) throw new IOException("Unexpected code " + response);
            // string() reads the whole body. It is still readable here because LogInterceptor
            // replaced the consumed original with a buffered copy.
            return response.body().string();
        } catch (Exception e){
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Same request flow as getPostData, with caller-supplied pairs as the form. Returns the
     * getRspStr result, or "" on a non-200 status or a protocol or I/O error.
     */
    public static String getImagePostData(String url, List<? extends NameValuePair> params) {
        HttpParams httpParameters = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(httpParameters, TIMEOUT_CONNECTION);
        HttpClient httpclient = new DefaultHttpClient(httpParameters);;
        try {
            HttpPost httpPost = new HttpPost(url);
            httpPost.setHeader("language", MyApp.getInstance().getCurrentLanguage());
            httpPost.setHeader("ClientType", "Android");
            httpPost.setHeader("ClientVersion", AppVersionHelper.getVersionName(MyApp.getInstance()));
            httpPost.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
            HttpResponse response = httpclient.execute(httpPost);
            int result_code = response.getStatusLine().getStatusCode();
            if (HttpStatus.SC_OK != result_code) {
                Log.v(BaseConfig.LogKey, "http get fail, url = " + url + ", http result code = " + result_code);
                return "";
            }

            return getRspStr(response);
        } catch (ClientProtocolException e) {
            Log.v(BaseConfig.LogKey, "protocol based error", e);
            return "";
        } catch (IOException e) {
            Log.v(BaseConfig.LogKey, "IO error", e);
            return "";
        } finally {
            httpclient.getConnectionManager().shutdown();
        }
    }

    /**
     * GET with the five-minute TIMEOUT_SOCKET_JSON used for both connect and read.
     */
    public static String getData(String url) {
        return getData(url, TIMEOUT_SOCKET_JSON);
    }
    /**
     * The cast keeps only the low 32 bits, so 3000000000L, for instance, reaches the int overload
     * as -1294967296.
     */
    public static String getData(String url, long timeout){
        return getData(url,(int)timeout);
    }
    /**
     * POST to url with the fixed merchant headers and a five-minute connect timeout.
     */
    public static String getHeaderData(String url) {
        return getHeaderData(url, TIMEOUT_SOCKET_JSON);
    }


    /**
     * Sends an OkHttp POST with an empty form body, relying on the query string in url for
     * parameters, and applies timeout in milliseconds to connect, read and write. Returns the
     * body, or "" on a non-2xx status, an unparseable URL or any other exception.
     */
    public static String getDataV2(String url , int timeout) {
        try {
            OkHttpClient client = new OkHttpClient.Builder()
                    .addInterceptor(new LogInterceptor())
                    .connectTimeout(timeout, TimeUnit.MILLISECONDS)
                    .readTimeout(timeout, TimeUnit.MILLISECONDS)
                    .writeTimeout(timeout, TimeUnit.MILLISECONDS)
                    .build();
            FormBody.Builder body = new FormBody.Builder();
            // HttpUrl.parse returns null for an unparseable url, so the next line throws and the
            // method returns "".
            HttpUrl httpUrl = HttpUrl.parse(url);
            java.util.Set<String> itemsList = httpUrl.queryParameterNames();

            // An empty FormBody still makes this a POST, with a zero-length form body.
            RequestBody body_p = body.build();
            Request request =  new Request.Builder()
                    .url(url)
                    .header("Content-Type","application/json;charset=utf-8")
                    .header("ClientType","Android")
                    .header("language", MyApp.getInstance().getCurrentLanguage())
                    .header("ClientVersion", AppVersionHelper.getVersionName(MyApp.getInstance()))
                    .post(body_p)
                    .build();
            Response response = client.newCall(request).execute();
            if (!response.isSuccessful()) throw new IOException("Unexpected code " + response);
            return response.body().string();
        } catch (Exception e){
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Apache GET with timeout as both connect and socket timeout; returns the body through
     * getRspStr, or "" on a non-200 status or a protocol or I/O error. Runtime exceptions are not
     * caught and reach the caller, such as the IllegalArgumentException HttpGet throws for a
     * malformed URL.
     */
    public static String getData(String url, int timeout) {
        HttpParams httpParameters = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(httpParameters, timeout);
        HttpConnectionParams.setSoTimeout(httpParameters, timeout);
        HttpClient httpclient = new DefaultHttpClient(httpParameters);;
        try {
            HttpGet method = new HttpGet(url);
            method.setHeader("language", MyApp.getInstance().getCurrentLanguage());
            method.setHeader("ClientType", "Android");
            method.setHeader("ClientVersion", AppVersionHelper.getVersionName(MyApp.getInstance()));
            // Prints the URL and, below, the status code to standard output in addition to the Log
            // calls.
            System.out.println("------->url = " + url);
            HttpResponse response = httpclient.execute(method);
            int result_code = response.getStatusLine().getStatusCode();
            System.out.println("------->result_code = " + result_code);
            if (HttpStatus.SC_OK != result_code) {
                // abort drops the unread response instead of leaving its content pending before
                // the client is shut down.
                method.abort();
                Log.v(BaseConfig.LogKey, "http get fail, url = " + url + ", http result code = " + result_code);
                return "";
            }

            return getRspStr(response);
        } catch (ClientProtocolException e) {
            Log.v(BaseConfig.LogKey, "protocol based error", e);
            return "";
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        } finally {
            httpclient.getConnectionManager().shutdown();
        }
    }


    /**
     * POST with no entity, sending x-merchant-id and x-account headers with fixed values plus the
     * usual client headers. Only the connect timeout comes from timeout. Returns the body, or ""
     * on a non-200 status or a protocol or I/O error.
     */
    public static String getHeaderData(String url, int timeout) {
        HttpParams httpParameters = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(httpParameters, timeout);
        HttpClient httpclient = new DefaultHttpClient(httpParameters);;
        try {
            HttpPost httpPost = new HttpPost(url);
            httpPost.addHeader("x-merchant-id", "YOUR_MERCHANT_ID");
            httpPost.addHeader("x-account", "demo-account");
            httpPost.setHeader("language", MyApp.getInstance().getCurrentLanguage());
            httpPost.setHeader("ClientType", "Android");
            httpPost.setHeader("ClientVersion", AppVersionHelper.getVersionName(MyApp.getInstance()));
            HttpResponse response = httpclient.execute(httpPost);
            int result_code = response.getStatusLine().getStatusCode();
            if (HttpStatus.SC_OK != result_code) {
                Log.v(BaseConfig.LogKey, "http get fail, url = " + url + ", http result code = " + result_code);
                return "";
            }

            return getRspStr(response);
        } catch (ClientProtocolException e) {
            Log.v(BaseConfig.LogKey, "protocol based error", e);
            return "";
        } catch (IOException e) {
            Log.v(BaseConfig.LogKey, "IO error", e);
            return "";
        } finally {
            httpclient.getConnectionManager().shutdown();
        }
    }


    /**
     * 获取 Gzip 压缩的 json 结果
     */
    private static String getJsonStringFromGZIP(HttpResponse response){
        // Reads the whole entity into memory and decodes it as text. It decompresses only when the
        // first two bytes are the gzip magic number, so a body labelled gzip but sent plain is
        // still read. Any exception returns null, unlike getRspStr's other path, which returns
        // text or "".
        InputStream is = null;
        ByteArrayOutputStream baos = null;
        BufferedInputStream bis = null;
        try{
            InputStream input_Stream = response.getEntity().getContent();
            bis = new BufferedInputStream(input_Stream);

            // mark(2) lets the two header bytes be read and pushed back with reset, so whichever
            // stream is chosen next starts at byte 0.
            bis.mark(2);
            // 取前两个字节
            byte[] header = new byte[2];
            // A single read may return fewer than two bytes. With one byte the second slot stays
            // 0; on an empty stream read returns -1 and both stay 0. Neither case matches the gzip
            // check.
            int result = bis.read(header);
            // reset输入流到开始位置
            bis.reset();
            // 判断是否是GZIP格式
            int headerData = getShort(header);
            // 0x1f8b is the standard gzip header. A JSON body starting with {" gives 0x7b22
            // instead and is read unchanged through bis.
            if (result != -1 && headerData == 0x1f8b){
                Log.d(BaseConfig.LogKey, " use GZIPInputStream  ");
                is = new GZIPInputStream(bis);
            } else {
                Log.d(BaseConfig.LogKey, " not use GZIPInputStream");
                is = bis;
            }


            Log.v(BaseConfig.LogKey, "http get fail, url = is.leght = " + is.available());
            baos = new ByteArrayOutputStream();
            // Copies in 1 KB chunks until read returns -1, so the full, possibly decompressed,
            // body ends up in baos.
            byte[] buffer = new byte[1024];
            int len;
            while ((len = is.read(buffer)) != -1) {
                baos.write(buffer, 0, len);
            }
            bis.close();
            is.close();
            baos.flush();

            // Decodes with the platform default charset, which is UTF-8 on Android.
            String jsonString = new String(baos.toByteArray());
            new WeakReference<String>(jsonString);
            return jsonString;


        } catch (Exception e){
            Log.e(BaseConfig.LogKey, e.toString(), e);
            return null;
        } finally {
            // Closing again covers early exits. If a stream is still null the call throws, the
            // empty catch swallows it, and the closes after it are skipped.
            try{
                if(baos != null){
                    baos.close();
                    baos = null;
                }
                bis.close();
                bis = null;
                is.close();
                is = null;
            } catch (Exception e2){

            }
            // Requests a garbage collection after every call, whether it succeeded or not.
            System.gc();
        }
    }

    /**
     * Combines two bytes big-endian: {0x1f, 0x8b} gives 0x1f00 | 0x8b = 0x1f8b. Only the second
     * byte is masked, so a first byte of 0x80 or above sign-extends and the result is negative.
     */
    private static int getShort(byte[] data) {
        return (data[0] << 8) | (data[1] & 0xff);
    }

    /**
     * Turns a response into text. A Content-Type containing application/x-gzip routes to
     * getJsonStringFromGZIP, which may return null; otherwise the entity is read line by line. A
     * null response gives "".
     */
    private static String getRspStr(HttpResponse response)throws IOException{
        if (response == null) return "";
        // The gzip branch is chosen from Content-Type, not Content-Encoding, and its bytes are not
        // added to traffic_len.
        if (response.getEntity().getContentType()!=null && response.getEntity().getContentType().getValue().contains("application/x-gzip")){ //Gzip压缩过的
            return getJsonStringFromGZIP(response);
        } else { //返回的不是Gzip格式的结果
            HttpEntity entity = response.getEntity();
            if (entity == null) return "";

            // getContentLength is -1 when the size is unknown, and increaseNetDataLen ignores it,
            // so chunked responses add nothing to the total.
            increaseNetDataLen(entity.getContentLength());

            InputStream is = entity.getContent();
            // InputStreamReader without a charset uses the platform default, UTF-8 on Android.
            BufferedReader rd = new BufferedReader(new InputStreamReader(is));
            String line = null;
            StringBuffer strBuff = new StringBuffer();
            String lineSeperator = System.getProperty("line.separator");
            try{
                // readLine drops each terminator, whether \n, \r or \r\n. The loop appends the
                // system line separator instead, so line endings come back normalized.
                while ((line = rd.readLine()) != null) {
                    strBuff.append(line);
                    strBuff.append(lineSeperator);
                }
            } finally{
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            // The last separator is removed by cutting one char: "a\nb" is rebuilt as "a\nb\n" and
            // trimmed to "a\nb", while "a\n" comes back as "a". One char matches the single-char
            // "\n" separator Android reports. An empty body has length 0 and is returned without
            // cutting.
            String ret = strBuff.toString();
            int len = ret.length();
            if(len > 0)
                ret = ret.substring(0, len-1);
            long t = System.currentTimeMillis();

            return ret;
        }
    }

    /**
     * Builds a signed GET URL without sending anything: url + "?" + the query from getOauthParams.
     * The token parameters are appended to listParams itself, so a null list throws and a reused
     * list repeats them.
     */
    public static String getHyUrl(String url, List<HyParameter> listParams){
        List<HyParameter> params = listParams;
        params.addAll(HyOAuthHelper.mOauth.getTokenParams());
        String revertedParamQStr = new HyOAuthClient().getOauthParams(url, "GET", "YOUR_CONSUMER_SECRET", HyOAuthHelper.mOauth.getOauth_token_secret(), params);
        // Plain concatenation; url is expected to carry no query of its own, or the result would
        // hold a second "?".
        String ret = url + "?" + revertedParamQStr;
        return ret;
    }

    /**
     * Adds the fromApp marker and the token parameters, signs the query for POST, then posts the
     * event form through getPostData to url plus that query. The event fields travel only in the
     * body and are not in the list given to the signer. A null list is replaced by a new one; a
     * non-null list is modified in place.
     */
    public static String getPostHyData(String url, List<HyParameter> params, EventDetails m_eventDetails){
        if (params==null) params = new ArrayList<HyParameter>();
        params.add(new HyParameter("fromApp", "Android:2.1.20150210"));
        params.addAll(HyOAuthHelper.mOauth.getTokenParams());
        String revertedParamQStr = new HyOAuthClient().getOauthParams(url, "POST", "YOUR_CONSUMER_SECRET", HyOAuthHelper.mOauth.getOauth_token_secret(), params);
        String ret = getPostData(url + "?" + revertedParamQStr, m_eventDetails);
        return ret;
    }

    /**
     * Replaces a null list with an empty one and delegates to getPostTicketData with empty content
     * and StrUrl, so the signed form goes to that method's fixed endpoint.
     */
    public static String getPostTicketHyData(String url, List<HyParameter> params){
        if (params==null) params = new ArrayList<HyParameter>();
        String ret = getPostTicketData( url, "" , "" , params);
        return ret;
    }

    /**
     * Signs the parameters for GET, appends them as a query string and fetches the result with
     * getData's five-minute timeouts. The caller's list gains the fromApp and token entries.
     */
    public static String getHyData(String url, List<HyParameter> params){
        if (params==null) params = new ArrayList<HyParameter>();
        params.add(new HyParameter("fromApp", "Android:2.1.20150210"));
        params.addAll(HyOAuthHelper.mOauth.getTokenParams());
        String revertedParamQStr = new HyOAuthClient().getOauthParams(url, "GET", "YOUR_CONSUMER_SECRET", HyOAuthHelper.mOauth.getOauth_token_secret(), params);
        String ret = url + "?" + revertedParamQStr;
        return getData(ret);
    }
    /**
     * Same signed query as getHyData, sent through getDataV2 with 5*60*1000 = 300000 ms for
     * connect, read and write. getDataV2 issues it as a POST with an empty form body.
     */
    public static String getHyDataV2(String url, List<HyParameter> params){
        if (params==null) params = new ArrayList<HyParameter>();
        params.add(new HyParameter("fromApp", "Android:2.1.20150210"));
        params.addAll(HyOAuthHelper.mOauth.getTokenParams());
        String revertedParamQStr = new HyOAuthClient().getOauthParams(url, "GET", "YOUR_CONSUMER_SECRET", HyOAuthHelper.mOauth.getOauth_token_secret(), params);
        String ret = url + "?" + revertedParamQStr;
        return getDataV2(ret , 5*60*1000);
    }


    /**
     * Adds the fromApp and token entries to the list, signs for POST and sends through
     * getHeaderData, which adds the fixed merchant headers; a null list is replaced first.
     */
    public static String getHyHeaderData(String url, List<HyParameter> params){
        if (params==null) params = new ArrayList<HyParameter>();
        params.add(new HyParameter("fromApp", "Android:2.1.20150210"));
        params.addAll(HyOAuthHelper.mOauth.getTokenParams());
        HyOAuthClient oauth_client = new HyOAuthClient();

        if ("http://newapi.example/event/GetEventJoinListHandler.ashx".equals(url)){
            boolean is_spot = MyApp.getInstance().isSpot;
        }
        String consumer_secret = "YOUR_CONSUMER_SECRET";
        // getHeaderData sends a POST, so the request is signed as one.
        String revertedParamQStr = oauth_client.getOauthParams(url, "POST", consumer_secret, HyOAuthHelper.mOauth.getOauth_token_secret(), params);
        String ret = url + "?" + revertedParamQStr;
        return getHeaderData(ret);
    }

    /**
     * Same as getHyData but forwards the caller's timeout to getData(String, int), where it
     * becomes both connect and socket timeout.
     */
    public static String getHyDataByTimeout(String url, List<HyParameter> params , int timeout){
        if (params==null) params = new ArrayList<HyParameter>();
        params.add(new HyParameter("fromApp", "Android:2.1.20150210"));
        params.addAll(HyOAuthHelper.mOauth.getTokenParams());
        HyOAuthClient oauth_client = new HyOAuthClient();

        if ("http://newapi.example/event/GetEventJoinListHandler.ashx".equals(url)){
            boolean is_spot = MyApp.getInstance().isSpot;
        }
        String consumer_secret = "YOUR_CONSUMER_SECRET";
        String revertedParamQStr = oauth_client.getOauthParams(url, "GET", consumer_secret, HyOAuthHelper.mOauth.getOauth_token_secret(), params);
        String ret = url + "?" + revertedParamQStr;
        return getData(ret , timeout);
    }


    /**
     * POST 字符串数据，参数是Post字符串
     */
    public static String postStrData(String url, String _mStr){
        // Posts _mStr as a text/plain UTF-8 body with five-minute connect and read timeouts.
        // Returns the getRspStr text on 200, and null on any other status or any exception, where
        // the sibling methods return "".
        HttpParams httpParams = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(httpParams, TIMEOUT_CONNECTION);
        HttpConnectionParams.setSoTimeout(httpParams, TIMEOUT_SOCKET_JSON);
        HttpClient httpClient = new DefaultHttpClient(httpParams);

        String ret=null;
        try{
            StringEntity myEntity = new StringEntity(_mStr, HTTP.UTF_8);
            myEntity.setContentType("text/plain; charset=utf-8");
            HttpPost httpPost = new HttpPost(url);
            httpPost.setHeader("language", MyApp.getInstance().getCurrentLanguage());
            httpPost.setHeader("ClientType", "Android");
            httpPost.setHeader("ClientVersion", AppVersionHelper.getVersionName(MyApp.getInstance()));
            httpPost.setEntity(myEntity);
            HttpResponse mResponse = httpClient.execute(httpPost);
            HttpEntity mHttpEntity = mResponse.getEntity();
            // Counted before the status check, as request length plus the response's declared
            // length. A -1 unknown length lowers the sum by one, so 120 + (-1) adds 119; only a
            // negative total is skipped.
            increaseNetDataLen(myEntity.getContentLength() + mHttpEntity.getContentLength());
            if (mResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK){
                ret = getRspStr(mResponse);
            } else {
                Log.i(TAG, "post json fail, http result = " + mResponse.getStatusLine().getReasonPhrase() + ", url = " + url + ", data = " + _mStr);
            }
        }catch (ClientProtocolException e) {
            Log.e(TAG, "protocol based error", e);
            e.printStackTrace();
        } catch (IOException e) {
            Log.e(TAG, "IO error", e);
            e.printStackTrace();
        } catch (Exception e){
            Log.e(TAG, "error", e);
            e.printStackTrace();
        } finally {
            httpClient.getConnectionManager().shutdown();
        }
        return ret;
    }

    /**
     * POST 字符串数据，参数是Post字符串
     */
    public static String postStrData2(String url, String _mStr){
        // Posts _mStr as text with UTF-8 bytes, using TIMEOUT_CONNECTION for both connect and
        // read, five minutes each. Returns "" on a non-200 status or a protocol or I/O error;
        // other exceptions reach the caller.
        HttpParams httpParameters = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(httpParameters, TIMEOUT_CONNECTION);
        HttpConnectionParams.setSoTimeout(httpParameters, TIMEOUT_CONNECTION);
        HttpClient httpclient = new DefaultHttpClient(httpParameters);;
        try{
            StringEntity myEntity = new StringEntity(_mStr, HTTP.UTF_8);
            // This replaces the charset-bearing content type with bare text/plain, though the
            // bytes are still encoded as UTF-8.
            myEntity.setContentType("text/plain");
            HttpPost httpPost = new HttpPost(url);
            httpPost.setEntity(myEntity);
            httpPost.setHeader("language", MyApp.getInstance().getCurrentLanguage());
            httpPost.setHeader("ClientType", "Android");
            httpPost.setHeader("ClientVersion", AppVersionHelper.getVersionName(MyApp.getInstance()));
            HttpResponse response = httpclient.execute(httpPost);
            int result_code = response.getStatusLine().getStatusCode();
            if (HttpStatus.SC_OK != result_code) {
                Log.i(TAG, "post json fail, url = " + url + ", http result code = " + result_code);
                return "";
            }

            return getRspStr(response);
        }catch (ClientProtocolException e) {
            Log.e(TAG, "protocol based error", e);
            e.printStackTrace();
            return "";
        } catch (IOException e) {
            Log.e(TAG, "IO error", e);
            e.printStackTrace();
            return "";
        } finally {
            httpclient.getConnectionManager().shutdown();
        }
    }

    /**
     * Signs params for POST and sends the resulting query string itself as the
     * x-www-form-urlencoded body, so the OAuth fields travel in the body and url carries no query.
     * Returns "" if the token is not ready, on a non-200 status or on any exception. params is
     * extended in place with the token parameters.
     */
    public static String postFormData(String url, List<HyParameter> params){
        HttpParams httpParams = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(httpParams, TIMEOUT_CONNECTION);
        HttpConnectionParams.setSoTimeout(httpParams, TIMEOUT_SOCKET_JSON);
        HttpClient httpClient = new DefaultHttpClient(httpParams);

        if (!HyOAuthHelper.mOauth.isReady()) return "";
        HyOAuthClient oauth_client = new HyOAuthClient();
        params.addAll(HyOAuthHelper.mOauth.getTokenParams());
        String revertedParamQStr = oauth_client.getOauthParams(url, "POST", "YOUR_CONSUMER_SECRET", HyOAuthHelper.mOauth.getOauth_token_secret(), params);

        try{
            // The body is the signer's output as UTF-8 bytes, sent without further encoding.
            ByteArrayEntity myEntity = new ByteArrayEntity(revertedParamQStr.getBytes("utf-8"));
            myEntity.setContentType("application/x-www-form-urlencoded");

            HttpPost httpPost = new HttpPost(url);
            httpPost.setHeader("language", MyApp.getInstance().getCurrentLanguage());
            httpPost.setHeader("ClientType", "Android");
            httpPost.setHeader("ClientVersion", AppVersionHelper.getVersionName(MyApp.getInstance()));
            httpPost.setEntity(myEntity);
            HttpResponse response = httpClient.execute(httpPost);
            int result_code = response.getStatusLine().getStatusCode();
            if (HttpStatus.SC_OK != result_code) {
                Log.i(TAG, "post json fail, url = " + url + ", http result code = " + result_code);
                return "";
            }

            return getRspStr(response);
        }catch (ClientProtocolException e) {
            Log.e(TAG, "protocol based error", e);
            e.printStackTrace();
            return "";
        } catch (IOException e) {
            Log.e(TAG, "IO error", e);
            e.printStackTrace();
            return "";
        } catch (Exception e){
            Log.v(TAG, e.toString());
            return "";
        } finally {
            httpClient.getConnectionManager().shutdown();
        }
    }

    /**
     * Unsigned GET: joins HyStr.encode(name)=HyStr.encode(value) pairs with & after "?". Two
     * entries give url?n1=v1&n2=v2 in encoded form, and an empty list gives url with a bare "?".
     * It uses getData's five-minute timeouts.
     */
    public static String getApiData(String url, List<HyParameter> params) {
        StringBuilder builder = new StringBuilder();
        for (HyParameter ent: params) {
            if (builder.length()!=0) builder.append("&");
            builder.append(HyStr.encode(ent.getName()));
            builder.append("=");
            builder.append(HyStr.encode(ent.getValue()));
        }
        url = url + "?" + builder.toString();
        return getData(url);
    }

    /**
     * Unsigned form POST of params with five-minute timeouts. Returns the body, or "" on a non-200
     * status or a protocol or I/O error.
     */
    public static String postApiData(String url, List<HyParameter> params) {
        HttpParams httpParams = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(httpParams, TIMEOUT_CONNECTION);
        HttpConnectionParams.setSoTimeout(httpParams, TIMEOUT_SOCKET_JSON);
        HttpClient httpClient = new DefaultHttpClient(httpParams);

        List<NameValuePair> postParameters = new ArrayList<NameValuePair>();
        StringBuilder builder = new StringBuilder();
        for (HyParameter ent: params) {
            postParameters.add(new BasicNameValuePair(ent.getName(), ent.getValue()));
            if (builder.length()!=0) builder.append("&");
            builder.append(HyStr.encode(ent.getName()));
            builder.append("=");
            builder.append(HyStr.encode(ent.getValue()));
        }
        String formString = builder.toString();
        try{
            // The form entity comes from postParameters, in the same order as params.
            UrlEncodedFormEntity entity = new UrlEncodedFormEntity(postParameters, HTTP.UTF_8);
            HttpPost httpPost = new HttpPost(url);

            httpPost.setHeader("language", MyApp.getInstance().getCurrentLanguage());
            httpPost.setHeader("ClientType", "Android");
            httpPost.setHeader("ClientVersion", AppVersionHelper.getVersionName(MyApp.getInstance()));

            httpPost.setEntity(entity);

            HttpResponse response = httpClient.execute(httpPost);
            int result_code = response.getStatusLine().getStatusCode();
            if (HttpStatus.SC_OK != result_code) {
                Log.i(TAG, "post json fail, url = " + url + ", http result code = " + result_code);
                return "";
            }

            return getRspStr(response);
        }catch (ClientProtocolException e) {
            Log.e(TAG, "protocol based error", e);
            e.printStackTrace();
            return "";
        } catch (IOException e) {
            Log.e(TAG, "IO error", e);
            e.printStackTrace();
            return "";
        } finally {

            httpClient.getConnectionManager().shutdown();
        }
    }

    /**
     * Posts ready-made pairs as a UTF-8 form, with the same timeouts and result rules as
     * postApiData.
     */
    public static String postFormData1(String url, List<BasicNameValuePair> params){
        HttpParams httpParams = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(httpParams, TIMEOUT_CONNECTION);
        HttpConnectionParams.setSoTimeout(httpParams, TIMEOUT_SOCKET_JSON);
        HttpClient httpclient = new DefaultHttpClient(httpParams);

        try{
            UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params, HTTP.UTF_8);
            HttpPost httpPost = new HttpPost(url);
            httpPost.setHeader("language", MyApp.getInstance().getCurrentLanguage());
            httpPost.setHeader("ClientType", "Android");
            httpPost.setHeader("ClientVersion", AppVersionHelper.getVersionName(MyApp.getInstance()));
            httpPost.setEntity(entity);
            HttpResponse response = httpclient.execute(httpPost);
            int result_code = response.getStatusLine().getStatusCode();
            if (HttpStatus.SC_OK != result_code) {
                Log.e(TAG, "post formData fail, url = " + url + ", http result code = " + result_code);
                return "";
            }

            return getRspStr(response);
        }catch (ClientProtocolException e) {
            Log.e(TAG, "protocol error", e);
            e.printStackTrace();
            return "";
        } catch (IOException e) {
            Log.e(TAG, "IO error", e);
            e.printStackTrace();
            return "";
        } finally {
            httpclient.getConnectionManager().shutdown();
        }
    }

    /**
     * Posts a caller-built entity unchanged, so its content type and encoding are the caller's.
     * Returns the body, or "" on a non-200 status or a protocol or I/O error.
     */
    public static String postFormData3(String url, HttpEntity entity){
        HttpParams httpParams = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(httpParams, TIMEOUT_CONNECTION);
        HttpConnectionParams.setSoTimeout(httpParams, TIMEOUT_SOCKET_JSON);
        HttpClient httpClient = new DefaultHttpClient(httpParams);

        try{
            HttpPost httpPost = new HttpPost(url);

            httpPost.setHeader("language", MyApp.getInstance().getCurrentLanguage());
            httpPost.setHeader("ClientType", "Android");
            httpPost.setHeader("ClientVersion", AppVersionHelper.getVersionName(MyApp.getInstance()));

            httpPost.setEntity(entity);
            HttpResponse response = httpClient.execute(httpPost);
            int result_code = response.getStatusLine().getStatusCode();
            if (HttpStatus.SC_OK != result_code) {
                Log.i(TAG, "post json fail, url = " + url + ", http result code = " + result_code);
                return "";
            }

            return getRspStr(response);
        }catch (ClientProtocolException e) {
            Log.e(TAG, "protocol error", e);
            e.printStackTrace();
            return "";
        } catch (IOException e) {
            Log.e(TAG, "IO error", e);
            e.printStackTrace();
            return "";
        } finally {
            httpClient.getConnectionManager().shutdown();
        }
    }

    /**
     * 下载文件到本地文件 local_file。
     */
    public static String downloadFile(String download_url, File local_file){
        // Streams the GET body into local_file and returns "OK" on success. Otherwise it returns a
        // reason: "No local file." for null, "http Error:<code> <phrase>" for a non-200 status, or
        // the unknown-error text for a missing body or a protocol or I/O error. A null local_file
        // is rejected before any client is created.
        if (local_file == null) return "No local file.";
        String ret = FAIL_REASON_UNKNOWN_EXCEPTION;
        HttpParams httpParams = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(httpParams, TIMEOUT_CONNECTION);
        HttpConnectionParams.setSoTimeout(httpParams, TIMEOUT_SOCKET_FILE);
        // Turns off the Expect: 100-continue handshake for this client.
        HttpProtocolParams.setUseExpectContinue(httpParams, false);
        HttpClient httpClient = new DefaultHttpClient(httpParams);
        try {
            HttpGet httpGet = new HttpGet(download_url);
            httpGet.setHeader("language", MyApp.getInstance().getCurrentLanguage());
            httpGet.setHeader("ClientType", "Android");
            httpGet.setHeader("ClientVersion", AppVersionHelper.getVersionName(MyApp.getInstance()));
            HttpResponse resp = httpClient.execute(httpGet);
            int res_code = resp.getStatusLine().getStatusCode();
            if (HttpStatus.SC_OK != res_code) {
                Log.i(TAG,"download file fail, url = " + download_url + ", http result code = " + res_code);
                return "http Error:" + res_code + " " + resp.getStatusLine().getReasonPhrase();
            }

            HttpEntity entity = resp.getEntity();
            if (entity == null) return FAIL_REASON_UNKNOWN_EXCEPTION;

            // Opening the stream creates or truncates local_file before any bytes arrive. A
            // failure mid-copy therefore leaves a partial file, and ret stays the unknown-error
            // text.
            FileOutputStream os = new FileOutputStream(local_file);
            InputStream is = null;
            int len = 0;
            int total = 0;
            byte[] buff = new byte[1024];
            try {
                is = entity.getContent();
                // read returns -1 at the end of the body and, with a non-empty buffer, never 0
                // before that, so > 0 ends the loop at end of stream.
                while((len = is.read(buff))>0){
                    os.write(buff, 0, len);
                    total+=len;
                }
            } finally {
                // The nested finally closes the input stream even if closing the file throws.
                try {
                    os.close();
                } finally {
                    if (is != null) {
                        try {
                            is.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

            Log.d(TAG, "download succ, total " + total + " bytes.");

            try {
    			is.close();
    		} catch (IOException e) {
    			e.printStackTrace();
    		}

            // Counts the bytes actually copied rather than the declared length, so downloads of
            // unknown size are measured too.
            increaseNetDataLen(total);
            ret = "OK";
        } catch (ClientProtocolException e) {
            Log.e(TAG, "download failed, protocol based error", e);
            e.printStackTrace();
        } catch (IOException e) {
            Log.e(TAG, "download failed, IO error", e);
            e.printStackTrace();
        } finally {
            httpClient.getConnectionManager().shutdown();
        }

        return ret;
    }

    /**
     * 上传文件。
     * return: 1 successed, -1 failed.
     */
    public static int uploadFile(String upload_url, File local_file){
        // Returns 1 only for a 200 reply and -1 otherwise, including for a missing file, which is
        // rejected before any client is built. local_file must not be null, since exists() is
        // called on it directly.
        if (!local_file.exists()) return -1;
        int rst = -1;
        HttpParams httpParams = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(httpParams, TIMEOUT_CONNECTION);
        HttpConnectionParams.setSoTimeout(httpParams, TIMEOUT_SOCKET_FILE);
        HttpProtocolParams.setUseExpectContinue(httpParams, false);

        HttpClient httpClient = new DefaultHttpClient(httpParams);

        String filename = local_file.getName();

        // Text detection looks only at the last three characters and needs a name longer than
        // three. "a.txt" (5 chars) gives tail "txt" and is sent as UTF-8 text, and "data.TXT"
        // matches too since case is ignored. A name of exactly "txt" is sent as
        // binary/octet-stream.
        int len = filename.length();
        String tail = "";
        boolean is_txt = false;
        if(len > 3) {
            tail = filename.substring(len-3, len);
            is_txt = tail.equalsIgnoreCase("txt");
        }

        String content_type = is_txt ? "text/plain; charset=\"utf-8\"" : "binary/octet-stream";

        FileEntity fileEntity = new FileEntity(local_file, content_type);

        // Chunked transfer encoding, so the file is streamed without a Content-Length header.
        fileEntity.setChunked(true);

        HttpPost httpPost = new HttpPost(upload_url);
        // The file name travels in a filename header, since the body holds only the raw file
        // bytes.
        httpPost.setHeader("filename", filename);
        httpPost.setHeader("language", MyApp.getInstance().getCurrentLanguage());
        httpPost.setHeader("ClientType", "Android");
        httpPost.setHeader("ClientVersion", AppVersionHelper.getVersionName(MyApp.getInstance()));

        httpPost.setEntity(fileEntity);

        try{
            HttpResponse resp = httpClient.execute(httpPost);
            // Counted right after execute returns, whatever the status code; a protocol or I/O
            // failure skips it.
            increaseNetDataLen(fileEntity.getContentLength());

            int res_code = resp.getStatusLine().getStatusCode();
            if (HttpStatus.SC_OK == res_code) {
                rst = 1;
            } else {
                Log.i(TAG,"upload file fail, url = " + upload_url + ", http result code = " + res_code);
            }
        }catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            httpClient.getConnectionManager().shutdown();
        }
        return rst;
    }


    /**
     * Fetches an image with an AndroidHttpClient whose user agent is "Android", without the
     * language and version headers the other requests carry. Returns the decoded Bitmap, or null
     * for a malformed URL, a non-200 status, a missing body, undecodable data or any exception.
     */
    public static Bitmap downloadBitmap(String _url){
        HttpGet getRequest = null;

        try {
            // HttpGet throws IllegalArgumentException for a URL that is not a valid URI; it is
            // handled here before a client exists.
            getRequest = new HttpGet(_url);
        } catch (Exception e) {
            Log.e("jxd","Error "+_url);
            return null;
        }

        HttpClient mHttpClient = AndroidHttpClient.newInstance("Android");

        try {
            HttpResponse response = mHttpClient.execute(getRequest);
            int statusCode = response.getStatusLine().getStatusCode();
            if (statusCode != HttpStatus.SC_OK) {
                Log.w("ImageDownloader", "Error " + statusCode + " while retrieving bitmap from " + _url);
                return null;
            }

            final HttpEntity entity = response.getEntity();
            if (entity != null) {
                // Declared length only, so -1 for an unknown size adds nothing.
                increaseNetDataLen(entity.getContentLength());
                InputStream inputStream = null;
                try {
                    // BufferedHttpEntity reads the whole body into memory first, so the decoder
                    // works from a complete in-memory stream.
                    HttpEntity bufferedEntity = new BufferedHttpEntity(entity);
                    inputStream = bufferedEntity.getContent();
                    // BitmapFactory.decodeStream returns null for bytes it cannot decode as an
                    // image, and that null is returned unchanged.
                    Bitmap tmp = BitmapFactory.decodeStream(new FlushedInputStream(inputStream));
                    return tmp;
                } finally {
                    // Runs after the return value is computed, closing the buffered stream and
                    // releasing the original entity.
                    inputStream.close();
                    entity.consumeContent();
                }
            }
        } catch (IOException e) {
            // abort releases the connection held by the failed request.
            getRequest.abort();
            Log.w(TAG, "I/O error while retrieving bitmap from " + _url, e);
        } catch (IllegalStateException e) {
            getRequest.abort();
            Log.w(TAG, "Incorrect URL: " + _url);
        } catch (Exception e) {
            getRequest.abort();
            Log.w(TAG, "Error while retrieving bitmap from " + _url, e);
        } finally {
            // Closes the client on every path; AndroidHttpClient instances are meant to be closed
            // after use.
            if ((mHttpClient instanceof AndroidHttpClient)) {
                ((AndroidHttpClient) mHttpClient).close();
            }
        }
        return null;
    }

    /**
     * Signs postData for POST into a query appended to url and sends spotData as the only form
     * field. Returns "" if the token is not ready, on a non-200 status or on any exception.
     * postData gains the token parameters.
     */
    public static String postFormAddOrEditSpotData(String url, List<HyParameter> postData, String spotData){
        HttpParams httpParams = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(httpParams, TIMEOUT_CONNECTION);
        HttpConnectionParams.setSoTimeout(httpParams, TIMEOUT_SOCKET_FORM);
        HttpClient httpClient = new DefaultHttpClient(httpParams);

        if (!HyOAuthHelper.mOauth.isReady()) return "";
        HyOAuthClient oauth_client = new HyOAuthClient();
        List<HyParameter> params = postData;
        params.addAll(HyOAuthHelper.mOauth.getTokenParams());
        String revertedParamQStr = oauth_client.getOauthParams(url, "POST", "YOUR_CONSUMER_SECRET", HyOAuthHelper.mOauth.getOauth_token_secret(), params);

        try{
            List<NameValuePair> postParameters = new ArrayList<NameValuePair>();
            postParameters.add(new BasicNameValuePair("spotData", spotData));
            HttpPost httpPost = new HttpPost(url + "?" + revertedParamQStr);

            httpPost.setHeader("language", MyApp.getInstance().getCurrentLanguage());
            httpPost.setHeader("ClientType", "Android");
            httpPost.setHeader("ClientVersion", AppVersionHelper.getVersionName(MyApp.getInstance()));

            httpPost.setEntity(new UrlEncodedFormEntity(postParameters, HTTP.UTF_8));
            HttpResponse response = httpClient.execute(httpPost);
            int result_code = response.getStatusLine().getStatusCode();
            if (HttpStatus.SC_OK != result_code) {
                Log.i(TAG, "post json fail, url = " + url + ", http result code = " + result_code);
                return "";
            }

            return getRspStr(response);
        }catch (ClientProtocolException e) {
            Log.e(TAG, "protocol based error", e);
            e.printStackTrace();
            return "";
        } catch (IOException e) {
            Log.e(TAG, "IO error", e);
            e.printStackTrace();
            return "";
        } catch (Exception e){
            Log.v(TAG, e.toString());
            return "";
        } finally {
            httpClient.getConnectionManager().shutdown();
        }
    }



    /**
     * Same signed-query POST as postFormAddOrEditSpotData, but spotData is the raw body as a UTF-8
     * StringEntity. It also adds x-merchant-id and x-account headers, the account value passed
     * through DES.encrypt.
     */
    public static String postFormHeaderData(String url, List<HyParameter> postData, String spotData)
    {
        HttpParams httpParams = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(httpParams, TIMEOUT_CONNECTION);
        HttpConnectionParams.setSoTimeout(httpParams, TIMEOUT_SOCKET_FORM);
        HttpClient httpClient = new DefaultHttpClient(httpParams);

        if (!HyOAuthHelper.mOauth.isReady()) return "";


        HyOAuthClient oauth_client = new HyOAuthClient();
        List<HyParameter> params = postData;
        params.addAll(HyOAuthHelper.mOauth.getTokenParams());

        String revertedParamQStr = oauth_client.getOauthParams(url, "POST", "YOUR_CONSUMER_SECRET", HyOAuthHelper.mOauth.getOauth_token_secret(), params);

        try{
            List<NameValuePair> postParameters = new ArrayList<NameValuePair>();
            HttpPost httpPost = new HttpPost(url + "?" + revertedParamQStr);

            //加密实例化
              DES des = new DES("YOUR_DES_KEY");
            // x-account carries the DES.encrypt output from the instance built just above. Any
            // exception it raises falls to the catch-all and gives "".
            httpPost.addHeader("x-merchant-id", "YOUR_MERCHANT_ID");
            httpPost.addHeader("x-account",des.encrypt("demo-account"));


            httpPost.setHeader("language", MyApp.getInstance().getCurrentLanguage());
            httpPost.setHeader("ClientType", "Android");
            httpPost.setHeader("ClientVersion", AppVersionHelper.getVersionName(MyApp.getInstance()));

            httpPost.setEntity(new StringEntity(spotData, HTTP.UTF_8));
            HttpResponse response = httpClient.execute(httpPost);
            int result_code = response.getStatusLine().getStatusCode();
            if (HttpStatus.SC_OK != result_code) {
                Log.i(TAG, "post json fail, url = " + url + ", http result code = " + result_code);
                return "";
            }
            return getRspStr(response);
        }catch (ClientProtocolException e) {
            Log.e(TAG, "protocol based error", e);
            e.printStackTrace();
            return "";
        } catch (IOException e) {
            Log.e(TAG, "IO error", e);
            e.printStackTrace();
            return "";
        } catch (Exception e){
            Log.v(TAG, e.toString());
            return "";
        } finally {
            httpClient.getConnectionManager().shutdown();
        }
    }



    /**
     * Like postFormHeaderData, but adds the fromApp marker before signing and sends no merchant or
     * account headers; spotData is the raw UTF-8 body.
     */
    public static String postFormHeaderData2(String url, List<HyParameter> postData, String spotData, String x_account){
        HttpParams httpParams = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(httpParams, TIMEOUT_CONNECTION);
        HttpConnectionParams.setSoTimeout(httpParams, TIMEOUT_SOCKET_FORM);
        HttpClient httpClient = new DefaultHttpClient(httpParams);

        if (!HyOAuthHelper.mOauth.isReady()) return "";


        HyOAuthClient oauth_client = new HyOAuthClient();
        List<HyParameter> params = postData;
        // fromApp goes into the signed list, so it appears in the query and is covered by the
        // signature.
        params.add(new HyParameter("fromApp", "Android:2.1.20150210"));
        params.addAll(HyOAuthHelper.mOauth.getTokenParams());

        String revertedParamQStr = oauth_client.getOauthParams(url, "POST", "YOUR_CONSUMER_SECRET", HyOAuthHelper.mOauth.getOauth_token_secret(), params);

        try{
            List<NameValuePair> postParameters = new ArrayList<NameValuePair>();
            HttpPost httpPost = new HttpPost(url + "?" + revertedParamQStr);
            httpPost.setHeader("language", MyApp.getInstance().getCurrentLanguage());
            httpPost.setHeader("ClientType", "Android");
            httpPost.setHeader("ClientVersion", AppVersionHelper.getVersionName(MyApp.getInstance()));

            httpPost.setEntity(new StringEntity(spotData, HTTP.UTF_8));
            HttpResponse response = httpClient.execute(httpPost);
            int result_code = response.getStatusLine().getStatusCode();
            if (HttpStatus.SC_OK != result_code) {
                Log.i(TAG, "post json fail, url = " + url + ", http result code = " + result_code);
                return "";
            }
            return getRspStr(response);
        }catch (ClientProtocolException e) {
            Log.e(TAG, "protocol based error", e);
            e.printStackTrace();
            return "";
        } catch (IOException e) {
            Log.e(TAG, "IO error", e);
            e.printStackTrace();
            return "";
        } catch (Exception e){
            Log.v(TAG, e.toString());
            return "";
        } finally {
            httpClient.getConnectionManager().shutdown();
        }
    }

    /**
     * Signed-query POST whose body is content as UTF-8, with JSON Accept and Content-Type headers.
     * The fromApp and token entries are added to postData before signing, and content is logged at
     * error level first.
     */
    public static String postFormHeaderData3(String url, List<HyParameter> postData, String content){
        Log.e("12345" , "-content->"+content);
        HttpParams httpParams = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(httpParams, TIMEOUT_CONNECTION);
        HttpConnectionParams.setSoTimeout(httpParams, TIMEOUT_SOCKET_FORM);
        HttpClient httpClient = new DefaultHttpClient(httpParams);

        if (!HyOAuthHelper.mOauth.isReady()) return "";


        HyOAuthClient oauth_client = new HyOAuthClient();
        List<HyParameter> params = postData;
        params.add(new HyParameter("fromApp", "Android:2.1.20150210"));
        params.addAll(HyOAuthHelper.mOauth.getTokenParams());

        String revertedParamQStr = oauth_client.getOauthParams(url, "POST", "YOUR_CONSUMER_SECRET", HyOAuthHelper.mOauth.getOauth_token_secret(), params);

        try{
            List<NameValuePair> postParameters = new ArrayList<NameValuePair>();
            HttpPost httpPost = new HttpPost(url + "?" + revertedParamQStr);

            httpPost.setEntity(new StringEntity(content, HTTP.UTF_8));
            httpPost.addHeader("Accept" , "application/json");
            httpPost.addHeader("Content-Type" , "application/json;charset=utf-8");
            httpPost.setHeader("language", MyApp.getInstance().getCurrentLanguage());
            httpPost.setHeader("ClientType", "Android");
            httpPost.setHeader("ClientVersion", AppVersionHelper.getVersionName(MyApp.getInstance()));

            HttpResponse response = httpClient.execute(httpPost);

            int result_code = response.getStatusLine().getStatusCode();
            if (HttpStatus.SC_OK != result_code) {
                Log.i(TAG, "post json fail, url = " + url + ", http result code = " + result_code);
                return "";
            }
            return getRspStr(response);
        }catch (ClientProtocolException e) {
            Log.e(TAG, "protocol based error", e);
            e.printStackTrace();
            return "";
        } catch (IOException e) {
            Log.e(TAG, "IO error", e);
            e.printStackTrace();
            return "";
        } catch (Exception e){
            Log.v(TAG, e.toString());
            return "";
        } finally {
            httpClient.getConnectionManager().shutdown();
        }
    }


    /**
     * Signed-query POST with a single form field, JoinUser, holding joinUserData. Returns "" when
     * the token is not ready, on a non-200 status or on any exception.
     */
    public static String postFormAddOrEditUserData(String url, List<HyParameter> listParams, String joinUserData){
        HttpParams httpParams = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(httpParams, TIMEOUT_CONNECTION);
        HttpConnectionParams.setSoTimeout(httpParams, TIMEOUT_SOCKET_FORM);
        HttpClient httpClient = new DefaultHttpClient(httpParams);

        if (!HyOAuthHelper.mOauth.isReady()) return "";
        HyOAuthClient oauth_client = new HyOAuthClient();
        List<HyParameter> params = listParams;
        params.addAll(HyOAuthHelper.mOauth.getTokenParams());
        String revertedParamQStr = oauth_client.getOauthParams(url, "POST", "YOUR_CONSUMER_SECRET", HyOAuthHelper.mOauth.getOauth_token_secret(), params);

        try{
            List<NameValuePair> postParameters = new ArrayList<NameValuePair>();
            postParameters.add(new BasicNameValuePair("JoinUser", joinUserData));
            HttpPost httpPost = new HttpPost(url + "?" + revertedParamQStr);
            httpPost.setHeader("language", MyApp.getInstance().getCurrentLanguage());
            httpPost.setHeader("ClientType", "Android");
            httpPost.setHeader("ClientVersion", AppVersionHelper.getVersionName(MyApp.getInstance()));

            httpPost.setEntity(new UrlEncodedFormEntity(postParameters, HTTP.UTF_8));
            HttpResponse response = httpClient.execute(httpPost);
            int result_code = response.getStatusLine().getStatusCode();
            if (HttpStatus.SC_OK != result_code) {
                Log.i(TAG, "post json fail, url = " + url + ", http result code = " + result_code);
                return "";
            }

            return getRspStr(response);
        } catch (ClientProtocolException e) {
            Log.e(TAG, "protocol based error", e);
            e.printStackTrace();
            return "";
        } catch (IOException e) {
            Log.e(TAG, "IO error", e);
            e.printStackTrace();
            return "";
        } catch (Exception e){
            Log.v(TAG, e.toString());
            return "";
        } finally {
            httpClient.getConnectionManager().shutdown();
        }
    }

    /**
     * Signs listParams into the query and sends the caller's NameValuePair list as the UTF-8 form
     * body, so the signature covers only the query entries. The query is logged at info level.
     */
    public static String postFormAddOrEditData(String url, List<HyParameter> listParams, List<NameValuePair> params){
        HttpParams httpParams = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(httpParams, TIMEOUT_CONNECTION);
        HttpConnectionParams.setSoTimeout(httpParams, TIMEOUT_SOCKET_FORM);
        HttpClient httpClient = new DefaultHttpClient(httpParams);

        if (!HyOAuthHelper.mOauth.isReady()) return "";

        HyOAuthClient oauth_client = new HyOAuthClient();
        List<HyParameter> parameters = listParams;
        parameters.addAll(HyOAuthHelper.mOauth.getTokenParams());

        String revertedParamQStr = oauth_client.getOauthParams(url, "POST", "YOUR_CONSUMER_SECRET", HyOAuthHelper.mOauth.getOauth_token_secret(), parameters);
        Log.i(TAG, "queryString = " + revertedParamQStr);
        try {
            HttpPost httpPost = new HttpPost(url + "?" + revertedParamQStr);
            httpPost.setHeader("language", MyApp.getInstance().getCurrentLanguage());
            httpPost.setHeader("ClientType", "Android");
            httpPost.setHeader("ClientVersion", AppVersionHelper.getVersionName(MyApp.getInstance()));
            httpPost.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
            HttpResponse response = httpClient.execute(httpPost);
            int result_code = response.getStatusLine().getStatusCode();
            if (HttpStatus.SC_OK != result_code) {
                Log.i(TAG, "post json fail, url = " + url + ", http result code = " + result_code);
                return "";
            }

            return getRspStr(response);
        } catch (ClientProtocolException e) {
            Log.e(TAG, "protocol based error", e);
            e.printStackTrace();
            return "";
        } catch (IOException e) {
            Log.e(TAG, "IO error", e);
            e.printStackTrace();
            return "";
        } catch (Exception e){
            Log.v(TAG, e.toString());
            return "";
        } finally {
            httpClient.getConnectionManager().shutdown();
        }
    }


    /**
     * Signed-query POST whose form carries BusName, BusPhone and SpotId from item. A null item
     * throws inside the try and yields "".
     */
    public static String postFormAddOrEditBusData(String url, List<HyParameter> listParams, BusInfoBean item){
        HttpParams httpParams = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(httpParams, TIMEOUT_CONNECTION);
        HttpConnectionParams.setSoTimeout(httpParams, TIMEOUT_SOCKET_FORM);
        HttpClient httpClient = new DefaultHttpClient(httpParams);

        if (!HyOAuthHelper.mOauth.isReady()) return "";
        HyOAuthClient oauth_client = new HyOAuthClient();
        List<HyParameter> params = listParams;
        params.addAll(HyOAuthHelper.mOauth.getTokenParams());
        String revertedParamQStr = oauth_client.getOauthParams(url, "POST", "YOUR_CONSUMER_SECRET", HyOAuthHelper.mOauth.getOauth_token_secret(), params);

        try{
            List<NameValuePair> postParameters = new ArrayList<NameValuePair>();
            postParameters.add(new BasicNameValuePair("BusName", item.BusName));
            postParameters.add(new BasicNameValuePair("BusPhone", item.BusPhone));
            postParameters.add(new BasicNameValuePair("SpotId", ""+item.SpotId));
            HttpPost httpPost = new HttpPost(url + "?" + revertedParamQStr);
            httpPost.setHeader("language", MyApp.getInstance().getCurrentLanguage());
            httpPost.setHeader("ClientType", "Android");
            httpPost.setHeader("ClientVersion", AppVersionHelper.getVersionName(MyApp.getInstance()));

            httpPost.setEntity(new UrlEncodedFormEntity(postParameters, HTTP.UTF_8));
            HttpResponse response = httpClient.execute(httpPost);
            int result_code = response.getStatusLine().getStatusCode();
            if (HttpStatus.SC_OK != result_code) {
                Log.i(TAG, "post json fail, url = " + url + ", http result code = " + result_code);
                return "";
            }

            return getRspStr(response);
        } catch (ClientProtocolException e) {
            Log.e(TAG, "protocol based error", e);
            e.printStackTrace();
            return "";
        } catch (IOException e) {
            Log.e(TAG, "IO error", e);
            e.printStackTrace();
            return "";
        } catch (Exception e){
            Log.v(TAG, e.toString());
            return "";
        } finally {
            httpClient.getConnectionManager().shutdown();
        }
    }


    /**
     * Adds to the shared total. Negative values, which content lengths use for unknown, are
     * skipped, so -1 changes nothing.
     */
    private static synchronized void increaseNetDataLen(long _len){
        if (_len<0) return;
        traffic_len+=_len;
    }
    /**
     * Synchronized, so the 64-bit read sees a whole value written under the same lock.
     */
    public static synchronized long getTotalDataLen(){
        return traffic_len;
    }

    /**
     * Wraps a stream so skip keeps going until n bytes are skipped or the stream ends, instead of
     * stopping when the wrapped skip reports 0. downloadBitmap places it under
     * BitmapFactory.decodeStream.
     */
    private static class FlushedInputStream extends FilterInputStream {
        public FlushedInputStream(InputStream _is) {
            super(_is);
        }

        @Override
        public long skip(long n) throws IOException {
            long totalBytesSkipped = 0L;
            // For n = 10: the wrapped skip moves 4, then reports 0, so one byte is read and
            // counted for a total of 5, and the next round asks for the remaining 5.
            while (totalBytesSkipped < n) {
                long bytesSkipped = in.skip(n - totalBytesSkipped);
                if (bytesSkipped == 0L) {
                    // skip 未跳过任何字节时读一个字节，判断是否已到流末尾
                    int by_p = read();
                    // read returns -1 at end of stream, so the loop stops and fewer than n bytes
                    // are reported.
                    if (by_p<0) break;
                    bytesSkipped=1;
                }
                totalBytesSkipped += bytesSkipped;
            }
            return totalBytesSkipped;
        }
    }

    /**
     * Signs postData for POST, sends it with the oauth_signature field as a form to a fixed
     * endpoint, and parses the JSON body into ApiResponse<List<EventUser>> with Gson. Returns null
     * when the token is not ready, on a non-2xx status, on unparseable JSON or any other
     * exception. An empty body also gives null from Gson.
     */
    public static ApiResponse<List<EventUser>> postWaitAuditList(String url, List<HyParameter> postData){
        try {
            if (!HyOAuthHelper.mOauth.isReady()) return null;

            String url_p = url;
            List<HyParameter> params = postData;
            // params is postData itself, so the loop below also sends the token parameters, and a
            // reused list gains them again.
            params.addAll(HyOAuthHelper.mOauth.getTokenParams());

            String revertedParamQStr = new HyOAuthClient().getOauthPostSign(url_p, "POST", "YOUR_CONSUMER_SECRET", HyOAuthHelper.mOauth.getOauth_token_secret(), params);
            Log.d("123", "====>>sign = " + revertedParamQStr);
            OkHttpClient client = new OkHttpClient.Builder()
                    .addInterceptor(new LogInterceptor())
                    .build();
            FormBody.Builder body = new FormBody.Builder();

            for(HyParameter param : postData){
                body.add(param.getName(), param.getValue());
            }
            body.add("oauth_signature", revertedParamQStr);

            RequestBody body_p = body.build();


            // Fixed endpoint; the url argument shaped only the signature.
            Request request =  new Request.Builder()
                    .url("http://newapi.example/EventV6/EventJoin/GetEventJoinWaitingAuditList.ashx")
                    .header("Content-Type","application/json;charset=utf-8")
                    .header("ClientType","Android")
                    .header("language", MyApp.getInstance().getCurrentLanguage())
                    .header("ClientVersion", AppVersionHelper.getVersionName(MyApp.getInstance()))
                    .post(body_p)
                    .build();
            Response response = client.newCall(request).execute();
            if (!response.isSuccessful()) throw new IOException("请求失败" + response);
            Gson gson = new Gson();
            // The anonymous TypeToken subclass keeps the generic type, letting Gson build a typed
            // List<EventUser> instead of untyped maps.
            return gson.fromJson(response.body().string(),new TypeToken<ApiResponse<List<EventUser>>>(){}.getType());
        } catch (Exception e){
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Same flow as postWaitAuditList against a fixed audit endpoint, parsed as
     * ApiResponse<Boolean>; null on a not-ready token or any failure.
     */
    public static ApiResponse<Boolean> postAuditOrders(String url, List<HyParameter> listParams){
        try {
            if (!HyOAuthHelper.mOauth.isReady()) return null;

            String url_p = url;
            List<HyParameter> params = listParams;
            params.addAll(HyOAuthHelper.mOauth.getTokenParams());

            String revertedParamQStr = new HyOAuthClient().getOauthPostSign(url_p, "POST", "YOUR_CONSUMER_SECRET", HyOAuthHelper.mOauth.getOauth_token_secret(), params);
            OkHttpClient client = new OkHttpClient.Builder()
                    .addInterceptor(new LogInterceptor())
                    .build();
            FormBody.Builder body = new FormBody.Builder();
            for(HyParameter param : listParams){
                body.add(param.getName(), param.getValue());
            }
            body.add("oauth_signature", revertedParamQStr);

            RequestBody body_p = body.build();


            Request request =  new Request.Builder()
                    .url("http://newapi.example/EventV6/Order/AuditOrders.ashx")
                    .header("Content-Type","application/json;charset=utf-8")
                    .header("ClientType","Android")
                    .header("language", MyApp.getInstance().getCurrentLanguage())
                    .header("ClientVersion", AppVersionHelper.getVersionName(MyApp.getInstance()))
                    .post(body_p)
                    .build();
            Response response = client.newCall(request).execute();
            if (!response.isSuccessful()) throw new IOException("请求失败" + response);
            Gson gson = new Gson();
            return gson.fromJson(response.body().string(),new TypeToken<ApiResponse<Boolean>>(){}.getType());
        } catch (Exception e){
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Same flow again, parsed as ApiResponse<AuditOrderStatistics>; url only feeds the signature,
     * and the request goes to a fixed endpoint.
     */
    public static ApiResponse<AuditOrderStatistics> postAuditOrdersStatic(String url, List<HyParameter> postData){
        try {
            if (!HyOAuthHelper.mOauth.isReady()) return null;

            String url_p = url;
            List<HyParameter> params = postData;
            params.addAll(HyOAuthHelper.mOauth.getTokenParams());

            String revertedParamQStr = new HyOAuthClient().getOauthPostSign(url_p, "POST", "YOUR_CONSUMER_SECRET", HyOAuthHelper.mOauth.getOauth_token_secret(), params);
            Log.d("123", "====>>sign = " + revertedParamQStr);
            OkHttpClient client = new OkHttpClient.Builder()
                    .addInterceptor(new LogInterceptor())
                    .build();
            FormBody.Builder body = new FormBody.Builder();

            for(HyParameter param : postData){
                body.add(param.getName(), param.getValue());
            }
            body.add("oauth_signature", revertedParamQStr);

            RequestBody body_p = body.build();


            Request request =  new Request.Builder()
                    .url("http://newapi.example/EventV6/Order/GetAuditOrderStatistics.ashx")
                    .header("Content-Type","application/json;charset=utf-8")
                    .header("ClientType","Android")
                    .header("language", MyApp.getInstance().getCurrentLanguage())
                    .header("ClientVersion", AppVersionHelper.getVersionName(MyApp.getInstance()))
                    .post(body_p)
                    .build();
            Response response = client.newCall(request).execute();
            if (!response.isSuccessful()) throw new IOException("请求失败" + response);
            Gson gson = new Gson();
            return gson.fromJson(response.body().string(),new TypeToken<ApiResponse<AuditOrderStatistics>>(){}.getType());
        } catch (Exception e){
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Same flow, but the request goes to url itself, the address that was signed, and the body is
     * parsed as ApiResponse<Long>.
     */
    public static ApiResponse<Long> postAuditEventUser(String url, List<HyParameter> postData){
        try {
            if (!HyOAuthHelper.mOauth.isReady()) return null;

            String url_p = url;
            List<HyParameter> params = postData;
            params.addAll(HyOAuthHelper.mOauth.getTokenParams());

            String revertedParamQStr = new HyOAuthClient().getOauthPostSign(url_p, "POST", "YOUR_CONSUMER_SECRET", HyOAuthHelper.mOauth.getOauth_token_secret(), params);
            Log.d("123", "====>>sign = " + revertedParamQStr);
            OkHttpClient client = new OkHttpClient.Builder()
                    .addInterceptor(new LogInterceptor())
                    .build();
            FormBody.Builder body = new FormBody.Builder();

            for(HyParameter param : postData){
                body.add(param.getName(), param.getValue());
            }
            body.add("oauth_signature", revertedParamQStr);

            RequestBody body_p = body.build();

            Request request =  new Request.Builder()
                    .url(url_p)
                    .header("Content-Type","application/json;charset=utf-8")
                    .header("ClientType","Android")
                    .header("language", MyApp.getInstance().getCurrentLanguage())
                    .header("ClientVersion", AppVersionHelper.getVersionName(MyApp.getInstance()))
                    .post(body_p)
                    .build();
            Response response = client.newCall(request).execute();
            if (!response.isSuccessful()) throw new IOException("请求失败" + response);
            Gson gson = new Gson();
            return gson.fromJson(response.body().string(),new TypeToken<ApiResponse<Long>>(){}.getType());
        } catch (Exception e){
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Signed form POST to url. Returns true only when the status is exactly 200 and the JSON has
     * code 0 and data true; every other outcome or exception gives false.
     */
    public static boolean postFaceOrders(String url, List<HyParameter> postData){
        try {
                if (!HyOAuthHelper.mOauth.isReady()) return false;

                String url_p = url;
                List<HyParameter> params = postData;
                params.addAll(HyOAuthHelper.mOauth.getTokenParams());

                String revertedParamQStr = new HyOAuthClient().getOauthPostSign(url_p, "POST", "YOUR_CONSUMER_SECRET", HyOAuthHelper.mOauth.getOauth_token_secret(), params);
                OkHttpClient client = new OkHttpClient.Builder()
                        .addInterceptor(new LogInterceptor())
                        .build();
                FormBody.Builder body = new FormBody.Builder();

                for(HyParameter param : postData){
                    body.add(param.getName(), param.getValue());
                }
                body.add("oauth_signature", revertedParamQStr);

                RequestBody body_p = body.build();

                Request request =  new Request.Builder()
                        .url(url_p)
                        .header("Content-Type","application/json;charset=utf-8")
                        .header("ClientType","Android")
                        .header("language", MyApp.getInstance().getCurrentLanguage())
                        .header("ClientVersion", AppVersionHelper.getVersionName(MyApp.getInstance()))
                        .post(body_p)
                        .build();
                Response response = client.newCall(request).execute();
                if (!response.isSuccessful()) throw new IOException("请求失败" + response);
                // isSuccessful accepts any 2xx, so this narrows success to 200; a 204 returns
                // false.
                if(response.code() == 200){
                    JSONObject obj = new JSONObject(response.body().string());
                    if(obj == null){
                        return false;
                    } else {
                        // optInt returns 0 for a missing or non-numeric code, so {"data":true}
                        // alone counts as success. optBoolean also accepts the string "true",
                        // ignoring case.
                        int code = obj.optInt("code");
                        boolean data = obj.optBoolean("data");
                        if(code == 0 && data == true){
                            return true;
                        } else {
                            return false;
                        }
                    }
                }
                return false;
            } catch (Exception e){
                e.printStackTrace();
            }
            return false;
    }

    /**
     * Posts body as JSON with the given Authorization value and an explicit Host header. Returns
     * the response re-serialized as a JSON object string, or null on a non-2xx status, a non-200
     * success code, non-object JSON or any exception.
     */
    public static String postOCRNameCardOrders(String url, String body ,String authorization){
        try {
            String url_p = url;
            OkHttpClient client = new OkHttpClient.Builder()
                    .addInterceptor(new LogInterceptor())
                    .build();

            // Length comes from getBytes() with the default charset, UTF-8 on Android. That
            // matches the UTF-8 OkHttp uses for a string body whose media type names no charset.
            long length = body.getBytes().length;

            Request request =  new Request.Builder()
                    .url(url_p)
                    .header("Content-Type","application/json")
                    .header("Host" , "service.image.myqcloud.com")
                    .header("Authorization" , "" + authorization)
                    .header("Content-Length" , "" + length)
                    .post(RequestBody.create(MediaType.parse("application/json") ,body))
                    .build();

            Response response = client.newCall(request).execute();

            LogUtil.e("12345" ,"--"+response.code());
            // The body is read before the status check, so it is logged even for failures.
            String content = response.body().string();
            LogUtil.e("12345" ,"111111111111111--"+content);
            if (!response.isSuccessful()) throw new IOException("请求失败" + response);
            if(response.code() == 200){
                JSONObject obj = new JSONObject(content);
                if(obj == null){
                    return null;
                } else {
                    // toString re-serializes the parsed object, so whitespace from the original
                    // text is not kept.
                    return obj.toString();
                }
            }
            return null;
        } catch (Exception e){
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Logs each request, its round-trip time and the response headers. It then reads the whole
     * body for logging and rebuilds the response with a fresh body holding the same text, since a
     * body can be read only once.
     */
    private static class LogInterceptor implements Interceptor {
        @Override
        public Response intercept(Chain chain) throws IOException {
            Request request = chain.request();
            Log.v("HttpHelper", "request:" + request.toString());
            long t1 = System.nanoTime();
            Response response = chain.proceed(chain.request());
            long t2 = System.nanoTime();
            // Nanoseconds to milliseconds with one decimal: a difference of 12345678 ns prints as
            // 12.3ms.
            Log.v("HttpHelper", String.format(Locale.getDefault(),"Received response for %s in %.1fms%n%s",
                    response.request().url(),(t2 - t1) / 1e6d, response.headers()));

            MediaType mediaType = response.body().contentType();
            // string() consumes and closes the original body and holds the whole response in
            // memory.
            String content = response.body().string();
            Log.i("HttpHelper" , "response body:" + content);
            // ResponseBody.create encodes content with the charset of mediaType, or UTF-8 when
            // none is given, so later string() calls see the same text.
            return response.newBuilder().body(ResponseBody.create(mediaType,content)).build();

        }
    };

}
