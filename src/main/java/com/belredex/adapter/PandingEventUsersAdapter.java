/*
 * Shows event participants as list rows with name and mobile, in one of two modes. In normal mode
 * each row has a button that opens PandingOrderDetailsActivity for the participant's first order,
 * passing orderId and joinId and waiting for a result under request code 2200. In batch mode the
 * button is hidden, and a mark appears on rows whose JoinId is in the joinIds of the hosting
 * PandingEventUsersActivity, so batch mode needs that activity as the context. refalsh swaps the
 * list and addData grows it, and both redraw.
 */
package com.belredex.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.belredex.entry.EventUser;
import com.belredex.qiandao.PandingEventUsersActivity;
import com.belredex.qiandao.PandingOrderDetailsActivity;
import com.belredex.qiandao.R;

import java.util.List;

public class PandingEventUsersAdapter extends BaseAdapter {

    /**
     * Backing list, which may be null; getCount then reports zero rows. addData appends into this
     * same object, so a list handed to the constructor or to refalsh is changed in place.
     */
    public List<EventUser> mList;

    private Context context;

    /**
     * Selects which row mode getView renders; it changes only through setBatch, which redraws the
     * visible rows.
     */
    private boolean batch;

    public void setBatch(boolean batch) {
        this.batch = batch;
        notifyDataSetChanged();
    }

    public PandingEventUsersAdapter(Context context, List<EventUser> mList) {
        this.mList = mList;
        this.context = context;
    }

    public void addData(List<EventUser> list) {
        if (list == null || list.isEmpty()) return;
        // With no list yet, the incoming list itself is adopted rather than copied, so later
        // appends also change the caller's list.
        if (mList == null) {
            mList = list;
        } else {
            mList.addAll(list);
        }

        notifyDataSetChanged();
    }

    public void refalsh(List<EventUser> list) {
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
            convertView = LayoutInflater.from(context).inflate(R.layout.panding_event_user_item_layout, null);
            holder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
            holder.tvTel = (TextView) convertView.findViewById(R.id.tv_tel);
            holder.pandingBtn = (Button) convertView.findViewById(R.id.pandingToDetailBtn);
            holder.img_is_sign = (ImageView) convertView.findViewById(R.id.img_is_sign);
            convertView.setTag(holder);
        } else holder = (ViewHolder) convertView.getTag();
        final EventUser user = mList.get(position);
        holder.tvName.setText(user.RealName);
        holder.tvTel.setText(user.Mobile);

        // Both visibilities are set in each branch because convertView rows are recycled and would
        // otherwise keep the state of the row they showed last.
        if (batch) {
            // The cast needs the context to be PandingEventUsersActivity; its joinIds decides
            // which rows carry the mark.
            if (((PandingEventUsersActivity) context).joinIds.contains(user.JoinId)) {
                holder.img_is_sign.setVisibility(View.VISIBLE);
            } else {
                holder.img_is_sign.setVisibility(View.GONE);
            }
            holder.pandingBtn.setVisibility(View.GONE);
        } else {
            holder.img_is_sign.setVisibility(View.GONE);
            holder.pandingBtn.setVisibility(View.VISIBLE);
        }

        holder.pandingBtn.setTag(position);
        holder.pandingBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Integer p = (Integer) v.getTag();
                // A participant with no order ids does nothing on click; otherwise only
                // OrderIdList[0] is sent, even when there are several.
                if (user.OrderIdList == null || user.OrderIdList.length <= 0)
                    return;
                Intent intent = new Intent(context, PandingOrderDetailsActivity.class);
                intent.putExtra("orderId", user.OrderIdList[0]);
                intent.putExtra("joinId", user.JoinId);
                ((Activity) context).startActivityForResult(intent, 2200);
            }
        });


        return convertView;
    }

    class ViewHolder {
        public TextView tvName;
        public TextView tvTel;
        public Button pandingBtn;
        public ImageView img_is_sign;
    }
}
