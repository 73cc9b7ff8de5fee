/*
 * Binds a list of EventUser records to rows that show a name, a full or masked mobile number, a
 * sign-in state with a button, and an avatar. The constructor turns the app-wide field permission
 * list from MyApp into a map keyed by field name. getView checks that map for RealName, Mobile and
 * EventUserJoinImage, and hides a value when its setting has IsDisplay false. MyApp.spotType
 * decides where the sign-in state comes from: type 5 reads the GetPickUp extra field, and any
 * other type reads IsSignIn. Tapping a row's button sends a "signin_by_signlist" broadcast that
 * carries the user's SignInCode, which only a receiver registered for that action will see.
 */
package com.belredex.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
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

public class SigninUsersAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private int mResource;
	private List<EventUser> mList;
	private Context context;
	private BitmapManager bmpManager;
	/**
	 * Stays null when MyApp has no field permissions, and getView then shows every field without
	 * checking.
	 */
	public Map<String,EventFiledSetting> filedSettingPermissionMap;
	private int CheckFromType=0;
	/**
	 * Keeps a reference to the given list rather than a copy, so later changes to it show after
	 * notifyDataSetChanged; if two settings share a FieldName, the later one replaces the earlier
	 * in the map.
	 */
	public SigninUsersAdapter(Context context,List<EventUser> list){
		this.mList=list;
		this.context = context;
		 List<EventFiledSetting> EventFiledSettingArray= MyApp.getInstance().EventFiledsPermissions;
		 if(EventFiledSettingArray!=null&&!EventFiledSettingArray.isEmpty()){
			 filedSettingPermissionMap=new HashMap<String,EventFiledSetting>();
			 for(EventFiledSetting item: EventFiledSettingArray){
				 filedSettingPermissionMap.put( item.FieldName, item);
			 }
		 }
	}

	@Override
	public int getCount() {

		// The list passed to the constructor must be non-null, since its size is used directly as
		// the row count.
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
		
		final EventUser user = mList.get(position);		
		CheckFromType=Math.max(0, user.CheckFromType);	
		ViewHolder viewHolder;
		// Rows are recycled: a row is inflated and its views cached in a ViewHolder tag only when
		// convertView is null, and otherwise the cached holder is reused. Every view below must
		// therefore be set on each call, or a row keeps data from the previous user.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.signin_user_item_layout, null);
			viewHolder.imgHead = (ImageView) convertView
					.findViewById(R.id.img_user_head);
			viewHolder.imgIsSign = (ImageView) convertView
					.findViewById(R.id.img_is_sign);
			viewHolder.tvName = (TextView) convertView
					.findViewById(R.id.tv_name);
			viewHolder.tvTel = (TextView) convertView
					.findViewById(R.id.tv_tel);
			viewHolder.tvSign = (TextView) convertView
					.findViewById(R.id.tv_signin);
			viewHolder.tvSignState = (TextView) convertView
					.findViewById(R.id.tv_sign_status);
			// Saves the layout's original text colors before any branch sets a custom color, so
			// the unsigned branches can restore them on a recycled row.
			viewHolder.signStateColors = viewHolder.tvSignState.getTextColors();
			convertView.setTag(viewHolder);

		}else {
			viewHolder = (ViewHolder)convertView.getTag();	 	
		}
		// A non-empty RealName is shown and then replaced by the hide message when the RealName
		// setting has IsDisplay false; an empty name shows the anonymous label whatever the
		// permission says.
		if(!TextUtils.isEmpty(user.RealName)){
			viewHolder.tvName.setText(user.RealName);
			if(filedSettingPermissionMap!=null){
				EventFiledSetting tem = filedSettingPermissionMap.get("RealName");
				if (null!=tem) {
					if(!tem.IsDisplay){
						viewHolder.tvName.setText(context.getString(R.string.AuthControl_HideMessage));
					}
				}
			}
		}else{
			viewHolder.tvName.setText(context.getString(R.string.anonymous));
		}
		// 判断是否机场接送活动
		MyApp hySignIn = MyApp.getInstance();
		int spotType = hySignIn.spotType;
		// Spot type 5 counts a user as picked up only when GetPickUp is exactly "true" or "True";
		// any other value, null included, shows the unsigned state.
		if (spotType == 5) {
			String pickupIdFlag = user.ExtraFields.get("GetPickUp");
			
			if ("true".equals(pickupIdFlag) || "True".equals(pickupIdFlag)) {
				viewHolder.tvSignState.setText(context.getString(R.string.airportPickUp_signed_1));
				viewHolder.tvSignState.setTextColor(context.getResources().getColor(R.color.statistics_people_num));
				viewHolder.tvSign.setBackgroundResource(R.drawable.sign_list_button_signed);
				viewHolder.tvSign.setText(context.getString(R.string.spotSign_clickSign));
			}else {
				viewHolder.tvSignState.setText(context.getString(R.string.airportPickUp_unsign_1));
				viewHolder.tvSignState.setTextColor(viewHolder.signStateColors);
				viewHolder.tvSign.setText(context.getString(R.string.spotSign_clickSign));
				viewHolder.tvSign.setTextColor(context.getResources().getColor(R.color.white));
				viewHolder.tvSign.setBackgroundResource(R.drawable.sign_list_button_unsign);
			}
			
		}else {
			if (user.IsSignIn) {
				viewHolder.tvSignState.setText(context.getString(R.string.participant_sign));
				viewHolder.tvSignState.setTextColor(context.getResources().getColor(R.color.statistics_people_num));
				viewHolder.tvSign.setBackgroundResource(R.drawable.sign_list_button_signed);
				viewHolder.tvSign.setText(context.getString(R.string.spotSign_clickSign));
				
			}else {
				viewHolder.tvSignState.setText(context.getString(R.string.participant_unsign));
				viewHolder.tvSignState.setTextColor(viewHolder.signStateColors);
				viewHolder.tvSign.setText(context.getString(R.string.spotSign_clickSign));
				viewHolder.tvSign.setTextColor(context.getResources().getColor(R.color.white));
				viewHolder.tvSign.setBackgroundResource(R.drawable.sign_list_button_unsign);
			}
		}
		
		// A new listener is attached on every bind so that the captured user always matches the
		// current row; whatever IsSignIn is, the broadcast carries this user's SignInCode.
		viewHolder.tvSign.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent("signin_by_signlist");
				if (!user.IsSignIn ) {
					intent.putExtra("code", user.SignInCode);
					context.sendBroadcast(intent);
				}else {
					intent.putExtra("code", user.SignInCode);
					context.sendBroadcast(intent);
				}
			}
		});
		// 隐藏手机号中间4位
		viewHolder.tvTel.setText("");
		// tvTel is cleared just above, so a recycled row shows nothing when Mobile is null.
		if (null!=user.Mobile) {
			// Masking applies when the app is not in spot mode and SpotUserLoginHideMobileMiddle4
			// is set, or when LimitSeeFullMobile is the string "True"; otherwise the full number
			// is shown.
			if((!MyApp.getInstance().isSpot && MyApp.getInstance().SpotUserLoginHideMobileMiddle4) ||
					"True".equals(MyApp.getInstance().LimitSeeFullMobile)){
				// Numbers of length 5 to 10 go to MobileUtils.getMobile, while lengths of 4 or
				// less and 11 or more go to the regex below.
				if(user.Mobile.length() > 4 && user.Mobile.length() < 11) {
					String mobile = MobileUtils.getMobile(user.Mobile);
					viewHolder.tvTel.setText(mobile);             
		    
				} else {
					// 遮住倒数第二组4位
					String mobile = "^(.+?)(.{4})(.{4})$";
					Pattern pattern = Pattern.compile(mobile);
					Matcher matcher = pattern.matcher(user.Mobile);
					if (matcher.find()) {
						viewHolder.tvTel.setText(matcher.group(1) +"****" + matcher.group(3));
					}else {
						viewHolder.tvTel.setText(user.Mobile);
					}
				}

			}else {
				viewHolder.tvTel.setText(user.Mobile);
			}
			// This runs after masking, so a Mobile setting with IsDisplay false replaces even the
			// masked number with the hide message.
			if(filedSettingPermissionMap!=null){
				EventFiledSetting tem = filedSettingPermissionMap.get("Mobile");
				if (null!=tem) {
					if(!tem.IsDisplay){
						viewHolder.tvTel.setText(context.getString(R.string.AuthControl_HideMessage));
					}
				}
			}
		}
		
		
	Log.d("123","===log.image="+user.EventUserJoinImage);
	// Cancelling any pending load and clearing the drawable stops a recycled row from showing the
	// previous user's avatar when an older request finishes.
	ImageLoader.getInstance().cancelDisplayTask(viewHolder.imgHead);
	viewHolder.imgHead.setImageDrawable(null);
	viewHolder.imgHead.setBackgroundResource(R.drawable.icon_head_default);
	// With no image, the first character of FullPY picks a letter icon regardless of case; an
	// empty FullPY or a first character that is not A to Z gets the default head icon.
	if(TextUtils.isEmpty(user.EventUserJoinImage)) {

		// 无头像时按拼音首字母显示默认头像
		String initStart="";
		if(!TextUtils.isEmpty(user.FullPY))
			initStart=user.FullPY.substring(0, 1);
		if(initStart.equals("A") || initStart.equals("a"))
			viewHolder.imgHead.setBackgroundResource(R.drawable.icon_a);
		else if (initStart.equals("B") || initStart.equals("b"))
			viewHolder.imgHead.setBackgroundResource(R.drawable.icon_b);
		else if (initStart.equals("C") || initStart.equals("c"))
			viewHolder.imgHead.setBackgroundResource(R.drawable.icon_c);
		else if (initStart.equals("D") || initStart.equals("d"))
			viewHolder.imgHead.setBackgroundResource(R.drawable.icon_d);
		else if (initStart.equals("E") || initStart.equals("e"))
			viewHolder.imgHead.setBackgroundResource(R.drawable.icon_e);
		else if (initStart.equals("F") || initStart.equals("f"))
			viewHolder.imgHead.setBackgroundResource(R.drawable.icon_f);
		else if (initStart.equals("G") || initStart.equals("g"))
			viewHolder.imgHead.setBackgroundResource(R.drawable.icon_g);
		else if (initStart.equals("H") || initStart.equals("h"))
			viewHolder.imgHead.setBackgroundResource(R.drawable.icon_h);
		else if (initStart.equals("I") || initStart.equals("i"))
			viewHolder.imgHead.setBackgroundResource(R.drawable.icon_i);
		else if (initStart.equals("J") || initStart.equals("j"))
			viewHolder.imgHead.setBackgroundResource(R.drawable.icon_j);
		else if (initStart.equals("K") || initStart.equals("k"))
			viewHolder.imgHead.setBackgroundResource(R.drawable.icon_k);
		else if (initStart.equals("L") || initStart.equals("l"))
			viewHolder.imgHead.setBackgroundResource(R.drawable.icon_l);
		else if (initStart.equals("M") || initStart.equals("m"))
			viewHolder.imgHead.setBackgroundResource(R.drawable.icon_m);
		else if (initStart.equals("N") || initStart.equals("n"))
			viewHolder.imgHead.setBackgroundResource(R.drawable.icon_n);
		else if (initStart.equals("O") || initStart.equals("o"))
			viewHolder.imgHead.setBackgroundResource(R.drawable.icon_o);
		else if (initStart.equals("P") || initStart.equals("p"))
			viewHolder.imgHead.setBackgroundResource(R.drawable.icon_p);
		else if (initStart.equals("Q") || initStart.equals("q"))
			viewHolder.imgHead.setBackgroundResource(R.drawable.icon_q);
		else if (initStart.equals("R") || initStart.equals("r"))
			viewHolder.imgHead.setBackgroundResource(R.drawable.icon_r);
		else if (initStart.equals("S") || initStart.equals("s"))
			viewHolder.imgHead.setBackgroundResource(R.drawable.icon_s);
		else if (initStart.equals("T") || initStart.equals("t"))
			viewHolder.imgHead.setBackgroundResource(R.drawable.icon_t);
		else if (initStart.equals("U") || initStart.equals("u"))
			viewHolder.imgHead.setBackgroundResource(R.drawable.icon_u);
		else if (initStart.equals("V") || initStart.equals("v"))
			viewHolder.imgHead.setBackgroundResource(R.drawable.icon_v);
		else if (initStart.equals("W") || initStart.equals("w"))
			viewHolder.imgHead.setBackgroundResource(R.drawable.icon_w);
		else if (initStart.equals("X") || initStart.equals("x"))
			viewHolder.imgHead.setBackgroundResource(R.drawable.icon_x);
		else if (initStart.equals("Y") || initStart.equals("y"))
			viewHolder.imgHead.setBackgroundResource(R.drawable.icon_y);
		else if (initStart.equals("Z") || initStart.equals("z"))
			viewHolder.imgHead.setBackgroundResource(R.drawable.icon_z);
		else
			viewHolder.imgHead.setBackgroundResource(R.drawable.icon_head_default);
	}
	else {
		// When the EventUserJoinImage setting has IsDisplay false, nothing is loaded and the
		// default head background set above stays.
		boolean IsShowHeader = true;
		EventFiledSetting  tem = null;
		if(filedSettingPermissionMap!=null){
			tem = filedSettingPermissionMap.get("EventUserJoinImage");
			if (null!=tem) {
				if(!tem.IsDisplay){
					IsShowHeader=false;
				}
			}
		}
		
		
		// 按头像路径形式选择加载地址, 上传的头像取缩略图
		if(!TextUtils.isEmpty(user.EventUserJoinImage)&&IsShowHeader){
				// URLs starting with http load as they are. A value without "/" goes through the
				// FILE_URL template with the login name, then the path and current event id as
				// query parameters. A path containing /Uploads gets the IMAGEPATH prefix and a
				// thumbnail request of height 100. Any other path gets the LOCALIMAGEPATH prefix.
				if(user.EventUserJoinImage.startsWith("http")){
					
					ImageLoader.getInstance().displayImage(user.EventUserJoinImage, viewHolder.imgHead);
				}else{
					if (!user.EventUserJoinImage.contains("/")) {
						 ImageLoader.getInstance().displayImage(String.format(WlanPrefDef.FILE_URL, MyApp.getInstance().LoginName) + "?path=" + user.EventUserJoinImage+"&eid=" + MyApp.getInstance().CurrentEventId, viewHolder.imgHead);
					 }else {
						 if (user.EventUserJoinImage.contains("/Uploads")) {
							String url = Constants.IMAGEPATH + user.EventUserJoinImage;
							String img = url + "?iopcmd=thumbnail&type=5&height=100";
							Log.d("test", "img = " + img);
							ImageLoader.getInstance().displayImage(img, viewHolder.imgHead);
						}else {
							String url = Constants.LOCALIMAGEPATH + user.EventUserJoinImage;
							Log.d("test", "url = " + url);
							ImageLoader.getInstance().displayImage(url, viewHolder.imgHead);

						}
					}
				}
			
		}
	}

		return convertView;
	}

	
	/**
	 * Caches the row's child views so that findViewById runs only when a row is first inflated.
	 */
	class ViewHolder {
		public ImageView imgHead;		// 头像
		public ImageView imgIsSign;		// 是否签到
		public TextView		tvName;		// 姓名
		public TextView		tvTel;		// 手机号
		public TextView		tvSignState; //签到状态
		public TextView		tvSign;  //签到
		public ColorStateList	signStateColors; // 状态默认颜色
	}
	
}
