/*
 * Lists the products of one order from an inflated layout, reusing views through a ViewHolder. The
 * seller name is written into every row, but only the first row shows it, so it reads as a header.
 * setDatas sets the seller and products together, then triggers a redraw.
 */
package com.pelremex.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelremex.android.R;
import com.pelremex.android.biz.bean.ProductBean;
import com.pelremex.android.ui.NetImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * 订单详情中的商品列表，第一项上方显示店铺名
 */
public class OrderDetailAdapter extends BaseAdapter {

	private List<ProductBean> mProducts = new ArrayList<ProductBean>();
	/**
	 * Shared by all rows; only row 0 makes it visible.
	 */
	private String mSeller;
	private final Context mContext;

	public OrderDetailAdapter(Context context) {
		super();
		mContext = context;
	}

	public void setDatas(String seller, List<ProductBean> products) {
		mSeller = seller;
		mProducts.clear();
		// A null list leaves only the seller and no rows.
		if (products != null) {
			mProducts.addAll(products);
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mProducts.size();
	}

	@Override
	public Object getItem(int position) {
		return mProducts.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ProductBean product = mProducts.get(position);
		if (convertView == null) {
			// Passing parent with false takes the layout params from the parent without attaching
			// the view, since the list attaches it.
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.layout_order_detail_product_item, parent, false);
			// Each view is looked up once here; recycled rows read the holder from their tag
			// instead of searching again.
			ViewHolder holder = new ViewHolder();
			holder.shopView = (TextView) convertView.findViewById(R.id.cart_product_shop_text);
			holder.iconView = (NetImageView) convertView.findViewById(R.id.cart_product_icon);
			holder.nameView = (TextView) convertView.findViewById(R.id.cart_product_name);
			holder.priceView = (TextView) convertView.findViewById(R.id.cart_product_price);
			holder.countView = (TextView) convertView.findViewById(R.id.order_detail_product_count);
			convertView.setTag(holder);
		}

		// A recycled view always carries the holder it was tagged with when created.
		ViewHolder holder = (ViewHolder) convertView.getTag();
		// 仅第一项显示店铺名
		holder.shopView.setVisibility(position == 0 ? View.VISIBLE : View.GONE);
		// The text is set even on hidden rows, so a recycled row moved to position 0 shows the
		// current seller.
		holder.shopView.setText(mSeller);
		holder.iconView.setImageUrl(product.getImageUrl());
		holder.nameView.setText(product.getName());
		holder.priceView.setText(product.getFormatPrice());
		// A product with count 3 is shown as "x3".
		holder.countView.setText("x" + product.getCount());
		return convertView;
	}

	/**
	 * Caches the child views of one row, built once per inflated layout.
	 */
	private static class ViewHolder {
		TextView shopView;
		NetImageView iconView;
		TextView nameView;
		TextView priceView;
		TextView countView;
	}
}
