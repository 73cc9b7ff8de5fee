/*
 * Builds one list row per merged event user, showing a name, a phone number and an avatar, each
 * filtered through per-field display permissions. The constructor turns MyApp's field permission
 * list into a map keyed by field name. getView checks that map for RealName, Mobile and
 * EventUserJoinImage. Phone masking also reads flags from MyApp each time a row is drawn. Avatars
 * load through ImageLoader when an image reference exists; otherwise a letter icon is picked from
 * the user's pinyin initial.
 */
package com.belredex.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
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
import com.belredex.qiandao.MyApp;
import com.belredex.qiandao.R;
import com.belredex.utils.Constants;
import com.belredex.utils.MobileUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MergeUsersAdapter extends BaseAdapter {

	private BitmapManager bmpManager;

	/**
	 * Every getView call overwrites this with the current row's value, so it only reflects the
	 * most recently drawn row.
	 */
	private int CheckFromType = 0;

	private LayoutInflater mInflater;
	private int mResource;
	private List<EventUser> mList;
	private Context context;

	/**
	 * Null when MyApp holds no permission entries, so every lookup checks for null first; a field
	 * with no entry is shown normally.
	 */
	public Map<String, EventFiledSetting> filedSettingPermissionMap;

	/**
	 * The list is kept by reference. The permission map is built once here and does not follow
	 * later changes in MyApp.
	 */
	public MergeUsersAdapter(Context context, List<EventUser> mList) {
		this.mList = mList;
		this.context = context;

		List<EventFiledSetting> eventFiledPermissionList = MyApp.getInstance().EventFiledsPermissions;
		if (eventFiledPermissionList != null && !eventFiledPermissionList.isEmpty()) {
			filedSettingPermissionMap = new HashMap<String, EventFiledSetting>();
			for (EventFiledSetting efs : eventFiledPermissionList) {
				// If two entries share a FieldName, the later one replaces the earlier.
				filedSettingPermissionMap.put(efs.FieldName, efs);
			}
		}
	}

	public int getCount() {
		return mList.size();
	}

	public Object getItem(int position) {
		return mList.get(position);
	}

	public long getItemId(int position) {
		return 0;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		EventUser eu = mList.get(position);

		// Negative values clamp to zero, e.g. -1 becomes 0 while 2 stays 2.
		CheckFromType = Math.max(0, eu.CheckFromType);

		ViewHolder viewHolder;
		// Rows are recycled: a view is inflated only when none is passed in, and its child lookups
		// are cached in a ViewHolder tag. Every field below is set on each call because a reused
		// row still shows its previous user.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.merge_user_item_layout, null);
			viewHolder.imgHead = (ImageView) convertView
					.findViewById(R.id.img_user_head);
			viewHolder.imgIsSign = (ImageView) convertView
					.findViewById(R.id.img_is_sign);
			viewHolder.tvName = (TextView) convertView
					.findViewById(R.id.tv_name);
			viewHolder.tvTel = (TextView) convertView.findViewById(R.id.tv_tel);
			viewHolder.iv_choose = (ImageView) convertView.findViewById(R.id.iv_choose);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// A non-empty name is shown unless a RealName entry has IsDisplay false, which puts the
		// hide message in its place; an empty name shows the anonymous string whatever the
		// permissions say.
		if (!TextUtils.isEmpty(eu.RealName)) {
			viewHolder.tvName.setText(eu.RealName);
			if (filedSettingPermissionMap != null) {
				EventFiledSetting efsRealName = filedSettingPermissionMap
						.get("RealName");

				if (efsRealName != null && !efsRealName.IsDisplay) {
					viewHolder.tvName.setText(context.getString(
							R.string.AuthControl_HideMessage));
				}
			}
		} else {
			viewHolder.tvName.setText(context.getString(R.string.anonymous));
		}

		int spotType = MyApp.getInstance().spotType;
		// Cleared first so a null Mobile leaves the field blank instead of the recycled row's
		// number.
		viewHolder.tvTel.setText("");
		// Masking applies when not in spot mode with the hide-middle-four flag on, or when
		// LimitSeeFullMobile is exactly "True"; otherwise the number is shown in full.
		if (eu.Mobile != null) {
			// mask the middle digits of the mobile number
			if ((!MyApp.getInstance().isSpot && MyApp.getInstance().SpotUserLoginHideMobileMiddle4) ||
					"True".equals(MyApp.getInstance().LimitSeeFullMobile)) {
				
				// Numbers of 5 to 10 characters go to MobileUtils.getMobile; those of 4 or fewer
				// and 11 or more fall through to the regex.
				if (eu.Mobile.length() > 4 && eu.Mobile.length() < 11) {
					viewHolder.tvTel.setText(MobileUtils.getMobile(eu.Mobile));
				} else {
					// The lazy first group keeps everything before the last eight characters and
					// the third group keeps the final four, so "12345678901" becomes
					// "123****8901"; anything under nine characters, such as "1234", does not
					// match and is shown as is.
					Pattern p2 = Pattern.compile("^(.+?)(.{4})(.{4})$");
					Matcher m2 = p2.matcher(eu.Mobile);
					if (m2.find()) {
						viewHolder.tvTel.setText(m2.group(1) + "****"
								+ m2.group(3));
					} else {
						viewHolder.tvTel.setText(eu.Mobile);
					}
				}
			} else {

				viewHolder.tvTel.setText(eu.Mobile);
			}

			if (filedSettingPermissionMap != null) {
				EventFiledSetting efsMobile = filedSettingPermissionMap
						.get("Mobile");

				// This check runs after masking, so a hidden Mobile field shows the hide message
				// whatever the masking flags.
				if (efsMobile != null && !efsMobile.IsDisplay) {

					viewHolder.tvTel.setText(context.getString(
							R.string.AuthControl_HideMessage));
				}
			}

		}
		Log.d("123", "===log.image="+eu.EventUserJoinImage);
		// Cancelling the pending load stops a slow download for a recycled row's previous user
		// from landing here; clearing the image and setting the default background keeps the old
		// avatar off this row.
		ImageLoader.getInstance().cancelDisplayTask(viewHolder.imgHead);
		viewHolder.imgHead.setImageDrawable(null);
		viewHolder.imgHead.setBackgroundResource(R.drawable.icon_head_default);
		// The first character of FullPY picks a letter icon regardless of case, so "wang" gives
		// icon_w; an empty FullPY, a digit or a non-Latin character gets the default head.
		if (TextUtils.isEmpty(eu.EventUserJoinImage)) {

			String letter = "";
			if(!TextUtils.isEmpty( eu.FullPY)){
				letter = eu.FullPY.substring(0, 1);
			}
			if (letter.equals("A") || letter.equals("a")) {
				viewHolder.imgHead.setBackgroundResource(R.drawable.icon_a);
			}else if (letter.equals("B") || letter.equals("b")) {
				viewHolder.imgHead.setBackgroundResource(R.drawable.icon_b);
			}else if (letter.equals("C") || letter.equals("c")) {
				viewHolder.imgHead.setBackgroundResource(R.drawable.icon_c);
			}else if (letter.equals("D") || letter.equals("d")) {
				viewHolder.imgHead.setBackgroundResource(R.drawable.icon_d);
			}else if (letter.equals("E") || letter.equals("e")) {
				viewHolder.imgHead.setBackgroundResource(R.drawable.icon_e);
			}else if (letter.equals("F") || letter.equals("f")) {
				viewHolder.imgHead.setBackgroundResource(R.drawable.icon_f);
			}else if (letter.equals("G") || letter.equals("g")) {
				viewHolder.imgHead.setBackgroundResource(R.drawable.icon_g);
			}else if (letter.equals("H") || letter.equals("h")) {
				viewHolder.imgHead.setBackgroundResource(R.drawable.icon_h);
			}else if (letter.equals("I") || letter.equals("i")) {
				viewHolder.imgHead.setBackgroundResource(R.drawable.icon_i);
			}else if (letter.equals("J") || letter.equals("j")) {
				viewHolder.imgHead.setBackgroundResource(R.drawable.icon_j);
			}else if (letter.equals("K") || letter.equals("k")) {
				viewHolder.imgHead.setBackgroundResource(R.drawable.icon_k);
			}else if (letter.equals("L") || letter.equals("l")) {
				viewHolder.imgHead.setBackgroundResource(R.drawable.icon_l);
			}else if (letter.equals("M") || letter.equals("m")) {
				viewHolder.imgHead.setBackgroundResource(R.drawable.icon_m);
			}else if (letter.equals("N") || letter.equals("n")) {
				viewHolder.imgHead.setBackgroundResource(R.drawable.icon_n);
			}else if (letter.equals("O") || letter.equals("o")) {
				viewHolder.imgHead.setBackgroundResource(R.drawable.icon_o);
			}else if (letter.equals("P") || letter.equals("p")) {
				viewHolder.imgHead.setBackgroundResource(R.drawable.icon_p);
			}else if (letter.equals("Q") || letter.equals("q")) {
				viewHolder.imgHead.setBackgroundResource(R.drawable.icon_q);
			}else if (letter.equals("R") || letter.equals("r")) {
				viewHolder.imgHead.setBackgroundResource(R.drawable.icon_r);
			}else if (letter.equals("S") || letter.equals("s")) {
				viewHolder.imgHead.setBackgroundResource(R.drawable.icon_s);
			}else if (letter.equals("T") || letter.equals("t")) {
				viewHolder.imgHead.setBackgroundResource(R.drawable.icon_t);
			}else if (letter.equals("U") || letter.equals("u")) {
				viewHolder.imgHead.setBackgroundResource(R.drawable.icon_u);
			}else if (letter.equals("V") || letter.equals("v")) {
				viewHolder.imgHead.setBackgroundResource(R.drawable.icon_v);
			}else if (letter.equals("W") || letter.equals("w")) {
				viewHolder.imgHead.setBackgroundResource(R.drawable.icon_w);
			}else if (letter.equals("X") || letter.equals("x")) {
				viewHolder.imgHead.setBackgroundResource(R.drawable.icon_x);
			}else if (letter.equals("Y") || letter.equals("y")) {
				viewHolder.imgHead.setBackgroundResource(R.drawable.icon_y);
			}else if (letter.equals("Z") || letter.equals("z")) {
				viewHolder.imgHead.setBackgroundResource(R.drawable.icon_z);
			} else {
				viewHolder.imgHead
						.setBackgroundResource(R.drawable.icon_head_default);
			}

		} else {
			// Defaults to visible; only an EventUserJoinImage entry can hide the avatar, which
			// leaves the default background set above.
			boolean isVisiable = true;
			
			if (filedSettingPermissionMap != null) {
                EventFiledSetting signEventImgeageSetting=filedSettingPermissionMap.get("EventUserJoinImage");
                if(signEventImgeageSetting!=null) {
                    isVisiable=signEventImgeageSetting.IsDisplay;
                }
	        }
			
			if (!TextUtils.isEmpty(eu.EventUserJoinImage) && isVisiable) {

				// A reference starting with "http" loads as is. A bare name with no slash is sent
				// to FILE_URL formatted with the login name, with the name as path and the current
				// event id as eid. A path containing "/Uploads" is prefixed with IMAGEPATH and
				// gets the thumbnail query with height=100. Any other path is prefixed with
				// LOCALIMAGEPATH.
				if (eu.EventUserJoinImage.startsWith("http")) {
					ImageLoader.getInstance().displayImage(
							eu.EventUserJoinImage, viewHolder.imgHead);
				} else if (!eu.EventUserJoinImage.contains("/")) {
					String img = String.format(WlanPrefDef.FILE_URL,
							MyApp.getInstance().LoginName)
							+ "?path="
							+ eu.EventUserJoinImage
							+ "&eid="
							+ MyApp.getInstance().CurrentEventId;

					ImageLoader.getInstance().displayImage(img,
							viewHolder.imgHead);
				} else {

					if (eu.EventUserJoinImage.contains("/Uploads")) {
						String imagePath = Constants.IMAGEPATH
								+ eu.EventUserJoinImage;
						String path = imagePath
								+ "?iopcmd=thumbnail&type=5&height=100";
						Log.d("test", "img = " + path);
						ImageLoader.getInstance().displayImage(path,
								viewHolder.imgHead);
					} else {
						String path = Constants.LOCALIMAGEPATH
								+ eu.EventUserJoinImage;
						Log.d("test", "url = " + path);
						ImageLoader.getInstance().displayImage(path,
								viewHolder.imgHead);
					}
				}
			}
		}
		return convertView;
	}

	/**
	 * Caches the row's child views so recycled rows skip findViewById.
	 */
	class ViewHolder {
		public ImageView imgHead;
		public ImageView imgIsSign;
		public TextView tvName;
		public TextView tvTel;
		public ImageView iv_choose;
	}
}
