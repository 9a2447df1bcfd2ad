/*
 * Shows orders as a list, one OrderItemView per row. It holds a delete listener and a click
 * listener and hands both to each row each time it binds. setDatas replaces the rows or appends
 * another page, then triggers a redraw.
 */
package com.pelremex.android.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.pelremex.android.biz.bean.OrderBean;
import com.pelremex.android.ui.OrderItemView;

import java.util.ArrayList;
import java.util.List;

/**
 * 订单列表，每行是一个 OrderItemView
 */
public class OrderAdapter extends BaseAdapter {

	private List<OrderBean> mOrders = new ArrayList<OrderBean>();
	private final Context mContext;
	/**
	 * Kept here so rows created or recycled later can get the listener too.
	 */
	private OrderItemView.OnDeleteOrderListener mOnDeleteOrderListener;
	private OrderItemView.OnItemClickListener mOnItemClickListener;

	public OrderAdapter(Context context) {
		super();
		mContext = context;
	}

	public void setOnDeleteOrderListener(OrderItemView.OnDeleteOrderListener listener) {
		mOnDeleteOrderListener = listener;
	}

	public void setOnItemClickListener(OrderItemView.OnItemClickListener listener) {
		mOnItemClickListener = listener;
	}

	/**
	 * loadMore 为 true 时追加到列表末尾，否则替换；orders 为 null 时只清空
	 */
	public void setDatas(List<OrderBean> orders, boolean loadMore) {
		// With 20 orders shown, loadMore true with 10 more gives 30; loadMore false with 10 gives
		// 10.
		if (!loadMore) {
			mOrders.clear();
		}
		if (orders != null) {
			mOrders.addAll(orders);
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mOrders.size();
	}

	@Override
	public Object getItem(int position) {
		return mOrders.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		OrderBean order = mOrders.get(position);
		if (convertView == null) {
			// A new row is made only when no recycled view is offered.
			convertView = new OrderItemView(mContext);
			convertView.setLayoutParams(new AbsListView.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		}

		OrderItemView itemView = (OrderItemView) convertView;
		// The listeners are set again on every bind, so one registered after rows exist still
		// reaches recycled rows on their next bind. Null listeners are passed on as they are.
		itemView.setOnDeleteOrderListener(mOnDeleteOrderListener);
		itemView.setOnItemClickListener(mOnItemClickListener);
		// The order goes in after the listeners, so the row has them by the time it shows this
		// order.
		itemView.setOrder(order);
		return convertView;
	}

}
