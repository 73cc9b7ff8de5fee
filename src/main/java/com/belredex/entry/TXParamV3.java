package com.belredex.entry;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Face search request that Gson writes under capitalized keys: target groups, an image given as
 * data or URL, and limits on face size and counts.
 */
public class TXParamV3 {

    @SerializedName("GroupIds")
    @Expose
    public String[] GroupIds;

    @SerializedName("Image")
    @Expose
    public String Image;

    @SerializedName("Url")
    @Expose
    public String Url;

    /***
     * 人脸区域识别，最小脸大小，如果一个脸的宽或高大于该值，则会做脸检测返回，取值范围24至512，超过范围会返回错误。 一般在2m距离检测到的脸大小是24*24，近距离会越大
     */

    @SerializedName("MinFaceSize")
    @Expose
    public Integer MinFaceSize;

    /**
     * 返回的人脸数量上限
     */
    @SerializedName("MaxFaceNum")
    @Expose
    public Integer MaxFaceNum;

    /**
     * 查询人名上限
     */
    @SerializedName("MaxPersonNum")
    @Expose
    public Integer MaxPersonNum;
}
