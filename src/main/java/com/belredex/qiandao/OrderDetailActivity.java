/*
 * Shows one order, whose id comes from the launching intent, and lets the user open any attendee's
 * details or call the contact. GetOrderDetailTask fetches the order for the current event, and
 * bindView fills the header fields and contact block, then builds a nested list: one inflated row
 * per ticket category, with one row per attendee inside it and thin dividers between attendees.
 * When MyApp's LimitSeeFullMobile is the string "True", contact and attendee numbers are masked
 * before display. Tapping an attendee runs GetUserDetailTask, which tries the local database
 * before the network and opens UserDetailActivity with the user as JSON.
 */
package com.belredex.qiandao;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belredex.entry.CateTicketJoins;
import com.belredex.entry.EventUser;
import com.belredex.entry.OrderDetail;
import com.belredex.utils.AppNetworkInfo;
import com.belredex.utils.MobileUtils;
import com.belredex.view.AlertDialog;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class OrderDetailActivity extends BaseActivity {
    private MyApp app;
    private long orderId;
    private RelativeLayout shenRelative;
    private LinearLayout orderItem;

    private TextView tvOrderNum, tvOrderTime, tvOrderStatus, tvOrderShen, tvOrderPay, tvContactName, tvContactPhone, tvContactEmail, tvTitleName;
    private ImageView ivPhone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.order_detail);
        app = MyApp.getInstance();
        // Falls back to 0 when no "orderId" extra was passed, and that value is still sent to the
        // API.
        orderId = getIntent().getLongExtra("orderId", 0);
        initUIElement();
        // Started only after initUIElement so that bindView, run from onPostExecute, finds every
        // view field already assigned.
        new GetOrderDetailTask().execute();
    }

    private void initUIElement() {
        TextView imgBack = (TextView) findViewById(R.id.img_back);
        shenRelative = (RelativeLayout) findViewById(R.id.shen_relative);
        orderItem = (LinearLayout) findViewById(R.id.order_item);
        tvTitleName = (TextView) findViewById(R.id.title_name);
        tvOrderNum = (TextView) findViewById(R.id.tv_order_num);
        tvOrderTime = (TextView) findViewById(R.id.tv_order_time);
        tvOrderStatus = (TextView) findViewById(R.id.tv_order_status);
        tvOrderShen = (TextView) findViewById(R.id.tv_order_shen);
        tvOrderPay = (TextView) findViewById(R.id.tv_order_pay);
        tvContactName = (TextView) findViewById(R.id.tv_contact_name);
        tvContactPhone = (TextView) findViewById(R.id.tv_contact_phone);
        tvContactEmail = (TextView) findViewById(R.id.tv_contact_email);
        ivPhone = (ImageView) findViewById(R.id.iv_phone);

        imgBack.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.img_back:
                finish();
                break;
        }
    }

    private void bindView(final OrderDetail orderDetail) {
        tvOrderNum.setText(orderDetail.OrderId + "");
        tvOrderTime.setText(orderDetail.OrderTimeStr);
        tvOrderStatus.setText(orderDetail.OrderTypeStr);
        // Without an audit status, both the audit row and its separator are hidden; the separator
        // is looked up by id and null-checked, so layouts without it still work.
        if (TextUtils.isEmpty(orderDetail.AuditStatusStr)) {
            shenRelative.setVisibility(View.GONE);
            View line = findViewById(R.id.shen_relative_line);
            if (line != null) {
                line.setVisibility(View.GONE);
            }
        } else {
            tvOrderShen.setText(orderDetail.AuditStatusStr);
        }
        tvOrderPay.setText(orderDetail.PayTypeStr);
        // Concatenating with "" turns a null name into the text "null" instead of failing.
        tvContactName.setText(orderDetail.ContactName + "");
        String contactMobil = orderDetail.ContactMobilePhone;
        if (!TextUtils.isEmpty(contactMobil)) {
            if ("True".equals(MyApp.getInstance().LimitSeeFullMobile)) {
                // Numbers of 5 to 10 characters are masked by MobileUtils.getMobile; all others go
                // through the regex below.
                if (orderDetail.ContactMobilePhone.length() > 4 && orderDetail.ContactMobilePhone.length() < 11) {
                    contactMobil = MobileUtils.getMobile(orderDetail.ContactMobilePhone);
                } else {
                    // Group 1 lazily takes everything except the last 8 characters, group 2 the
                    // next 4 (dropped), group 3 the last 4, e.g. "13812345678" becomes
                    // "138****5678". Strings shorter than 9 characters do not match and are shown
                    // unmasked.
                    Pattern pattern = Pattern.compile("^(.+?)(.{4})(.{4})$");
                    Matcher matcher = pattern.matcher(orderDetail.ContactMobilePhone);
                    if (matcher.find()) {
                        contactMobil = matcher.group(1) + "****" + matcher.group(3);
                    }
                }

            }
        }
        // Only the display is masked; toDialPhone still dials the raw ContactMobilePhone.
        tvContactPhone.setText(contactMobil);
        if (TextUtils.isEmpty(orderDetail.Email)) {
            tvContactEmail.setVisibility(View.GONE);
        } else {
            tvContactEmail.setText(orderDetail.Email);
        }
        // The phone icon and the number text both lead to the same call prompt.
        ivPhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toDialPhone(orderDetail);
            }
        });
        tvContactPhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toDialPhone(orderDetail);
            }
        });
        // Old category rows are cleared only when a non-empty list arrives, so an empty list
        // leaves the container as it was.
        if (orderDetail.CateTicketJoinsList != null && orderDetail.CateTicketJoinsList.size() > 0) {
            orderItem.removeAllViews();
            for (int i = 0; i < orderDetail.CateTicketJoinsList.size(); i++) {
                // Inflated without a parent, so the root layout parameters from the item XML are
                // not applied before addView.
                View view = LayoutInflater.from(this).inflate(R.layout.order_detail_item, null);
                TextView tvTicketchanel = (TextView) view.findViewById(R.id.tv_ticket_channel);
                TextView tvChanelName = (TextView) view.findViewById(R.id.tv_channel_name);
                LinearLayout ticketList = (LinearLayout) view.findViewById(R.id.ticket_list_ll);
                final CateTicketJoins cateTicket = orderDetail.CateTicketJoinsList.get(i);
                // Shows the ticket name with its count and the "张" unit, e.g. name "A" with
                // TicketNum 2 gives "A(2张)".
                tvTicketchanel.setText(cateTicket.TicketName + "(" + cateTicket.TicketNum + "张)");
                tvChanelName.setText(cateTicket.CateName + "");
                if (cateTicket.EventJoinList != null && cateTicket.EventJoinList.size() > 0) {
                    ticketList.removeAllViews();
                    for (int j = 0; j < cateTicket.EventJoinList.size(); j++) {
                        View item = LayoutInflater.from(this).inflate(R.layout.order_detail_user_item, null);
                        TextView tvUserName = (TextView) item.findViewById(R.id.user_name);
                        TextView tvUserPhone = (TextView) item.findViewById(R.id.user_phone);
                        final EventUser eventUser = cateTicket.EventJoinList.get(j);
                        tvUserName.setText(eventUser.RealName);
                        String contactUserMobil = eventUser.Mobile;
                        if (!TextUtils.isEmpty(contactUserMobil)) {
                            if ("True".equals(MyApp.getInstance().LimitSeeFullMobile)) {
                                if (eventUser.Mobile.length() > 4 && eventUser.Mobile.length() < 11) {
                                    contactUserMobil = MobileUtils.getMobile(eventUser.Mobile);
                                } else {
                                    Pattern pattern = Pattern.compile("^(.+?)(.{4})(.{4})$");
                                    Matcher matcher = pattern.matcher(eventUser.Mobile);
                                    if (matcher.find()) {
                                        contactUserMobil = matcher.group(1) + "****" + matcher.group(3);
                                    }
                                }

                            }
                        }
                        tvUserPhone.setText(contactUserMobil);
                        // Each attendee row passes the current event id and that attendee's JoinId
                        // as the two Long arguments the task reads by position.
                        item.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                new GetUserDetailTask().execute(app.CurrentEventId, eventUser.JoinId);
                            }
                        });

                        ticketList.addView(item);
                        // Adds a 1-pixel light-gray divider after every attendee row except the
                        // last.
                        if (j != cateTicket.EventJoinList.size() - 1) {
                            ImageView imageView = new ImageView(this);
                            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1);
                            imageView.setLayoutParams(layoutParams);
                            imageView.setBackgroundColor(getResources().getColor(R.color.text_color_light_gray));
                            ticketList.addView(imageView);
                        }
                    }
                }
                orderItem.addView(view);
            }
        }
    }

    /**
     * Nothing happens when the contact number is null or masking is on; otherwise the prompt
     * appears only for spot users or when SpotUserLoginHideMobileMiddle4 is false, and tablets get
     * a toast instead. Any exception while building the dialog or starting the call is caught and
     * ignored.
     */
    private void toDialPhone(final OrderDetail orderDetail) {
        if (orderDetail.ContactMobilePhone != null) {
            try {
                if ("True".equals(MyApp.getInstance().LimitSeeFullMobile)) {
                    //不能打电话
                } else if (MyApp.getInstance().isSpot || !MyApp.getInstance().SpotUserLoginHideMobileMiddle4) {
                    if (!AppNetworkInfo.isTablet(this)) {//非平板
                        new AlertDialog(this).builder().setMsg("确定拨打电话：" + orderDetail.ContactMobilePhone + "吗？")
                                .setPositiveButton("确定", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // ACTION_CALL places the call directly without the dialer,
                                        // so the app needs the CALL_PHONE permission at runtime.
                                        Intent intentTel = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + orderDetail.ContactMobilePhone));
                                        startActivity(intentTel);
                                    }
                                }).setNegativeButton("取消", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                            }
                        }).show();

                    } else {

                        Toast.makeText(OrderDetailActivity.this, "该设备不支持打电话功能!", Toast.LENGTH_SHORT)
                                .show();
                    }
                }

            } catch (Exception ex) {

            }
        }
    }

    private class GetUserDetailTask extends AsyncTask<Long, Void, EventUser> {

        @Override
        protected EventUser doInBackground(Long... event) {
            // The local database is tried first, keyed by event id and join id; the network
            // request runs only when that lookup returns null.
            EventUser user = app.Api.db
                    .getSigleEventUser(event[0], event[1]);
            if (user == null) {
                user = app.Api.getOneUserInfo(
                        event[0], event[1]);
            }
            return user;
        }

        @Override
        protected void onPostExecute(EventUser result) {

            super.onPostExecute(result);
            // A null user from both sources does nothing, with no message shown.
            if (result != null) {
                // The user is passed as a Gson JSON string under "userinfo", serialized with the
                // same Gson instance the Api holds.
                String json = app.Api.gson.toJson(result);
                Intent intent = new Intent(OrderDetailActivity.this,
                        UserDetailActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("userinfo", json);
                intent.putExtras(bundle);
                startActivityForResult(intent, 300);
            }
        }
    }

    private class GetOrderDetailTask extends
            AsyncTask<Void, Void, OrderDetail> implements
            DialogInterface.OnCancelListener {

        ProgressHUD mProgressHUD;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mProgressHUD = ProgressHUD.show(OrderDetailActivity.this,
                    getResources().getString(R.string.loading), true, false,
                    this);
        }

        @Override
        public void onCancel(DialogInterface dialog) {
            // cancel(true) interrupts the request, so onPostExecute will not run and the HUD has
            // to be dismissed here.
            cancel(true);
            mProgressHUD.dismiss();
        }

        @Override
        protected  OrderDetail doInBackground(
                Void... params) {
            return app.Api.getOrderAndTicketDetail(
                    app.CurrentEventId, orderId);
        }

        @Override
        protected void onPostExecute( OrderDetail result) {
            super.onPostExecute(result);
            mProgressHUD.dismiss();
            // A null result leaves the screen blank; a result carrying an error string shows that
            // error instead of binding.
            if (result == null) {
                return;
            }
            if (TextUtils.isEmpty(result.error)) {
                bindView(result);
            } else {
                Toast.makeText(OrderDetailActivity.this, result.error, Toast.LENGTH_SHORT).show();
            }
        }

    }

}
