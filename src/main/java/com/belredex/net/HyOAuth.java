package com.belredex.net;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/** OAuth 1.0 token state; status 1 = no request token, 2 = verifier not exchanged, 0 = ok. */
public class HyOAuth {
    private String oauth_token = "";
    private String oauth_token_secret = "";
    private String oauth_verifier = "";
    private int status;

    public String getOauth_token() {
        return oauth_token;
    }

    public void setOauth_token(String oauth_token) {
        this.oauth_token = oauth_token;
    }

    public String getOauth_token_secret() {
        return oauth_token_secret;
    }

    public void setOauth_token_secret(String oauth_token_secret) {
        this.oauth_token_secret = oauth_token_secret;
    }

    public void setOauth_verifier(String oauth_verifier) {
        this.oauth_verifier = oauth_verifier;
    }

    public int getStatus() {
        return status;
    }

    void setStatus(int status) {
        this.status = status;
    }

    /** A user token with its secret, or a spot session, which signs with the consumer key alone as its GETs do. */
    public boolean isReady() {
        return oauth_token != null && oauth_token.length() > 0 && oauth_token_secret != null && oauth_token_secret.length() > 0
                || com.belredex.qiandao.MyApp.getInstance().OnlySignInUserMode;
    }

    /** The oauth_* protocol parameters of one request (fresh timestamp and nonce each call). */
    public List<HyParameter> getTokenParams() {
        List<HyParameter> params = new ArrayList<>();
        params.add(new HyParameter("oauth_consumer_key", PrefDef.APP_KEY));
        if (oauth_token != null && oauth_token.length() > 0) params.add(new HyParameter("oauth_token", oauth_token));
        if (oauth_verifier != null && oauth_verifier.length() > 0) params.add(new HyParameter("oauth_verifier", oauth_verifier));
        params.add(new HyParameter("oauth_signature_method", "HMAC-SHA1"));
        params.add(new HyParameter("oauth_timestamp", String.valueOf(System.currentTimeMillis() / 1000)));
        params.add(new HyParameter("oauth_nonce", UUID.randomUUID().toString().replace("-", "")));
        params.add(new HyParameter("oauth_version", "1.0"));
        return params;
    }
}
