/*
 * Shows either orders or ticket categories in one list, switched by a mode value where 0 means
 * orders and any other value means tickets. getCount, getItem and getItemViewType all read the
 * mode, so the row count and the recycled view type follow the list being shown. Order rows show
 * number, time, contact, amount and count. Ticket rows show a category header followed by one
 * inflated line per ticket. Both lists are held by reference.
 */
package com.belredex.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belredex.entry.Order;
import com.belredex.entry.Ticket;
import com.belredex.entry.TicketAndCate;
import com.belredex.qiandao.MyApp;
import com.belredex.qiandao.R;
import com.belredex.utils.MobileUtils;
import com.belredex.utils.StringHelper;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PagmentOrderAdapter extends BaseAdapter {

	/**
	 * Should be 0 or 1 when rows are drawn: getViewTypeCount reports two types, and getView's
	 * switches only handle these two.
	 */
	private int ORDER_OR_TICKET;
	
	private List<Order> orderList;
	private List<TicketAndCate> ticketList;
	private Context context;
	private LayoutInflater mInflater;

	public PagmentOrderAdapter(Context context, List<Order> orderList,
			List<TicketAndCate> ticketList,int ORDER_OR_TICKET) {
		this.context = context;
		this.orderList = orderList;
		this.ticketList = ticketList;
		this.ORDER_OR_TICKET = ORDER_OR_TICKET;
		mInflater = LayoutInflater.from(context);
	}

	/**
	 * Every position gets the same type, so a recycled view always carries the holder class for
	 * the current mode.
	 */
	@Override
	public int getItemViewType(int position) {
		return ORDER_OR_TICKET;
	};

	@Override
	public int getViewTypeCount() {
		return 2;
	};

	
	/**
	 * Changes what getCount, getItem and getView use; the list picks up the switch only once it is
	 * told its data changed.
	 */
	public void setTabType(int ORDER_OR_TICKET){
		this.ORDER_OR_TICKET=ORDER_OR_TICKET;
	}
	
	/**
	 * In order mode the order list must be non-null; in any other mode the ticket list must be.
	 */
	@Override
	public int getCount() {
		if(ORDER_OR_TICKET==0){
			return orderList.size();
		}else {
			return ticketList.size();
		}
	}

	@Override
	public Object getItem(int position) {
		if(ORDER_OR_TICKET==0){
			return orderList.get(position);
		}else {
			return ticketList.get(position);
		}
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		ViewHolder2 viewHolder2 = null;
		int itemViewType = getItemViewType(position);
		if (convertView == null) {
			switch (itemViewType) {
			case 0:
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.order_item, null);
				viewHolder.moneyImage = (TextView) convertView
						.findViewById(R.id.money_image);
				viewHolder.tvOrderNumber = (TextView) convertView
						.findViewById(R.id.tv_order_number);
				viewHolder.tvOrderTime = (TextView) convertView
						.findViewById(R.id.tv_order_time);
				viewHolder.tvOrderContact = (TextView) convertView
						.findViewById(R.id.tv_order_contact);
				viewHolder.tvOrderMoney = (TextView) convertView
						.findViewById(R.id.tv_order_money);
				viewHolder.tvOrderCount = (TextView) convertView
						.findViewById(R.id.tv_order_count);
				convertView.setTag(viewHolder);
				break;
			case 1:
				viewHolder2 = new ViewHolder2();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.ticket_item, null);
				viewHolder2.tvTicketChannel = (TextView) convertView
						.findViewById(R.id.tv_ticket_channel);
				viewHolder2.ticketList_ll = (LinearLayout) convertView
						.findViewById(R.id.ticket_list_ll);
				convertView.setTag(viewHolder2);
				break;
			}
		} else {
			switch (itemViewType) {
			case 0:
				viewHolder = (ViewHolder) convertView.getTag();
				break;
			case 1:
				viewHolder2 = (ViewHolder2) convertView.getTag();
				break;
			}
		}
		switch (itemViewType) {
		case 0:
			Order bean = orderList.get(position);
			viewHolder.tvOrderNumber.setText("订单编号: " + bean.OrderId);
			if (!TextUtils.isEmpty(bean.OrderTimeStr)) {
				viewHolder.tvOrderTime.setText("订单时间: " + bean.OrderTimeStr);
			}
			if (!TextUtils.isEmpty(bean.ContactName)
					&& !TextUtils.isEmpty(bean.ContactMobilePhone)) {

				// Masking runs only when name and mobile are both present and LimitSeeFullMobile
				// is "True". Numbers of 5 to 10 characters go through MobileUtils.getMobile, and
				// longer ones keep the front part and last four, so "12345678901" becomes
				// "123****8901". The masked value is written back into the Order itself.
				if ("True".equals(MyApp.getInstance().LimitSeeFullMobile)) {
					if (bean.ContactMobilePhone.length() > 4 && bean.ContactMobilePhone.length() < 11) {
						bean.ContactMobilePhone = MobileUtils.getMobile(bean.ContactMobilePhone);
					}else {
						Pattern p2 = Pattern.compile("^(.+?)(.{4})(.{4})$");
						Matcher m2 = p2.matcher(bean.ContactMobilePhone);
						if(m2.find()){
							bean.ContactMobilePhone = m2.group(1) + "****" + m2.group(3);
						}
					}
					
				}

			}
			viewHolder.tvOrderContact.setText("联系人: " + bean.ContactName + "   " + bean.ContactMobilePhone);

			// An amount of exactly 0 hides the money marker and shows the free label; any other
			// amount goes through StringHelper.doubleTrans1.
			if (bean.Money == 0) {
				viewHolder.moneyImage.setVisibility(View.GONE);
				viewHolder.tvOrderMoney.setText("免费");
			} else {
				viewHolder.moneyImage.setVisibility(View.VISIBLE);
				viewHolder.tvOrderMoney.setText(""+StringHelper.doubleTrans1(bean.Money));
			}
			viewHolder.tvOrderCount.setText(bean.Num + "张");
			break;
		case 1:
			TicketAndCate bean2 = ticketList.get(position);
			viewHolder2.tvTicketChannel
					.setText(bean2.CateName + "(" + bean2.CateTicketNum + "张)");

			// Cleared first because a recycled row still holds the previous category's ticket
			// lines, which would otherwise pile up under the new header.
			viewHolder2.ticketList_ll.removeAllViews();
			// A null or empty TicketList leaves only the category header.
			if (bean2.TicketList != null && bean2.TicketList.size() > 0) {
				for (int i = 0; i < bean2.TicketList.size(); i++) {
					Ticket bean3 = bean2.TicketList.get(i);
					View view = mInflater.inflate(R.layout.ticket_channel_item,
							null);
					TextView tvTicketChannel = (TextView) view
							.findViewById(R.id.tv_ticket_channel);
					tvTicketChannel.setText(bean3.Title + "(" + bean3.Num
							+ "张)");
					viewHolder2.ticketList_ll.addView(view);
				}
			}
			break;
		}
		return convertView;
	}

	/**
	 * Caches the order row's child views for reuse.
	 */
	class ViewHolder {
		public TextView tvOrderNumber;
		public TextView tvOrderTime;
		public TextView tvOrderContact;
		public TextView tvOrderMoney;
		public TextView moneyImage;
		public TextView tvOrderCount;
	}

	/**
	 * Caches the ticket row's header and the container that receives one line per ticket.
	 */
	class ViewHolder2 {
		public TextView tvTicketChannel;
		public LinearLayout ticketList_ll;
	}
}
