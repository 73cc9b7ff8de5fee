/*
 * Builds the rows of a user detail list: first one row per configured field of the current user,
 * then one row per scan log entry. getView picks the row type by position. Field rows are bound
 * through check, which maps each field name to a value on currentUser and hands it to setText or
 * setImage. getView then overwrites the value with a hide message when the field permission map
 * marks the field as not displayed. The field list, user and log list are held by reference, and
 * updateUser swaps the user that later getView calls read.
 */
package com.belredex.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belredex.entry.EventFiledSetting;
import com.belredex.entry.EventUser;
import com.belredex.entry.JoinField;
import com.belredex.entry.ScanLog;
import com.belredex.helper.StringUtils;
import com.belredex.net.WlanPrefDef;
import com.belredex.qiandao.MyApp;
import com.belredex.qiandao.R;
import com.belredex.qiandao.ShowImageActivity;
import com.belredex.qiandao.UserDetailActivity;
import com.belredex.utils.Constants;
import com.belredex.utils.MobileUtils;
import com.belredex.utils.TimesUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UserDetailAdapter extends BaseAdapter {

    private Context context;
    /**
     * Field rows in display order; this is the caller's own list object, so the removal in the
     * constructor also changes the caller's list.
     */
    private List<JoinField> currentEventPool;
    private EventUser currentUser;
    /**
     * Log rows shown after the field rows; may be null, in which case only field rows are counted.
     */
    private List<ScanLog> scanLogList;
    /**
     * Field name to display permission, built once in the constructor. It stays null when the app
     * has no permission list, which skips every hiding step in getView; with two settings for one
     * FieldName the later one wins, as HashMap.put replaces.
     */
    public Map<String, EventFiledSetting> filedSettingPermissionMap;

    private boolean isAlreadyAssign = false;

    public UserDetailAdapter(Context context, List<JoinField> currentEventPool, EventUser currentUser, List<ScanLog> scanLogList) {
        this.context = context;
        this.currentUser = currentUser;
        this.currentEventPool = currentEventPool;
        this.scanLogList = scanLogList;
        // 如果是工作人员登录,移除掉 签到状态显示内容
        JoinField joinField = new JoinField();
        // Probe that carries only the field name; List.remove(Object) drops the first entry equal
        // to it, and this runs only while a spot is selected (CurrentSpotId above zero).
        joinField.FieldName = "IsSignIn";
        if (MyApp.getInstance().CurrentSpotId > 0 && this.currentEventPool != null) {
            this.currentEventPool.remove(joinField);
        }
        List<EventFiledSetting> permssionList = MyApp.getInstance().EventFiledsPermissions;
        if (permssionList != null && !permssionList.isEmpty()) {
            filedSettingPermissionMap = new HashMap<String, EventFiledSetting>();
            for (EventFiledSetting item : permssionList) {
                filedSettingPermissionMap.put(item.FieldName, item);
            }
        }
    }

    /**
     * Replaces the user whose values the rows show; rows already bound keep their old text until
     * getView runs for them again.
     */
    public void updateUser(EventUser user) {
        this.currentUser = user;
    }

    @Override
    public int getItemViewType(int position) {
        // Positions below the pool size are field rows and the rest are log rows: with 5 fields,
        // position 5 is the first log row.
        if (position < currentEventPool.size()) {
            return 0;
        } else {
            return 1;
        }
    }

    @Override
    public int getViewTypeCount() {
        // Must match the two values getItemViewType returns, so the list only recycles a layout
        // into rows of the same type.
        return 2;
    }

    @Override
    public int getCount() {
        if (scanLogList == null) {
            return currentEventPool.size();
        } else {
            // Field rows plus log rows: 5 fields and 3 logs give 8 rows.
            return currentEventPool.size() + scanLogList.size();
        }
    }

    @Override
    public Object getItem(int position) {
        if (position < currentEventPool.size()) {
            return currentEventPool.get(position);
        } else {
            if (scanLogList == null) {
                return null;
            } else {
                // The log index is offset by the field count: with 5 fields, position 7 maps to
                // scanLogList.get(2).
                return scanLogList.get(position - currentEventPool.size());
            }
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = null;
        ViewHolder holder = null;
        ViewHolder2 holder2 = null;

        int type = getItemViewType(position);
        if (type == 0) {
            if (convertView == null) {
                holder = new ViewHolder();
                // Inflated without a parent. The image views start hidden and setImage shows them
                // for image fields, while setText hides them again when a recycled row becomes a
                // text row.
                view = LayoutInflater.from(context).inflate(R.layout.sign_in_success_user_detail_item, null);
                holder.tvLeft = (TextView) view.findViewById(R.id.tv_signin_success_left);
                holder.tvRight = (TextView) view.findViewById(R.id.tv_signin_success_right);
                holder.joinImage = (ImageView) view.findViewById(R.id.joinImage);
                holder.right_icon = (ImageView) view.findViewById(R.id.right_icon);
                holder.joinImage.setVisibility(View.GONE);
                holder.right_icon.setVisibility(View.GONE);
                holder.itemRoot = view;
                view.setTag(holder);
                isAlreadyAssign = false;
            } else {
                view = convertView;
                holder = (ViewHolder) view.getTag();
            }
        } else if (type == 1) {
            if (convertView == null) {
                holder2 = new ViewHolder2();
                view = LayoutInflater.from(context).inflate(R.layout.sigin_log_detail_item, null);
                holder2.tvLogLeft = (TextView) view.findViewById(R.id.tv_log_left);
                holder2.tvLogRight = (TextView) view.findViewById(R.id.tv_log_right);
                holder2.logTitle = (TextView) view.findViewById(R.id.log_title);
                holder2.logDivider = view.findViewById(R.id.log_divider);
                holder2.itemRoot = view;
                view.setTag(holder2);
                isAlreadyAssign = false;
            } else {
                view = convertView;
                holder2 = (ViewHolder2) view.getTag();
            }
        }
        switch (type) {
            case 0:
                JoinField joinField = currentEventPool.get(position);
                String text = currentEventPool.get(position).DisplayName.trim();
                holder.tvLeft.setText(text);
                // Clears values left by a recycled row before check binds the new field, so a
                // field with no value never shows the previous row's text or image.
                holder.tvRight.setText("");
                holder.joinImage.setImageDrawable(null);
                check(joinField.FieldName, text, holder, joinField);
                break;
            case 1:
                ScanLog scanLog = (ScanLog) getItem(position);
                // The title and divider appear only on the first log row, so they head the log
                // section once.
                holder2.logTitle.setVisibility(position == currentEventPool.size() ? View.VISIBLE : View.GONE);
                holder2.logDivider.setVisibility(position == currentEventPool.size() ? View.VISIBLE : View.GONE);
                if (scanLog != null) {
                    // Trims the stamp to the date part plus hh:mm:ss: a tail of T09:05:30.123
                    // becomes " 09:05:30". The second pass strips a trailing fraction from a stamp
                    // that had no T part to replace.
                    String addTime = scanLog.AddTime.replaceAll("T([0-9]+)\\:([0-9]+)\\:([0-9]+).*$", " $1:$2:$3").replaceAll("\\.[0-9]+$", "");
                    // Prefers the spot title and falls back to the spot name when the title is
                    // null.
                    holder2.tvLogLeft.setText(scanLog.SpotTitle == null ? scanLog.SpotName : scanLog.SpotTitle);
                    // Falls back to the millisecond stamp when the text stamp reduces to empty; if
                    // that parse throws, the cell shows an empty time.
                    if (TextUtils.isEmpty(addTime)) {
                        try {
                            addTime = StringUtils.getNow(Long.parseLong(scanLog.AddTimeMillisecond));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    holder2.tvLogRight.setText(addTime);
                }
                break;
        }
        // The permission override runs after binding so that it replaces what check wrote; it
        // applies only when the user's JoinId is non-zero.
        if (type == 0) {
            if (currentUser.JoinId != 0) {
                JoinField field = currentEventPool.get(position);
                if (filedSettingPermissionMap != null) {
                    EventFiledSetting setting = filedSettingPermissionMap.get(field.FieldName);
                    if (setting != null && !setting.IsDisplay) {
                        // Image rows (joinImage made visible by setImage) get the placeholder and
                        // lose their click, so the full picture cannot be opened; text rows keep
                        // tvRight and show only the hide message.
                        if (holder.joinImage.getVisibility() == View.VISIBLE) {
                            ImageLoader.getInstance().displayImage("drawable://" + R.drawable.img_hidden, holder.joinImage);
                            holder.joinImage.setOnClickListener(null);
                            holder.tvRight.setVisibility(View.GONE);
                        } else if (holder.right_icon.getVisibility() == View.VISIBLE) {
                            holder.right_icon.setImageDrawable(new BitmapDrawable());
                            holder.tvRight.setVisibility(View.VISIBLE);
                        }
                        holder.tvRight.setText(R.string.AuthControl_HideMessage);
                    }
                }
            }
        } else if (type == 1) {
            if (currentUser.JoinId != 0) {
                if (filedSettingPermissionMap != null) {
                    // Every log row follows the SignInTime permission, so hiding sign-in time also
                    // hides the time of each scan.
                    EventFiledSetting setting = filedSettingPermissionMap.get("SignInTime");
                    if (setting != null && !setting.IsDisplay) {
                        holder2.tvLogRight.setText(R.string.AuthControl_HideMessage);
                    }
                }
            }
        }
        return view;
    }

    /**
     * Binds one field row: picks the value on currentUser by field key, formats it where the key
     * needs it, and passes it to setImage for the three image keys or to setText for the rest.
     * Keys not listed are read from ExtraFields. Afterwards the row root is tagged with the
     * field's name, type, options, display name and extra object, whichever branch ran.
     */
    private void check(String key, String name, ViewHolder holder, JoinField field) {
        // Grey is the default value colour; only the unmasked mobile branch may turn it blue.
        holder.tvRight.setTextColor(Color.parseColor("#BEBEBE"));

        if (key.equals("CardImagePath")) {
            setImage(holder, currentUser.CardImagePath, name);

        } else if (key.equals("EventUserJoinImage")) {
            setImage(holder, currentUser.EventUserJoinImage, name);

        } else if (key.equals("SignImagePath")) {
            setImage(holder, currentUser.SignImagePath, name);

        } else if (key.equals("CreateTime")) {
            String createTime = "";
            if (!TextUtils.isEmpty(currentUser.CreateTime)) {
                // Keeps only hours and minutes: a tail of T09:05:30.123 becomes " 09:05". The
                // setText call after this block writes last, so the shortened form is what the row
                // shows.
                createTime = currentUser.CreateTime.replaceAll("T([0-9]+)\\:([0-9]+).*$", " $1:$2").replaceAll("\\.[0-9]+$", "");
                setText(holder, currentUser.CreateTime, name, currentUser.CreateTime);
            }
            setText(holder, createTime, name, createTime);

        } else if (key.equals("PosStatusEx")) {
            String posstatus = "";
            // A position of "0" counts as none and shows blank.
            if (currentUser.PosStatusEx != null && !currentUser.PosStatusEx.equals("0")) {
                posstatus = currentUser.PosStatusEx;
            }
            setText(holder, posstatus, name, posstatus);

        } else if (key.equals("DepartmentEx")) {
            setText(holder, currentUser.DepartmentEx, name, currentUser.DepartmentEx);
        } else if (key.equals("Company")) {
            setText(holder, currentUser.Company, name, currentUser.Company);
        } else if (key.equals("Mobile")) {
            if (currentUser.Mobile != null) {
                // 隐藏手机号中间部分
                if (((!MyApp.getInstance().isSpot && MyApp.getInstance().SpotUserLoginHideMobileMiddle4) || "True".equals(MyApp.getInstance().LimitSeeFullMobile)) && currentUser.JoinId != 0) {
                    // Numbers of 5 to 10 characters are formatted by MobileUtils.getMobile; all
                    // other lengths go through the pattern below.
                    if (currentUser.Mobile.length() > 4 && currentUser.Mobile.length() < 11) {
                        setText(holder, MobileUtils.getMobile(currentUser.Mobile), name, currentUser.Mobile);
                    } else {
                        // Keeps the last four characters, masks the four before them and keeps the
                        // rest: 12345678901 splits into 123, 4567 and 8901 and shows 123****8901.
                        // Four characters or fewer cannot match, because the pattern needs at
                        // least nine, so they show as they are.
                        Pattern p = Pattern.compile("^(.+?)(.{4})(.{4})$");
                        Matcher m = p.matcher(currentUser.Mobile);
                        if (m.find()) {
                            setText(holder, m.group(1) + "****" + m.group(3), name, currentUser.Mobile);
                        } else {
                            setText(holder, currentUser.Mobile, name, currentUser.Mobile);
                        }
                    }
                } else {
                    // Unmasked numbers turn blue only inside UserDetailActivity.
                    if (context instanceof UserDetailActivity) {
                        holder.tvRight.setTextColor(Color.BLUE);
                    }
                    setText(holder, currentUser.Mobile, name, currentUser.Mobile);
                }
            } else {
                setText(holder, "", name, "");
            }
        } else if (key.equals("IsSignIn")) {
            // Shows localized signed-in or not-signed-in text, while the raw boolean is stored as
            // the row's field value.
            setText(holder, currentUser.IsSignIn ? context.getString(R.string.sigin_ed1) : context.getString(R.string.sigin_ed_no1), name, currentUser.IsSignIn);
        } else if (key.equals("SignInCode")) {
            setText(holder, currentUser.SignInCode, name, currentUser.SignInCode);
        } else if (key.equals("IdCardNo")) {
            setText(holder, currentUser.IdCardNo, name, currentUser.IdCardNo);

        } else if (key.equals("TrackingCode")) {
            setText(holder, currentUser.TrackingCode, name, currentUser.TrackingCode);

        } else if (key.equals("SignInTime")) {
            String signInTime = "";
            if (!TextUtils.isEmpty(currentUser.SignInTime)) {
                signInTime = currentUser.SignInTime.replaceAll("T([0-9]+)\\:([0-9]+).*$", " $1:$2").replaceAll("\\.[0-9]+$", "");
            }
            setText(holder, signInTime, name, signInTime);

        } else if (key.equals("Address")) {
            setText(holder, currentUser.Address, name, currentUser.Address);

        } else if (key.equals("Email")) {
            setText(holder, currentUser.Email, name, currentUser.Email);

        } else if (key.equals("RealName")) {
            setText(holder, currentUser.RealName, name, currentUser.RealName);

        } else if (key.equals("WeiXin")) {
            setText(holder, currentUser.WeiXin, name, currentUser.WeiXin);

        } else if (key.equals("CountryEx")) {
            setText(holder, currentUser.CountryEx, name, currentUser.CountryEx);

        } else if (key.equals("CityEx")) {
            setText(holder, currentUser.CityEx, name, currentUser.CityEx);

        } else if (key.equals("UserGroup")) {
            setText(holder, currentUser.UserGroup, name, currentUser.UserGroup);

        } else if (key.equals("MemberNumber")) {
            setText(holder, currentUser.MemberNumber, name, currentUser.MemberNumber);

        } else if (key.equals("PNOpenId")) {
            setText(holder, currentUser.PNOpenId, name, currentUser.PNOpenId);

        } else if (key.equals("AddIP")) {
            setText(holder, currentUser.AddIP, name, currentUser.AddIP);

        } else if (key.equals("UpdateIP")) {
            setText(holder, currentUser.UpdateIP, name, currentUser.UpdateIP);

        } else if (key.equals("Remarks")) {
            setText(holder, currentUser.Remarks, name, currentUser.Remarks);

        } else if (key.equals("AwardLotteryIds")) {
            setText(holder, currentUser.AwardLotteryIds, name, currentUser.AwardLotteryIds);

        } else if (key.equals("SiteDiscountCode")) {
            setText(holder, currentUser.SiteDiscountCode, name, currentUser.SiteDiscountCode);

        } else if (key.equals("JoinCateName")) {
            setText(holder, currentUser.JoinCateName, name, currentUser.JoinCateName);

        } else if (key.equals("TicketTitle")) {
            setText(holder, currentUser.TicketTitle, name, currentUser.TicketTitle);

        } else if (key.equals("IdCardType")) {
            setText(holder, currentUser.IdCardType, name, currentUser.IdCardType);

        } else if (key.equals("StatusStr")) {
            setText(holder, currentUser.StatusStr, name, currentUser.StatusStr);

        } else if (key.equals("ProvinceEx")) {
            setText(holder, currentUser.ProvinceEx, name, currentUser.ProvinceEx);
        } else if (key.equals("PayTime")) {
            String payTime = "";
            if (!TextUtils.isEmpty(currentUser.PayTime)) {
                payTime = currentUser.PayTime.replaceAll("T([0-9]+)\\:([0-9]+).*$", " $1:$2").replaceAll("\\.[0-9]+$", "");
            }
            setText(holder, payTime, name, payTime);
        } else if (key.equals("IsPaid")) {
            // Shows localized paid or unpaid text and keeps the raw boolean as the field value.
            setText(holder, currentUser.IsPaid ? context.getString(R.string.event_detailinfo_perice_all) : context.getString(R.string.event_detailinfo_perice_unpay), name, currentUser.IsPaid);
        } else {
            // Other keys are read from ExtraFields. The row starts blank, so an empty map or a key
            // with no value shows nothing.
            setText(holder, "", name, "");
            for (int i = 0; i < currentUser.ExtraFields.size(); i++) {
                if (!TextUtils.isEmpty(currentUser.ExtraFields.get(key))) {
                    // GetPickUp reads yes only for "true", ignoring case and surrounding spaces;
                    // any other text reads no.
                    if ("GetPickUp".equals(key)) {
                        String value = currentUser.ExtraFields.get(key);
                        setText(holder, value != null && !TextUtils.isEmpty(value) && "true".equals(value.trim().toLowerCase()) ? context.getString(R.string.yes) : context.getString(R.string.no), name, value);
                    } else if (field.FieldType == 4) {
                        setText(holder, TimesUtils.getExtraFieldsTime(currentUser.ExtraFields.get(key)), name, currentUser.ExtraFields.get(key));
                    } else if (field.FieldType == 110) {
                        setText(holder, TimesUtils.getExtraFieldsDate(currentUser.ExtraFields.get(key)), name, currentUser.ExtraFields.get(key));
                    } else {
                        setText(holder, currentUser.ExtraFields.get(key), name, currentUser.ExtraFields.get(key));
                    }

                } else {
                    setText(holder, "", name, "");
                }

            }
        }
        // These tags ride on the row root, so anything holding the row view can tell which field
        // it shows and how that field is defined.
        holder.itemRoot.setTag(R.id.fieldName, key);
        holder.itemRoot.setTag(R.id.fieldType, field.FieldType);
        holder.itemRoot.setTag(R.id.fieldOptions, field.Options);
        holder.itemRoot.setTag(R.id.fieldDisplayName, field.DisplayName);
        holder.itemRoot.setTag(R.id.extraObject, field.ExtraObject);

    }

    /**
     * Shows an image field: turns the stored value into a loadable address, starts the
     * asynchronous load into joinImage, hides the text cell, and makes a click open
     * ShowImageActivity with the address.
     */
    private void setImage(ViewHolder holder, String rightText, final String leftText) {

        holder.tvLeft.setText(leftText);
        holder.joinImage.setVisibility(View.VISIBLE);
        holder.right_icon.setVisibility(View.VISIBLE);
        String rightTexturl = rightText;
        Log.d("test", "rightTexturl = " + rightTexturl);
        if (!TextUtils.isEmpty(rightText)) {
            // Any value that starts with http, https included, is loaded as given.
            if (!rightText.startsWith("http") && !rightText.startsWith("https")) {
                // A bare file name is loaded through the address made from WlanPrefDef.FILE_URL
                // and the login name, with path and eid query parameters added; because that
                // address has a query, the click opens it unchanged.
                if (!rightText.contains("/")) {
                    String filePath = String.format(WlanPrefDef.FILE_URL, MyApp.getInstance().LoginName);
                    filePath += "?path=" + rightText + "&eid=" + MyApp.getInstance().CurrentEventId;
                    ImageLoader.getInstance().displayImage(filePath, holder.joinImage);

                    rightText = filePath;
                } else {
                    if (rightText.contains("/storage/")) {
                        ImageLoader.getInstance().displayImage("file://" + rightText, holder.joinImage);
                        rightText = "file://" + rightText;
                    } else {
                        // Other relative paths get the Constants.IMAGEPATH prefix. The row loads a
                        // 100px-high thumbnail, while rightText keeps the plain address for the
                        // click handler.
                        rightText = Constants.IMAGEPATH + rightText;
                        String img = rightText + "?iopcmd=thumbnail&type=5&height=100";
                        Log.d("test", "img = " + img);
                        ImageLoader.getInstance().displayImage(img, holder.joinImage);
                        Log.d("test", "22222  img = " + img);
                    }
                }
            } else {
                ImageLoader.getInstance().displayImage(rightText,
                        holder.joinImage);
            }
        } else {
            // An empty value shows the placeholder drawable, and the cleared rightText selects the
            // fallback address below.
            ImageLoader.getInstance().displayImage(
                    "drawable://" + R.drawable.img_hidden,
                    holder.joinImage);
            rightText = "";
        }
        holder.tvRight.setVisibility(View.GONE);
        isAlreadyAssign = true;
        // A click requests a 500px-high thumbnail of the resolved address; local files and
        // addresses that already carry a query open as they are.
        final String finalUrl = TextUtils.isEmpty(rightText) ? "http://www" : (rightText.startsWith("file://") || rightText.contains("?")) ? rightText : rightText + "?iopcmd=thumbnail&type=5&height=500";
        holder.joinImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, ShowImageActivity.class);
                intent.putExtra("path", finalUrl);
                context.startActivity(intent);

            }
        });

    }

    /**
     * Shows a text field: writes the label and value, makes the text cell visible and hides both
     * image views, undoing any setImage state left on a recycled row.
     */
    private void setText(ViewHolder holder, String rightText, String leftText,
                         Object fieldValue) {
        holder.tvRight.setText(rightText);
        holder.tvLeft.setText(leftText);
        holder.tvRight.setVisibility(View.VISIBLE);
        holder.joinImage.setVisibility(View.GONE);
        holder.right_icon.setVisibility(View.GONE);
        isAlreadyAssign = true;
        // The raw field value goes on the row root under R.id.fieldValue, so a masked or
        // reformatted display still carries the original value.
        holder.tvLeft.setTag(leftText);
        holder.itemRoot.setTag(R.id.fieldValue, fieldValue);
    }

    /**
     * Views of one field row, stored as the row's tag so a recycled row skips the findViewById
     * lookups.
     */
    class ViewHolder {

        public TextView tvLeft;
        public TextView tvRight;
        public ImageView joinImage;
        public ImageView right_icon;
        public View itemRoot;
    }

    /**
     * Views of one scan log row, stored the same way.
     */
    class ViewHolder2 {
        public TextView tvLogLeft;
        public TextView tvLogRight;
        public TextView logTitle;
        public View logDivider;
        public View itemRoot;
    }


}
