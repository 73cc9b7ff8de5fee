/*
 * Shows a chooser for the check-in search filter and returns the choice to the caller through
 * setResult. A field chip returns result_type 1 with its display and field name, a spot chip
 * returns 2 with the Spot, and the clear button returns 0. onCreate reads the current selection
 * and flags from the intent; GetSpotsTask then loads the event's spots in the background. On the
 * UI thread, the task parses the first category's fields from MyApp.JoinCates2 and calls
 * binFiedlView to build the checkbox chips. Spots fall into four collapsible sections by SpotType,
 * and every chip finishes the activity on click.
 */
package com.belredex.qiandao;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.belredex.entry.JoinCate;
import com.belredex.entry.JoinField;
import com.belredex.entry.Spot;
import com.belredex.view.FlowLayout;

import java.util.List;

public class MaxChooseUserActivity extends BaseActivity{
	/**
	 * definedLayout holds the field chips; each of the other four holds one spot section.
	 */
	private FlowLayout definedLayout, flowMian, flowSign, flowRoom, flowAirport;
	MyApp app;
	List<JoinField> fieldList;
	List<Spot> spotList;
	/**
	 * Display name of the chosen field, read from the search_field extra and compared after
	 * trimming in binFiedlView, so callers pass it as a string.
	 */
	private String selectFieldName = "";
	/**
	 * The Spot passed in as the current selection; chips whose SpotId matches it start checked.
	 */
	private Spot selectSpot;
	ImageView ivMian, ivSign, ivRoom, ivAirport;
	/**
	 * Every section starts expanded; each toggle icon flips one flag.
	 */
	boolean isOpenMian = true, isOpenSign = true, isOpenRoom = true,isOpenAirport = true;
	LinearLayout llMian, llSign, llRoom, llAirport;
	TextView tvMian, tvSign,tvRoom,tvAirport;
	/**
	 * When true the four spot sections are hidden, leaving only the field chips.
	 */
	boolean fromChecksetting;
	/**
	 * The extra contacts chip is added only when this is 0, the default when the extra is absent.
	 */
	private int from;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_max_choose_layout);
		app = MyApp.getInstance();
		
		llMian = (LinearLayout) findViewById(R.id.ll_mian);
		llSign = (LinearLayout) findViewById(R.id.ll_sign);
		llRoom = (LinearLayout) findViewById(R.id.ll_room);
		llAirport = (LinearLayout) findViewById(R.id.ll_airport);
		tvMian = (TextView) findViewById(R.id.tv_mian);
		tvSign = (TextView) findViewById(R.id.tv_sign);
		tvRoom = (TextView) findViewById(R.id.tv_room);
		tvAirport = (TextView) findViewById(R.id.tv_airport);
		definedLayout = (FlowLayout) findViewById(R.id.defined_layout);
		flowMian = (FlowLayout) findViewById(R.id.flow_mian);
		flowSign = (FlowLayout) findViewById(R.id.flow_sign);
		flowRoom = (FlowLayout) findViewById(R.id.flow_room);
		flowAirport = (FlowLayout) findViewById(R.id.flow_airport);
		ivMian = (ImageView) findViewById(R.id.iv_mian);
		ivSign = (ImageView) findViewById(R.id.iv_sign);
		ivRoom = (ImageView) findViewById(R.id.iv_room);
		ivAirport = (ImageView) findViewById(R.id.iv_airport);
		ivMian.setOnClickListener(this);
		ivSign.setOnClickListener(this);
		ivRoom.setOnClickListener(this);
		ivAirport.setOnClickListener(this);
		selectSpot = (Spot) getIntent().getSerializableExtra("spot");
		selectFieldName = getIntent().getStringExtra("search_field");
		fromChecksetting = getIntent().getBooleanExtra("fromChecksetting", false);
		from = getIntent().getIntExtra("from", 0);

		TextView img_back = (TextView) findViewById(R.id.img_back);
		img_back.setOnClickListener(this);
		
        TextView clear = (TextView) findViewById(R.id.clear);
        clear.setOnClickListener(this);
		
		if(!fromChecksetting){
			llMian.setVisibility(View.VISIBLE);
			llSign.setVisibility(View.VISIBLE);
			llRoom.setVisibility(View.VISIBLE);
			llAirport.setVisibility(View.VISIBLE);
		}else{
			llMian.setVisibility(View.GONE);
			llSign.setVisibility(View.GONE);
			llRoom.setVisibility(View.GONE);
			llAirport.setVisibility(View.GONE);
		}
		new GetSpotsTask().execute();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		// Returns result_type 0 with empty field values so the caller drops its current filter.
		case R.id.clear:
            Intent intent_clear = new Intent();
            selectSpot = null;
            selectFieldName = "";
            intent_clear.putExtra("result_type", 0);
            intent_clear.putExtra("search_field", "");
            intent_clear.putExtra("fieldName", "");
            setResult(RESULT_OK, intent_clear);
            finish();
        break;
		case R.id.img_back:
			finish();
			break;
		// Each toggle only flips its flag; setSignVisibility then redraws all four sections from
		// the flags.
		case R.id.iv_mian:
			if(isOpenMian){
				isOpenMian = false;
			}else{
				isOpenMian = true;
			}
			setSignVisibility();
			break;
		case R.id.iv_sign:
			if(isOpenSign){
				isOpenSign = false;
			}else{
				isOpenSign = true;
			}
			setSignVisibility();
			break;
		case R.id.iv_room:
			if(isOpenRoom){
				isOpenRoom = false;
			}else{
				isOpenRoom = true;
			}
			setSignVisibility();

			break;
		case R.id.iv_airport:
			if(isOpenAirport){
				isOpenAirport = false;
			}else{
				isOpenAirport = true;
			}
			setSignVisibility();
			break;
		}

	}
	/**
	 * An open section is visible with the more icon; a closed one is gone with the less icon.
	 */
	private void  setSignVisibility(){
		flowMian.setVisibility(isOpenMian?View.VISIBLE:View.GONE);
		flowSign.setVisibility(isOpenSign?View.VISIBLE:View.GONE);
		flowRoom.setVisibility(isOpenRoom?View.VISIBLE:View.GONE);
		flowAirport.setVisibility(isOpenAirport?View.VISIBLE:View.GONE);
		ivMian.setImageResource(isOpenMian?R.drawable.ssdk_recomm_plats_more:R.drawable.ssdk_recomm_plats_less);
		ivSign.setImageResource(isOpenSign?R.drawable.ssdk_recomm_plats_more:R.drawable.ssdk_recomm_plats_less);
		ivRoom.setImageResource(isOpenRoom?R.drawable.ssdk_recomm_plats_more:R.drawable.ssdk_recomm_plats_less);
		ivAirport.setImageResource(isOpenAirport?R.drawable.ssdk_recomm_plats_more:R.drawable.ssdk_recomm_plats_less);
	}
	/**
	 * Rebuilds the chip groups from fieldList and spotList. A chip is inflated for every field but
	 * attached only for FieldType below 4 or equal to 11, e.g. type 2 is shown and type 5 is not.
	 */
	private void binFiedlView() {
		definedLayout.removeAllViews();
		for (int i = 0; fieldList != null && i < fieldList.size(); i++) {
			final JoinField fild = fieldList.get(i);
			final String displayName = fild.DisplayName;
			final String fieldName = fild.FieldName;
			final int fiedlType = fild.FieldType;
			View v = LayoutInflater.from(this).inflate(
					R.layout.hot_flow_item, definedLayout, false);

			CheckBox hot_box = (CheckBox) v.findViewById(R.id.hot_box);
			hot_box.setText(displayName);

			hot_box.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {

					Intent intent = new Intent();
					intent.putExtra("result_type", 1);
					intent.putExtra("search_field", displayName);
					intent.putExtra("fieldName", fieldName);
					setResult(RESULT_OK, intent);
					finish();

				}
			});
			// The checked state is set before the type filter, so a match on a field that is not
			// attached stays invisible.
			if (selectFieldName.trim().equals(displayName.trim())) {
				hot_box.setChecked(true);
			}
			if (fiedlType < 4  ||fiedlType == 11 ) {
				definedLayout.addView(v);
			}

		}
		// A fixed contacts chip returns the key contacts_field_name instead of a real field name,
		// with its label as the display name.
		final String contactsDis = getString(R.string.contact_lable);
		View v = LayoutInflater.from(this).inflate(
				R.layout.hot_flow_item, definedLayout, false);
		CheckBox hot_box = (CheckBox) v.findViewById(R.id.hot_box);
		hot_box.setText(contactsDis);

		hot_box.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				intent.putExtra("result_type", 1);
				intent.putExtra("search_field", contactsDis);
				intent.putExtra("fieldName", "contacts_field_name");
				setResult(RESULT_OK, intent);
				finish();

			}
		});
		if (selectFieldName.trim().equals(contactsDis.trim())) {
			hot_box.setChecked(true);
		}
		if(from == 0) {
			definedLayout.addView(v);
		}

		 // Without spots the sections are left untouched; otherwise each one is cleared and
		 // refilled.
		 if(spotList==null) return;
		    flowMian.removeAllViews();
	        for(final Spot spot : spotList){ //主活动所有展区
	        	// Type 0 goes to the main section, types 1 and 4 to sign, 6 to rooms and 5 to
	        	// airport, so a spot of any other type appears in no section.
	        	if(spot.SpotType != 0) continue;
	        	View viewSpots = LayoutInflater.from(this).inflate(R.layout.hot_flow_item, flowMian, false);
	            CheckBox boxSpot = (CheckBox)viewSpots.findViewById(R.id.hot_box);
	                boxSpot.setText(spot.Title);
	                boxSpot.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View arg0) {
							Intent intent = new Intent();
							intent.putExtra("result_type", 2);
							intent.putExtra("spot", spot);
							setResult(RESULT_OK, intent);
							finish();
						}
					});
	                if (selectSpot != null) {
	                    if(spot.SpotId == selectSpot.SpotId) boxSpot.setChecked(true);
	                }
	                flowMian.addView(viewSpots);
	        }
	        // An empty section hides its title and toggle, so the user cannot expand a group with
	        // no chips.
	        if(flowMian.getChildCount() == 0){
	        	tvMian.setVisibility(View.GONE);
	        	ivMian.setVisibility(View.GONE);
	        }
			 flowSign.removeAllViews();
	        for(final Spot spot : spotList){
	        	if((spot.SpotType != 4) && (spot.SpotType!= 1))  continue;
	        	View viewSpots = LayoutInflater.from(this).inflate(R.layout.hot_flow_item, flowSign, false);
	            CheckBox boxSpot = (CheckBox)viewSpots.findViewById(R.id.hot_box);
	                boxSpot.setText(spot.Title);
	                boxSpot.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View arg0) {
							Intent intent = new Intent();
							intent.putExtra("result_type", 2);
							intent.putExtra("spot", spot);
							setResult(RESULT_OK, intent);
							finish();
						}
					});
	                if (selectSpot != null) {
	                    if(spot.SpotId == selectSpot.SpotId) boxSpot.setChecked(true);
	                }
	            flowSign.addView(viewSpots);
	        }
	        if(flowSign.getChildCount() == 0){
	        	tvSign.setVisibility(View.GONE);
	        	ivSign.setVisibility(View.GONE);
	        }
			flowRoom.removeAllViews();
	        for(final Spot spot : spotList){	//房间签到
	        	if(spot.SpotType != 6) continue;
	        	View viewSpots = LayoutInflater.from(this).inflate(R.layout.hot_flow_item, flowRoom, false);
	            CheckBox boxSpot = (CheckBox)viewSpots.findViewById(R.id.hot_box);
	                boxSpot.setText(spot.Title);
	                boxSpot.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View arg0) {
							Intent intent = new Intent();
							intent.putExtra("result_type", 2);
							intent.putExtra("spot", spot);
							setResult(RESULT_OK, intent);
							finish();
						}
					});
	                if (selectSpot != null) {
	                    if(spot.SpotId == selectSpot.SpotId) boxSpot.setChecked(true);
	                }
	            flowRoom.addView(viewSpots);
	        }
	        if(flowRoom.getChildCount() == 0){
	        	tvRoom.setVisibility(View.GONE);
	        	ivRoom.setVisibility(View.GONE);
	        }
			flowAirport.removeAllViews();
	        for(final Spot spot : spotList){ //飞机签到
	        	if(spot.SpotType != 5) continue;
	        	View viewSpots = LayoutInflater.from(this).inflate(R.layout.hot_flow_item, flowAirport, false);
	            CheckBox boxSpot = (CheckBox)viewSpots.findViewById(R.id.hot_box);
	                boxSpot.setText(spot.Title);
	                boxSpot.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View arg0) {
							Intent intent = new Intent();
							intent.putExtra("result_type", 2);
							intent.putExtra("spot", spot);
							setResult(RESULT_OK, intent);
							finish();
						}
					});
	                if (selectSpot != null) {
	                    if(spot.SpotId == selectSpot.SpotId) boxSpot.setChecked(true);
	                }
	            flowAirport.addView(viewSpots);
	        }
	        if(flowAirport.getChildCount() == 0){
	        	tvAirport.setVisibility(View.GONE);
	        	ivAirport.setVisibility(View.GONE);
	        }
	}

	/**
	 * Fetches spots through wlanApi in WLAN mode and through Api otherwise, storing them in
	 * spotList for binFiedlView while a progress HUD is shown.
	 */
	protected class GetSpotsTask extends AsyncTask<Void, Void, Void> implements DialogInterface.OnCancelListener {
		ProgressHUD mProgressHUD;
		@Override
		protected void onPreExecute() {
			mProgressHUD = ProgressHUD.show(MaxChooseUserActivity.this,
                    getResources().getString(R.string.loading), true, false, this);

			super.onPreExecute();
		}

		@Override
		public void onCancel(DialogInterface arg0) {
			cancel(true);
    		if (MaxChooseUserActivity.this != null && !MaxChooseUserActivity.this.isFinishing()) {
    			mProgressHUD.dismiss();
    		}
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			if (app.isWlanMode) {
				spotList = app.wlanApi.GetSpotList(app.CurrentEventId, true);
			} else {
				spotList = app.Api.GetSpotList(app.CurrentEventId, true);
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {

			mProgressHUD.dismiss();
			// JoinCates2 holds a JSON list of JoinCate, and only the first category's JoinFields
			// are used. If it parses to null or an empty list, the method returns before binding,
			// so neither fields nor spots are drawn. A null JoinCates2 still binds with fieldList
			// null, which shows only the contacts chip and the spots.
			if (app.JoinCates2 != null) {
				Gson gson = new Gson();
				List<JoinCate> list = gson.fromJson(app.JoinCates2,
						new TypeToken<List<JoinCate>>() {
						}.getType());
				if (list == null || list.size() == 0) {
					return;
				}

				fieldList = list.get(0).JoinFields;
				binFiedlView();
			}else{
				binFiedlView();
			}
		
		}
	}

}
