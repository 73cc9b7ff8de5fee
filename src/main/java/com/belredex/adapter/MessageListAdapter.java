/*
 * Renders message rows from a caller-supplied layout, with a mode value deciding which columns
 * appear. Mode 1 shows an unread marker and the sending device name. Mode 2 hides the sender line
 * and the marker and shows the receiving device. Mode 3 shows the sending device with no marker.
 * Any other value leaves those two views untouched.
 */
package com.belredex.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belredex.entry.HYMessageBody;
import com.belredex.qiandao.R;

import java.util.List;

public class MessageListAdapter extends ArrayAdapter<HYMessageBody> {

	private List<HYMessageBody> mList;
	private LayoutInflater mInflater;
	private int mResource;
	private Context context;
	private int type;

	public MessageListAdapter(Context context, int resource,
			List<HYMessageBody> objects,int type) {
		super(context, resource, objects);
		mInflater = LayoutInflater.from(context);
		this.context = context;
		this.mList = objects;
		this.mResource = resource;
		this.type=type;
	}

	@Override
	public int getCount() {
		// A null list yields an empty list view instead of failing.
		return mList == null ? 0 : mList.size();
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public HYMessageBody getItem(int position) {
		return super.getItem(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// Views are reused through the cached holder, so every view is reassigned below.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = mInflater.inflate(mResource, null);
			viewHolder.ivReadStatus = (ImageView) convertView
					.findViewById(R.id.iv_read_status);
			viewHolder.ivDevcieType = (ImageView) convertView
					.findViewById(R.id.iv_devcie_type);
			viewHolder.tvDeviceName = (TextView) convertView
					.findViewById(R.id.tv_device_name);
			viewHolder.tvTime = (TextView) convertView.findViewById(R.id.tv_time);
			viewHolder.tvSendName = (TextView) convertView
					.findViewById(R.id.tv_send_name);
			viewHolder.tvMessage = (TextView) convertView
					.findViewById(R.id.tv_message);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		HYMessageBody msg = mList.get(position);

		String stime = msg.SendTime;
		// The T-separated time is cut to hour and minute, so "xT09:30:15.123" becomes "x 09:30".
		// The second pattern only changes strings the first left alone: "09:30:15.5" becomes
		// "09:30:15".
		stime = stime.replaceAll("T([0-9]+)\\:([0-9]+).*$", " $1:$2"); // 只显示时分
		stime = stime.replaceAll("\\.[0-9]+$", ""); // 去除最后的毫秒
		viewHolder.tvTime.setText(stime);
		
		if(type==2){
			viewHolder.tvSendName.setVisibility(View.GONE);
		}else {
			// With a Name the line reads mobile, a dash, then the name; otherwise AccountName is
			// shown, and with neither the line is hidden.
			if(!TextUtils.isEmpty(msg.Name)){
				viewHolder.tvSendName.setVisibility(View.VISIBLE);
				viewHolder.tvSendName.setText(msg.Mobile+"-"+msg.Name);
			}else {
				if(TextUtils.isEmpty(msg.AccountName)){
					viewHolder.tvSendName.setVisibility(View.GONE);
				}else {
					viewHolder.tvSendName.setVisibility(View.VISIBLE);
					viewHolder.tvSendName.setText(msg.AccountName);
				}
				
			}
		}
		
		viewHolder.tvMessage.setText(msg.MessageContent);
		// DeviceType 1 gets the PC icon, and every other value gets the phone icon.
		viewHolder.ivDevcieType
				.setImageResource(msg.DeviceType == 1 ? R.drawable.icon_pc_p
						: R.drawable.icon_phone_p);
		if(type==1){
			viewHolder.ivReadStatus
			.setVisibility(msg.IsRead ? View.GONE : View.VISIBLE);
			viewHolder.tvDeviceName.setText(msg.EventDeviceName);
		}else if(type==2){
			viewHolder.ivReadStatus
			.setVisibility(View.GONE);
			viewHolder.tvDeviceName.setText(msg.ReceiveEventDeviceName);
		}else if(type==3){
			viewHolder.ivReadStatus
			.setVisibility(View.GONE);
			viewHolder.tvDeviceName.setText(msg.EventDeviceName);
		}
		return convertView;
	}

	private class ViewHolder {
		ImageView ivReadStatus;
		ImageView ivDevcieType;
		TextView tvDeviceName;
		TextView tvTime;
		TextView tvSendName;
		TextView tvMessage;
	}

	/**
	 * Only rows drawn after this call use the new mode, so visible rows change once the list
	 * redraws them.
	 */
	public void setType(int type) {
		this.type = type;
	}
	
}
