/*
 * Shows the participants of an order as rows with name, phone, company, PosStatusEx and category,
 * caching a ViewHolder in each row's tag. When the adapter is hosted by
 * PandingOrderDetailsActivity, the row whose JoinId equals that activity's joinId gets its name in
 * orange (#FF9933) and every other row gets dark grey (#333333). refresh replaces the list by
 * reference and redraws.
 */
package com.belredex.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belredex.entry.EventUser;
import com.belredex.qiandao.PandingOrderDetailsActivity;
import com.belredex.qiandao.R;

import java.util.List;

public class PandingOrderUserAdapter extends BaseAdapter {

    /**
     * May be null, in which case getCount reports zero rows.
     */
    public List<EventUser> mList;
    private Context context;


    public PandingOrderUserAdapter(Context context, List<EventUser> mList) {
        this.mList = mList;
        this.context = context;
    }

    public void refresh(List<EventUser> list) {
        mList = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mList == null || mList.isEmpty() ? 0 : mList.size();
    }

    @Override
    public EventUser getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;

        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.panding_order_user_item_layout, null);
            holder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
            holder.tvTel = (TextView) convertView.findViewById(R.id.tv_tel);
            holder.tvCompany = (TextView) convertView.findViewById(R.id.tv_company);
            holder.tvPos = (TextView) convertView.findViewById(R.id.tv_pos);
            holder.tvCate = (TextView) convertView.findViewById(R.id.tv_cate);
            convertView.setTag(holder);
        } else holder = (ViewHolder) convertView.getTag();

        EventUser user = getItem(position);

        // The colour is set on both branches so a recycled row drops an earlier highlight; under
        // any other context the name keeps its inflated colour or whatever colour it had last.
        if(context instanceof PandingOrderDetailsActivity) {
            long joinId = ((PandingOrderDetailsActivity) context).joinId;
            if (user.JoinId == joinId) {
                holder.tvName.setTextColor(Color.parseColor("#FF9933"));
            } else {
                holder.tvName.setTextColor(Color.parseColor("#333333"));
            }
        }

        holder.tvName.setText(user.RealName);
        // The category line is the cate_gate_name string resource followed directly by
        // JoinCateName, with no separator added here.
        holder.tvCate.setText(context.getString(R.string.cate_gate_name) + user.JoinCateName);
        holder.tvTel.setText(user.Mobile);
        holder.tvCompany.setText(user.Company);
        holder.tvPos.setText(user.PosStatusEx);

        return convertView;
    }

    class ViewHolder {
        public TextView tvName;
        public TextView tvTel;
        public TextView tvCompany;
        public TextView tvPos;
        public TextView tvCate;
    }
}
