/*
 * Gson maps the JSON keys Code and Message onto these fields; either stays null when absent from
 * the answer.
 */
package com.belredex.qiandao.model;

import com.google.gson.annotations.SerializedName;

/**
 * Tencent Cloud error object ({"Code": ..., "Message": ...}).
 */
public class Error {
    @SerializedName("Code")
    private String Code;
    @SerializedName("Message")
    private String Message;

    public String getCode() {
        return Code;
    }

    public String getMessage() {
        return Message;
    }
}
