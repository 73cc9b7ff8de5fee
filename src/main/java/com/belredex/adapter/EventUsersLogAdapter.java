/*
 * Binds a list of EventUser records to reusable ListView rows showing name, contact block,
 * signed-in badge, optional scan time, an avatar and a block of extra fields. The constructor
 * turns the global field-permission list into a lookup by field name. Every field check in getView
 * consults that lookup, and an entry with IsDisplay false swaps the value for the hide message. It
 * also fixes which extra fields the row lists, through updateHideFiled. setSpot, setSigninList and
 * updateHideFiled only change adapter state, which is read when rows are next bound.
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EventUsersLogAdapter extends BaseAdapter{

	private Context context;
	public List<EventUser> mList;
	private BitmapManager bmpManager;
	private boolean isSigninList=false;
	
	/**
	 * Keyed by FieldName; null when the global permission list is null or empty, and every check
	 * then treats the field as visible.
	 */
	public Map<String,EventFiledSetting> filedSettingPermissionMap;
	/**
	 * Extra fields printed one per line in tvHideField, kept as the intersection with
	 * joinFieldList2.
	 */
	List<JoinField> hideFieldList;
	List<JoinField> joinFieldList2;
	
	public Spot mSpot;

	public void setSpot(Spot spot){
		mSpot=spot;
	}
	boolean bindMore=false;
	public void setBindMoreData(boolean bindMore){
		this.bindMore=bindMore;
	}
	public EventUsersLogAdapter(Context context, List<EventUser> list, List<JoinField> hideFieldList,List<JoinField> joinFieldList) {
		this.mList = list;
		this.context = context;
		this.joinFieldList2=joinFieldList;
		// Built with the default head bitmap as its fallback image.
		bmpManager = new BitmapManager(BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_head_default));
		List<EventFiledSetting> filedSettingPermissionList=MyApp.getInstance().EventFiledsPermissions;
		if(filedSettingPermissionList!=null&&!filedSettingPermissionList.isEmpty()){
			filedSettingPermissionMap=new HashMap<String, EventFiledSetting>();
			for(EventFiledSetting est:filedSettingPermissionList){
				// A repeated FieldName keeps the setting that comes last in the list.
				filedSettingPermissionMap.put(est.FieldName, est);
			}
		}
		updateHideFiled(hideFieldList);
	}
	
	/**
	 * Re-derives the extra-field list; it must run after joinFieldList2 is set, which the
	 * constructor ensures by calling it last.
	 */
	public void updateHideFiled(List<JoinField> hideFieldList){
		//签到模式为2时从缓存读取
		if(MyApp.getInstance().SIGN_MODE == 2){
			// In mode 2 the argument is ignored and a JSON list cached under the current event id
			// is read instead; a missing or empty entry ends up as an empty list below.
			String str=SharedPreferenceUtil.getInstance().getString(MyApp.getInstance().CurrentEventId+"");
			this.hideFieldList= new Gson().fromJson(str, new TypeToken<List<JoinField>>(){}.getType());
		}else{
			this.hideFieldList=hideFieldList;
		}
		if(this.hideFieldList==null)
			this.hideFieldList=new ArrayList<JoinField>();
		if(joinFieldList2!=null){
			// Keeps only entries equal to one in joinFieldList2, preserving hide-list order;
			// outside mode 2 this filters the caller's own list in place.
			this.hideFieldList.retainAll(joinFieldList2);
		}
	}	
	public void setSigninList(boolean bool){
		this.isSigninList=bool;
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
	public long getItemId(int arg0) {
		// Every row reports id 0.
		return 0;
	}

	class ViewHolder {
		public TextView tvName;
		public ImageView imgIsSign;
		public TextView tvTel;
		public TextView tvHideField;
		public MyImageView imgHead;
		public TextView tvSignTime;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		EventUser user = mList.get(position);
		ViewHolder holder;
		View v;
		// A fresh row is inflated and its views cached in the tag; a recycled row reuses the
		// cached holder, so every field below must be set on each call to clear the previous
		// user's values.
		if (convertView == null) {
			holder = new ViewHolder();
			v = LayoutInflater.from(context).inflate(R.layout.event_user_item_logs_layout, null);

			holder.imgHead = (MyImageView) v.findViewById(R.id.img_user_head);
			holder.imgIsSign = (ImageView) v.findViewById(R.id.img_is_sign);

			holder.tvName = (TextView) v.findViewById(R.id.tv_name);
			holder.tvTel = (TextView) v.findViewById(R.id.tv_tel);
			holder.tvHideField = (TextView) v.findViewById(R.id.tv_hide_field);
			holder.tvSignTime = (TextView) v.findViewById(R.id.tv_signin_time);
			v.setTag(holder);
		} else {
			v = convertView;
			holder = (ViewHolder) v.getTag();
		}
		// 姓名
		boolean hasName=false;
		if(!TextUtils.isEmpty(user.RealName)){
			hasName=true;
		}
		// With no RealName the Mobile value is shown as the name, and then the Mobile permission
		// decides whether it is hidden.
		if(hasName){
			if(filedSettingPermissionMap!=null){
				if(filedSettingPermissionMap.get("RealName")!=null&&!filedSettingPermissionMap.get("RealName").IsDisplay){
					holder.tvName.setText(R.string.AuthControl_HideMessage);
				}else{
					holder.tvName.setText(user.RealName);
				}
			}else{
				holder.tvName.setText(user.RealName);
			}
		}else {
			if(filedSettingPermissionMap!=null){
				if(filedSettingPermissionMap.get("Mobile")!=null&&!filedSettingPermissionMap.get("Mobile").IsDisplay){
					holder.tvName.setText(R.string.AuthControl_HideMessage);
				}else{
					holder.tvName.setText(user.Mobile);
				}
			}else{
				holder.tvName.setText(user.Mobile);
			}
			
		}
		
		//签到列表显示时间
		if(isSigninList){
			holder.tvSignTime.setVisibility(View.VISIBLE);
			// The first replace turns a shape like yyyy-MM-ddTHH:mm:ss.fff into yyyy-MM-dd
			// HH:mm:ss, dropping the fraction; the second strips a trailing .digits when the T
			// pattern did not match.
			String scanTime = user.LastScanTime.replaceAll("T([0-9]+)\\:([0-9]+)\\:([0-9]+).*$", " $1:$2:$3").replaceAll("\\.[0-9]+$", "");
			holder.tvSignTime.setText(scanTime);
			if(filedSettingPermissionMap!=null){
				EventFiledSetting signtime=filedSettingPermissionMap.get("SignInTime");
				if(signtime!=null&&!signtime.IsDisplay){
					holder.tvSignTime.setText(R.string.AuthControl_HideMessage);
				}
			}
		}
		
		// Inside CheckinsActivity the badge is always shown; elsewhere a spot with non-zero
		// SpotType uses the sign-log flag and otherwise IsSignIn decides.
		if(context!=null&&context instanceof CheckinsActivity){
			holder.imgIsSign.setVisibility(View.VISIBLE);
		}else{
			//是否签到  检录点按签到记录标示
			if(mSpot!=null&&mSpot.SpotType!=0){
				if (user.IsSignInBySignLog) {
					holder.imgIsSign.setVisibility(View.VISIBLE);
				} else {
					holder.imgIsSign.setVisibility(View.GONE);
				}
			}else{
				if (user.IsSignIn) {
					holder.imgIsSign.setVisibility(View.VISIBLE);
				} else {
					holder.imgIsSign.setVisibility(View.GONE);
				}
			}
		}

		// 手机号码
		holder.tvTel.setText("");
		
		if(user.Mobile!=null){
			// Masking applies when a non-spot login has SpotUserLoginHideMobileMiddle4 set, or
			// LimitSeeFullMobile is the string "True".
			if((!MyApp.getInstance().isSpot&&MyApp.getInstance().SpotUserLoginHideMobileMiddle4)||"True".equals(MyApp.getInstance().LimitSeeFullMobile) ){
				if (user.Mobile.length() > 4 && user.Mobile.length() < 11) {
					holder.tvTel.setText(MobileUtils.getMobile(user.Mobile));
				} else {
					// Needs at least 9 characters: the lazy first group takes the prefix and the
					// last eight split into two groups of four, so 12345678901 becomes
					// 123****8901; shorter numbers fail the match and show unchanged.
					Pattern pattern=Pattern.compile("^(.+?)(.{4})(.{4})$");
					Matcher matcher = pattern.matcher(user.Mobile);
					if(matcher.find()){
						String mobile=matcher.group(1) + "****"+ matcher.group(3);
						holder.tvTel.setText(mobile);
					}else{
						holder.tvTel.setText(user.Mobile);
					}
				}
			}else{
				holder.tvTel.setText(user.Mobile);
			}
			// With a permission map present, IsDisplay false replaces the number with the hide
			// message.
			if(filedSettingPermissionMap!=null){
				EventFiledSetting mobile=filedSettingPermissionMap.get("Mobile");
				if(mobile!=null&&!mobile.IsDisplay){
					holder.tvTel.setText(R.string.AuthControl_HideMessage);
				}
			}
		}else{
			if(filedSettingPermissionMap!=null){
				EventFiledSetting mobile=filedSettingPermissionMap.get("Mobile");
				if(mobile!=null&&!mobile.IsDisplay){
					holder.tvTel.setText(R.string.AuthControl_HideMessage);
				}
			}
		}
		// The contact block is the Phone extra field, Email, Company and PosStatusEx joined by
		// newlines, and it replaces whatever the mobile branch above put in tvTel.
		String strTemp=user.ExtraFields.get("Phone")+"\n"+user.Email+"\n"+user.Company+"\n"+user.PosStatusEx;
		holder.tvTel.setText(strTemp);
		// 头像
		holder.imgHead.setImageResource(R.drawable.icon_head_default);
		// Stays true unless a permission entry for the join image exists with IsDisplay false.
		boolean hasHeader=true;
		if(filedSettingPermissionMap!=null){
			EventFiledSetting header=filedSettingPermissionMap.get("EventUserJoinImage");
			if(header!=null&&!header.IsDisplay){
				hasHeader=header.IsDisplay;
			}
		}
		if (!TextUtils.isEmpty(user.EventUserJoinImage)&&hasHeader) {
			String imgurl;

			// A full http URL is used as is, a bare file name goes through the file endpoint with
			// path and event id, and a relative path is appended to IMAGEPATH.
			if (user.EventUserJoinImage.startsWith("http")) {
				imgurl = user.EventUserJoinImage;
			} else {

				// 图片不包含 "/" 时通过文件接口获取头像
				if (!user.EventUserJoinImage.contains("/")) {
					imgurl = String.format(WlanPrefDef.FILE_URL,
							MyApp.getInstance().LoginName)
							+ "?path="
							+ user.EventUserJoinImage
							+ "&eid="
							+ MyApp.getInstance().CurrentEventId;
				} else {
					imgurl = Constants.IMAGEPATH + user.EventUserJoinImage;
				}
			}
			System.out.println("imgurl = " + imgurl);
			// 下载并显示用户头像
			holder.imgHead.setTag(imgurl);
			if (holder.imgHead.getTag().equals(imgurl)) {
				// The thumbnail query is joined with & when the URL already has a query, as the
				// file endpoint form does, and with ? otherwise.
				ImageLoader.getInstance().displayImage(imgurl+(imgurl.contains("?")?"&":"?")+"iopcmd=thumbnail&type=5&height=100", holder.imgHead);
			}
		} else {
			String strFirstLetter = "";

			// Only the first character of FullPY picks the letter icon; an empty FullPY or a
			// non-letter falls to the default head.
			if (!TextUtils.isEmpty(user.FullPY)) {
				strFirstLetter = user.FullPY.substring(0, 1);
			}
            if(strFirstLetter.equals("A")||strFirstLetter.equals("a")){
            	holder.imgHead.setImageResource(R.drawable.icon_a);	
            }else if(strFirstLetter.equals("B")||strFirstLetter.equals("b")){
            	holder.imgHead.setImageResource(R.drawable.icon_b);	
            }else if(strFirstLetter.equals("C")||strFirstLetter.equals("c")){
            	holder.imgHead.setImageResource(R.drawable.icon_c);	
            }else if(strFirstLetter.equals("D")||strFirstLetter.equals("d")){
            	holder.imgHead.setImageResource(R.drawable.icon_d);	
            }else if(strFirstLetter.equals("E")||strFirstLetter.equals("e")){
            	holder.imgHead.setImageResource(R.drawable.icon_e);	
            }else if(strFirstLetter.equals("F")||strFirstLetter.equals("f")){
            	holder.imgHead.setImageResource(R.drawable.icon_f);	
            }else if(strFirstLetter.equals("G")||strFirstLetter.equals("g")){
            	holder.imgHead.setImageResource(R.drawable.icon_g);	
            }else if(strFirstLetter.equals("H")||strFirstLetter.equals("h")){
            	holder.imgHead.setImageResource(R.drawable.icon_h);	
            }else if(strFirstLetter.equals("I")||strFirstLetter.equals("i")){
            	holder.imgHead.setImageResource(R.drawable.icon_i);	
            }else if(strFirstLetter.equals("J")||strFirstLetter.equals("j")){
            	holder.imgHead.setImageResource(R.drawable.icon_j);	
            }else if(strFirstLetter.equals("K")||strFirstLetter.equals("k")){
            	holder.imgHead.setImageResource(R.drawable.icon_k);	
            }else if(strFirstLetter.equals("L")||strFirstLetter.equals("l")){
            	holder.imgHead.setImageResource(R.drawable.icon_l);	
            }else if(strFirstLetter.equals("M")||strFirstLetter.equals("m")){
            	holder.imgHead.setImageResource(R.drawable.icon_m);	
            }else if(strFirstLetter.equals("N")||strFirstLetter.equals("n")){
            	holder.imgHead.setImageResource(R.drawable.icon_n);	
            }else if(strFirstLetter.equals("O")||strFirstLetter.equals("o")){
            	holder.imgHead.setImageResource(R.drawable.icon_o);	
            }else if(strFirstLetter.equals("P")||strFirstLetter.equals("p")){
            	holder.imgHead.setImageResource(R.drawable.icon_p);	
            }else if(strFirstLetter.equals("Q")||strFirstLetter.equals("q")){
            	holder.imgHead.setImageResource(R.drawable.icon_q);	
            }else if(strFirstLetter.equals("R")||strFirstLetter.equals("r")){
            	holder.imgHead.setImageResource(R.drawable.icon_r);	
            }else if(strFirstLetter.equals("S")||strFirstLetter.equals("s")){
            	holder.imgHead.setImageResource(R.drawable.icon_s);	
            }else if(strFirstLetter.equals("T")||strFirstLetter.equals("t")){
            	holder.imgHead.setImageResource(R.drawable.icon_t);	
            }else if(strFirstLetter.equals("U")||strFirstLetter.equals("u")){
            	holder.imgHead.setImageResource(R.drawable.icon_u);	
            }else if(strFirstLetter.equals("V")||strFirstLetter.equals("v")){
            	holder.imgHead.setImageResource(R.drawable.icon_v);	
            }else if(strFirstLetter.equals("W")||strFirstLetter.equals("w")){
            	holder.imgHead.setImageResource(R.drawable.icon_w);	
            }else if(strFirstLetter.equals("X")||strFirstLetter.equals("x")){
            	holder.imgHead.setImageResource(R.drawable.icon_x);	
            }else if(strFirstLetter.equals("Y")||strFirstLetter.equals("y")){
            	holder.imgHead.setImageResource(R.drawable.icon_y);	
            }else if(strFirstLetter.equals("Z")||strFirstLetter.equals("z")){
            	holder.imgHead.setImageResource(R.drawable.icon_z);	
            }else{
            	holder.imgHead.setImageResource(R.drawable.icon_head_default);	
            }
		}

		// 显示隐藏信息
		holder.tvHideField.setText("");
		if (hideFieldList != null && hideFieldList.size() > 0) {
			for (JoinField field : hideFieldList) {
				int type = field.FieldType;
				String fieldName = field.FieldName;
				
				// Avatar, mobile and name already have their own views, so they are not repeated
				// in the extra block.
				if(fieldName.equals("EventUserJoinImage")||fieldName.equals("Mobile")||fieldName.equals("RealName"))
					continue;
				try {
					// A public EventUser field with this name is read by reflection; any failure,
					// such as no such field, falls through to the ExtraFields lookup.
					Object value = user.getClass().getField(fieldName).get(user);

					if (value == null) {

						// An empty value still adds a blank line, so each listed field keeps its
						// own line position.
						holder.tvHideField.append("\n");
						continue;
					} else {
						holder.tvHideField.append(value + "\n");
					}

				} catch (Exception e) {
					
					String value=user.ExtraFields.get(fieldName);					
					if (TextUtils.isEmpty(value)) {
						
						holder.tvHideField.append("\n");
						continue;
					} else {
						holder.tvHideField.append(value + "\n");
					}
				}
			}
		}
		return v;
	}
}
