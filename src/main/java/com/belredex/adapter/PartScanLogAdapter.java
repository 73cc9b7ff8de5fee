/*
 * Lists part scan log entries, each row showing SignInCode, SignInTime and an icon whose
 * visibility follows SynCount. Each row caches its views in a ViewHolder kept in its tag.
 */
package com.belredex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belredex.entry.PartScanLog;
import com.belredex.entry.Spot;
import com.belredex.qiandao.R;

import java.util.List;

public class PartScanLogAdapter extends BaseAdapter{

	
	public List<PartScanLog> mList;
	boolean bindMore = false;
	public Spot mSpot;
	private Context context;

	public void setSpot(Spot spot) {
		mSpot = spot;
	}

	public PartScanLogAdapter(Context context, List<PartScanLog> mList){
		this.mList = mList;
		this.context = context;
	}
	public void setBindMoreData(boolean bindMore) {
		this.bindMore = bindMore;
	}

	@Override
	public int getCount() {
		// Requires a non-null mList, since size() is called on it directly.
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Each row reports id 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		PartScanLog log = mList.get(position);

		ViewHolder holder;
		if(convertView == null){
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.part_scan_item_layout, null);
			holder.imgIsSign = (ImageView) convertView.findViewById(R.id.img_is_sign);
			holder.tvTel = (TextView) convertView.findViewById(R.id.tv_tel);
			holder.tvSignTime = (TextView) convertView.findViewById(R.id.tv_signin_time);
			convertView.setTag(holder);
		} else 
			holder = (ViewHolder) convertView.getTag();
		
		// Concatenating with "" turns the value into a String, so the CharSequence form of setText
		// is used whatever the field's type; a null value shows as the text null.
		holder.tvTel.setText(log.SignInCode + "");
		holder.tvSignTime.setText(log.SignInTime + "");
		// A negative SynCount hides the icon with INVISIBLE, which keeps its layout space; zero or
		// more shows it.
		if(log.SynCount < 0)
			holder.imgIsSign.setVisibility(View.INVISIBLE);
		else
			holder.imgIsSign.setVisibility(View.VISIBLE);
		return convertView;
	}
	class ViewHolder {
		public ImageView imgIsSign;
		public TextView tvTel;
		public TextView tvSignTime;
	}
}
