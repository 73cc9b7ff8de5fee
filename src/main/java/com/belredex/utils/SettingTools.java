/*
 * Persists login data, profile fields, search and city history, flags and timestamps as key/value
 * pairs through the SharedPreferencesHelper singleton, with most setters paired to a getter on the
 * same key. Login data round-trips through saveUserInfo, getUserInfo and deleteUserInfo. The label
 * methods keep up to five recent search strings in fixed slots and the city methods keep two.
 * Lists can be serialised to Base64 text under any key and read back.
 */
package com.belredex.utils;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import com.belredex.entry.InvitationCode;
import com.belredex.entry.User;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

public class SettingTools {

    /**
     * 保存用户信息（uid、token）
     * @param context
     * @param info
     */
    public static void saveUserInfo(Context context, User info) {
        // A null user leaves the stored values in place rather than clearing them.
        if (info != null) {
            SharedPreferencesHelper.getInstance().putLong("uid", info.getUserID());
            SharedPreferencesHelper.getInstance().putString("token", info.getTokenValue());
            //HX password
            SharedPreferencesHelper.getInstance().putString("hx_password", info.HXPassword);
        }
    }

    /**
     * 获取用户信息
     * @param context
     */
    public static User getUserInfo(Context context) {
        long uid = SharedPreferencesHelper.getInstance().getLong("uid");
        String token = SharedPreferencesHelper.getInstance().getString("token");
        String hxPassword = SharedPreferencesHelper.getInstance().getString("hx_password");

        User info = null;
        // Returns a User only when all three values are present; a zero uid, or an empty token or
        // password, yields null, so a partly saved login reads as logged out.
        if (uid != 0 &&
                (!TextUtils.isEmpty(token)) &&
                (!TextUtils.isEmpty(hxPassword))) {
            info = new User();
            info.setUserID(uid);
            info.setTokenValue(token);
            info.HXPassword=hxPassword;
        }
        return info;
    }

    /**
     * 删除用户信息
     */
    public static void deleteUserInfo() {
        // Only the listed keys are cleared. Keys such as userid, InviteCode, photoPath, isFirstIn
        // and face_active survive a logout.
        SharedPreferencesHelper.getInstance().remove("uid");
        SharedPreferencesHelper.getInstance().remove("token");
        SharedPreferencesHelper.getInstance().remove("hx_password");
        // Also clears profile fields, the five search label slots, both city slots and the mobile
        // number.
        SharedPreferencesHelper.getInstance().remove("company");
        SharedPreferencesHelper.getInstance().remove("display_pos_status");
        SharedPreferencesHelper.getInstance().remove("realName");
        SharedPreferencesHelper.getInstance().remove("lablename");
        SharedPreferencesHelper.getInstance().remove("lablename1");
        SharedPreferencesHelper.getInstance().remove("lablename2");
        SharedPreferencesHelper.getInstance().remove("lablename3");
        SharedPreferencesHelper.getInstance().remove("lablename4");
        SharedPreferencesHelper.getInstance().remove("cityname");
        SharedPreferencesHelper.getInstance().remove("cityname1");
        SharedPreferencesHelper.getInstance().remove("mobile");
    }

    public static void savePhotoPath(String photoPath) {
        SharedPreferencesHelper.getInstance().putString("photoPath",photoPath);
    }

    public static String getPhotoPath(Context context) {
        return SharedPreferencesHelper.getInstance().getString("photoPath");
    }

    public static void saveDisplayPosStatus(String displayPosStatus) {
        SharedPreferencesHelper.getInstance().putString("display_pos_status",displayPosStatus);
    }

    public static void saveCompany(String company) {
        SharedPreferencesHelper.getInstance().putString("company",company);
    }

    public static void saveRealName(String realName) {
        SharedPreferencesHelper.getInstance().putString("realName",realName);
    }

    public static String getDisplayPosStatus(Context context) {
        return SharedPreferencesHelper.getInstance().getString("display_pos_status");
    }
    public static String getCompany(Context context) {
        return SharedPreferencesHelper.getInstance().getString("company");
    }
    public static String getRealName(Context context) {
        return SharedPreferencesHelper.getInstance().getString("realName");
    }

    /**
     * Uses the key "mobile", which both RemoveMoblie and deleteUserInfo remove.
     */
    public static void saveMoblie(String moblie) {
        SharedPreferencesHelper.getInstance().putString("mobile",moblie);
    }
    public static void RemoveMoblie() {
        SharedPreferencesHelper.getInstance().remove("mobile");
    }
    /**
     * Stored as a string under "userid", a key separate from the numeric "uid" used by the login
     * methods.
     */
    public static void saveUserId(String userId) {
        SharedPreferencesHelper.getInstance().putString("userid",userId);
    }
    //是否获取卡券
    public static void SaveSendCard(boolean isCanSendCard) {
        SharedPreferencesHelper.getInstance().putBoolean("isSendCard",isCanSendCard);
    }
    public static Boolean getSendCard() {
        // Returns false when the flag was never saved.
        return SharedPreferencesHelper.getInstance().getBoolean("isSendCard",false);
    }
    public static String getUserId() {
        return SharedPreferencesHelper.getInstance().getString("userid");
    }
    public static void RemoveUserId() {
        SharedPreferencesHelper.getInstance().remove("userid");
    }
    /**
     * 保存邀请码
     * @param inviteCode 邀请码
     */
    public static void InviteCode(String inviteCode) {
        // Read back by getInviteCode and cleared by removeInviteCode.
        SharedPreferencesHelper.getInstance().putString("InviteCode",inviteCode);
    }
    public static void SavePrivateSetting(Object settingprivate){
        // Stored and read through the helper's map methods under one key; getMap returns whatever
        // object the helper gives back.
        SharedPreferencesHelper.getInstance().putMap("saveprivatesetting",settingprivate);
    }
    public static Object getMap(){
        return SharedPreferencesHelper.getInstance().getMap("saveprivatesetting");
    }
    public static void removeInviteCode() {
        SharedPreferencesHelper.getInstance().remove("InviteCode");
    }
    public static void saveGuiDed(boolean isFirstIn) {
        SharedPreferencesHelper.getInstance().putBoolean("isFirstIn",isFirstIn);
    }
    public static boolean getGuiDed() {
        return SharedPreferencesHelper.getInstance().getBoolean("isFirstIn");
    }
    public static String getInviteCode() {
        return SharedPreferencesHelper.getInstance().getString("InviteCode");
    }

    public static String getMoblie() {
        return SharedPreferencesHelper.getInstance().getString("mobile");
    }

    public static boolean getCheckedSub() {
        return SharedPreferencesHelper.getInstance().getBoolean("isCheckSub");
    }

    public static void setCheckedSub(boolean checkedSub) {
        SharedPreferencesHelper.getInstance().putBoolean("isCheckSub",checkedSub);
    }
    public static void saveInvitationCodeTime(Context context) {
        // Wall-clock milliseconds, read back by getInvitationCodeTime.
        long time = System.currentTimeMillis();
        SharedPreferencesHelper.getInstance().putLong("InviteCodeTime",time);
    }

    public static long getInvitationCodeTime(Context context) {
        return SharedPreferencesHelper.getInstance().getLong("InviteCodeTime");
    }

    public static void saveInvitationCode(Context context, InvitationCode invitationCode) {
        // A null code overwrites the URL with null and the count with 0 rather than removing the
        // keys.
        if (invitationCode != null) {
            SharedPreferencesHelper.getInstance().putString("codeUrl", invitationCode.url);
            SharedPreferencesHelper.getInstance().putLong("leaveCount", invitationCode.leaveCount);
        } else {
            SharedPreferencesHelper.getInstance().putString("codeUrl", null);
            SharedPreferencesHelper.getInstance().putLong("leaveCount", 0);
        }
    }

    public static InvitationCode getInvitationCode(Context context) {
        String codeUrl = SharedPreferencesHelper.getInstance().getString("codeUrl");
        long leaveCount = SharedPreferencesHelper.getInstance().getLong("leaveCount");
        InvitationCode code = null;
        // Presence depends on the URL alone: a saved count with an empty URL still gives null.
        if (!TextUtils.isEmpty(codeUrl)) {
            code = new InvitationCode();
            code.url = codeUrl;
            code.leaveCount = leaveCount;
        }
        return code;
    }

    /**
     * 保存搜索标签（最多五条）
     * @param lablename
     */

    public static void saveArrayLable(String lablename) {
        // Checks the slots lablename to lablename4 in order, stops without writing when the label
        // equals a slot, and fills the first empty slot; with all five full and different, the
        // oldest is dropped. For example, slots A,B,C,D,E plus F become B,C,D,E,F, while adding C
        // changes nothing. A null label throws once the first slot is filled.
        String mLablename =SharedPreferencesHelper.getInstance().getString("lablename");
        if(TextUtils.isEmpty(mLablename)) {
            SharedPreferencesHelper.getInstance().putString("lablename",lablename);
        }else if(!lablename.equals(mLablename)){
            String mLablename1 = SharedPreferencesHelper.getInstance().getString("lablename1");
            if (TextUtils.isEmpty(mLablename1)) {
                SharedPreferencesHelper.getInstance().putString("lablename1",lablename);
            }else if(!lablename.equals(mLablename1)){
                String mLablename2 = SharedPreferencesHelper.getInstance().getString("lablename2");
                if (TextUtils.isEmpty(mLablename2)) {
                    SharedPreferencesHelper.getInstance().putString("lablename2",lablename);
                }else if(!lablename.equals(mLablename2)){
                    String mLablename3 = SharedPreferencesHelper.getInstance().getString("lablename3");
                    if (TextUtils.isEmpty(mLablename3)) {
                        SharedPreferencesHelper.getInstance().putString("lablename3",lablename);
                    }else if(!lablename.equals(mLablename3)){
                        String mLablename4 = SharedPreferencesHelper.getInstance().getString("lablename4");
                        if (TextUtils.isEmpty(mLablename4)) {
                            SharedPreferencesHelper.getInstance().putString("lablename4",lablename);
                        }else if(!lablename.equals(mLablename4)){
                            // The shifted values were all read before any write, so each slot
                            // moves down one place with no overlap.
                            SharedPreferencesHelper.getInstance().putString("lablename",mLablename1);
                            SharedPreferencesHelper.getInstance().putString("lablename1",mLablename2);
                            SharedPreferencesHelper.getInstance().putString("lablename2",mLablename3);
                            SharedPreferencesHelper.getInstance().putString("lablename3",mLablename4);
                            SharedPreferencesHelper.getInstance().putString("lablename4",lablename);
                        }
                    }
                }
            }
        }
    }

    /**
     * The list and its elements must be Serializable, or writeObject throws; the bytes are
     * Base64-encoded with DEFAULT flags, which inserts line breaks, and stored under the caller's
     * key.
     */
    public static void SaveHistoryCity(List list,String key) throws IOException {
        //序列化列表后以Base64字符串保存
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        ObjectOutputStream oos = new ObjectOutputStream(baos);
        oos.writeObject(list);
        String newStr = new String(Base64.encode(baos.toByteArray(), Base64.DEFAULT));
        oos.close();
        SharedPreferencesHelper.getInstance().putString(key,newStr);
    }
    /**
     * 取出对象
     */
    public static List LoadHistoryCity(String key) throws IOException, ClassNotFoundException {
        // Returns null when nothing is stored under the key; otherwise it reverses
        // SaveHistoryCity, and text that is not valid Base64 makes decode throw
        // IllegalArgumentException.
        String userBase64 = SharedPreferencesHelper.getInstance().getString(key);
        if (TextUtils.isEmpty(userBase64)) {
            return null;
        }
        byte[] base64Bytes = Base64.decode(userBase64.getBytes(), Base64.DEFAULT);
        ByteArrayInputStream bais = new ByteArrayInputStream(base64Bytes);
        ObjectInputStream ois = new ObjectInputStream(bais);
        // An unchecked cast, so a stored object that is not a List throws ClassCastException.
        List list = (List) ois.readObject();
        ois.close();
        return list;
    }

    /**
     * Reads the slots in order and stops at the first empty one, so an empty slot hides every slot
     * after it; returns an empty list, not null, when nothing is saved.
     */
    public static ArrayList<String> loadArrayLable() {
        ArrayList<String> mLablename = new ArrayList<String>();
        String lablename = SharedPreferencesHelper.getInstance().getString("lablename");
        if (!TextUtils.isEmpty(lablename)) {
            mLablename.add(lablename);
            String lablename1 = SharedPreferencesHelper.getInstance().getString("lablename1") ;
            if (!TextUtils.isEmpty(lablename1)) {
                mLablename.add(lablename1);
                String lablename2 = SharedPreferencesHelper.getInstance().getString("lablename2") ;
                if (!TextUtils.isEmpty(lablename2)) {
                    mLablename.add(lablename2);
                    String lablename3 = SharedPreferencesHelper.getInstance().getString("lablename3") ;
                    if (!TextUtils.isEmpty(lablename3)) {
                        mLablename.add(lablename3);
                        String lablename4 = SharedPreferencesHelper.getInstance().getString("lablename4") ;
                        if (!TextUtils.isEmpty(lablename4)) {
                            mLablename.add(lablename4);
                        }
                    }
                }
            }
        }
        return mLablename;
    }



    public static void clearHostroySearch() {
        String lablename = SharedPreferencesHelper.getInstance().getString("lablename");
        if (!TextUtils.isEmpty(lablename)) {
            // Slots are blanked with "" rather than removed, and both the save and load methods
            // treat "" as empty.
            SharedPreferencesHelper.getInstance().putString("lablename","");
        }
        String lablename1 = SharedPreferencesHelper.getInstance().getString("lablename1") ;
        if (!TextUtils.isEmpty(lablename1)) {
            SharedPreferencesHelper.getInstance().putString("lablename1","");
        }
        String lablename2 = SharedPreferencesHelper.getInstance().getString("lablename2") ;
        if (!TextUtils.isEmpty(lablename2)) {
            SharedPreferencesHelper.getInstance().putString("lablename2","");
        }
        String lablename3 = SharedPreferencesHelper.getInstance().getString("lablename3") ;
        if (!TextUtils.isEmpty(lablename3)) {
            SharedPreferencesHelper.getInstance().putString("lablename3","");
        }
        String lablename4 = SharedPreferencesHelper.getInstance().getString("lablename4") ;
        if (!TextUtils.isEmpty(lablename4)) {
            SharedPreferencesHelper.getInstance().putString("lablename4","");
        }
    }

    /**
     * 城市
     * @param mCity
     */
    public static void saveArrayCity(String mCity) {
        // Fills cityname, then cityname1; once both are set, it moves cityname into cityname1 and
        // puts the new city first. A city equal to cityname is ignored. For example, adding A, B
        // and C in turn gives [A], [A, B] and then [C, A].
        String cityname = SharedPreferencesHelper.getInstance().getString("cityname");
        if(TextUtils.isEmpty(cityname)) {
            SharedPreferencesHelper.getInstance().putString("cityname",mCity);
        }else if(!mCity.equals(cityname)){
            String cityname1 = SharedPreferencesHelper.getInstance().getString("cityname1");
            if (TextUtils.isEmpty(cityname1)) {
                SharedPreferencesHelper.getInstance().putString("cityname1",mCity);
            }else if(!mCity.equals(cityname)){
                SharedPreferencesHelper.getInstance().putString("cityname1",cityname);
                SharedPreferencesHelper.getInstance().putString("cityname",mCity);
            }
        }
    }
    /**
     * Returns an empty list when cityname is empty, even if cityname1 is set.
     */
    public static ArrayList<String> loadArrayCity() {
        ArrayList<String> mcityname = new ArrayList<String>();
        String cityname = SharedPreferencesHelper.getInstance().getString("cityname");
        if (!TextUtils.isEmpty(cityname)) {
            mcityname.add(cityname);
            String cityname1 = SharedPreferencesHelper.getInstance().getString("cityname1") ;
            if (!TextUtils.isEmpty(cityname1)) {
                mcityname.add(cityname1);
            }
        }
        return mcityname;
    }
    /**
     * 保存上次时间
     */
    public static void putLastTime() {
        // Wall-clock milliseconds; clearLastTime removes the value, and deleteUserInfo leaves it.
        long lastClickTime = System.currentTimeMillis();
        SharedPreferencesHelper.getInstance().putLong("lasttime",lastClickTime);
    }

    public static long getLastTime(){
        return SharedPreferencesHelper.getInstance().getLong("lasttime");
    }
    public static void clearLastTime() {
        SharedPreferencesHelper.getInstance().remove("lasttime");
    }
    /**
     * 是否激活了人脸识别
     */
    public static void putFaceActive(){
        // Only ever writes true; nothing here resets it, and getFaceActive returns false until it
        // is set.
        SharedPreferencesHelper.getInstance().putBoolean("face_active",true);
    }
    public static boolean getFaceActive(){
       return  SharedPreferencesHelper.getInstance().getBoolean("face_active",false);
    }
}
