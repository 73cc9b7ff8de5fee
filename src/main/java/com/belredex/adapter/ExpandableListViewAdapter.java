/*
 * Feeds an ExpandableListView whose groups are label strings with a per-group signed-in count and
 * whose children are ScanLog rows. When type is "time" a child shows its spot name and a count;
 * otherwise it shows a device-type icon, the device name or a shortened device code, and the
 * count. groupArray, childArray and groupSiginCount are read by the same group position, so they
 * must stay index-aligned. Clicking a group header greys its label and toggles it. The greyed
 * positions live in a set that setData clears.
 */
package com.belredex.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.belredex.entry.ScanLog;
import com.belredex.qiandao.MyApp;
import com.belredex.qiandao.R;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

public class ExpandableListViewAdapter extends BaseExpandableListAdapter {
	private List<String> groupArray;
	private List<List<ScanLog>> childArray;	
    private LayoutInflater mInflater;
	private Context context;
	private String type;
	List<Integer> groupSiginCount;
	/**
	 * Positions of group headers that were clicked, used to keep their grey colour across row
	 * recycling.
	 */
	private final Set<Integer> greyedGroups = new HashSet<Integer>();
	
	public ExpandableListViewAdapter(Context context, List<String> groups,
                                     List<List<ScanLog>> children,String type,List<Integer> groupSigninCount) {
		super();
		this.context = context;
		this.groupArray = groups;
		this.childArray = children;
		mInflater = LayoutInflater.from(context);
		this.type=type;
		this.groupSiginCount=groupSigninCount;
	}

	public void setData(List<String> groups,
                        List<List<ScanLog>> children,String type,List<Integer> groupSigninCount) {
		// The previous lists are cleared in place before the references are swapped, so new data
		// must arrive as different list objects than those already held.
		this.childArray.clear();
		this.childArray = children;
		this.groupArray.clear();
		this.groupArray = groups;
		this.type=type;
		this.groupSiginCount=groupSigninCount;
		// Old greyed positions are dropped because the same indexes now belong to different
		// groups.
		greyedGroups.clear();
	}

	@Override
	public int getGroupCount() {
		return groupArray.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return childArray.get(groupPosition).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groupArray.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return childArray.get(groupPosition).get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		// Ids are just the positions, so they change whenever the data is replaced.
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}
	
	@Override
	public View getGroupView(final int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		ItemHolder holder = null;
		if (convertView == null) {
            convertView = mInflater.inflate(R.layout.group_list_item, null);
			holder = new ItemHolder();
			holder.time = (TextView) convertView.findViewById(R.id.time);
			holder.qiandaoCount = (TextView) convertView.findViewById(R.id.qiandao);
			// Captured once at inflation so a recycled header can get back its layout colour after
			// a grey one used it.
			holder.defaultTimeColors = holder.time.getTextColors();
			convertView.setTag(holder);
		} else {
			holder = (ItemHolder) convertView.getTag();
		}

		final ItemHolder finalHolder = holder;
		final ExpandableListView listView = (ExpandableListView) parent;

		// Set on every bind so the listener refers to this row's holder. A click greys the group
		// label and expands or collapses the group.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finalHolder.time.setTextColor(context.getResources().getColor(R.color.gray_light));
				greyedGroups.add(groupPosition);
				if (listView.isGroupExpanded(groupPosition)) {
					listView.collapseGroup(groupPosition);
				} else {
					listView.expandGroup(groupPosition);
				}
			}
		});

		holder.time.setText(groupArray.get(groupPosition));
		// Both branches set a colour, since a recycled view may carry grey from another group.
		if (greyedGroups.contains(groupPosition)) {
			holder.time.setTextColor(context.getResources().getColor(R.color.gray_light));
		} else {
			holder.time.setTextColor(holder.defaultTimeColors);
		}

		// In "time" mode the header shows only the status text; otherwise groupSiginCount must
		// have an entry for this position, followed by the unit string.
		if ("time".equals(type)) {
			holder.qiandaoCount.setText(context.getString(R.string.status_signed));
		} else {
			holder.qiandaoCount.setText(context.getString(R.string.status_signed)
					+String.valueOf(groupSiginCount.get(groupPosition))+context.getString(R.string.unit));
		}
		
		return convertView;
	}

	public void setType(String type){
		this.type=type;
	}
	@Override
	public View getChildView(final int groupPosition, final int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		SignGroupHolder holder = null;
		if (convertView == null) {
            convertView = mInflater.inflate(R.layout.scanlog_list_item_1, null);
            holder = new SignGroupHolder();
	        holder.image_device_type=(ImageView)convertView.findViewById(R.id.image_device_type);
			holder.spotName = (TextView) convertView.findViewById(R.id.spotName);
            holder.spotCount = (TextView) convertView.findViewById(R.id.spotCount);
			convertView.setTag(holder);
		} else {
			holder = (SignGroupHolder) convertView.getTag();
		}

		if ("time".equals(type)) {
			holder.image_device_type.setVisibility(View.GONE);
			holder.spotName.setText(childArray.get(groupPosition).get(childPosition).SpotName);
			holder.spotCount.setText(childArray.get(groupPosition).get(childPosition).cc+"人");
		} else {
			holder.image_device_type.setVisibility(View.VISIBLE);
			// A LoginName of digits, a dash and digits selects one icon set; DeviceType "1" after
			// String.valueOf picks the PC icon and any other value the phone icon.
			if(Pattern.matches("^\\d+-\\d+$", MyApp.getInstance().LoginName)){
	        	holder.image_device_type.setImageResource("1".equals(String.valueOf(childArray.get(groupPosition).get(childPosition).DeviceType))?R.drawable.icon_pc:R.drawable.icon_phone);
	        }else{
				holder.image_device_type.setImageResource("1".equals(String.valueOf(childArray.get(groupPosition).get(childPosition).DeviceType))?R.drawable.icon_pc_p:R.drawable.icon_phone_p);
	        }
			if (TextUtils.isEmpty(childArray.get(groupPosition).get(childPosition).EventDeviceName)) {
				if (!TextUtils.isEmpty(childArray.get(groupPosition).get(childPosition).DeviceCode)) {
					// Without a device name, the first six characters of DeviceCode are shown (a
					// shorter code in full). If both are empty, spotName is cleared.
					holder.spotName.setText(childArray.get(groupPosition).get(childPosition).DeviceCode.substring(0, Math.min(6, childArray.get(groupPosition).get(childPosition).DeviceCode.length())));
				} else {
					holder.spotName.setText("");
				}
			} else {
				holder.spotName.setText(childArray.get(groupPosition).get(childPosition).EventDeviceName);
			}
			holder.spotCount.setText(childArray.get(groupPosition).get(childPosition).cc+"人");
		}
		
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	/**
	 * Caches the header's two text views and its original label colours.
	 */
	class ItemHolder {
		public TextView qiandaoCount, time;
		public ColorStateList defaultTimeColors;
	}

	/**
	 * Caches the child row's device icon, name and count views.
	 */
	class SignGroupHolder {
        public ImageView image_device_type;
		public TextView spotName;
		public TextView spotCount;
	}

	class GroupHolder {
		public TextView spotName;
		public TextView spotCount;
	}
}
