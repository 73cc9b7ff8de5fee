/*
 * Lists sign-in entries, each row showing a title, an ID line and a choose button whose look
 * follows the item's IsChose flag. A click on the button is passed, with the button itself, to the
 * listener set through setOnClickListener. The button's tag holds the row position, so the
 * listener can find the item in mList. The adapter never changes IsChose itself, so the checkbox
 * changes only after the flag is updated and the row is bound again.
 */
package com.belredex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.belredex.entry.WxSignIn;
import com.belredex.qiandao.R;

import java.util.List;

public class WxSignListAdapter extends BaseAdapter {
    /**
     * Public, and read directly by getCount and getView, so changes to it show once the list
     * rebinds its rows.
     */
    public List<WxSignIn> mList;
    private Context context;

    public WxSignListAdapter(Context context, List<WxSignIn> mList) {
        this.mList = mList;
        this.context = context;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public WxSignIn getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so positions, not ids, identify rows.
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view;
        ViewHolder holder = null;
        WxSignIn item = mList.get(position);
        if (convertView == null) {
            holder = new ViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.wx_spot_item, null);
            holder.wxTitleTv = (TextView) view.findViewById(R.id.wxTitleTv);
            holder.wxIdTv = (TextView) view.findViewById(R.id.wxIdTv);
            holder.wxChoseBtn = (Button) view.findViewById(R.id.wxChoseBtn);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ViewHolder) view.getTag();
        }
        if (item != null) {
            holder.wxTitleTv.setText(item.Title);
            holder.wxIdTv.setText("ID：" + item.WXSignId);
            holder.wxTitleTv.setText(item.Title);
            // Selected state and background are both set in each case, so a recycled button never
            // keeps the previous row's look.
            if (item.IsChose) {
                holder.wxChoseBtn.setSelected(true);
                holder.wxChoseBtn.setBackgroundResource(R.drawable.all_checkbox_sel);
            } else {
                holder.wxChoseBtn.setSelected(false);
                holder.wxChoseBtn.setBackgroundResource(R.drawable.all_checkbox);
            }
            // The position is stored on the button because the listener receives only the clicked
            // view.
            holder.wxChoseBtn.setTag(position);
            holder.wxChoseBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is read at click time, so it can be set after rows are bound;
                    // without one the click does nothing.
                    if (listener != null) {
                        listener.onItemBtnClick(v);
                    }

                }
            });

        }

        return view;
    }


    private onClickListener listener;

    public interface onClickListener {
        public void onItemBtnClick(View v);
    }

    public void setOnClickListener(onClickListener l) {
        this.listener = l;
    }

    class ViewHolder {
        public TextView wxTitleTv;
        public TextView wxIdTv;
        public Button wxChoseBtn;
    }


}
