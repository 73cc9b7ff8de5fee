/*
 * Serializable data holder for one event's details: title, summary, place, two sets of
 * coordinates, time range, ticket and join state, publisher and custom registration fields. Most
 * fields have getters and setters that store and return values as given, with no checks, copies or
 * links between fields. Many fields are also public and can be written directly, so a setter is
 * not the only way a value changes. The nested CheckCanJoin class holds fixed int codes and
 * Chinese labels for join availability, and toString prints most of the state for logging.
 */
package com.belredex.entry;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class EventDetails implements Serializable {

    public static final class CheckCanJoin {

        public static final int CanBuy = 0;
        public static final int NoStart = 1;
        public static final int SallOut = 2;
        public static final int StopApply = 3;
        public static final int ContactSponsor = 4;

        public static final String StrNoStart = "未开始报名";
        public static final String StrSallOut = "已售罄";
        public static final String StrStopApply = "已截止报名";
        public static final String StrContactSponsor = "我想参加";

    }


    private String Address;
    private String BuyTicketUrl;
    private String SessionId;
    private String Logo;
    private String TicketUrl;
    private String Title;
    /**
     * Coordinates kept as text, separate from the double Latitude and Longitude below; setting one
     * pair never updates the other.
     */
    private String GooLongitude;
    private String GooLatitude;
    /**
     * toString prints this array through Arrays.toString, which gives "null" when it was never
     * set.
     */
    public String[] ExTag;
    public ArrayList<String> EventFieldName;
    public String Summary;
    public String EventType;
    public String Province;
    public String City;
    public String PublishPhotoPath;
    public String PublishRealName;
    /**
     * month, day and year are independent ints; nothing here derives them from IntDateFrom or
     * checks their ranges.
     */
    public int month;

    public int getIsAllowBuyTicket() {
        return IsAllowBuyTicket;
    }

    public void setIsAllowBuyTicket(int isAllowBuyTicket) {
        IsAllowBuyTicket = isAllowBuyTicket;
    }

    /**
     * Public, so it can change without going through setIsAllowBuyTicket; any int is accepted, not
     * only 0 or 1.
     */
    public int IsAllowBuyTicket;
    public int day;
    public int year;
    public long EventId;
    /**
     * IntDateFrom and IntDateTo are raw long values; this class neither converts them nor checks
     * that the start is not after the end.
     */
    private long IntDateFrom;

    public String getGooLongitude() {
        return GooLongitude;
    }

    public void setGooLongitude(String gooLongitude) {
        GooLongitude = gooLongitude;
    }

    public String getGooLatitude() {
        return GooLatitude;
    }

    public void setGooLatitude(String gooLatitude) {
        GooLatitude = gooLatitude;
    }

    private long IntDateTo;
    /**
     * IsBuyTicket and IsCollection are ints rather than booleans, so any value can be stored and
     * callers decide what counts as set.
     */
    private int IsBuyTicket;
    private int IsCollection;

    public String getShareAddress() {
        return ShareAddress;
    }

    public void setShareAddress(String shareAddress) {
        ShareAddress = shareAddress;
    }

    private String ShareAddress;
    private double Latitude;
    private double Longitude;
    /**
     * IsFree is a separate flag; nothing here ties it to Price being zero or keeps the two in
     * step.
     */
    private double Price;
    public String EventUrl;

    public int getDay() {
        return day;
    }

    public void setDay(int day) {
        this.day = day;
    }

    public int getYear() {
        return year;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public int getMonth() {
        return month;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    public double getPrice() {
        return Price;
    }

    public void setPrice(double price) {
        Price = price;
    }

    public String getSessionId() {
        return SessionId;
    }

    public void setSessionId(String sessionId) {
        SessionId = sessionId;
    }

    public String getTicketUrl() {
        return TicketUrl;
    }

    public void setTicketUrl(String ticketUrl) {
        TicketUrl = ticketUrl;
    }

    public String getAddress() {
        return Address;
    }

    public void setAddress(String address) {
        Address = address;
    }

    public String getBuyTicketUrl() {
        return BuyTicketUrl;
    }

    public void setBuyTicketUrl(String buyTicketUrl) {
        BuyTicketUrl = buyTicketUrl;
    }

    public long getEventId() {
        return EventId;
    }

    public void setEventId(long eventId) {
        EventId = eventId;
    }

    public String getEventUrl() {
        return EventUrl;
    }

    public void setEventUrl(String eventUrl) {
        EventUrl = eventUrl;
    }

    public long getIntDateFrom() {
        return IntDateFrom;
    }

    public void setIntDateFrom(long intDateFrom) {
        IntDateFrom = intDateFrom;
    }

    public long getIntDateTo() {
        return IntDateTo;
    }

    public void setIntDateTo(long intDateTo) {
        IntDateTo = intDateTo;
    }

    public int getIsBuyTicket() {
        return IsBuyTicket;
    }

    public void setIsBuyTicket(int isBuyTicket) {
        IsBuyTicket = isBuyTicket;
    }

    public int getIsCollection() {
        return IsCollection;
    }

    public void setIsCollection(int isCollection) {
        IsCollection = isCollection;
    }

    public double getLatitude() {
        return Latitude;
    }

    public void setLatitude(double latitude) {
        Latitude = latitude;
    }

    public String getLogo() {

        return Logo;
    }

    public void setLogo(String logo) {
        Logo = logo;
    }

    public double getLongitude() {
        return Longitude;
    }

    public void setLongitude(double longitude) {
        Longitude = longitude;
    }

    public String getTitle() {
        return Title;
    }

    public void setTitle(String title) {
        Title = title;
    }


    private int JoinCount;
    /**
     * Public int read and written by getCheckCanJoin and setCheckCanJoin and printed by toString;
     * it has the same name as the nested constants class.
     */
    public int CheckCanJoin;
    public int CanJoinEventGroup;
    public int CurrentGroupNum;
    public long PublishUserId;
    private boolean IsFree;
    public boolean IsPrivate;

    /**
     * Has no accessor and is left out of toString, unlike ExTag.
     */
    public List<String> Extgs;

    public int getJoinCount() {
        return JoinCount;
    }

    public void setJoinCount(int joinCount) {
        JoinCount = joinCount;
    }

    public String getSummary() {
        return Summary;
    }

    public void setSummary(String summary) {
        Summary = summary;
    }

    public boolean isFree() {
        return IsFree;
    }

    public void setIsFree(boolean isFree) {
        IsFree = isFree;
    }

    /**
     * Every field starts at its Java default: null references, zero numbers, false flags, so
     * CheckCanJoin starts at 0, the CanBuy code.
     */
    public EventDetails() {
        super();
    }

    public int getCheckCanJoin() {
        return CheckCanJoin;
    }

    public void setCheckCanJoin(int checkCanJoin) {
        CheckCanJoin = checkCanJoin;
    }

    public int getCanJoinEventGroup() {
        return CanJoinEventGroup;
    }

    public void setCanJoinEventGroup(int canJoinEventGroup) {
        CanJoinEventGroup = canJoinEventGroup;
    }

    public String getEventType() {
        return EventType;
    }

    public void setEventType(String eventType) {
        EventType = eventType;
    }

    public String getProvince() {
        return Province;
    }

    public void setProvince(String province) {
        Province = province;
    }

    public String getCity() {
        return City;
    }

    public void setCity(String city) {
        City = city;
    }

    public boolean isPrivate() {
        return IsPrivate;
    }

    public void setIsPrivate(boolean isPrivate) {
        IsPrivate = isPrivate;
    }

    public ArrayList<String> getEventFieldName() {
        return EventFieldName;
    }

    public void setEventFieldName(ArrayList<String> eventFieldName) {
        EventFieldName = eventFieldName;
    }

    public String[] getExTag() {
        return ExTag;
    }

    public void setExTag(String[] exTag) {
        ExTag = exTag;
    }


    /**
     * Prints fields in a fixed order, with null strings shown as null; GooLongitude, GooLatitude,
     * Extgs, CurrentGroupNum, PublishUserId, PublishPhotoPath and PublishRealName are not
     * included, so two objects differing only there print the same.
     */
    @Override
    public String toString() {
        return "EventDetails{" +
                "Address='" + Address + '\'' +
                ", BuyTicketUrl='" + BuyTicketUrl + '\'' +
                ", EventId=" + EventId +
                ", EventUrl='" + EventUrl + '\'' +
                ", IntDateFrom=" + IntDateFrom +
                ", IntDateTo=" + IntDateTo +
                ", IsBuyTicket=" + IsBuyTicket +
                ", IsAllowBuyTicket=" + IsAllowBuyTicket +
                ", IsCollection=" + IsCollection +
                ", Latitude=" + Latitude +
                ", Logo='" + Logo + '\'' +
                ", Longitude=" + Longitude +
                ", Price=" + Price +
                ", SessionId='" + SessionId + '\'' +
                ", TicketUrl='" + TicketUrl + '\'' +
                ", Title='" + Title + '\'' +
                ", ShareAddress='" + ShareAddress + '\'' +
                ", day=" + day +
                ", year=" + year +
                ", month=" + month +
                ", JoinCount=" + JoinCount +
                ", CheckCanJoin=" + CheckCanJoin +
                ", CanJoinEventGroup=" + CanJoinEventGroup +
                ", Summary='" + Summary + '\'' +
                ", EventType='" + EventType + '\'' +
                ", Province='" + Province + '\'' +
                ", City='" + City + '\'' +
                ", IsPrivate=" + IsPrivate +
                ", EventFieldName=" + EventFieldName +
                ", IsFree=" + IsFree +
                ", ExTag=" + Arrays.toString(ExTag) +
                '}';
    }
}
