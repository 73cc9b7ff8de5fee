package com.belredex.entry;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Face search response read by Gson: candidate count, per-face results and the server's request
 * id.
 */
public class SearchFacesResponse extends AbstractModel {

    /**
     * 候选人数量
     */
    @SerializedName("FaceNum")
    @Expose
    private Integer FaceNum;

    /**
     * 人脸检索返回的符合条件的候选人列表，每个候选人对象的详细请见下面CandiDate
     */
    @SerializedName("Results")
    @Expose
    private Result[] Results;

    /**
     * 唯一请求 ID，由服务端生成，每次请求都会返回（若请求因其他原因未能抵达服务端，则该次请求不会获得 RequestId）。定位问题时需要提供该次请求的 RequestId。
     */
    @SerializedName("RequestId")
    @Expose
    private String RequestId;
}
