/*
 * Fills rows of a caller-given layout with an event user's name, mobile number, last sign-in time
 * and a read-only signed checkbox. It also tints each row's background by the user's check source
 * type. Views are looked up on every bind, and the row's tag is set to its EventUser.
 */
package com.belredex.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.belredex.common.BitmapManager;
import com.belredex.entry.EventUser;
import com.belredex.helper.StringUtils;
import com.belredex.qiandao.R;

import java.util.List;

public class EventUserAdapter extends ArrayAdapter<EventUser> {

    private Context context;
    private int mResource;
    private LayoutInflater mInflater;
    private List<EventUser> mList;
    private BitmapManager bmpManager;

    private int CheckFromType = 0;

    public EventUserAdapter(Context context, int resource, List<EventUser> listEvent) {
        super(context, resource, listEvent);

        this.context = context;
        this.mResource = resource;
        this.mList = listEvent;
        mInflater = LayoutInflater.from(this.context);

    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        EventUser e = mList.get(position);
        // Stores this row's type clamped at zero. The field is overwritten on each bind, so it
        // only holds the value for the row being drawn.
        CheckFromType = Math.max(0, e.CheckFromType);

        if (convertView == null) {

            convertView = mInflater.inflate(mResource, null);
        }

        if (e != null) {

            //用户姓名显示
            TextView tvTitle = (TextView) convertView.findViewById(R.id.selectEventLabel);
            tvTitle.setText(e.RealName);

            //手机号码
            TextView mobileName = (TextView) convertView.findViewById(R.id.mobileName);
            mobileName.setText(e.Mobile);


            //签到时间
            TextView signedTime = (TextView) convertView.findViewById(R.id.signedTime);

            // Prefers LastCheckedTime and falls back to SignInTime; when both are empty the time
            // view is hidden.
            String time = e.LastCheckedTime;
            if (StringUtils.isEmpty(time)) {
                time = e.SignInTime;
            }
            if (StringUtils.isEmpty(time)) {
                signedTime.setVisibility(View.GONE);
            } else {
                signedTime.setVisibility(View.VISIBLE);
                // Turns the time part of a value like "...T08:30:15.123" into " 08:30" after the
                // date. A value with no "T" only loses a trailing dot and digits.
                time = time.replaceAll(
                        "T([0-9]+)\\:([0-9]+).*$", " $1:$2").replaceAll("\\.[0-9]+$", "");

                signedTime.setText(time);
            }
            //签到 状态显示
            CheckBox cb = (CheckBox) convertView.findViewById(R.id.signed);
            // Disabled, so the box only shows IsSignIn and cannot be toggled by the user.
            cb.setEnabled(false);

            cb.setChecked(e.IsSignIn);
        }

        convertView.setTag(e);

        // Because the stored type is e.CheckFromType clamped at zero, this holds exactly when
        // e.CheckFromType is positive. Type 2 gives #F5F5DC and type 3 gives #dde6f2. Zero or
        // below gives white, which also clears the tint of a recycled row.
        if (e.CheckFromType > 0
                && CheckFromType == e.CheckFromType) {
            String bgColor = CheckFromType % 2 == 0 ? "#F5F5DC" : "#dde6f2";
            convertView.setBackgroundColor(Color.parseColor(bgColor));
        } else {
            String bgColor = "#FFFFFF";
            convertView.setBackgroundColor(Color.parseColor(bgColor));
        }

        return convertView;
    }
}
