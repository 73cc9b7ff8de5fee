/*
 * Settings for a face-recognition sign-in screen: prompt texts, a retry limit, similarity and
 * liveness thresholds and feature switches, each starting at the value set here.
 */
package com.belredex.entry;

public class MobileFaceScreenSeting {
    // 签到成功
    public String SignInSuccessTitle = "签到成功";
    // 签到成功提示信息延迟显示时间
    public float SignInSuccessDelayedSeconds = 1;
    // 重复签到
    public String SignInRepeatTitle = "重复签到";
    // 识别未成功
    public String SignInNotFindJoinTitle = "识别未成功";
    // 不在允许名单内
    public String SignInNotAllowTitle = "不在允许名单内";
    // 露个脸呗
    public String MustHaveFaceTitle = "露个脸呗";
    // 正在识别中
    public String FaceIdentifyTitle = "正在识别中";
    // 网络不给力,请检查网络
    public String NetWorkErrorTitle;
    // 打印失败,请重启设备
    public String PrintCardErrorTitle;
    // 不认识你呢,请咨询会务
    public String ErrorPersonTitle;
    // 需要上传预览图
    public boolean EnablePhotoForWall;
    // 识别最多尝试次数
    public int IdentifyMaxErrorCount = 5;

    // 识别最多提示信息
    public String IdentifyMaxErrorTitle = "请联系会务组或稍后再试";

    /**
     * This field and the liveness rate below are plain ints with the defaults 80 and 87 until
     * overwritten, while the three error titles above have no default and stay null until set.
     */
    public int FaceSimilarityRate = 80;
    // 是否启用静态活体检测
    public boolean IsEnableFaceStaticLivingBodyDetection = false;
    // 静态活体检测阈值
    public int FaceStaticLivingBodyRate = 87;
    // 正在活体检测提示信息
    public String FaceStaticLivingBodyDetectionPrompt = "活体检测中";
    // 活体识别失败提示信息
    public String FaceStaticLivingBodyFailPrompt = "请正视摄像头";
    // 是否启用签到成功自定义字段
    public boolean IsEnableSignInSuccessCustomField = false;
}
