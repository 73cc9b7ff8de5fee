/*
 * Settings for one sign-in spot: who may sign in, message templates, display and print options,
 * scan limits and filter conditions. Its only logic, DisplayFieldNameList, pulls the field names
 * out of a display template written with {field} placeholders.
 */
package com.belredex.entry;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Spot implements Serializable {

    public long SpotId; //SpotId
    public String Title;// Title
    public int SpotType;//SpotType

    public long[] UsersList;//日常签到用户数组（Int64类型）
    public String UsersList2;//日常签到用户列表2（string类型）

    public String NotPayMessageTemplate; //未付款信息模板 %主题%会议-%票种% %订单号%
    public String UserDefineMessageTemplate; //自定义信息模板 您好,请于%扫码时间%前往%场地信息%

    public int UsersType;//日常签到用户类型 0代表不启用1允许签到2不允许签到
    public boolean EnableVoiceBroadcast;//. 语音播报
    public boolean ShowNotPayMessage;//是否显示未付款信息
    public boolean ShowUseDefineMessage;// 5. 自定义信息
    public boolean SpotUserLoginHideMobileMiddle4;//登录时手机号是否模糊显示

    public String SignInStartTime;
    public String SignInTime;
    public String SignInEndTime;
    public long SignInTimeMillisecond;

    public String SignInDisplay; // 签到展示
    public String SignInDisplayFieldName;// Json存储的扫码展示的自定义项字段列表
    public int SpotAction;//入场 SpotAction：0代表未知,1进场,2会场签到,3退场,4会场签退
    public String PrintSetting;// 打印设置
    public String PrintType; // 打印设置

    public long EventId;
    public int DesignId;


    public  boolean IsShowJoinList;  //用于在扫码1 ，没有记录时是否显示成功 （用户增量签到数据不保存）

    public String Address;     //扫码2
    public String Names;       //扫码2
    public String Mobile;     //扫码2
    public String LoginId;
    public String Password;  //扫码2
    public String LastScanTime; //扫码2本地更新0
    public int ScanCount;       //扫码2本地更新0
    public  int MaxScanCount;
    public boolean HasFiles;

    public int Position; //扫码3

    public String Condition2; //筛选条件
    public FilterCondition Condition;
    public String SetDisplayDefault; //用于记录默认显示项的列表 （Json）
    public long ScrmCompanyId;

    public boolean MobileEnableSignature;
    public String RFIDReadType;


    /**
     * Returns an empty list for null or empty input; otherwise it returns every {...} segment in
     * order, with braces removed and trimmed and duplicates kept. Example: "Name:{ RealName }
     * Tel:{Mobile}" gives [RealName, Mobile].
     */
    public static List<String> DisplayFieldNameList(String displayField) {
        List<String> list = new ArrayList<>();
        if (TextUtils.isEmpty(displayField)) {
            return list;
        }
        // A match runs from a { to the next }, so an unclosed "{abc" is ignored, "{}" adds an
        // empty string, and "{a{b}" becomes "ab" once every brace is stripped.
        String pattern1 = "(\\{[^\\}]*\\})";
        Pattern r = Pattern.compile(pattern1);
        Matcher m = r.matcher(displayField);
        while (m.find()) {
            list.add(m.group().replace("{", "").replace("}", "").trim());
        }
        return list;
    }
}
