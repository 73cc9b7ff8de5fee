/*
 * Shows scan card logs as rows with TrackCode, the Hit count and a read-only checkbox, inflating
 * the layout id passed to the constructor. The same list goes to the ArrayAdapter superclass and
 * is kept in mList, which getCount and getView read directly.
 */
package com.belredex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.belredex.entry.ScanCardLog;
import com.belredex.qiandao.R;

import java.util.ArrayList;

public class ScanCodeAdapter extends ArrayAdapter<ScanCardLog>{

	private Context		context;
	private int 								mResource;
	private LayoutInflater						mInflater;
	private ArrayList<ScanCardLog> 					mList;
	
	public ScanCodeAdapter(Context context, int resource,
			ArrayList<ScanCardLog> list) {
		super(context, resource, list);
		this.context = context;
		mResource = resource;
		mList = list;
		mInflater = LayoutInflater.from(this.context);
	}
	
	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ScanCardLog log = mList.get(position);
		
		if (convertView == null) {
			convertView = mInflater.inflate(mResource, null);
		}
		// A null entry leaves the row's views as inflated or as last bound, since the row may be
		// recycled.
		if(log != null){
			TextView cardno = (TextView) convertView.findViewById(R.id.cardno);
			cardno.setText(log.TrackCode);
			TextView hitview = (TextView) convertView.findViewById(R.id.hitview);
			hitview.setText(String.valueOf(log.Hit));
			CheckBox checkBut = (CheckBox) convertView.findViewById(R.id.checkBut);
			// Checked whenever CheckResult is non-null, and disabled so taps cannot change it.
			checkBut.setChecked(log.CheckResult != null);
			checkBut.setEnabled(false);
		}
		// The tag holds the log itself, not a view holder, so findViewById runs on every bind.
		convertView.setTag(log);
		return convertView;
	}

}
