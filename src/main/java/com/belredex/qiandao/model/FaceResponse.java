package com.belredex.qiandao.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Payload of a Tencent IAI SearchFaces answer; Error is set when the call failed.
 */
public class FaceResponse {
    @SerializedName("Error")
    private Error Error;
    @SerializedName("Results")
    private List<Result> Results;
    @SerializedName("FaceNum")
    private int FaceNum;
    @SerializedName("RequestId")
    private String RequestId;

    public Error getError() {
        return Error;
    }

    public List<Result> getResults() {
        return Results;
    }
}
