/*
 * Supplies single-choice list rows, each showing a TemplateBean Title, with a check image on the
 * chosen row. The choice comes from an index (position) or, while position is negative, from
 * comparing title with each row's Title. setPosition switches between the two, and getView checks
 * whichever applies on every bind.
 */
package com.belredex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belredex.entry.TemplateBean;
import com.belredex.qiandao.R;

import java.util.List;

public class ChoicesAdapter extends BaseAdapter{

	private Context context = null;
	private List<TemplateBean> list;
	/**
	 * A value of -1 means no index is selected, so getView falls back to comparing title. Any
	 * value of 0 or more takes priority over title.
	 */
	private int position = -1;
	private String title;
	
	public ChoicesAdapter(Context context,List<TemplateBean> list) {
		this.context = context;
		this.list = list;
	}
	
	public ChoicesAdapter(Context context,List<TemplateBean> list, int position) {
		this.context = context;
		this.list = list;
		this.position = position;
	}

	public ChoicesAdapter(Context context, List<TemplateBean> list, String title) {
		this.context = context;
		this.list = list;
		this.title = title;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int index) {
		return list.get(index);
	}

	@Override
	public long getItemId(int index) {
		// Every row reports id 0, so ids cannot tell rows apart.
		return 0;
	}

	// 设置选中的position
	public void setPosition(int position){
		this.position = position;
	}

	public int getPosition() {
		return position;
	}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			ViewHolder holder;
			final int index = position;
			
			if (convertView == null) {
				holder = new ViewHolder();	
				// The layout is inflated with a null parent, so the root layout_* attributes of
				// the item layout are not applied.
				convertView = LayoutInflater.from(context).inflate(R.layout.send_choices_item_layout, null);

				holder.imgState = (ImageView) convertView.findViewById(R.id.img_is_checked);		//状态图片
				holder.tvStates = (TextView) convertView.findViewById(R.id.tv_choices_title);	//状态
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			
			// Both branches set the image visibility explicitly because a recycled convertView
			// keeps whatever state the row it last showed had.
			if (this.position < 0) {
				if (null != title && title.equals(list.get(index).Title)) {
					holder.imgState.setVisibility(View.VISIBLE);
				}else {
					holder.imgState.setVisibility(View.INVISIBLE);
				}
			}else {
				if (index == this.position) {
					holder.imgState.setVisibility(View.VISIBLE);
				}else {
					holder.imgState.setVisibility(View.INVISIBLE);
				}
			}


			holder.tvStates.setText(list.get(position).Title);
			
			return convertView;
		}
		
		
		class ViewHolder {
			private ImageView imgState;
			private TextView tvStates;
		}
		
	
	
	
}
