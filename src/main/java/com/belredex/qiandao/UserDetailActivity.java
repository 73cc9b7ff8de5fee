/*
 * Shows one attendee's registration details and lets the user call them, edit them or add a
 * business card. onCreate parses the "userinfo" JSON into currentUser and takes the field list
 * from the join category whose CateId matches the user's JoinCateId. It then adds a card-image
 * row, sorts the fields and adds or drops ticket and channel rows before handing them, with the
 * user's scan logs, to UserDetailAdapter. The edit screen (request 200) and card capture (request
 * 300) return an updated user, which bindView redraws and marks with isUpdateUser. Back navigation
 * then passes that user to the caller under "eventuser".
 */
package com.belredex.qiandao;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.belredex.adapter.UserDetailAdapter;
import com.belredex.entry.EventAdminRole;
import com.belredex.entry.EventFiledSetting;
import com.belredex.entry.EventUser;
import com.belredex.entry.JoinCate;
import com.belredex.entry.JoinField;
import com.belredex.entry.ScanLog;
import com.belredex.net.WlanPrefDef;
import com.belredex.qiandao.crop.util.Log;
import com.belredex.qiandao.utils.CheckPermissionUtils;
import com.belredex.utils.AppNetworkInfo;
import com.belredex.utils.ComparatorJoinField;
import com.belredex.utils.Constants;
import com.belredex.utils.PublicMehod;
import com.belredex.view.AlertDialog;
import com.belredex.view.MyImageView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class UserDetailActivity extends BaseActivity{
	private TextView card_supple,title_name,tvNickName,tvAddress,tvBack;
	private MyImageView imgHead;
	private ListView lvUserDetail;
	private UserDetailAdapter adapter;
	private List<JoinCate> JoinCates;
	private List<JoinField> JoinFields;
	MyApp app;
	/**
	 * Attendee on display: parsed in onCreate and replaced by bindView after an edit or card
	 * capture.
	 */
	EventUser currentUser=null;
	/**
	 * Set true when bindView receives a user; back navigation then returns currentUser as the
	 * result.
	 */
	boolean isUpdateUser=false;
	/**
	 * Caller's "from" extra (default 0), forwarded to the edit and card screens; 1 makes the back
	 * arrow report RESULT_OK.
	 */
	int from;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.user_info_layout);
		super.onCreate(savedInstanceState);
		
		title_name=(TextView) findViewById(R.id.title_name);
		tvNickName=(TextView) findViewById(R.id.tv_nick_name);
		tvAddress=(TextView) findViewById(R.id.tv_address);
		imgHead=(MyImageView) findViewById(R.id.img_user_head);
		tvBack=(TextView) findViewById(R.id.img_back);
		lvUserDetail=(ListView) findViewById(R.id.lv_user_detail);
		tvBack.setOnClickListener(this);
		card_supple=(TextView) findViewById(R.id.card_supple);
		card_supple.setOnClickListener(this);
		
	
		from=getIntent().getIntExtra("from", 0);
		app=(MyApp) getApplication();
		Intent intent=getIntent();
		String userinfo=intent.getStringExtra("userinfo");
		boolean look = intent.getBooleanExtra("look", false);
		// Provisional: the block after the try sets this button's visibility again from isSpot,
		// SIGN_MODE and EnableModules.
		if(app.SIGN_MODE == 2){
			card_supple.setVisibility(View.GONE);
		}else{
			card_supple.setVisibility(View.VISIBLE);
		}
		
		// Any failure while parsing or building the list is only printed; the screen stays open
		// with whatever was filled before the failure.
		try {
			currentUser = app.Api.gson.fromJson(userinfo, EventUser.class);
			
			// In LAN mode the categories are already held in memory; otherwise they are parsed
			// from the JSON string in JoinCates2.
			if (app.isWlanMode) {
				JoinCates = app.JoinCates;
			} else {
				JoinCates = app.Api.gson.fromJson(app.JoinCates2,
						new TypeToken<List<JoinCate>>() {
						}.getType());
			}
			// The first matching category supplies the fields, copied into a new list so the rows
			// added below don't change the category's own list. If no category matches, JoinFields
			// is not set here.
			for (int i = 0; i < JoinCates.size(); i++) {
				if (JoinCates.get(i).CateId == currentUser.JoinCateId) {
					JoinFields = new ArrayList<JoinField>(JoinCates.get(i).JoinFields);
					break;
				}
			}
			
			if(!TextUtils.isEmpty(currentUser.CardImagePath)){//如果有名片，就添加名片字段
				JoinField joinField=new JoinField();
				joinField.FieldName="CardImagePath";
				joinField.DisplayName="名片图片";
				JoinFields.add(joinField);
			}
			
			// Scan logs are looked up in the local database by the current event id and this
			// user's JoinId.
			List<ScanLog>ScanLogs=app.Api.db.getScanLogListBySpotIdFromDB(app.CurrentEventId,currentUser.JoinId);
			//这里进行字段排序
			Comparator comp = new ComparatorJoinField();
			// The sort comes before the ticket and channel rows are appended, so those two rows
			// always end up last.
			Collections.sort(JoinFields, comp);
			
			// With more than one category, ticket-title and channel-name rows are appended. With
			// one category, any fields with those names are collected first and then removed
			// together, so the list is not changed while it is being iterated.
			if(JoinCates.size()>1){
				JoinField tickNameField=new JoinField();
				tickNameField.FieldName="TicketTitle";
				tickNameField.DisplayName="票种名称";
				JoinFields.add(tickNameField);
				
				JoinField joinCateNameField=new JoinField();
				joinCateNameField.FieldName="JoinCateName";
				joinCateNameField.DisplayName="通道名称";
				JoinFields.add(joinCateNameField);
			}else{
				List<JoinField>temp = new ArrayList<JoinField>();
			     for (JoinField joinField : JoinFields) {
			    	 if(joinField.FieldName.equals("JoinCateName")||joinField.FieldName.equals("TicketTitle")){
			    		 temp.add(joinField) ;
			    	 }
				} 
			     JoinFields.removeAll(temp);
			}
			
			adapter=new UserDetailAdapter(this, JoinFields, currentUser,ScanLogs);
			lvUserDetail.setAdapter(adapter);
			
			title_name.setText(currentUser.RealName);
			tvAddress.setText(currentUser.Address);
			imgHead.setImage(headUrl());
			
		} catch (Exception e) {
				e.printStackTrace();
		}
		
		// The edit button shows only for an isSpot login outside SIGN_MODE 2, and only when the
		// screen was not opened with look set to true.
		TextView bt=(TextView) findViewById(R.id.selectEventLabel);
		bt.setTextColor(Color.WHITE);
		bt.setText(getString(R.string.edit_signup_personinfo));
		if(MyApp.getInstance().isSpot){
			if((MyApp.getInstance().SIGN_MODE == 2)||look){
				bt.setVisibility(View.GONE);
			}else{
				bt.setVisibility(View.VISIBLE);
			}
		}else{
			bt.setVisibility(View.GONE);
		}
		
		bt.setOnClickListener(this);
		lvUserDetail.setOnItemClickListener(this);
		// The card button shows only when isSpot is set, SIGN_MODE is 1 and EnableModules contains
		// "10"; every other case hides it.
		if(MyApp.getInstance().isSpot){
			if(MyApp.getInstance().SIGN_MODE == 1){
				if(app.EnableModules !=null && app.EnableModules.contains("10")){
					card_supple.setVisibility(View.VISIBLE);
				}else{
					card_supple.setVisibility(View.GONE);
				}
			}else{
				card_supple.setVisibility(View.GONE);
			}
		}else{
			card_supple.setVisibility(View.GONE);
		}
	}
	@SuppressLint("MissingPermission")
	@Override
	public void onItemClick(AdapterView<?> arg0, View view, int position,long arg3) {
		super.onItemClick(arg0, view, position, arg3);
		//进行拨号
		Map<String, EventFiledSetting> filedSettingPermissionMap = adapter.filedSettingPermissionMap;
		if(filedSettingPermissionMap!=null){
			if(filedSettingPermissionMap!=null&&filedSettingPermissionMap.get(view.getTag(R.id.fieldName))!=null&&!filedSettingPermissionMap.get(view.getTag(R.id.fieldName)).IsDisplay)return;
		}
		if("Mobile".equals(view.getTag(R.id.fieldName))){
			if(!TextUtils.isEmpty((CharSequence)view.getTag(R.id.fieldValue))){
				if("True".equals(MyApp.getInstance().LimitSeeFullMobile))return;//禁止所有人查看全部手机号码
				if(!MyApp.getInstance().isSpot&&MyApp.getInstance().SpotUserLoginHideMobileMiddle4)return;//如果是普通用户登录则不允许查看全部手机号码
				if(!AppNetworkInfo.isTablet(this)){
					new AlertDialog(UserDetailActivity.this).builder().setMsg(getString(R.string.call_sure)+currentUser.Mobile+"？").setPositiveButton(getString(R.string.ok), new View.OnClickListener() {
	                @Override
	                public void onClick(View arg0) {
	                	try {
	                		if(!TextUtils.isEmpty(currentUser.Mobile)){
	                			// ACTION_CALL dials at once, so the dialog above asks first; any
	                			// exception from starting it is swallowed.
	                			Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + currentUser.Mobile.trim())); 
		                	    startActivity(intent);
	                		}
						} catch (Exception e) {
						}
	                }})
	            .setNegativeButton(getString(R.string.cancel), new View.OnClickListener() {
	                    @Override
	                    public void onClick(View view) {
	                    }
	                }).show();
				}else{
					Toast.makeText(this, R.string.device_not_call, Toast.LENGTH_SHORT).show();
				}
			}
		}
		
		
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.img_back:
			Log.e("------>isUpdateUser = "+isUpdateUser+"  ::: from = "+from);
			// After an edit, the updated user goes back under "eventuser". When from is 1, the
			// later setResult below gives RESULT_OK with no data, replacing the intent set here.
			if(isUpdateUser){
				Intent in=new Intent();
				in.putExtra("eventuser", currentUser);
				setResult(RESULT_OK, in);
			}
			if(from==1){
				setResult(RESULT_OK);
			}
			finish();
			break;
		case R.id.selectEventLabel:
			// Editing needs the JoinEdit role; without it a permission dialog shows and nothing
			// opens.
			if (!CheckPermissionUtils.checkPermission(EventAdminRole.JoinEdit)) {
				PublicMehod.showPermissionDialog(this);
				return;
			}
			if(currentUser!=null){
				Intent intent=new Intent(this,EditUserInfoActivityV2.class);
				intent.putExtra("mEventUser", currentUser);
				intent.putExtra("from", from);
				intent.putExtra("joinId", currentUser.JoinId);
				startActivityForResult(intent,200);
			}
			break;
		case R.id.card_supple:
			Intent intent=new Intent(this,CardCaptureActivity.class);
			intent.putExtra("mEventUser", currentUser);
			intent.putExtra("from", from);
			intent.putExtra("joinId", currentUser.JoinId);
			intent.putExtra("cardSupple", true);
			// Opens card capture in supplement mode; its result comes back as request 300.
			startActivityForResult(intent,300);
		default:
			break;
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Both the edit screen (200) and card capture (300) return the user under "eventuser";
		// bindView treats a null user as no change.
		if(resultCode==RESULT_OK&&(requestCode==200||requestCode==300)){
			bindView((EventUser) data.getSerializableExtra("eventuser"));
		}
	}
	
	/** The head image's address: a full URL as it is, a bare file name from the LAN server, any other path under IMAGEPATH. */
	private String headUrl(){
		// Stays empty when the user has no EventUserJoinImage. For a bare name such as "a.jpg",
		// the URL is FILE_URL formatted with LoginName, followed by "?path=a.jpg&eid=" and the
		// current event id.
		String headUrl="";
		if(!TextUtils.isEmpty(currentUser.EventUserJoinImage)){
			if(currentUser.EventUserJoinImage.startsWith("http"))headUrl=currentUser.EventUserJoinImage;
			else if(!currentUser.EventUserJoinImage.contains("/")){
			     headUrl = String.format(WlanPrefDef.FILE_URL,MyApp.getInstance().LoginName)+"?path="+currentUser.EventUserJoinImage
			    		 +"&eid="+MyApp.getInstance().CurrentEventId;
		     }else headUrl=Constants.IMAGEPATH+currentUser.EventUserJoinImage;
		}
		return headUrl;
	}

	/**
	 * Redraws the screen for a returned user, repeating onCreate's steps: matching category,
	 * card-image row, sort, ticket and channel rows, scan logs and adapter. With a single
	 * category, this path does not remove JoinCateName or TicketTitle fields. It then replaces the
	 * item-click handler with one that makes the same call checks and prints call errors.
	 */
	public void bindView(EventUser eventUser){
		// A null user resets isUpdateUser, so back navigation no longer returns an earlier edit.
		if(eventUser==null){
			isUpdateUser=false;
			return;
		}
		isUpdateUser=true;
		currentUser = eventUser;
		try {
			if (app.isWlanMode) {
				JoinCates = app.JoinCates;
			} else {
				JoinCates = app.Api.gson.fromJson(app.JoinCates2,new TypeToken<List<JoinCate>>() {}.getType());
			}
			for (int i = 0; i < JoinCates.size(); i++) {
				if (JoinCates.get(i).CateId == currentUser.JoinCateId) {
					JoinFields = new ArrayList<JoinField>(JoinCates.get(i).JoinFields);
					break;
				}
			}
			
			if(!TextUtils.isEmpty(currentUser.CardImagePath)){//如果有名片，就添加名片字段
				JoinField joinField=new JoinField();
				joinField.FieldName="CardImagePath";
				joinField.DisplayName="名片图片";
				JoinFields.add(joinField);
			}
			//这里进行字段排序
			Comparator comp = new ComparatorJoinField();
			Collections.sort(JoinFields, comp);
			
			if(JoinCates.size()>1){
				JoinField tickNameField=new JoinField();
				tickNameField.FieldName="TicketTitle";
				tickNameField.DisplayName="票种名称";
				JoinFields.add(tickNameField);
				
				JoinField joinCateNameField=new JoinField();
				joinCateNameField.FieldName="JoinCateName";
				joinCateNameField.DisplayName="通道名称";
				JoinFields.add(joinCateNameField);
			}
			
			List<ScanLog>ScanLogs=app.Api.db.getScanLogListBySpotIdFromDB(app.CurrentEventId,currentUser.JoinId);
			adapter=new UserDetailAdapter(this, JoinFields, currentUser,ScanLogs);
			lvUserDetail.setAdapter(adapter);
			
			title_name.setText(currentUser.RealName);
			tvAddress.setText(currentUser.Address);
			imgHead.setImage(headUrl());
		} catch (Exception e) {
				e.printStackTrace();
		}
		
		 // Replaces the activity's own onItemClick; the adapter is read on each click, so the
		 // rebuilt adapter's settings apply.
		 lvUserDetail.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			 @Override
			 public void onItemClick(AdapterView<?> arg0, View view, int position,long arg3) {
				 //进行拨号
				 Map<String, EventFiledSetting> filedSettingPermissionMap = adapter.filedSettingPermissionMap;
				if(filedSettingPermissionMap!=null){
					if(filedSettingPermissionMap!=null&&filedSettingPermissionMap.get(view.getTag(R.id.fieldName))!=null&&!filedSettingPermissionMap.get(view.getTag(R.id.fieldName)).IsDisplay)return;
				}
			   if("Mobile".equals(view.getTag(R.id.fieldName))){
			    	if(!TextUtils.isEmpty((CharSequence)view.getTag(R.id.fieldValue))){
			    		if("True".equals(MyApp.getInstance().LimitSeeFullMobile))return;//禁止所有人查看全部手机号码
						if(!MyApp.getInstance().isSpot&&MyApp.getInstance().SpotUserLoginHideMobileMiddle4)return;//如果是普通用户登录则不允许查看全部手机号码
						if(!AppNetworkInfo.isTablet(UserDetailActivity.this)){
		    			new AlertDialog(UserDetailActivity.this).builder().setMsg(getString(R.string.call_sure)+currentUser.Mobile+"？").setPositiveButton(getString(R.string.ok), new View.OnClickListener() {
		                @Override
		                public void onClick(View arg0) {
		                	try {
		                		if(!TextUtils.isEmpty(currentUser.Mobile)){
		                			Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + currentUser.Mobile.trim()));
		                			 startActivity(intent);
		                		}
							} catch (Exception e) {
								e.printStackTrace();
							}
		                }})
		            .setNegativeButton(getString(R.string.cancel), new View.OnClickListener() {
		                    @Override
		                    public void onClick(View view) {
		                    }
		                }).show();
					}else{
						Toast.makeText(UserDetailActivity.this, R.string.device_not_call, Toast.LENGTH_SHORT).show();
					}
			    	}
			    }
			 }
		});
		
	}
	/**
	 * Fetches the user's record for the current event and JoinId off the main thread.
	 */
	private class UpdateUserInfoTask extends AsyncTask<Void,Void,EventUser> {
		@Override
		protected EventUser doInBackground(Void ...arg0) {
			return app.Api.getUpdateUserInfo(app.CurrentEventId, currentUser.JoinId);
		}

		@Override
		protected void onPostExecute(EventUser result) {
			super.onPostExecute(result);
		}
		
	}
	
	@Override
	public void onBackPressed() {
		// Puts the updated user into the result before the default back handling closes the
		// screen.
		if(isUpdateUser){
			Intent in=new Intent();
			in.putExtra("eventuser", currentUser);
			setResult(RESULT_OK, in);
			finish();
		}
		super.onBackPressed();
	}

	@Override
	public void onInventory(String barcode) {
		
	}
	
}
