/*
 * Drives a RecyclerView that shows one header row of sign-in totals followed by one row per
 * HYSignInEventDevice. getItemViewType picks the type from the adapter position, and
 * onCreateViewHolder inflates the matching layout. onBindViewHolder fills the header from conBean
 * and each device row from response, offset by the header count. Header taps open an attendee list
 * after a permission check, passing the spot supplied through setSpot, while device-row taps open
 * the device detail screen. setData grows the public response list but does not refresh the view
 * itself.
 */
package com.belredex.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belredex.entry.ConsoleBean;
import com.belredex.entry.EventAdminRole;
import com.belredex.entry.HYSignInEventDevice;
import com.belredex.entry.SpotStatus;
import com.belredex.qiandao.ConsoleDetailAcitivity;
import com.belredex.qiandao.EventUsersActivity;
import com.belredex.qiandao.MyApp;
import com.belredex.qiandao.R;
import com.belredex.qiandao.utils.CheckPermissionUtils;
import com.belredex.utils.PublicMehod;
import com.belredex.utils.TimesUtils;

import java.util.List;

public class ConsoleAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private View view;

    public static final int ITEM_TYPE_HEADER = 0;
    public static final int ITEM_TYPE_CONTENT = 1;

    /**
     * This is the number of leading header rows; every index into response subtracts it, and
     * getItemCount adds it.
     */
    private int mHeaderCount = 1;//头部View个数
    private Context context;
    public List<HYSignInEventDevice> response;
    private LayoutInflater mLayoutInflater;
    private ConsoleBean conBean;

    public ConsoleAdapter(Context context, ConsoleBean conBean, List<HYSignInEventDevice> response) {
        this.context = context;
        this.mLayoutInflater = LayoutInflater.from(context);
        this.conBean = conBean;
        this.response = response;
    }

    @Override
    public int getItemViewType(int position) {
        // With one header, position 0 is the header and positions 1 and up are devices.
        if (mHeaderCount != 0 && position < mHeaderCount) {
            //头部View
            return ITEM_TYPE_HEADER;
        } else {
            //内容View
            return ITEM_TYPE_CONTENT;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == ITEM_TYPE_HEADER) {
            return new HeaderViewHolder(mLayoutInflater.inflate(
                    R.layout.console_header_layout, parent, false));

        } else if (viewType == ITEM_TYPE_CONTENT) {
            return new ContentViewHolder(mLayoutInflater.inflate(R.layout.console_adapter_item, parent, false));
        }
        // Reached only for a view type other than the two that getItemViewType returns.
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof HeaderViewHolder) {
            // With a null conBean the header keeps whatever text its layout already holds.
            if (conBean != null) {
                HeaderViewHolder holder1 = (HeaderViewHolder) holder;
                holder1.eventNameTv.setText(conBean.title);
                holder1.tvTotal.setText(conBean.total + "");
                holder1.tvSgin.setText(conBean.signInCount + "");
                // The not-signed count is derived rather than read: total 120 with signInCount 85
                // shows 35.
                holder1.tvNoSgin.setText((conBean.total - conBean.signInCount) + "");
            }

        } else if (holder instanceof ContentViewHolder) {
            // Subtracting the header count maps adapter position 1 to response index 0.
            final HYSignInEventDevice hySignIn = response.get(position - mHeaderCount);
            // 设置设备的图标
            if(hySignIn.IsAdmin){
                ((ContentViewHolder) holder).imageDeviceType.setImageResource(hySignIn.DeviceType == 1 ? R.drawable.icon_pc_p : R.drawable.icon_phone_p);
            }else{
                ((ContentViewHolder) holder).imageDeviceType.setImageResource(hySignIn.DeviceType == 1 ? R.drawable.icon_pc : R.drawable.icon_phone);
            }
            ((ContentViewHolder) holder).deviceName.setText(hySignIn.EventDeviceName);
            // The address and time rows are shown or hidden on every bind, since a recycled holder
            // may come from a device that had them.
            if (TextUtils.isEmpty(hySignIn.SpotName)) {
                ((ContentViewHolder) holder).relaAddress.setVisibility(View.GONE);
            } else {
                ((ContentViewHolder) holder).relaAddress.setVisibility(View.VISIBLE);
                ((ContentViewHolder) holder).tvAddress.setText(hySignIn.SpotName);
            }
            ((ContentViewHolder) holder).tvlogin.setText(hySignIn.LoginName);
            if (TextUtils.isEmpty(hySignIn.LastOperationTime)) {
                ((ContentViewHolder) holder).relatime.setVisibility(View.GONE);
            } else {
                ((ContentViewHolder) holder).relatime.setVisibility(View.VISIBLE);
                ((ContentViewHolder) holder).tvSigintime.setText(TimesUtils.formatNetDate2LocalDate(hySignIn.LastOperationTime));
            }
            ((ContentViewHolder) holder).ivStatus.setImageResource(getStatus(hySignIn.DeviceStatus));
            ((ContentViewHolder) holder).tvStatus.setText(getStatusString(hySignIn.DeviceStatus));

            ((ContentViewHolder) holder).rlConsle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The detail screen receives only the EventDeviceId, not the device object.
                    Intent intent = new Intent(context, ConsoleDetailAcitivity.class);
                    intent.putExtra("EventDeviceId", hySignIn.EventDeviceId);
                    context.startActivity(intent);
                }
            });
        }
    }

    /**
     * Maps DeviceStatus to display text. Any value other than 0, 1 or 2, negatives included,
     * returns the console_status_id_3 string.
     */
    private String getStatusString(int status) {
        if (status == 0) {
            return context.getString(R.string.console_status_id_0);
        } else if (status == 1) {
            return context.getString(R.string.console_status_id_1);
        } else if (status == 2) {
            return context.getString(R.string.console_status_id_2);
        } else{
            return context.getString(R.string.console_status_id_3);
        }
    }


    @Override
    public long getItemId(int position) {
        // Ids are the adapter positions themselves, so they identify a slot rather than a device.
        return position;
    }


    @Override
    public int getItemCount() {
        // A null response still yields one row, so the header always shows.
        return response == null ? mHeaderCount : response.size() + mHeaderCount;
    }

    /**
     * Appends to the existing list, so rows accumulate across calls, and nothing happens when
     * either list is null. The caller must notify the adapter for new rows to appear.
     */
    public void setData(List<HYSignInEventDevice> list) {
        if (list != null && response != null) {
            response.addAll(list);
        }
    }
    public class ContentViewHolder extends RecyclerView.ViewHolder {
        View rlConsle;
        ImageView imageDeviceType;
        TextView deviceName;
        RelativeLayout relaAddress;
        TextView tvAddress;
        TextView tvlogin;
        RelativeLayout relatime;
        TextView tvSigintime;
        TextView tvStatus;
        ImageView ivStatus;

        public ContentViewHolder(View itemView) {
            super(itemView);
            // The whole item view is kept as the click target.
            rlConsle = itemView;
            imageDeviceType = (ImageView) itemView.findViewById(R.id.image_device_type);
            deviceName = (TextView) itemView.findViewById(R.id.device_name);
            relaAddress = (RelativeLayout) itemView.findViewById(R.id.rela_address);
            tvAddress = (TextView) itemView.findViewById(R.id.tv_address);
            tvlogin = (TextView) itemView.findViewById(R.id.tv_login);
            relatime = (RelativeLayout) itemView.findViewById(R.id.rela_time);
            tvSigintime = (TextView) itemView.findViewById(R.id.tv_sigin_time);
            tvStatus = (TextView) itemView.findViewById(R.id.tv_status);
            ivStatus = (ImageView) itemView.findViewById(R.id.iv_status);
        }


    }
    /**
     * The header click listeners read this at click time, so a spot set after binding is still
     * passed. Until setSpot is called it is null, and null goes into the intent.
     */
    SpotStatus spot;

    public void setSpot(SpotStatus spot) {
        this.spot = spot;
    }

    /**
     * As an inner class, its listeners reach the adapter's context and spot.
     */
    public class HeaderViewHolder extends RecyclerView.ViewHolder {

        public TextView eventNameTv;
        public TextView tvTotal;
        public TextView tvSgin;
        public TextView tvNoSgin;
        public LinearLayout linear_no_total, linear_sgin_total, linear_total;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            eventNameTv = (TextView) itemView.findViewById(R.id.event_name_tv);
            tvTotal = (TextView) itemView.findViewById(R.id.tv_total);
            tvSgin = (TextView) itemView.findViewById(R.id.tv_sgin);
            tvNoSgin = (TextView) itemView.findViewById(R.id.tv_no_sgin);
            linear_no_total = (LinearLayout) itemView.findViewById(R.id.linear_no_total);
            linear_sgin_total = (LinearLayout) itemView.findViewById(R.id.linear_sgin_total);
            linear_total = (LinearLayout) itemView.findViewById(R.id.linear_total);
            //所有人
            linear_total.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each of the three header taps checks the JoinCanList permission first. When
                    // it is missing, the tap shows the permission dialog instead of navigating.
                    if (!CheckPermissionUtils.checkPermission(EventAdminRole.JoinCanList)) {

                        PublicMehod.showPermissionDialog(context);
                        return;

                    }
                    Intent intent = new Intent(context, EventUsersActivity.class);
                    // ShowType tells EventUsersActivity which list to show: 0 here for everyone, 1
                    // for not signed in and 2 for signed in, matching the three header blocks.
                    intent.putExtra("ShowType", 0);
                    // The event id comes from the application-wide current event, not from
                    // conBean.
                    intent.putExtra("EventId", MyApp.getInstance().CurrentEventId);
                    intent.putExtra("SpotStatus", spot);
                    context.startActivity(intent);
                }
            });
            //未签到
            linear_no_total.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!CheckPermissionUtils.checkPermission(EventAdminRole.JoinCanList)) {

                        PublicMehod.showPermissionDialog(context);
                        return;

                    }
                    Intent intent = new Intent(context, EventUsersActivity.class);
                    intent.putExtra("ShowType", 1);
                    intent.putExtra("EventId", MyApp.getInstance().CurrentEventId);
                    intent.putExtra("SpotStatus", spot);
                    context.startActivity(intent);
                }
            });
            //已签到
            linear_sgin_total.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!CheckPermissionUtils.checkPermission(EventAdminRole.JoinCanList)) {

                        PublicMehod.showPermissionDialog(context);
                        return;

                    }
                    Intent intent = new Intent(context, EventUsersActivity.class);
                    intent.putExtra("ShowType", 2);
                    intent.putExtra("EventId", MyApp.getInstance().CurrentEventId);
                    intent.putExtra("SpotStatus", spot);
                    context.startActivity(intent);
                }
            });
        }

    }


    /**
     * The drawable numbers do not follow the status values: status 2 uses icon_status_4, and any
     * value outside 0 to 2 uses icon_status_3.
     */
    private int getStatus(int status) {
        if (status == 0) {
            return R.drawable.icon_status_1;
        } else if (status == 1) {
            return R.drawable.icon_status_2;
        } else if (status == 2) {
            return R.drawable.icon_status_4;
        } else {
            return R.drawable.icon_status_3;
        }
    }


}
