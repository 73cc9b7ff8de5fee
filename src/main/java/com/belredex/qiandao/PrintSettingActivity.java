/*
 * Previews a badge print layout. The Spot passed as the "mSpotInfo" extra holds a PrintSetting
 * JSON string, which Gson parses into a ChestCardStyle. initUI sizes the paper frame and then adds
 * one view per field at its position. Four image field names get ImageViews with placeholder
 * drawables; every other field becomes a TextView showing its text, colour and alignment. Sizes
 * and offsets are all multiplied by scale, and nothing is drawn when the parsed style is null.
 */
package com.belredex.qiandao;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.belredex.entry.ChestCardStyle;
import com.belredex.entry.Spot;

import java.util.List;

public class PrintSettingActivity extends BaseActivity {


	Spot mSpotInfo;
	ChestCardStyle mChestCardStyle;
	FrameLayout mPagerRoot;
	/**
	 * Multiplier for every size and offset: a field at Left 10 with Width 40 gets leftMargin 30
	 * and width 120 px.
	 */
	int scale = 3;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_print_style);
		mPagerRoot = (FrameLayout)findViewById(R.id.pagerRoot);

		mSpotInfo = (Spot)getIntent().getSerializableExtra("mSpotInfo");
		mChestCardStyle = new Gson().fromJson(mSpotInfo.PrintSetting, ChestCardStyle.class);
		findViewById(R.id.img_back).setOnClickListener(this);

		initUI();
	}

	@Override
	public void onClick(View view) {
		super.onClick(view);
		int viewId = view.getId();
		if (viewId == R.id.img_back) {
			finish();
		}
	}

	@Override
	public void onInventory(String sn) {

	}

	private void initUI(){
		if(mChestCardStyle == null){
			return;
		}

		List<ChestCardStyle.CardStyleField> list = mChestCardStyle.Fields;
		// The cast requires the parent of mPagerRoot to be a RelativeLayout; any other parent type
		// throws ClassCastException.
		RelativeLayout.LayoutParams layoutPar = (RelativeLayout.LayoutParams)mPagerRoot.getLayoutParams();
		layoutPar.width =  mChestCardStyle.Paper.RWidth * scale;
		layoutPar.height =  mChestCardStyle.Paper.RHeight * scale;
		mPagerRoot.setLayoutParams(layoutPar);


		for(int i = 0 ; i < list.size(); i ++){
			ChestCardStyle.CardStyleField field = list.get(i);
			// Fields whose names are not one of the four image names are drawn as text boxes.
			if (!"CodeImage".equals(field.Name)
					&& !"EventUserJoinImage".equals(field.Name)
					&& !"BarCodeImage".equals(field.Name)
					&& !"CardImage".equals(field.Name)) {

				int width = field.Width * scale;
				int height = field.Height * scale;
				int top = field.Top * scale;
				int left = field.Left * scale;

				FrameLayout.LayoutParams par = new FrameLayout.LayoutParams(width, height);
				par.topMargin = top;
				par.leftMargin = left;
				TextView tv = new TextView(this);
				tv.setBackgroundResource(R.drawable.print_style_field_bg);
				tv.setLayoutParams(par);
				// A Center value matching none of the three alignments leaves the TextView's
				// default gravity.
				if (field.Center == ChestCardStyle.CardStyleField.AlignmentMiddleCenter) {
					tv.setGravity(Gravity.CENTER);
				} else if (field.Center == ChestCardStyle.CardStyleField.AlignmentMiddleLeft) {
					tv.setGravity(Gravity.LEFT);
				} else if (field.Center == ChestCardStyle.CardStyleField.AlignmentMiddleRight) {
					tv.setGravity(Gravity.RIGHT);
				}
				tv.setText(field.Text);
				// ForeColorArgb is used directly as an Android colour int.
				tv.setTextColor(field.ForeColorArgb);
				mPagerRoot.addView(tv);
			} else {
				int width = field.Width * scale;
				int height = field.Height * scale;
				int top = field.Top * scale;
				int left = field.Left * scale;
				FrameLayout.LayoutParams par = new FrameLayout.LayoutParams(width, height);
				par.leftMargin = left;
				par.topMargin = top;
				ImageView img = new ImageView(this);
				img.setBackgroundResource(R.drawable.print_style_field_bg);
				// Both "CodeImage" and "CardImage" fields share the card placeholder.
				if ("CodeImage".equals(field.Name) || "CardImage".equals(field.Name)) {
					img.setImageResource(R.drawable.print_card_image_default);
				} else if ("EventUserJoinImage".equals(field.Name)) {
					img.setImageResource(R.drawable.print_join_image_default);
				} else if ("BarCodeImage".equals(field.Name)) {
					img.setImageResource(R.drawable.print_barcode_default);
				}
				// A 30 px inset on each side: a 120×120 px field leaves a 60×60 px area for the
				// placeholder image.
				img.setPadding(30, 30, 30, 30);
				img.setLayoutParams(par);
				mPagerRoot.addView(img);
			}
		}
	}

}
