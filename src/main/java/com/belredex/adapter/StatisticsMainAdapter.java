/*
 * Shows one row per HYSignInEventDevice with its name, an icon for its type, and its last
 * operation time followed by a status label. The icon is the PC image when DeviceType is 1 and the
 * phone image otherwise. The plain variant is used when LoginName is two digit runs joined by a
 * hyphen, and the _p variant for any other login name. Rows are recycled through a ViewHolder
 * stored as the view's tag.
 */
package com.belredex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belredex.entry.HYSignInEventDevice;
import com.belredex.qiandao.R;
import com.belredex.utils.TimesUtils;

import java.util.List;
import java.util.regex.Pattern;

public class StatisticsMainAdapter extends BaseAdapter {
	private List<HYSignInEventDevice> data;
	private Context context;
	public StatisticsMainAdapter(Context c, List<HYSignInEventDevice> list) {
		this.data = list;
		context = c;
	}

	@Override
	public int getCount() {
		// A null list shows as zero rows.
		return data==null?0:data.size();
	}

	@Override
	public HYSignInEventDevice getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.adpater_statics_item, null);
			viewHolder.imageDeviceType = (ImageView) convertView.findViewById(R.id.image_device_type);
			viewHolder.time_tv = (TextView) convertView.findViewById(R.id.time_tv);
			viewHolder.deviceName = (TextView) convertView.findViewById(R.id.device_name);
			convertView.setTag(viewHolder);
		}else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		HYSignInEventDevice hyDevice = data.get(position);
		viewHolder.deviceName.setText(hyDevice.EventDeviceName);
		String regex = "^\\d+-\\d+$";
		// Pattern.matches requires the whole LoginName to match, so 12-34 takes the plain icons
		// while 1234 or 12-34a takes the _p icons.
		if (Pattern.matches(regex, hyDevice.LoginName)) {
			viewHolder.imageDeviceType.setImageResource(hyDevice.DeviceType==1?R.drawable.icon_pc:R.drawable.icon_phone);
		}else {
			viewHolder.imageDeviceType.setImageResource(hyDevice.DeviceType==1?R.drawable.icon_pc_p:R.drawable.icon_phone_p);
		}
		// 上次操作时间 + 设备状态
		viewHolder.time_tv.setText(TimesUtils.formatNetDate2LocalDate(hyDevice.LastOperationTime) + getStatusString(hyDevice.DeviceStatus));
		return convertView;
	}
	/**
	 * Status 0, 1 and 2 each map to their own string; every other value, negatives included, falls
	 * through to the status 3 string.
	 */
	private String getStatusString(int deviceStatus) {
		if (deviceStatus == 0) {
			return context.getString(R.string.console_status_id_0);
		}else if (deviceStatus == 1) {
			return context.getString(R.string.console_status_id_1);
		}else if (deviceStatus == 2) {
			return context.getString(R.string.console_status_id_2);
		}else {
			return context.getString(R.string.console_status_id_3);
		}
	}
	class ViewHolder {
		private TextView  deviceName;
		private ImageView imageDeviceType;
		private TextView time_tv;
	}

}
