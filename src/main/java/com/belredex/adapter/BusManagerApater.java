/*
 * Adapts a list of BusInfoBean items into rows that show each item's name and phone, inflated from
 * bus_manager_item. Each row reuses its views through a holder kept in the row's tag.
 */
package com.belredex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belredex.entry.BusInfoBean;
import com.belredex.qiandao.R;

import java.util.List;

public class BusManagerApater extends BaseAdapter {
    private Context mContext;
    private List<BusInfoBean> mList;
    private LayoutInflater mInflater;

    public BusManagerApater(Context context, List<BusInfoBean> list) {
        this.mContext = context;
        this.mList = list;
        mInflater = LayoutInflater.from(mContext);
    }
    @Override
    public int getCount() {
        // A null list is treated as empty, so the list shows no rows.
        return mList == null ?0: mList.size();
    }

    @Override
    public BusInfoBean getItem(int i) {
        return mList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        ViewHolder holder;
        // New rows cache their two text views in a holder, and recycled rows only refill them.
        if (convertView==null){
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.bus_manager_item, null);
            holder.mBusNameTv = (TextView) convertView.findViewById(R.id.bus_name_tv);
            holder.mBusPhoneTv = (TextView) convertView.findViewById(R.id.bus_phone_tv);
            convertView.setTag(holder);
        }else {
            holder = (ViewHolder) convertView.getTag();
        }
        BusInfoBean busInfoBean = mList.get(i);
        // Both texts are set on every bind, so a recycled row never keeps the previous item's
        // values.
        holder.mBusNameTv.setText(busInfoBean.BusName);
        holder.mBusPhoneTv.setText(busInfoBean.BusPhone);
        return convertView;
    }
    class ViewHolder{
        private TextView mBusNameTv;
        private TextView mBusPhoneTv;
    }
}
