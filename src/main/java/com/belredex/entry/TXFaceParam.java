package com.belredex.entry;

/**
 * Face search request: group, Base64 feature, nullable score threshold and candidate limit.
 */
public class TXFaceParam {

    public String groupId;
    public String featureBase64;
    /***置信度阈值, 对应 matchScore*/
    public Double confidenceThreshold;
    /***返回人脸的列表的最大长度*/
    public int maxNumOfCandidatesReturned;

}
