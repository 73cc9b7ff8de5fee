/*
 * Binds a list of event users to list rows, showing each user's name, phone number, optional
 * sign-in time, a signed-in marker, an avatar and the values of extra fields. At construction, the
 * app-wide EventFiledsPermissions list is indexed by field name, and getView checks that map for
 * each row: a setting whose IsDisplay is false replaces the field's text with the hide message or
 * suppresses the photo. updateHideFiled chooses which extra fields are printed, either from saved
 * preferences or from the caller's list, keeping only those also present in the join-field list.
 * setSpot and setSigninList change how rows are drawn from the next getView call on.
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

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.belredex.common.BitmapManager;
import com.belredex.entry.EventFiledSetting;
import com.belredex.entry.EventUser;
import com.belredex.entry.JoinField;
import com.belredex.entry.Spot;
import com.belredex.net.WlanPrefDef;
import com.belredex.qiandao.CheckinsActivity;
import com.belredex.qiandao.MyApp;
import com.belredex.qiandao.R;
import com.belredex.qiandao.utils.SharedPreferenceUtil;
import com.belredex.utils.Constants;
import com.belredex.utils.MobileUtils;
import com.belredex.view.MyImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.reflect.Field;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EventUsersAdapter extends BaseAdapter {
	private Context context;
	/**
	 * getCount, getItem and getView read this list directly, so it must not be null, and any
	 * change to it needs notifyDataSetChanged before the rows reflect it.
	 */
	public List<EventUser> mList;
	/**
	 * Extra fields printed one per line in tvHideField; it is non-null once updateHideFiled has
	 * returned.
	 */
	List<JoinField> hideFieldList;
	/**
	 * When non-null, updateHideFiled keeps only hide fields that are equal to an entry here, since
	 * retainAll uses JoinField.equals.
	 */
	List<JoinField> joinFieldList2;
	private BitmapManager bmpManager;
	public Spot mSpot;
	/**
	 * Keyed by FieldName, so a later setting with the same name replaces an earlier one. It stays
	 * null when the app-wide list is null or empty, and every check in getView treats null as
	 * showing every field.
	 */
	public Map<String, EventFiledSetting> filedSettingPermissionMap;
	private boolean isSigninList = false;
	boolean bindMore = false;

	public void setSpot(Spot spot) {
		mSpot = spot;
	}

	public void setBindMoreData(boolean bind) {
		bindMore = bind;
	}

	/**
	 * joinFieldList2 must be assigned before updateHideFiled runs, because the filtering step in
	 * that method reads it.
	 */
	public EventUsersAdapter(Context context, final List<EventUser> list, List<JoinField> hideField,
			List<JoinField> joinFieldList) {
		this.mList = list;
		this.context = context;
		joinFieldList2 = joinFieldList;
		bmpManager = new BitmapManager(
				BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_head_default));

		// The map is built once here, so later changes to the app-wide settings list are not
		// reflected in this adapter.
		List<EventFiledSetting> setting = MyApp.getInstance().EventFiledsPermissions;
		if (setting != null) {
			if (!setting.isEmpty()) {
				filedSettingPermissionMap = new HashMap<String, EventFiledSetting>();
				for (EventFiledSetting s : setting) {
					filedSettingPermissionMap.put(s.FieldName, s);
				}
			}
		}
		updateHideFiled(hideField);
	}

	/**
	 * In SIGN_MODE 2 the argument is ignored and the list comes from a JSON string saved under the
	 * current event id; otherwise the argument is used as given, and the retainAll below then
	 * trims the caller's own list in place.
	 */
	public void updateHideFiled(List<JoinField> hideField) {
		if (MyApp.getInstance().SIGN_MODE == 2) {
			SharedPreferenceUtil mSharedPreferenceUtil = SharedPreferenceUtil.getInstance();
			String fileds = mSharedPreferenceUtil.getString(MyApp.getInstance().CurrentEventId + "");
			Type listType = new TypeToken<List<JoinField>>() {
			}.getType();
			Gson gson = new Gson();
			// Gson returns null for a null string, which the check below turns into an empty list;
			// malformed JSON makes Gson throw, and that exception leaves this method.
			hideFieldList = gson.fromJson(fileds, listType);
		} else
			hideFieldList = hideField;

		if (hideFieldList == null) {
			hideFieldList = new ArrayList<>();
		}

		// For example, hide fields [A, B, C] with join fields [B, C, D] leave [B, C].
		if (joinFieldList2 != null)
			hideFieldList.retainAll(joinFieldList2);
	}

	public void setSigninList(boolean isSigninList) {
		this.isSigninList = isSigninList;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		final EventUser data = mList.get(position);
		// Each inflated row looks up its child views once and keeps them in its tag. A recycled
		// row brings the previous user's values, so every view below is reset or overwritten on
		// each call.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.event_user_item_layout, null);
			holder.imgHead = (MyImageView) convertView.findViewById(R.id.img_user_head);
			holder.imgIsSign = (ImageView) convertView.findViewById(R.id.img_is_sign);
			holder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tvTel = (TextView) convertView.findViewById(R.id.tv_tel);
			holder.tvHideField = (TextView) convertView.findViewById(R.id.tv_hide_field);
			holder.tvSignTime = (TextView) convertView.findViewById(R.id.tv_signin_time);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// When RealName is empty the name line shows Mobile instead, and the permission checked
		// follows the value shown: the RealName setting for a name and the Mobile setting for the
		// number.
		if (!TextUtils.isEmpty(data.RealName)) {
			if (filedSettingPermissionMap != null) {
				if (filedSettingPermissionMap.get("RealName") != null && !filedSettingPermissionMap.get("RealName").IsDisplay) {
					holder.tvName.setText(R.string.AuthControl_HideMessage);
				} else
					holder.tvName.setText(data.RealName);
			} else
				holder.tvName.setText(data.RealName);
		} else {
			if (filedSettingPermissionMap != null) {
				if (filedSettingPermissionMap.get("Mobile") != null && !filedSettingPermissionMap.get("Mobile").IsDisplay) {
					holder.tvName.setText(R.string.AuthControl_HideMessage);
				} else
					holder.tvName.setText(data.Mobile);
			} else
				holder.tvName.setText(data.Mobile);

		}
		if (isSigninList) {
			holder.tvSignTime.setVisibility(View.VISIBLE);
			// The first replace turns a value ending "T08:05:09.123" into one ending " 08:05:09".
			// The second strips a trailing fraction that the first pattern did not remove.
			holder.tvSignTime.setText(
					data.LastScanTime.replaceAll("T([0-9]+)\\:([0-9]+)\\:([0-9]+).*$", " $1:$2:$3").replaceAll("\\.[0-9]+$", ""));
			if (filedSettingPermissionMap != null) {
				EventFiledSetting mobileFiled = filedSettingPermissionMap.get("SignInTime");
				if (mobileFiled != null) {
					if (!mobileFiled.IsDisplay) {
						holder.tvSignTime.setText(R.string.AuthControl_HideMessage);
					}
				}
			}

		}
		// Inside CheckinsActivity the marker is always shown. Elsewhere, a spot with nonzero
		// SpotType uses IsSignInBySignLog, and any other case uses IsSignIn.
		if (context != null && context instanceof CheckinsActivity) {
			holder.imgIsSign.setVisibility(View.VISIBLE);
		} else {
			if (mSpot != null && mSpot.SpotType != 0) {
				if (data.IsSignInBySignLog) {
					holder.imgIsSign.setVisibility(View.VISIBLE);
				} else {
					holder.imgIsSign.setVisibility(View.GONE);
				}
			} else {
				if (data.IsSignIn) {
					holder.imgIsSign.setVisibility(View.VISIBLE);
				} else {
					holder.imgIsSign.setVisibility(View.GONE);
				}
			}
		}
		// Cleared first, so a recycled row shows no old number when Mobile is null and no hide
		// message applies.
		holder.tvTel.setText("");
		if ((data.Mobile) != null) {
			// Masking applies when the user is not in spot mode and SpotUserLoginHideMobileMiddle4
			// is set, or when LimitSeeFullMobile equals exactly "True", with case mattering.
			if ((!MyApp.getInstance().isSpot && MyApp.getInstance().SpotUserLoginHideMobileMiddle4)
					|| "True".equals(MyApp.getInstance().LimitSeeFullMobile)) {
				// Numbers of 5 to 10 characters are handled by MobileUtils.getMobile; shorter and
				// longer ones go to the pattern below.
				if (data.Mobile.length() > 4 && data.Mobile.length() < 11) {
					holder.tvTel.setText(MobileUtils.getMobile(data.Mobile));
				} else {
					// The lazy first group takes at least one character and the last two groups
					// take exactly four each, so a match needs 9 or more characters. For example,
					// "12345678901" splits into "123", "4567" and "8901", giving "123****8901".
					// Numbers of 4 or fewer characters do not match and are shown unchanged.
					Pattern pattern = Pattern.compile("^(.+?)(.{4})(.{4})$");
					Matcher matcher = pattern.matcher(data.Mobile);
					if (matcher.find()) {
						String temp = matcher.group(1) + "****" + matcher.group(3);
						holder.tvTel.setText(temp);
					} else
						holder.tvTel.setText(data.Mobile);
				}
			} else {
				holder.tvTel.setText(data.Mobile);
			}
			// A Mobile setting with IsDisplay false replaces the number with the hide message.
			if (filedSettingPermissionMap != null) {
				EventFiledSetting mobileFiled = filedSettingPermissionMap.get("Mobile");
				if (mobileFiled != null) {
					if (!mobileFiled.IsDisplay) {
						holder.tvTel.setText(R.string.AuthControl_HideMessage);
					}
				}
			}
		} else {
			// Even without a number, a hidden Mobile setting still puts the hide message in the
			// phone line.
			if (filedSettingPermissionMap != null) {
				EventFiledSetting mobileFiled = filedSettingPermissionMap.get("Mobile");
				if (mobileFiled != null) {
					if (!mobileFiled.IsDisplay) {
						holder.tvTel.setText(R.string.AuthControl_HideMessage);
					}
				}
			}
		}
		// Reset before any asynchronous load, so a recycled row does not keep the previous user's
		// avatar.
		holder.imgHead.setImageResource(R.drawable.icon_head_default);
		boolean isShowImage = true;// 默认显示头像
		// isShowImage can only change from true to false here, and only through an
		// EventUserJoinImage setting that hides the field.
		if (filedSettingPermissionMap != null) {
			EventFiledSetting mobileFiled = filedSettingPermissionMap.get("EventUserJoinImage");
			if (mobileFiled != null) {
				if (!mobileFiled.IsDisplay) {
					isShowImage = mobileFiled.IsDisplay;
				}
			}
		}
		if (!TextUtils.isEmpty(data.EventUserJoinImage) && isShowImage) {
			String imgurl = "";
			boolean isLocal = false;// 是否为本地图片
			// An absolute http URL is used as is. A bare name with no slash is fetched through
			// FILE_URL, formatted with LoginName, plus path and eid query parameters. A path
			// starting with /storage becomes a file URI, and any other path is prefixed with
			// Constants.IMAGEPATH.
			if (data.EventUserJoinImage.startsWith("http") || data.EventUserJoinImage.startsWith("https")) {
				imgurl = data.EventUserJoinImage;
			} else {
				if (!data.EventUserJoinImage.contains("/"))
					imgurl = String.format(WlanPrefDef.FILE_URL, MyApp.getInstance().LoginName) + "?path="
							+ data.EventUserJoinImage + "&eid=" + MyApp.getInstance().CurrentEventId;
				else {// 以 /storage 开头的是本地照片路径，另外处理
					if (data.EventUserJoinImage.startsWith("/storage")) {
						imgurl = "file://" + data.EventUserJoinImage;
						isLocal = true;
					} else
						imgurl = Constants.IMAGEPATH + data.EventUserJoinImage;
				}

			}
			System.out.println("imgurl = " + imgurl);
			holder.imgHead.setTag(imgurl);
			if (holder.imgHead.getTag().equals(imgurl)) {
				// Local files load unchanged, while remote URLs get thumbnail parameters. These
				// are joined with "&" when the URL already has a query, such as the path form
				// above, and with "?" otherwise.
				if (isLocal)
					ImageLoader.getInstance().displayImage(imgurl, holder.imgHead);
				else
					ImageLoader.getInstance().displayImage(imgurl + (imgurl.contains("?") ? "&" : "?") + "iopcmd=thumbnail&type=5&height=100", holder.imgHead);
			}
		} else {
			// With no photo shown, the first letter of FullPY picks a letter icon, ignoring case.
			// An empty FullPY, or a first character outside A to Z, falls through to the default
			// head icon.
			String str_py = "";
			if (!TextUtils.isEmpty(data.FullPY)) {
				str_py = data.FullPY.substring(0, 1);
			}
			if (str_py.equals("A") || str_py.equals("a")) {
				holder.imgHead.setImageResource(R.drawable.icon_a);
			} else if (str_py.equals("B") || str_py.equals("b")) {
				holder.imgHead.setImageResource(R.drawable.icon_b);
			} else if (str_py.equals("C") || str_py.equals("c")) {
				holder.imgHead.setImageResource(R.drawable.icon_c);
			} else if (str_py.equals("D") || str_py.equals("d")) {
				holder.imgHead.setImageResource(R.drawable.icon_d);
			} else if (str_py.equals("E") || str_py.equals("e")) {
				holder.imgHead.setImageResource(R.drawable.icon_e);
			} else if (str_py.equals("F") || str_py.equals("f")) {
				holder.imgHead.setImageResource(R.drawable.icon_f);
			} else if (str_py.equals("G") || str_py.equals("g")) {
				holder.imgHead.setImageResource(R.drawable.icon_g);
			} else if (str_py.equals("H") || str_py.equals("h")) {
				holder.imgHead.setImageResource(R.drawable.icon_h);
			} else if (str_py.equals("I") || str_py.equals("i")) {
				holder.imgHead.setImageResource(R.drawable.icon_i);
			} else if (str_py.equals("J") || str_py.equals("j")) {
				holder.imgHead.setImageResource(R.drawable.icon_j);
			} else if (str_py.equals("K") || str_py.equals("k")) {
				holder.imgHead.setImageResource(R.drawable.icon_k);
			} else if (str_py.equals("L") || str_py.equals("l")) {
				holder.imgHead.setImageResource(R.drawable.icon_l);
			} else if (str_py.equals("M") || str_py.equals("m")) {
				holder.imgHead.setImageResource(R.drawable.icon_m);
			} else if (str_py.equals("N") || str_py.equals("n")) {
				holder.imgHead.setImageResource(R.drawable.icon_n);
			} else if (str_py.equals("O") || str_py.equals("o")) {
				holder.imgHead.setImageResource(R.drawable.icon_o);
			} else if (str_py.equals("P") || str_py.equals("p")) {
				holder.imgHead.setImageResource(R.drawable.icon_p);
			} else if (str_py.equals("Q") || str_py.equals("q")) {
				holder.imgHead.setImageResource(R.drawable.icon_q);
			} else if (str_py.equals("R") || str_py.equals("r")) {
				holder.imgHead.setImageResource(R.drawable.icon_r);
			} else if (str_py.equals("S") || str_py.equals("s")) {
				holder.imgHead.setImageResource(R.drawable.icon_s);
			} else if (str_py.equals("T") || str_py.equals("t")) {
				holder.imgHead.setImageResource(R.drawable.icon_t);
			} else if (str_py.equals("U") || str_py.equals("u")) {
				holder.imgHead.setImageResource(R.drawable.icon_u);
			} else if (str_py.equals("V") || str_py.equals("v")) {
				holder.imgHead.setImageResource(R.drawable.icon_v);
			} else if (str_py.equals("W") || str_py.equals("w")) {
				holder.imgHead.setImageResource(R.drawable.icon_w);
			} else if (str_py.equals("X") || str_py.equals("x")) {
				holder.imgHead.setImageResource(R.drawable.icon_x);
			} else if (str_py.equals("Y") || str_py.equals("y")) {
				holder.imgHead.setImageResource(R.drawable.icon_y);
			} else if (str_py.equals("Z") || str_py.equals("z")) {
				holder.imgHead.setImageResource(R.drawable.icon_z);
			} else {
				holder.imgHead.setImageResource(R.drawable.icon_head_default);
			}
		}

		// Rebuilt on every call. RealName, Mobile and EventUserJoinImage are skipped because they
		// have their own views above.
		holder.tvHideField.setText("");
		if (hideFieldList != null && hideFieldList.size() > 0) {
			int fieldType;
			String fieldName;
			for (JoinField j : hideFieldList) {
				fieldType = j.FieldType;
				fieldName = j.FieldName;
				if (fieldName.equals("EventUserJoinImage") || fieldName.equals("Mobile") || fieldName.equals("RealName")) {
					continue;
				}
				try {
					// getField finds only public fields of the user's runtime class. If none
					// matches, the exception sends the lookup to the ExtraFields map instead. A
					// null or empty value still appends a newline, so each listed field takes
					// exactly one line.
					Field field = data.getClass().getField(fieldName);
					Object object = field.get(data);
					if (object == null)
						holder.tvHideField.append("\n");
					else
						holder.tvHideField.append(object + "\n");
				} catch (Exception e) {
					String temp = data.ExtraFields.get(fieldName);
					if (TextUtils.isEmpty(temp)) {
						holder.tvHideField.append("\n");
					} else
						holder.tvHideField.append(temp + "\n");
				}
			}
		}
		return convertView;
	}

	/**
	 * Caches one row's child views in that row's tag, so getView does not repeat findViewById on
	 * recycled rows.
	 */
	class ViewHolder {
		public MyImageView imgHead;
		public TextView tvName;
		public TextView tvTel;
		public TextView tvHideField;
		public TextView tvSignTime;
		public ImageView imgIsSign;
	}
}
