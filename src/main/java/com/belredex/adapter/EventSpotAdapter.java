/*
 * Lists Spot items in a fixed row layout, showing each spot's title, a label for its type, and an
 * icon that tells whether its sign-in time falls today. A date header groups consecutive rows by
 * day. Views are cached in a ViewHolder kept in each recycled row's tag. A row's date header
 * depends on the previous item in the list, so the grouping follows the list's order.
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

import com.belredex.common.BitmapManager;
import com.belredex.entry.Spot;
import com.belredex.qiandao.R;
import com.belredex.utils.TimesUtils;

import java.util.List;

public class EventSpotAdapter extends BaseAdapter {
    private static final String TAG = "EventSpotAdapter";

    private Context context;
    private int mResource;
    private LayoutInflater mInflater;
    private List<Spot> mList;
    private BitmapManager bmpManager;

    private int CheckFromType = 0;

    public EventSpotAdapter(Context context, List<Spot> list) {
        mList = list;
        this.context = context;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    /**
     * Always 0, so ids cannot tell rows apart.
     */
    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup arg2) {
        ViewHolder mViewHolder = null;
        Spot es = mList.get(position);
        if (convertView == null) {
            mViewHolder = new ViewHolder();

            convertView = LayoutInflater.from(context).inflate(R.layout.check_spot_item_layout, null);

            mViewHolder.imgSpotBG = (ImageView) convertView.findViewById(R.id.img_check_spot);
            mViewHolder.tvName = (TextView) convertView.findViewById(R.id.tv_spot_name);
            mViewHolder.tvTypeName = (TextView) convertView.findViewById(R.id.tv_spot_type);
            mViewHolder.tvDateTime = (TextView) convertView.findViewById(R.id.categray_date);
            mViewHolder.cate_date_layout = convertView.findViewById(R.id.cate_date_layout);

            convertView.setTag(mViewHolder);
        } else {
            mViewHolder = (ViewHolder) convertView.getTag();
        }

        mViewHolder.tvName.setText(es.Title);

        // Types 1 and 4 share the Sign_Spot label. Any other type clears the label, so a recycled
        // row does not keep the previous row's label.
        if (es.SpotType == 0) {//主会场
            mViewHolder.tvTypeName.setText(context.getString(R.string.Main_Spot));
        } else if (es.SpotType == 5) {//机场接送
            mViewHolder.tvTypeName.setText(context.getString(R.string.AirportPickUp_Spot));
        } else if (es.SpotType == 4) {
            mViewHolder.tvTypeName.setText(context.getString(R.string.Sign_Spot));
        } else if (es.SpotType == 2) {//餐饭
            mViewHolder.tvTypeName.setText(context.getString(R.string.Restaurant_Spot));
        } else if (es.SpotType == 1) {
            mViewHolder.tvTypeName.setText(context.getString(R.string.Sign_Spot));
        } else if (es.SpotType == 3) {
            mViewHolder.tvTypeName.setText(context.getString(R.string.booth));
        } else if (es.SpotType == 6) {//会议包间
            mViewHolder.tvTypeName.setText(context.getString(R.string.Room_Spot));
        } else {
            mViewHolder.tvTypeName.setText("");
        }
        // The icon depends only on whether TimesUtils.isTodayTime accepts the SignInTime string.
        boolean isToday = TimesUtils.isTodayTime(es.SignInTime);
        mViewHolder.imgSpotBG.setImageResource(isToday ? R.drawable.icon_check_spot_today : R.drawable.icon_check_spot_untoday);

        // show the date header only when the day changes from the previous item
        if (TextUtils.isEmpty(es.SignInTime)) {
            mViewHolder.cate_date_layout.setVisibility(View.GONE);
        } else {
            // Every row after the first compares only with its neighbour, using the getMMDD
            // strings of its own and the previous item's SignInTimeMillisecond. A list not sorted
            // by day would therefore repeat a day's header each time that day comes back.
            if (position != 0) {
                String beforeDate = TimesUtils.getMMDD(mList.get(position - 1).SignInTimeMillisecond);
                String currentDate = TimesUtils.getMMDD(es.SignInTimeMillisecond);
                if (TimesUtils.isSameDateMMDD(beforeDate, currentDate)) {
                    mViewHolder.cate_date_layout.setVisibility(View.GONE);
                } else {
                    mViewHolder.cate_date_layout.setVisibility(View.VISIBLE);
                    mViewHolder.tvDateTime.setText(currentDate);
                }

            } else {
                mViewHolder.cate_date_layout.setVisibility(View.VISIBLE);
                // The first row always shows a header, and it formats the SignInTime string rather
                // than the millisecond value used for later rows.
                mViewHolder.tvDateTime.setText(TimesUtils.getMMDD(es.SignInTime));
            }
        }

        // Setting a listener makes the header clickable, so taps on it are taken here and do
        // nothing.
        mViewHolder.cate_date_layout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {


            }
        });

        return convertView;
    }

    /**
     * Row child views, found once at inflation and reused while the row is recycled.
     */
    class ViewHolder {

        public ImageView imgSpotBG;
        public TextView tvName;
        public TextView tvDateTime;
        public TextView tvTypeName;
        public View cate_date_layout;
    }

}
