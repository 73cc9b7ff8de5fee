/*
 * Implements OAuth 1.0 token exchange and request signing over HyOAuth state. requestToken and
 * accessToken both call fetchToken, which sends a signed GET and stores the returned token pair;
 * the status code records which step failed. getOauthParams and getOauthPostSign sign any request.
 * normalize sorts the encoded pairs, and parse splits query-style text.
 */
package com.belredex.net;

import android.util.Base64;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/** OAuth 1.0 client: request/access token exchange and HMAC-SHA1 request signing. */
public class HyOAuthClient {

    public HyOAuth requestToken(HyOAuth oauth) {
        // Success sets status 0 and failure sets 1; a failure leaves the old token fields
        // unchanged.
        oauth.setStatus(fetchToken(PrefDef.REQUEST_TOKEN_URL, oauth) ? 0 : 1);
        return oauth;
    }

    public HyOAuth accessToken(HyOAuth oauth) {
        boolean ok = fetchToken(PrefDef.ACCESS_TOKEN_URL, oauth);
        // The verifier is sent only until the exchange succeeds; clearing it makes later
        // getTokenParams omit it, while on failure it stays set.
        if (ok) oauth.setOauth_verifier("");
        oauth.setStatus(ok ? 0 : 2);
        return oauth;
    }

    /** Signed GET to a token endpoint; its answer "oauth_token=..&oauth_token_secret=.." replaces the pair. */
    private boolean fetchToken(String url, HyOAuth oauth) {
        // Signs with the app secret and the current token secret; the reply is read as
        // form-encoded pairs.
        String query = getOauthParams(url, "GET", PrefDef.APP_SECRET, oauth.getOauth_token_secret(), oauth.getTokenParams());
        String rsp = HttpHelper.getData(url + "?" + query);
        // A null reply counts as failure and leaves the stored pair untouched.
        if (rsp == null) return false;
        String token = null, secret = null;
        for (HyParameter p : parse(rsp.trim())) {
            if ("oauth_token".equals(p.getName())) token = p.getValue();
            else if ("oauth_token_secret".equals(p.getName())) secret = p.getValue();
        }
        // Both values must be present and non-empty; otherwise nothing is replaced.
        if (token == null || token.length() == 0 || secret == null || secret.length() == 0) return false;
        oauth.setOauth_token(token);
        oauth.setOauth_token_secret(secret);
        return true;
    }

    /** The encoded, sorted parameters followed by oauth_signature: a query string or form body. */
    public String getOauthParams(String url, String method, String consumerSecret, String tokenSecret, List<HyParameter> params) {
        String q = normalize(params);
        // The signature covers these params plus any query already in url and is appended last,
        // percent-encoded; with no params the result starts with oauth_signature=.
        return (q.length() > 0 ? q + "&" : "") + "oauth_signature=" + HyStr.encode(getOauthPostSign(url, method, consumerSecret, tokenSecret, params));
    }

    /** The oauth_signature value (not encoded) over METHOD&url&params with key consumerSecret&tokenSecret. */
    public String getOauthPostSign(String url, String method, String consumerSecret, String tokenSecret, List<HyParameter> params) {
        List<HyParameter> all = new ArrayList<>(params);
        // Query parameters in the URL join the signed set and are cut from the base URL; for
        // example, a/b?x=1 is signed as base URL a/b with x=1 among the params.
        int q = url.indexOf('?');
        if (q >= 0) {
            all.addAll(parse(url.substring(q + 1)));
            url = url.substring(0, q);
        }
        String base = method.toUpperCase() + "&" + HyStr.encode(url) + "&" + HyStr.encode(normalize(all));
        // The key is the encoded consumer secret, '&', then the encoded token secret; a null token
        // secret encodes as empty.
        String key = HyStr.encode(consumerSecret) + "&" + HyStr.encode(tokenSecret);
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(key.getBytes("UTF-8"), "HmacSHA1"));
            return Base64.encodeToString(mac.doFinal(base.getBytes("UTF-8")), Base64.NO_WRAP);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String normalize(List<HyParameter> params) {
        List<String[]> pairs = new ArrayList<>();
        for (HyParameter p : params) pairs.add(new String[]{HyStr.encode(p.getName()), HyStr.encode(p.getValue())});
        // Sorts by encoded name, then by encoded value, using plain String comparison.
        Collections.sort(pairs, (a, b) -> a[0].equals(b[0]) ? a[1].compareTo(b[1]) : a[0].compareTo(b[0]));
        StringBuilder sb = new StringBuilder();
        for (String[] p : pairs) sb.append(sb.length() > 0 ? "&" : "").append(p[0]).append('=').append(p[1]);
        return sb.toString();
    }

    private static List<HyParameter> parse(String text) {
        List<HyParameter> list = new ArrayList<>();
        for (String kv : text.split("&")) {
            if (kv.length() == 0) continue;
            // A piece with no '=' becomes a name with an empty value; the empty pieces that '&&'
            // produces are skipped above.
            int e = kv.indexOf('=');
            list.add(new HyParameter(decode(e < 0 ? kv : kv.substring(0, e)), e < 0 ? "" : decode(kv.substring(e + 1))));
        }
        return list;
    }

    private static String decode(String s) {
        try {
            // A malformed escape falls back to the raw text instead of failing the parse.
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }
}
