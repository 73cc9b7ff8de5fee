/*
 * Supplies single-choice list rows for JoinAndType entries, each labelled with its typeName and
 * sumCount, with a check image on the selected row. The selection is held in position. It is set
 * from an index, from the first typeName equal to a title at construction, or through setPosition,
 * and getView marks the row whose index equals it.
 */
package com.belredex.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belredex.entry.JoinAndType;
import com.belredex.qiandao.R;

import java.util.List;

public class ChoicesJoinAdapter extends BaseAdapter{

	private Context context = null;
	private List<JoinAndType> list;
	/**
	 * Defaults to 0, so the first row is checked unless a constructor receives a negative
	 * position; the title constructor starts at the row whose typeName matches the title.
	 */
	private int position = 0;
	private String title;
	
	public ChoicesJoinAdapter(Context context, List<JoinAndType> list) {
		this.context = context;
		this.list = list;
	}
	
	public ChoicesJoinAdapter(Context context, List<JoinAndType> list, int position) {
		this.context = context;
		this.list = list;
		this.position = position;
	}

	public ChoicesJoinAdapter(Context context, List<JoinAndType> list, String title) {
		this.context = context;
		this.list = list;
		this.title = title;
		// The loop stops at the first match. With no match, a null list or an empty title,
		// position keeps its default 0. For example, typeNames [A, B, B] with title B give
		// position 1.
		for (int i = 0; list != null && i < list.size(); i++) {
			if (!TextUtils.isEmpty(title) && title.equals(list.get(i).typeName)) {
				this.position = i;
				break;
			}
		}
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int index) {
		return list.get(index);
	}

	@Override
	public long getItemId(int index) {
		return 0;
	}


	public void setPosition(int position){
		// Negative values are clamped to 0, so after this call the title-matching branch in
		// getView can no longer be reached.
		this.position = position < 0 ? 0 : position;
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
				convertView = LayoutInflater.from(context).inflate(R.layout.send_choices_item_layout, null);

				holder.imgState = (ImageView) convertView.findViewById(R.id.img_is_checked);		//状态图片
				holder.tvStates = (TextView) convertView.findViewById(R.id.tv_choices_title);	//状态
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			
			// Reached only when a constructor received a negative position.
			if (this.position < 0) {
				if (!TextUtils.isEmpty(title) && title.equals(list.get(index).typeName)) {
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
			
			// The label is typeName followed by the count in parentheses: typeName Guest with
			// sumCount 12 shows Guest(12).
			holder.tvStates.setText(list.get(position).typeName + "("+list.get(position).sumCount+")");
			
			return convertView;
		}
		
		
		class ViewHolder {
			private ImageView imgState;
			private TextView tvStates;
		}
		
	
	
	
}
