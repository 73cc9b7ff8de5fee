/*
 * Fills a list of label and value rows that describe one signed-in attendee. The constructor picks
 * the allowed field list and indexes the app-wide display permissions by field name. The allowed
 * list comes from the user's join category, else the first category, else the event pool. getView
 * maps each row key in mList either to a fixed ticket or category column, or, through the parallel
 * displayName list, to a field that check renders as text, an image, the QR icon or a paid/unpaid
 * icon. A final pass swaps the value for a hidden marker when the permission map says the field is
 * not displayed. All rows share the isAlreadyAssign flag: setText and setPayText raise it, and
 * only a freshly inflated row clears it.
 */
package com.belredex.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.belredex.entry.EventFiledSetting;
import com.belredex.entry.EventUser;
import com.belredex.entry.JoinCate;
import com.belredex.entry.JoinField;
import com.belredex.net.WlanPrefDef;
import com.belredex.qiandao.MyApp;
import com.belredex.qiandao.R;
import com.belredex.qiandao.ShowImageActivity;
import com.belredex.utils.Constants;
import com.belredex.utils.MobileUtils;
import com.belredex.utils.TimesUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * mList supplies the row keys, and displayName is read at the same positions with its entries used
 * as field names, so the two lists are meant to line up index by index.
 */
public class SigninSuccessUserDetailAdapter extends BaseAdapter {

    private Context context;
    private List<String> mList;
    private EventUser currentSigninUser;
    private List<String> displayName;
    private List<JoinCate> JoinCates;
    private List<JoinField> currentEventPool;

    /**
     * Adapter-wide rather than per row: it is raised by setText and setPayText and lowered only
     * when getView inflates a new row, so a recycled row can find it already true from an earlier
     * row.
     */
    private boolean isAlreadyAssign = false;

    public SigninSuccessUserDetailAdapter(Context context, List<String> mList, List<String> displayName, List<JoinCate> list, EventUser currentSigninUser, List<JoinField> currentEventPool) {
        this.mList = mList;
        this.context = context;
        this.displayName = displayName;
        this.JoinCates = list;
        this.currentSigninUser = currentSigninUser;
        this.currentEventPool = currentEventPool;
        // If several categories carry the user's JoinCateId the last one wins. With no match, or a
        // null JoinFields on the match, the first category's fields are used. If those are null as
        // well, fields stays null and check lets every field through.
        if (list != null && list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).CateId == currentSigninUser.JoinCateId) {
                    fields = list.get(i).JoinFields;
                }
            }

            if (fields == null) {
                fields = list.get(0).JoinFields;
            }
            Log.e("12345", "--1--" + new Gson().toJson(fields));
        }else{
            fields = currentEventPool;
            Log.e("12345", "--2--" + new Gson().toJson(fields));
        }

        // The map is built only when permissions exist; otherwise it stays null and getView skips
        // its hide pass. If two settings share a FieldName, the later one replaces the earlier.
        List<EventFiledSetting> filedSettingPermissionList = MyApp.getInstance().EventFiledsPermissions;
        if (filedSettingPermissionList != null && !filedSettingPermissionList.isEmpty()) {
            filedSettingPermissionMap = new HashMap<>();
            for (EventFiledSetting filed : filedSettingPermissionList) {
                filedSettingPermissionMap.put(filed.FieldName, filed);
            }
        }
    }

    /**
     * Only swaps the user; rows show the new values the next time getView runs for them, as
     * nothing here notifies the list.
     */
    public void updateUser(EventUser currentSigninUser) {
        this.currentSigninUser = currentSigninUser;
    }

    @Override
    public int getCount() {
        if (mList != null && !mList.isEmpty() && mList.size() > 0) {
            return mList.size();
        } else {
            return 0;
        }
    }

    @Override
    public String getItem(int position) {
        // A missing list or an index past the end yields "", which matches no fixed column and
        // falls through to the field lookup.
        if (mList != null && !mList.isEmpty() && mList.size() > 0) {
            if (position >= mList.size()) {
                return "";
            } else {
                String text = mList.get(position);
                return text;
            }
        } else {
            return "";
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Views are found once per inflated row and cached on its tag, so recycled rows reuse the
        // same holder.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.sign_in_success_user_detail_item, null);
            holder.tvLeft = (TextView) convertView.findViewById(R.id.tv_signin_success_left);
            holder.tvRight = (TextView) convertView.findViewById(R.id.tv_signin_success_right);
            holder.joinImage = (ImageView) convertView.findViewById(R.id.joinImage);
            holder.right_icon = (ImageView) convertView.findViewById(R.id.right_icon);
            convertView.setTag(holder);
            isAlreadyAssign = false;
        } else {
            holder = (ViewHolder) convertView.getTag();

        }
        // Each fixed column is accepted under either its Chinese label or its property name, and
        // the Chinese label is always what goes into the left text.
        String field = getItem(position).trim();
        if (field.equals("票种名称") || field.equals("TicketTitle")) {

            setText(holder, (currentSigninUser.TicketTitle == null ? "" : currentSigninUser.TicketTitle), "票种名称");
        } else if (field.equals("通道名称") || field.equals("JoinCateName")) {
            setText(holder, (currentSigninUser.JoinCateName == null ? "" : currentSigninUser.JoinCateName), "通道名称");

        } else if (field.equals("票种价格") || field.equals("TicketPrice")) {

            setText(holder, (currentSigninUser.TicketPrice == null ? "" : currentSigninUser.TicketPrice), "票种价格");

        } else if (field.equals("票种编号") || field.equals("TicketId")) {

            setText(holder, (currentSigninUser.TicketId + ""), "票种编号");

        } else if (field.equals("通道编号") || field.equals("JoinCateId")) {

            setText(holder, (currentSigninUser.JoinCateId + ""), "通道编号");
        } else {
            //先设置默认的 ，再判断显示隐藏
            JoinField joinField = new JoinField();

            // When displayName is null or empty, rows that are not fixed columns get no new
            // content in this branch.
            if (displayName != null && !displayName.isEmpty()) {

                // The displayName entry becomes the FieldName. The lookup in fields goes through
                // JoinField's equals via contains and indexOf, and a hit replaces the stub so the
                // configured DisplayName is used as the label.
                joinField.FieldName = (displayName == null || position >= displayName.size()) ? "" : displayName.get(position);

                if (fields != null && fields.size() > 0 && fields.contains(joinField)){
                    joinField = fields.get(fields.indexOf(joinField));
                }else {
                    joinField.DisplayName = (displayName == null || position >= displayName.size()) ? "" : displayName.get(position);
                }
                // From here on, field holds the label, which may be null. The null guards below
                // depend on that.
                field = joinField.DisplayName;

                holder.tvLeft.setText(joinField.DisplayName);

                // First render by the row's own field name; the block below may render again and
                // overwrite it.
                check(joinField.FieldName, field, holder);

                if (!(displayName == null || displayName.size() <= 0) && field != null) {//根据提交的name 来判断

                    // With equal-length lists, the row whose mList key equals this label is
                    // located, and its displayName entry is rendered. For example, a label found
                    // at index 3 of mList leads to check(displayName.get(3), ...).
                    if (mList != null && displayName != null && mList.size() == displayName.size()) {

                        int positionTmp = mList.indexOf(field.trim());
                        if (positionTmp >= 0) {
                            check((displayName == null || positionTmp >= displayName.size()) ? "" : displayName.get(positionTmp), field, holder);
                        }
                    }
                } else {//根据当前通道的字段进行展示

                    // Reached when the label is null: it is looked up among the user's category
                    // fields, then among the event pool unless a text has already been set.
                    if (JoinCates != null) {
                        for (int i = 0; i < JoinCates.size(); i++) {
                            if (JoinCates.get(i).CateId == (int) currentSigninUser.JoinCateId) {
                                List<JoinField> fieldList = JoinCates.get(i).JoinFields;
                                for (int j = 0; j < fieldList.size(); j++) {
                                    if (fieldList.get(j).DisplayName.equals(field)) {
                                        check(fieldList.get(j).FieldName, field, holder);
                                    }
                                }

                                if (isAlreadyAssign)
                                    continue;

                                if (currentEventPool != null) {
                                    for (int k = 0; k < currentEventPool.size(); k++) {
                                        if (currentEventPool.get(k).DisplayName.equals(field)) {
                                            check(currentEventPool.get(k).FieldName, field, holder);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }


        // A row labelled 匹配二维码 always ends with the QR icon, replacing whatever check drew.
        if (field != null
                && "匹配二维码".equals(field.trim())) {
            setTrackingCode(holder, currentSigninUser.TrackingCode, field);
        }

        // The permission key is the displayName entry at this position, not the label shown on the
        // left.
        if (displayName != null && displayName.size() > 0 && position < displayName.size()) {//展示或者隐藏
            String displayFiledName = displayName.get(position);
            if (filedSettingPermissionMap != null) {
                EventFiledSetting filedSetting = filedSettingPermissionMap.get(displayFiledName);
                if (filedSetting != null) {
                    if (!filedSetting.IsDisplay) {//不展示，其他类型的字段走check设置为 隐藏
                        // What check left visible decides the branch. An image or QR row gets the
                        // hidden placeholder and loses its click. A pay-icon row gets a blank icon
                        // and visible right text, so the marker below shows instead.
                        if (holder.joinImage.getVisibility() == View.VISIBLE) {//图片
                            ImageLoader.getInstance().displayImage("drawable://" + R.drawable.img_hidden, holder.joinImage);
                            holder.joinImage.setOnClickListener(null);
                            holder.tvRight.setVisibility(View.GONE);
                        } else if (holder.right_icon.getVisibility() == View.VISIBLE) {//图标
                            holder.right_icon.setImageDrawable(new BitmapDrawable());
                            holder.tvRight.setVisibility(View.VISIBLE);
                        }
                        holder.tvRight.setText("信息已隐藏");
                    }
                }
            }
        }

        return convertView;
    }
    /**
     * Chosen once in the constructor; null or empty means check allows every field name.
     */
    List<JoinField> fields = null;//当前通道的字段

    /**
     * 校验是否展示
     */
    private void check(String fieldName, String text, ViewHolder holder) {


        // The stub carries only a name, so membership depends on JoinField's equals; a field not
        // in a non-empty list is rendered with an empty value but keeps its label.
        JoinField field = new JoinField();
        field.FieldName = fieldName;

        boolean show = true;
        if (fields != null && fields.size() > 0) {
            if (!fields.contains(field)) {
                show = false;//不在允许范围内
            }
        }

        if (!show) {
            setText(holder, "", text);//不显示设置为空
            return;
        }

        // The first replace turns everything from T on into a space plus hours and minutes, so
        // T09:05:30.5 becomes " 09:05" and seconds and fraction are dropped.
        if (fieldName.equals("CreateTime") && !TextUtils.isEmpty(currentSigninUser.CreateTime)) {
            String timerText = currentSigninUser.CreateTime.replaceAll("T([0-9]+)\\:([0-9]+).*$", " $1:$2");
            // Only has an effect when there was no T to match: it strips a trailing dot and
            // digits.
            timerText = timerText.replaceAll("\\.[0-9]+$", "");
            setText(holder, timerText, text);
        } else if (fieldName.equals("EventUserJoinImage")) {
            setImage(holder, currentSigninUser.EventUserJoinImage, text);
        } else if (fieldName.equals("TrackingCode")) {
            setTrackingCode(holder, currentSigninUser.TrackingCode, text);
        } else if (fieldName.equals("CardImagePath")) {
            setText(holder, currentSigninUser.CardImagePath, text);
        } else if (fieldName.equals("PosStatusEx")) {
            setText(holder, currentSigninUser.PosStatusEx, text);
        } else if (fieldName.equals("DepartmentEx")) {
            setText(holder, currentSigninUser.DepartmentEx, text);
        } else if (fieldName.equals("Company")) {
            setText(holder, currentSigninUser.Company, text);
        } else if (fieldName.equals("Mobile")) {

            if (currentSigninUser.Mobile != null) {
                // Masking applies when the login is not a spot login and middle-four hiding is on,
                // or when LimitSeeFullMobile is exactly "True".
                if ((!MyApp.getInstance().isSpot && MyApp.getInstance().SpotUserLoginHideMobileMiddle4) || "True".equals(MyApp.getInstance().LimitSeeFullMobile)) {
                    // Lengths 5 to 10 go to MobileUtils. Lengths of 4 or less fall to the regex,
                    // which needs at least 9 characters, so they are shown unchanged.
                    if (currentSigninUser.Mobile.length() > 4 && currentSigninUser.Mobile.length() < 11) {
                        setText(holder, MobileUtils.getMobile(currentSigninUser.Mobile), text);
                    } else {
                        // The last 8 characters split into two groups of 4; the first group is
                        // starred. For example, ABCDEFGHIJK becomes ABC****HIJK.
                        Pattern p = Pattern.compile("^(.+?)(.{4})(.{4})$");
                        Matcher m = p.matcher(currentSigninUser.Mobile);
                        if (m.find()) {
                            setText(holder, m.group(1) + "****" + m.group(3), text);
                        } else {
                            setText(holder, (currentSigninUser.Mobile), text);
                        }
                    }
                } else {
                    setText(holder, (currentSigninUser.Mobile), text);
                }
            } else {
                setText(holder, (currentSigninUser.Mobile), text);
            }
        } else if (fieldName.equals("IsSignIn")) {
            // A boolean, so it always renders as one of the two fixed status words.
            setText(holder, (currentSigninUser.IsSignIn == true ? "已签到" : "未签到"), text);
        } else if (fieldName.equals("SignInCode")) {
            setText(holder, (currentSigninUser.SignInCode), text);
        } else if (fieldName.equals("IdCardNo")) {
            setText(holder, (currentSigninUser.IdCardNo), text);
        } else if (fieldName.equals("TrackingCode")) {
            setText(holder, (currentSigninUser.TrackingCode), text);
        } else if (fieldName.equals("SignInTime")) {
            // Server-style text containing T is trimmed like CreateTime; anything else is passed
            // to TimesUtils as a millisecond string.
            if (!TextUtils.isEmpty(currentSigninUser.SignInTime) && currentSigninUser.SignInTime.contains("T")) {
                String timerText = currentSigninUser.SignInTime.replaceAll("T([0-9]+)\\:([0-9]+).*$", " $1:$2");
                timerText = timerText.replaceAll("\\.[0-9]+$", "");
                setText(holder, timerText, text);
            } else {
                setText(holder, TimesUtils.formatMillis2Time(currentSigninUser.SignInTime), text);
            }

        } else if (fieldName.equals("Address")) {
            setText(holder, (currentSigninUser.Address), text);
        } else if (fieldName.equals("Email")) {
            setText(holder, (currentSigninUser.Email), text);
        } else if (fieldName.equals("RealName")) {
            setText(holder, (currentSigninUser.RealName), text);
        } else if (fieldName.equals("WeiXin")) {
            setText(holder, (currentSigninUser.WeiXin), text);
        } else if (fieldName.equals("CountryEx")) {
            setText(holder, (currentSigninUser.CountryEx), text);
        } else if (fieldName.equals("CityEx")) {
            setText(holder, (currentSigninUser.CityEx), text);
        } else if (fieldName.equals("UserGroup")) {
            setText(holder, (currentSigninUser.UserGroup), text);
        } else if (fieldName.equals("MemberNumber")) {
            setText(holder, (currentSigninUser.MemberNumber), text);
        } else if (fieldName.equals("PNOpenId")) {
            setText(holder, (currentSigninUser.PNOpenId), text);
        } else if (fieldName.equals("AddIP")) {
            setText(holder, (currentSigninUser.AddIP), text);
        } else if (fieldName.equals("UpdateIP")) {
            setText(holder, (currentSigninUser.UpdateIP), text);
        } else if (fieldName.equals("Remarks")) {
            setText(holder, (currentSigninUser.Remarks), text);
        } else if (fieldName.equals("AwardLotteryIds")) {
            setText(holder, (currentSigninUser.AwardLotteryIds), text);
        } else if (fieldName.equals("SiteDiscountCode")) {

            setText(holder, (currentSigninUser.SiteDiscountCode), text);
        } else if (fieldName.equals("IdCardType")) {

            setText(holder, (currentSigninUser.IdCardType), text);

        } else if (fieldName.equals("StatusStr")) {
            setText(holder, (currentSigninUser.StatusStr), text);
        } else if (fieldName.equals("ProvinceEx")) {
            setText(holder, (currentSigninUser.ProvinceEx), text);
        } else if (fieldName.equals("PayTime")) {
            // A non-null value is parsed to millis and formatted back through TimesUtils; a null
            // one shows empty.
            setText(holder, (currentSigninUser.PayTime != null ? TimesUtils.formatMillis2Time(TimesUtils.formatTime2Millis(currentSigninUser.PayTime)) : ""), text);
        } else if (fieldName.equals("IsPaid")) {

            // The paid flag picks the icon, and the status word is stored in the hidden right
            // text.
            setPayText(holder, currentSigninUser.IsPaid, (currentSigninUser.IsPaid == true ? "已支付" : "未支付"), text);
        } else {

                // GetPickUp renders 是 only when the extra field, trimmed and lowercased, equals
                // "true"; missing or other values give 否.
                if ("GetPickUp".equals(fieldName)) {
                    String twoCondition = currentSigninUser.ExtraFields.get(fieldName);

                    if (!TextUtils.isEmpty(twoCondition) && "true".equals(twoCondition.trim().toLowerCase())) {
                        setText(holder, ("是"), text);
                    } else {
                        setText(holder, ("否"), text);
                    }
                } else {
                    // Any other field name is read from ExtraFields as is.
                    setText(holder, (currentSigninUser.ExtraFields.get(fieldName)), text);
                }
        }

    }

    /**
     * This shows the fixed QR icon in joinImage with right_icon visible and the right text gone.
     * The hide step in getView relies on that visibility.
     */
    private void setTrackingCode(ViewHolder holder, String trackingCode, String mobile) {
        holder.tvRight.setVisibility(View.GONE);
        holder.right_icon.setVisibility(View.VISIBLE);
        holder.joinImage.setVisibility(View.VISIBLE);
        holder.joinImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        holder.joinImage.setImageResource(R.drawable.icon_qr_code);
        // Cleared so a recycled row does not keep opening an image set up for an earlier attendee.
        holder.joinImage.setOnClickListener(null);
    }

    /**
     * An http path is loaded as is. A path containing "/Uploads" gets the IMAGEPATH prefix and a
     * 100-high thumbnail. Other paths containing "/" get LOCALIMAGEPATH. A bare name is fetched
     * through the file URL for the current login and event.
     */
    private void setImage(ViewHolder holder, String imagePath, String joinImage) {
        String finalImagePath = "";
        if (!TextUtils.isEmpty(imagePath)) {
            // The http prefix test also matches https URLs, so both load the path directly.
            if (imagePath.startsWith("http") || imagePath.startsWith("https")) {
                ImageLoader.getInstance().displayImage(imagePath, holder.joinImage);
                finalImagePath = imagePath;
            } else if (imagePath.contains("/")) {
                if (imagePath.contains("/Uploads")) {
                    finalImagePath = Constants.IMAGEPATH + imagePath;
                    ImageLoader.getInstance().displayImage((finalImagePath + "?iopcmd=thumbnail&type=5&height=100"), holder.joinImage);
                } else {
                    finalImagePath = Constants.LOCALIMAGEPATH + imagePath;
                    ImageLoader.getInstance().displayImage(finalImagePath, holder.joinImage);
                }
            } else {
                finalImagePath = String.format(WlanPrefDef.FILE_URL, MyApp.getInstance().LoginName) + "?path=" + imagePath + "&eid=" + MyApp.getInstance().CurrentEventId;
                ImageLoader.getInstance().displayImage(finalImagePath, holder.joinImage);
            }
        }
        // The image area is shown even when imagePath is empty and nothing new was loaded.
        holder.tvRight.setVisibility(View.GONE);
        holder.right_icon.setVisibility(View.VISIBLE);
        holder.joinImage.setVisibility(View.VISIBLE);
        // Uploads images open a 500-high thumbnail instead of the 100-high one shown in the row;
        // other paths open as loaded, and an empty path opens the fixed placeholder URL.
        if (!TextUtils.isEmpty(finalImagePath) && imagePath.contains("/Uploads")) {
            final String finalUrl = TextUtils.isEmpty(finalImagePath) ? "http://www" : finalImagePath + "?iopcmd=thumbnail&type=5&height=500";
            holder.joinImage.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    Intent intent = new Intent(context, ShowImageActivity.class);
                    intent.putExtra("path", finalUrl);
                    context.startActivity(intent);

                }
            });
        } else {
            final String finalUrl = TextUtils.isEmpty(finalImagePath) ? "http://www" : finalImagePath;
            holder.joinImage.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    Intent intent = new Intent(context, ShowImageActivity.class);
                    intent.putExtra("path", finalUrl);
                    context.startActivity(intent);
                }
            });

        }

    }

    private void setText(ViewHolder holder, String mobile, String message) {
        // Hides both images and shows the value as text. Raising isAlreadyAssign here is what lets
        // getView skip the event-pool lookup.
        holder.right_icon.setVisibility(View.GONE);
        holder.joinImage.setVisibility(View.GONE);
        holder.tvRight.setVisibility(View.VISIBLE);
        holder.tvRight.setText(mobile);
        holder.tvLeft.setText(message);
        isAlreadyAssign = true;
    }

    private void setPayText(ViewHolder holder, boolean isSuccess, String mobile, String message) {
        // The paid state is shown only by the icon; tvRight keeps the status word while hidden,
        // which the hide pass in getView can reveal.
        holder.right_icon.setVisibility(View.VISIBLE);
        if (isSuccess) {
            holder.right_icon.setImageResource(R.drawable.signresult_paysuccess);
        } else {
            holder.right_icon.setImageResource(R.drawable.signresult_payno);
        }
        holder.joinImage.setVisibility(View.GONE);
        holder.tvRight.setVisibility(View.GONE);
        holder.tvRight.setText(mobile);
        holder.tvLeft.setText(message);
        isAlreadyAssign = true;
    }

    /**
     * 显示隐藏
     */
    public Map<String, EventFiledSetting> filedSettingPermissionMap;

    /**
     * Holds the row's views; right_icon and joinImage visibility tell the hide pass which kind of
     * value the row shows.
     */
    class ViewHolder {
        public TextView tvLeft, tvRight;
        public ImageView joinImage;
        public ImageView right_icon;
    }

}
