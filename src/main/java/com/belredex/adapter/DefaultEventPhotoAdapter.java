/*
 * Supplies items for the five built-in event cover images, marking the one at index select_photo
 * with a selection logo. To move the mark, callers change the public select_photo field and
 * refresh the adapter.
 */
package com.belredex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.belredex.qiandao.R;

public class DefaultEventPhotoAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	public int select_photo;
	private Context context;

	public DefaultEventPhotoAdapter(Context context, int select_photo) {
		this.select_photo = select_photo;
		this.context = context;
		mInflater = LayoutInflater.from(context);
	}

	/**
	 * The order of this array is the index that select_photo refers to, and getCount and getItem
	 * read it directly.
	 */
	public int[] defalutPhoto = { R.drawable.cover_event_photo_1,
			R.drawable.cover_event_photo_2, R.drawable.cover_event_photo_3,
			R.drawable.cover_event_photo_4, R.drawable.cover_event_photo_5 };

	@Override
	public int getCount() {
		return defalutPhoto.length;
	}

	@Override
	public Integer getItem(int position) {
		// Returns the drawable resource id, boxed as Integer, rather than an image or view.
		return defalutPhoto[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.defalut_event_photo_item,parent, false);
			holder = new ViewHolder();
			holder.photo_image = (ImageView) convertView
					.findViewById(R.id.photo_image);
			holder.select_logo = (ImageView) convertView
					.findViewById(R.id.select_logo);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.photo_image.setImageResource(defalutPhoto[position]);
		// INVISIBLE rather than GONE keeps the logo's space. Both states are set because recycled
		// views keep their last state. A select_photo outside 0 to 4 marks no item.
		if( select_photo == position){
			holder.select_logo.setVisibility(View.VISIBLE);
		}else{
			holder.select_logo.setVisibility(View.INVISIBLE);
		}
		return convertView;
	}

	public static class ViewHolder {
		public ImageView photo_image, select_logo;
	}
	
	
}
