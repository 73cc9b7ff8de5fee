/*
 * Binds a list of event users to row views for a sign-in screen, with per-field visibility taken
 * from the app-wide field permission list. The constructor turns that list into a map keyed by
 * field name, and getView checks the map before filling the name, sign mark and time, phone number
 * and avatar of each row. Row views are reused through a ViewHolder kept in the view tag, so every
 * bind resets each widget it may have changed. Taps on a row go to the hosting activity's
 * editSignStatus, but only when the context is a SiginWayActivity.
 */
package com.belredex.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belredex.common.BitmapManager;
import com.belredex.entry.EventFiledSetting;
import com.belredex.entry.EventUser;
import com.belredex.net.WlanPrefDef;
import com.belredex.qiandao.CheckinsActivity;
import com.belredex.qiandao.MyApp;
import com.belredex.qiandao.R;
import com.belredex.qiandao.SiginWayActivity;
import com.belredex.utils.AppNetworkInfo;
import com.belredex.utils.Constants;
import com.belredex.utils.MobileUtils;
import com.belredex.utils.TimesUtils;
import com.belredex.view.MyImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TickSignEventUsersAdapter extends BaseAdapter {

	private Context context;
	/**
	 * The caller's list is kept as given; getCount, getItem and getView all read it directly, so
	 * it must not be null.
	 */
	public List<EventUser> mList;
	private boolean isSigninList = false;

	private BitmapManager bmpManager;
	/**
	 * Stays null when the app-wide permission list is null or empty, so every lookup below checks
	 * for null first. A field with no entry is shown normally.
	 */
	public Map<String, EventFiledSetting> filedSettingPermissionMap;
	public TickSignEventUsersAdapter(Context context, List<EventUser> mList) {
		this.mList = mList;
		this.context = context;

		bmpManager = new BitmapManager(BitmapFactory.decodeResource(context.getResources(),R.drawable.icon_head_default));
		List<EventFiledSetting> EventFiledsPermissions = MyApp.getInstance().EventFiledsPermissions;
		// If two settings share a FieldName, put keeps the later one.
		if(EventFiledsPermissions!=null && !EventFiledsPermissions.isEmpty()){
			filedSettingPermissionMap = new HashMap<String, EventFiledSetting>();
			for(EventFiledSetting setting:EventFiledsPermissions){
				filedSettingPermissionMap.put(setting.FieldName, setting);
			}
		}
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int arg0) {
		return mList.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		final EventUser user = mList.get(position);

		if (convertView == null) {
			holder = new ViewHolder();
			// Inflated with no parent; the holder stored in the tag lets recycled views skip the
			// findViewById calls.
			convertView = LayoutInflater.from(context).inflate(R.layout.tick_sign_event_user_item_layout, null);
			holder.imgHead = (MyImageView) convertView.findViewById(R.id.img_user_head);
			holder.imgIsSign = (ImageView) convertView.findViewById(R.id.img_is_sign);
			holder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tvTel = (TextView) convertView.findViewById(R.id.tv_tel);
			holder.tvHideField = (TextView) convertView.findViewById(R.id.tv_hide_field);
			holder.tvSignTime = (TextView) convertView.findViewById(R.id.tv_signin_time);

			holder.sign_layout_pannel = convertView.findViewById(R.id.sign_layout_pannel);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// An empty RealName falls back to the mobile. A missing "RealName" or "Mobile" entry
		// leaves the value shown.
		if(!TextUtils.isEmpty(user.RealName)){
			if(this.filedSettingPermissionMap!=null && this.filedSettingPermissionMap.get("RealName")!=null){
				if(!this.filedSettingPermissionMap.get("RealName").IsDisplay){
					holder.tvName.setText(R.string.AuthControl_HideMessage);
				}else{
					holder.tvName.setText(user.RealName);
				}
			}else{
				holder.tvName.setText(user.RealName);
			}
		}else{
			if(this.filedSettingPermissionMap!=null && this.filedSettingPermissionMap.get("Mobile")!=null){
				if(!this.filedSettingPermissionMap.get("Mobile").IsDisplay){
					holder.tvName.setText(R.string.AuthControl_HideMessage);
				}else{
					holder.tvName.setText(user.Mobile);
				}
			}else{
				holder.tvName.setText(user.Mobile);
			}
		}
		//是否签到
		holder.tvSignTime.setText("");
		// In CheckinsActivity the mark is only made visible. No state image or click listener is
		// set here, so a recycled row keeps what it had before.
		if (this.context !=null &&  this.context instanceof CheckinsActivity) {
			holder.imgIsSign.setVisibility(View.VISIBLE);
		}else {
			// IsSignInBySignLog alone picks the checked or the default image.
			if(user.IsSignInBySignLog) {
                //已经签到
                holder.imgIsSign.setImageResource(R.drawable.ssdk_oks_classic_check_checked);
                // The time is shown only on tablets and only when SpotSignTime is not empty.
                if (!TextUtils.isEmpty(user.SpotSignTime) && AppNetworkInfo.isTablet(this.context)) {
                    holder.tvSignTime.setVisibility(View.VISIBLE);
					// The first replace turns "dateThh:mm:ss" and any trailing fraction or zone
					// into "date hh:mm:ss". The second replace only matters when there was no T:
					// it cuts a trailing ":ss.fff", so "date hh:mm:ss.fff" becomes "date hh:mm".
					String strSignTime = user.SpotSignTime.replaceAll("T([0-9]+)\\:([0-9]+)\\:([0-9]+).*$", " $1:$2:$3").replaceAll("\\:([0-9]+)\\.[0-9]+$", "");
					strSignTime = TimesUtils.DateConversionMMDDHHMM(strSignTime);
                    holder.tvSignTime.setText(strSignTime);
					// A SignInTime entry with IsDisplay false swaps the formatted time for the
					// hide message, but the text view stays visible.
					if(this.filedSettingPermissionMap!=null){
						EventFiledSetting signInTime = this.filedSettingPermissionMap.get("SignInTime");
						if(signInTime!=null){
							if(!signInTime.IsDisplay){
								holder.tvSignTime.setText(R.string.AuthControl_HideMessage);
							}
						}
					}
                } else {
                    holder.tvSignTime.setVisibility(View.GONE);
                }
            }else{
                //未签到
                holder.imgIsSign.setImageResource(R.drawable.ssdk_oks_classic_check_default);
            }
			// A listener is set on every bind so that it captures this row's user, not the user of
			// a row the view held earlier. The panel is the tap target when the layout has it, and
			// the mark is used otherwise.
			if(holder.sign_layout_pannel==null){
				holder.imgIsSign.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// A tap does nothing unless the context is a SiginWayActivity.
						if (TickSignEventUsersAdapter.this.context !=null &&  TickSignEventUsersAdapter.this.context instanceof SiginWayActivity) {
							((SiginWayActivity) TickSignEventUsersAdapter.this.context).editSignStatus(user);
						}
					}
				});
			}else{
				holder.sign_layout_pannel.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (TickSignEventUsersAdapter.this.context !=null &&  TickSignEventUsersAdapter.this.context instanceof SiginWayActivity) {
							((SiginWayActivity) TickSignEventUsersAdapter.this.context).editSignStatus(user);
						}
					}
				});
			}
		}
		// Cleared first so a row whose user has no mobile shows no old number.
		holder.tvTel.setText("");
		if (user.Mobile != null) {
            // Masking applies when not in spot mode with SpotUserLoginHideMobileMiddle4 set, or
            // when LimitSeeFullMobile is exactly "True".
            if ((!MyApp.getInstance().isSpot && MyApp.getInstance().SpotUserLoginHideMobileMiddle4) || "True".equals(MyApp.getInstance().LimitSeeFullMobile)) {
				// Lengths 5 to 10 go to MobileUtils.getMobile; every other length uses the pattern
				// below.
				if(user.Mobile.length()>4 && user.Mobile.length()<11){
					holder.tvTel.setText(MobileUtils.getMobile(user.Mobile));
				}else {
					// The last eight characters form two groups of four, and the second of those
					// is kept. For example, "12345678901" gives "123", "4567" and "8901", so it
					// shows as "123****8901". Fewer than nine characters cannot match, so a value
					// of length 4 or less is shown unmasked.
					Pattern pat = Pattern.compile("^(.+?)(.{4})(.{4})$");
					Matcher mat = pat.matcher(user.Mobile);
					if (mat.find()) {
						holder.tvTel.setText(mat.group(1) + "****" + mat.group(3));
					} else {
						holder.tvTel.setText(user.Mobile);
					}
				}
            } else {
                holder.tvTel.setText(user.Mobile);
            }
			// A Mobile setting with IsDisplay false replaces the number with the hide message.
			if(this.filedSettingPermissionMap!=null){
				EventFiledSetting mobile = this.filedSettingPermissionMap.get("Mobile");
				if(mobile!=null){
					if(!mobile.IsDisplay){
						holder.tvTel.setText(R.string.AuthControl_HideMessage);
					}
				}
			}
		}else{
			// With no mobile the field stays empty unless a Mobile entry hides it, in which case
			// the hide message is shown.
			if(this.filedSettingPermissionMap!=null){
				EventFiledSetting mobile = this.filedSettingPermissionMap.get("Mobile");
				if(mobile!=null){
					if(!mobile.IsDisplay){
						holder.tvTel.setText(R.string.AuthControl_HideMessage);
					}
				}
			}
		}

		// Reset to the default head before any async load so a recycled row does not briefly show
		// the previous user's picture.
		holder.imgHead.setImageResource(R.drawable.icon_head_default);
		// Starts true, and only an EventUserJoinImage entry with IsDisplay false turns it off.
		boolean IsDisplayEventUserJoinImage = true;
		if(this.filedSettingPermissionMap!=null){
			EventFiledSetting join = this.filedSettingPermissionMap.get("EventUserJoinImage");
			if(join!=null){
				if(!join.IsDisplay){
					IsDisplayEventUserJoinImage = join.IsDisplay;
				}
			}
		}
		if (!TextUtils.isEmpty(user.EventUserJoinImage) && IsDisplayEventUserJoinImage) { // 如果存在头像，则下载头像
			String imageUrl = "";
			// A value starting with "http" is used as is. A bare name with no "/" goes through the
			// file URL built from LoginName, with path and eid query parameters added. Any other
			// value is prefixed with Constants.IMAGEPATH.
			if(user.EventUserJoinImage.startsWith("http")){
				imageUrl = user.EventUserJoinImage;
			}else {
				imageUrl = (!user.EventUserJoinImage.contains("/") ? String.format(WlanPrefDef.FILE_URL, MyApp.getInstance().LoginName) + "?path=" + user.EventUserJoinImage + "&eid=" + MyApp.getInstance().CurrentEventId : Constants.IMAGEPATH + user.EventUserJoinImage);
			}
			holder.imgHead.setTag(imageUrl);
			 if (holder.imgHead.getTag().equals(imageUrl)) {
	             ImageLoader.getInstance().displayImage(imageUrl + (imageUrl.contains("?") ? "&" : "?") + "iopcmd=thumbnail&type=5&height=100", holder.imgHead);
			 }
		}else {
			// 如果头像不存在，则按拼音首字母显示头像

			String firstChar = "";
			// The first character of FullPY picks a letter icon, ignoring case. An empty FullPY,
			// or a first character that is not A to Z, falls through to the default head.
			if (!TextUtils.isEmpty(user.FullPY)) {
				firstChar = user.FullPY.substring(0, 1);
			}
			if (firstChar.equals("A") || firstChar.equals("a")) {
				holder.imgHead.setImageResource(R.drawable.icon_a);
			}else if (firstChar.equals("B") || firstChar.equals("b")) {
				holder.imgHead.setImageResource(R.drawable.icon_b);
			}else if (firstChar.equals("C") || firstChar.equals("c")) {
				holder.imgHead.setImageResource(R.drawable.icon_c);
			}else if (firstChar.equals("D") || firstChar.equals("d")) {
				holder.imgHead.setImageResource(R.drawable.icon_d);
			}else if (firstChar.equals("E") || firstChar.equals("e")) {
				holder.imgHead.setImageResource(R.drawable.icon_e);
			}else if (firstChar.equals("F") || firstChar.equals("f")) {
				holder.imgHead.setImageResource(R.drawable.icon_f);
			}else if (firstChar.equals("G") || firstChar.equals("g")) {
				holder.imgHead.setImageResource(R.drawable.icon_g);
			}else if (firstChar.equals("H") || firstChar.equals("h")) {
				holder.imgHead.setImageResource(R.drawable.icon_h);
			}else if (firstChar.equals("I") || firstChar.equals("i")) {
				holder.imgHead.setImageResource(R.drawable.icon_i);
			}else if (firstChar.equals("J") || firstChar.equals("j")) {
				holder.imgHead.setImageResource(R.drawable.icon_j);
			}else if (firstChar.equals("K") || firstChar.equals("k")) {
				holder.imgHead.setImageResource(R.drawable.icon_k);
			}else if (firstChar.equals("L") || firstChar.equals("l")) {
				holder.imgHead.setImageResource(R.drawable.icon_l);
			}else if (firstChar.equals("M") || firstChar.equals("m")) {
				holder.imgHead.setImageResource(R.drawable.icon_m);
			}else if (firstChar.equals("N") || firstChar.equals("n")) {
				holder.imgHead.setImageResource(R.drawable.icon_n);
			}else if (firstChar.equals("O") || firstChar.equals("o")) {
				holder.imgHead.setImageResource(R.drawable.icon_o);
			}else if (firstChar.equals("P") || firstChar.equals("p")) {
				holder.imgHead.setImageResource(R.drawable.icon_p);
			}else if (firstChar.equals("Q") || firstChar.equals("q")) {
				holder.imgHead.setImageResource(R.drawable.icon_q);
			}else if (firstChar.equals("R") || firstChar.equals("r")) {
				holder.imgHead.setImageResource(R.drawable.icon_r);
			}else if (firstChar.equals("S") || firstChar.equals("s")) {
				holder.imgHead.setImageResource(R.drawable.icon_s);
			}else if (firstChar.equals("T") || firstChar.equals("t")) {
				holder.imgHead.setImageResource(R.drawable.icon_t);
			}else if (firstChar.equals("U") || firstChar.equals("u")) {
				holder.imgHead.setImageResource(R.drawable.icon_u);
			}else if (firstChar.equals("V") || firstChar.equals("v")) {
				holder.imgHead.setImageResource(R.drawable.icon_v);
			}else if (firstChar.equals("W") || firstChar.equals("w")) {
				holder.imgHead.setImageResource(R.drawable.icon_w);
			}else if (firstChar.equals("X") || firstChar.equals("x")) {
				holder.imgHead.setImageResource(R.drawable.icon_x);
			}else if (firstChar.equals("Y") || firstChar.equals("y")) {
				holder.imgHead.setImageResource(R.drawable.icon_y);
			}else if (firstChar.equals("Z") || firstChar.equals("z")) {
				holder.imgHead.setImageResource(R.drawable.icon_z);
			}else {
				holder.imgHead.setImageResource(R.drawable.icon_head_default);
			}
		}
		// Cleared on every bind, since this adapter never fills it.
		holder.tvHideField.setText("");
		return convertView;
	}

	/**
	 * Caches the row's child views. sign_layout_pannel is null when the inflated layout has no
	 * view with that id, which is why getView checks it before choosing the tap target.
	 */
	class ViewHolder {
		public MyImageView imgHead;
		public View sign_layout_pannel;
		public ImageView imgIsSign;
		public TextView tvName, tvTel, tvHideField,tvSignTime;
	}
}
