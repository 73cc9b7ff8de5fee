/*
 * Drives a RecyclerView for one device's operation log: a header row naming the device, then one
 * row per HYSignInDeviceOperationLog entry. The header is filled from the first log entry. Content
 * rows index response after subtracting the header count, so that first entry also appears as the
 * first content row. Tapping a row opens SingleConsoleDetailActivity with the whole entry, and
 * setData appends to the public response list but leaves refreshing to the caller.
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
import android.widget.TextView;

import com.belredex.entry.ConsoleBean;
import com.belredex.entry.HYSignInDeviceOperationLog;
import com.belredex.qiandao.R;
import com.belredex.qiandao.SingleConsoleDetailActivity;
import com.belredex.utils.TimesUtils;

import java.util.List;
import java.util.regex.Pattern;

public class ConsoleDetailAdapter2 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private View view;

    public static final int ITEM_TYPE_HEADER = 0;
    public static final int ITEM_TYPE_CONTENT = 1;
    private int mHeaderCount = 1;//头部View个数
    private Context context;
    public List<HYSignInDeviceOperationLog> response;
    private LayoutInflater mLayoutInflater;
    private ConsoleBean conBean;

    public ConsoleDetailAdapter2(Context context, List<HYSignInDeviceOperationLog> response) {
        this.context = context;
        this.mLayoutInflater = LayoutInflater.from(context);
        this.conBean = conBean;
        this.response = response;
    }

    @Override
    public int getItemViewType(int position) {
        // Only position 0 is the header; every later position is a log row.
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
            return new ConsoleDetailAdapter2.HeaderViewHolder(mLayoutInflater.inflate(
                    R.layout.consolse_detail_header, parent, false));

        } else if (viewType == ITEM_TYPE_CONTENT) {
            return new ConsoleDetailAdapter2.ContentViewHolder(mLayoutInflater.inflate(R.layout.console_detail_item, parent, false));
        }
        return null;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ConsoleDetailAdapter2.HeaderViewHolder) {
            // With no log entries the header is left unbound and shows only its layout defaults.
            if(response == null || response.size() == 0){
                return;
            }
            final HYSignInDeviceOperationLog hySignIn = response.get(0);
            // A LoginName made of digits, a hyphen and digits, such as 12-3, selects the _p icon
            // variants, and any other name selects the plain ones. DeviceType 1 picks the PC icon,
            // and other values pick the phone icon.
            if(Pattern.matches("^\\d+-\\d+$",hySignIn.LoginName)){
                ((ConsoleDetailAdapter2.HeaderViewHolder) holder).imageDeviceType.setImageResource(hySignIn.DeviceType == 1 ? R.drawable.icon_pc_p : R.drawable.icon_phone_p);
            }else{
                ((ConsoleDetailAdapter2.HeaderViewHolder) holder).imageDeviceType.setImageResource(hySignIn.DeviceType == 1 ? R.drawable.icon_pc : R.drawable.icon_phone);
            }
            ((ConsoleDetailAdapter2.HeaderViewHolder) holder).tvName.setText(TextUtils.isEmpty(hySignIn.EventDeviceName) ? hySignIn.EventDeviceCode : ( hySignIn.EventDeviceName + "(" + hySignIn.EventDeviceCode + ")"));
        } else if (holder instanceof ConsoleDetailAdapter2.ContentViewHolder) {
            // Position 1 maps to response index 0, the same entry the header reads.
            final HYSignInDeviceOperationLog hySignIn = response.get(position - mHeaderCount);

            // The spot and count rows are set visible or gone on each bind because recycled
            // holders may carry the previous entry's state. A SignInCount of 0 hides the count
            // row.
            if (TextUtils.isEmpty(hySignIn.SpotName)) {
                ((ConsoleDetailAdapter2.ContentViewHolder) holder).liearSpot.setVisibility(View.GONE);
            } else {
                ((ConsoleDetailAdapter2.ContentViewHolder) holder).liearSpot.setVisibility(View.VISIBLE);
                ((ConsoleDetailAdapter2.ContentViewHolder) holder).tvSpotName.setText(hySignIn.SpotName);
            }
            if (hySignIn.SignInCount == 0) {
                ((ConsoleDetailAdapter2.ContentViewHolder) holder).linearCount.setVisibility(View.GONE);
            } else {
                ((ConsoleDetailAdapter2.ContentViewHolder) holder).linearCount.setVisibility(View.VISIBLE);
                ((ConsoleDetailAdapter2.ContentViewHolder) holder).tvSpotCount.setText(hySignIn.SignInCount + "");
            }
            ((ConsoleDetailAdapter2.ContentViewHolder) holder).tvlogin.setText(hySignIn.LoginName);
            ((ConsoleDetailAdapter2.ContentViewHolder) holder).tvTime.setText(TimesUtils.formatNetDate2LocalDate(hySignIn.OperationStartTime));
            ((ConsoleDetailAdapter2.ContentViewHolder) holder).tvStatus.setText(getStatus(hySignIn.Status));
            ((ContentViewHolder) holder).item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, SingleConsoleDetailActivity.class);
                    // The whole log entry travels as an extra, so its type must be Serializable or
                    // Parcelable for putExtra to accept it.
                    intent.putExtra("bean", hySignIn);
                    context.startActivity(intent);
                }
            });
        }
    }


    @Override
    public long getItemId(int position) {
        return position;
    }


    @Override
    public int getItemCount() {
        // A null response still counts the header, so the list always has at least one row.
        return response == null ? mHeaderCount : response.size() + mHeaderCount;
    }

    public void setData(List<HYSignInDeviceOperationLog> list) {
        // Adds to the existing list rather than replacing it, and the adapter is not notified
        // here.
        response.addAll(list);
    }

    public class ContentViewHolder extends RecyclerView.ViewHolder {

        TextView tvTime;
        LinearLayout liearSpot;
        TextView tvSpotName;
        LinearLayout linearCount;
        TextView tvSpotCount;
        TextView tvlogin;
        TextView tvStatus;
        ViewGroup item;

        public ContentViewHolder(View itemView) {
            super(itemView);
            tvTime = (TextView) itemView.findViewById(R.id.tv_time);
            liearSpot = (LinearLayout) itemView.findViewById(R.id.liear_spot);
            tvSpotName = (TextView) itemView.findViewById(R.id.tv_spot_name);
            linearCount = (LinearLayout) itemView.findViewById(R.id.linear_count);
            tvSpotCount = (TextView) itemView.findViewById(R.id.tv_spot_count);
            tvlogin = (TextView) itemView.findViewById(R.id.tv_login_name);
            tvStatus = (TextView) itemView.findViewById(R.id.tv_sgin_status);
            // The root item view serves as the click target for the whole row.
            item = (ViewGroup) itemView;
        }


    }


    public class HeaderViewHolder extends RecyclerView.ViewHolder {

        public TextView tvName;
        public ImageView imageDeviceType;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            tvName = (TextView) itemView.findViewById(R.id.tv_name);
            imageDeviceType = (ImageView) itemView.findViewById(R.id.image_device_type);
        }

    }

    /**
     * Maps operation Status codes to fixed Chinese labels. 0 means not set, and 1 to 9 cover
     * meeting entry and exit, spot entry and exit online and offline, switching between online and
     * offline sign-in, and log export. Any other code gives an empty label.
     */
    private String getStatus(int status) {
        if (status == 0) {
            return "未设置";
        } else if (status == 1) {
            return "进入会议";
        } else if (status == 2) {
            return "退出会议";
        } else if (status == 3) {
            return "进入签到点";
        } else if (status == 4) {
            return "退出签到点";
        } else if (status == 5) {
            return "切换成在线签到";
        } else if (status == 6) {
            return "切换成离线签到";
        } else if (status == 7) {
            return "导出日志记录";
        } else if (status == 8) {
            return "离线进入签到点";
        } else if (status == 9) {
            return "离线退出签到点";
        }else{
            return "";
        }
    }


}
