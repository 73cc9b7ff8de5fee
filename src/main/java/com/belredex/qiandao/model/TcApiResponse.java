/*
 * Generic Gson model whose one field takes the object found under the JSON key "Response"; it
 * stays null when that key is absent.
 */
package com.belredex.qiandao.model;

import com.google.gson.annotations.SerializedName;

/**
 * Tencent Cloud API envelope: {"Response": {...}}.
 */
public class TcApiResponse<T> {
    @SerializedName("Response")
    private T Response;

    public T getResponse() {
        return Response;
    }
}
