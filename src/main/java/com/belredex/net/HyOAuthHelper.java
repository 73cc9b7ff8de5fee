/*
 * Runs a three-step OAuth login. It gets a request token, posts the user name, password and that
 * token to an authorize endpoint to obtain a verifier, then exchanges the token and verifier for
 * an access token and secret. The static mOauth holds the current credentials. init restores them
 * from preferences, and both login variants replace them and store the new key and secret only
 * after the exchange succeeds. login reports its outcome as a string where empty means success,
 * while loginV2 parses a JSON reply and returns an ApiResponse.
 */
package com.belredex.net;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.belredex.entry.ApiResponse;
import com.belredex.qiandao.MyApp;
import com.belredex.qiandao.R;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public class HyOAuthHelper {
    private static final String TAG = "OAuthHelper";
    /**
     * Shared by every caller; it stays an empty HyOAuth until init or a successful login fills it.
     */
    public static HyOAuth mOauth = new HyOAuth();

    /**
     * Copies the saved pair only when both key and secret are non-empty, so a half-saved pair
     * leaves mOauth unchanged.
     */
    public static void init() {
        String key = PrefDef.get("access key", "");
        String secret = PrefDef.get("access secret", "");
        if (key.length() > 0 && secret.length() > 0) {
            mOauth.setOauth_token(key);
            mOauth.setOauth_token_secret(secret);
        }
    }

    /**
     * Returns "" on success. Otherwise it returns one of these: the localized token-failure text,
     * the server's error text, "-400" for a reply with no known prefix, "-300" for a failed
     * exchange, or the caught exception's toString.
     */
    public static String login(String mId, String mPassword) {
        String access_key;
        try {
            HyOAuth oriAuth = new HyOAuth();
            HyOAuthClient client = new HyOAuthClient();

            Log.e("123", "11111----------->");

            oriAuth = client.requestToken(oriAuth);

            Log.e("123", "22222----------->");

            // Status 1 from requestToken means no usable request token was issued.
            if (oriAuth.getStatus() == 1) {
                return MyApp.getInstance().getString(R.string.login_token_faile);
            }

            // The request token is stored as tokenkey, both in the app instance and in
            // preferences, before authorization runs, so it stays stored even if a later step
            // fails.
            access_key = oriAuth.getOauth_token();
            MyApp.getInstance().tokenkey = access_key;
            PrefDef.put("tokenkey", access_key);

            Log.e("123", "333333----------->");

            List<BasicNameValuePair> params = new ArrayList<>();
            params.add(new BasicNameValuePair("username", mId));
            params.add(new BasicNameValuePair("password", mPassword));
            params.add(new BasicNameValuePair("oauth_token", access_key));

            Log.e("123", "4444444----------->");

            String verifier = HttpHelper.postFormData1("https://newapi.signin-service.example/oauth/authorize.aspx", params);

            Log.e("123", "55555555----------->");
            Log.e("log", "33333333333333333333333----------->" + verifier);

            // An empty reply body is reported as a token failure, the same as a failed
            // requestToken.
            if (verifier.length() == 0) {
                return MyApp.getInstance().getString(R.string.login_token_faile);
            }

            Log.e(TAG, "get verifier succ: " + verifier);

            verifier = verifier.trim();

            //如果返回以error为开头的参数，返回错误信息
            if (verifier.startsWith("error=")) {
                // When "code=-30" appears, everything after "error=" is returned; for example,
                // "error=bad&code=-30" gives "bad&code=-30". Otherwise only the text before the
                // first '&' is kept, so "error=bad&code=5" gives "bad".
                if (verifier.contains("code=-30")) {
                    return verifier.substring(("error=").length());
                }

                String message = verifier.substring(("error=").length());
                if (message.contains("&")) {
                    message = message.split("&")[0];
                }

                return message;
            }

            if (!verifier.startsWith("oauth_verifier=")) {
                //参数错误
                return "-400";
            }

            // The verifier is the URL-decoded text after the prefix; for example,
            // "oauth_verifier=a%2Bb" becomes "a+b".
            String oauth_verifier = verifier.substring(("oauth_verifier=").length());
            oauth_verifier = URLDecoder.decode(oauth_verifier, "UTF-8");
            oriAuth.setOauth_verifier(oauth_verifier);

            oriAuth = client.accessToken(oriAuth);

            // Only status 2 counts as failure. Any other status replaces mOauth and saves the new
            // token and secret under the keys that init reads.
            if (oriAuth.getStatus() == 2) {
                return "-300";
            } else {
                mOauth = oriAuth;

                String access_key1 = mOauth.getOauth_token();
                String access_secret = mOauth.getOauth_token_secret();

                Log.d("YYYY", "---->>>>access_key received");

                PrefDef.put("access key", access_key1);
                PrefDef.put("access secret", access_secret);
                return "";
            }
        } catch (Exception e) {
            e.printStackTrace();
            return e.toString();
        }
    }

    /**
     * Follows the same steps as login, but the authorize reply is JSON. A code of 0 means data
     * holds the verifier. Server replies are returned unchanged on success and on any non-zero
     * code, while local failures return a new response with code 1 or -300.
     */
    public static ApiResponse<Object> loginV2(String mId, String mPassword) {
        ApiResponse<Object> r = new ApiResponse<>();
        try {
            HyOAuth oriAuth = new HyOAuth();
            HyOAuthClient client = new HyOAuthClient();
            oriAuth = client.requestToken(oriAuth);
            if (oriAuth.getStatus() == 1) {
                r.message = MyApp.getInstance().getString(R.string.login_token_faile);
                r.code = 1;
                return r;
            }

            String access_key = oriAuth.getOauth_token();
            MyApp.getInstance().tokenkey = access_key;
            PrefDef.put("tokenkey", access_key);
            List<BasicNameValuePair> params = new ArrayList<>();
            params.add(new BasicNameValuePair("username", mId));
            params.add(new BasicNameValuePair("password", mPassword));
            params.add(new BasicNameValuePair("oauth_token", access_key));
            Log.e("123", "4444444----------->");
            String jsonResult = HttpHelper.postFormData1("https://newapi.signin-service.example/oauth/authorizeNew.aspx", params);
            Log.e("log", "3333333----------->" + jsonResult);
            if (jsonResult.length() == 0) {
                ApiResponse<Object> rr = new ApiResponse<>();
                rr.message = MyApp.getInstance().getString(R.string.login_token_faile);
                rr.code = 1;
                return rr;
            }
            Gson g = new Gson();
            ApiResponse<Object> apiResponse = g.fromJson(jsonResult, new TypeToken<ApiResponse<Object>>() {
            }.getType());
            Log.e(TAG, "get verifier apiResponse: " + apiResponse.data);
            if (apiResponse.code == 0) {
                // data is cast to String; any other type throws, which the catch below turns into
                // code -300 with the login-failure message.
                String oauth_verifier = (String) apiResponse.data;
                oauth_verifier = URLDecoder.decode(oauth_verifier, "UTF-8");
                oriAuth.setOauth_verifier(oauth_verifier);
                oriAuth = client.accessToken(oriAuth);
                if (oriAuth.getStatus() == 2) {
                    ApiResponse<Object> rr = new ApiResponse<>();
                    rr.message = MyApp.getInstance().getString(R.string.login_token_faile);
                    rr.code = -300;
                    return rr;
                } else {
                    mOauth = oriAuth;
                    String access_key1 = mOauth.getOauth_token();
                    String access_secret = mOauth.getOauth_token_secret();
                    Log.d("YYYY", "--222-->>>>access_key received");
                    PrefDef.put("access key", access_key1);
                    PrefDef.put("access secret", access_secret);
                    return apiResponse;
                }
            } else {
                return apiResponse;
            }
        } catch (Exception e) {
            // Any exception, such as a network, JSON or decode error, yields code -300 and leaves
            // mOauth and the stored key and secret as they were.
            e.printStackTrace();
            ApiResponse<Object> rr = new ApiResponse<>();
            rr.message = MyApp.getInstance().getString(R.string.login_faile);
            rr.code = -300;
            return rr;
        }
    }
}
