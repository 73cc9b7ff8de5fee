/*
 * Serializable record of one event attendee: identity, contact details, sign-in and scan state,
 * payment, print counts and a map of extra fields. Two attendees are equal exactly when their
 * JoinId matches, and hashCode follows the same value. A static map, built once by reflection,
 * lists every declared field name. convert uses it to read a column by name either from a real
 * field or from ExtraFields, then reformats the text according to the field type found in the
 * app's JoinField list.
 */
package com.belredex.entry;

import com.belredex.qiandao.MyApp;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EventUser implements Serializable {
    public long Id;
    public long EventUserId;
    public long EventId;
    public long UserId;
    public String EventTitle;
    public String UUId;
    public String UserGroup;
    public String TrackingCode;
    public String SiteDiscountCode;
    /**
     * A new instance starts with FromSite 5 and PayType 1 rather than 0.
     */
    public int FromSite = 5;
    public String Mobile;
    public String IdCardType;
    public String IdCardNo;
    public String RealName;
    public String EventUserJoinImage;
    public String Company;
    public String Email;
    public String uuid;
    public String WeiXin;
    public String Address;
    public String AddTime;
    public String ConfirmTime;
    public String FullPY;
    public String LastAwardTime;
    public String LastCheckedTime;
    public String LastPrintTime;
    public String PayTime;
    public String Remarks;
    public boolean NeedUpLoad;
    public long JoinId;
    public String JoinCateName;
    public long JoinCateId;
    public long JoinContactId;
    public boolean IsSignIn;
    public String CreateTime;
    public String UpdateTime;
    public String LastScanTime;
    public String SignInTime;
    public int Status;
    public String AddIP;
    public String UpdateIP;
    public String DeviceCode;
    public String CardImagePath;
    public int LastScanId;
    public String PrintBG;
    public int PrintCount;
    public int CheckFromType;
    public String SignInCode;
    public int ScanCounting;
    public boolean IsPaid;
    public int PayType = 1;
    public boolean IsRepeat;
    public int TicketId;
    public String MemberNumber;
    public String DepartmentEx;
    public String PosStatusEx;
    public String CountryEx;
    public String ProvinceEx;
    public String CityEx;
    public long SpotId;
    public String SpotSignTime;
    public boolean IsSignInBySignLog;
    public boolean IsDeleted;
    public String LogGUID;
    public String SignImagePath;
    public long[] OrderIdList;
    public int __v;
    public String WeiXinOpenId;
    public String PNOpenId;
    public String TicketPrice;
    public String TicketTitle;
    public String SpotTitle;
    public String StatusStr;
    public String AwardLotteryIds;
    public String TotalAwardMoney;
    @Deprecated
    public long BelongsUserId;
    public String ChangedColumns;
    /**
     * Starts as an empty HashMap, so convert can call get on it unless something later replaces it
     * with null.
     */
    public Map<String, String> ExtraFields = new HashMap<String, String>();
    public boolean countIsSignIn;
    public String ExtraFields2;
    public String AllowExchangeNameCard;
    public int AllowSendCodeTimes;
    public int AllowSendSMSTimes;
    public long SendCodeTimes;
    public int SendSMSTimes;

    /**
     * Returns the lowercase uuid field, not UUId, and may return null.
     */
    @Override
    public String toString() {
        return uuid;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        EventUser EventUser = (EventUser) o;

        // Only JoinId decides equality, so objects with different details but the same JoinId are
        // equal, and every object left at JoinId 0 equals every other such object.
        if (JoinId != EventUser.JoinId) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit JoinId into 32 bits the same way Long.hashCode does, e.g. JoinId 5
        // gives 5, so it stays consistent with equals.
        return (int) (JoinId ^ (JoinId >>> 32));
    }

    /**
     * Maps each declared field name to true; names not in the map look up as null, which convert
     * treats as an extra field.
     */
    public static Map<String, Boolean> isSystemFieldMap = new HashMap<String, Boolean>();

    static {
        // Static initializers run in text order, so the map above already exists here. Static
        // fields are listed too, and only a field named Hotel is skipped.
        Field[] declaredFields = EventUser.class.getDeclaredFields();
        for (int i = 0; i < declaredFields.length; i++) {
            if (!"Hotel".equals(declaredFields[i].getName())) {
                isSystemFieldMap.put(declaredFields[i].getName(), true);
            }
        }
    }

    /**
     * Returns a display string for the column named title and never returns null; missing values
     * become an empty string before type formatting.
     */
    public static String convert(EventUser eventUser, String title) {
        String result = null;
        Boolean aBoolean = isSystemFieldMap.get(title);

        if (aBoolean != null && aBoolean) {
            // 字段
            try {
                // Looks the field up on the runtime class; boxed primitives print as text, e.g.
                // PrintCount 3 gives "3". Any failure, including a null field value throwing on
                // toString, falls back to ExtraFields.
                Field declaredField = eventUser.getClass().getDeclaredField(title);
                result = declaredField.get(eventUser).toString();
            } catch (Exception e) {
                result = eventUser.ExtraFields.get(title);
            }
        } else {
            result = eventUser.ExtraFields.get(title);
        }
        if (result == null)
            result = "";
        // Searches the app's shared field list with a probe that carries only FieldName, so a
        // match depends on JoinField.equals; with no match the text is returned unchanged.
        List<JoinField> fields = MyApp.getInstance().fields;
        JoinField temp = new JoinField();
        temp.FieldName = title;
        int indexOf = fields.indexOf(temp);
        if (indexOf != -1) {
            JoinField joinField = fields.get(indexOf);
            // Type 6 turns exactly "true" or "True" into 是 (yes) and anything else, including an
            // empty string, into 否 (no).
            if (joinField.FieldType == 6) {
                if (result.equals("true") || result.equals("True")) {
                    result = "是";
                } else result = "否";
            } else if (joinField.FieldType == 4) {
                // Type 4 replaces every capital T with a space and drops +08:00 or +0800, e.g.
                // "T09:30:00+08:00" becomes " 09:30:00".
                if (result.contains("+0800") || result.contains("T") || result.contains("+08:00")) {
                    result = result.replace("T", " ").replace("+08:00", "").replace("+0800", "");
                }
            }
        }
        return result;
    }
}
