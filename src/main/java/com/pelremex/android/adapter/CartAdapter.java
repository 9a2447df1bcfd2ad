/*
 * Shows cart products as a list, one CartProductItemView per row, bound by position. setData swaps
 * the rows and triggers a redraw. Each row view is built once and then rebound whenever the list
 * recycles it.
 */
package com.pelremex.android.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.pelremex.android.biz.bean.ProductBean;
import com.pelremex.android.ui.CartProductItemView;

import java.util.ArrayList;
import java.util.List;

/**
 * 购物车商品列表，每行是一个 CartProductItemView
 */
public class CartAdapter extends BaseAdapter {

	/**
	 * The adapter owns this list; setData refills it in place.
	 */
	private List<ProductBean> mProducts = new ArrayList<ProductBean>();
	private final Context mContext;

	public CartAdapter(Context context) {
		super();
		mContext = context;
	}

	/**
	 * 保存列表的副本，商品对象本身是共享的（数量在 CartProductItemView 中直接修改）
	 */
	public void setData(List<ProductBean> list) {
		// Cleared first, so a null list leaves the cart list empty.
		mProducts.clear();
		if (list != null) {
			mProducts.addAll(list);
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
		// Every row reports id 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ProductBean product = mProducts.get(position);
		// Rows are created only when the list has no view to recycle.
		if (convertView == null) {
			convertView = new CartProductItemView(mContext);
			// AbsListView.LayoutParams fits a list parent: the row takes full width and wraps its
			// height.
			convertView.setLayoutParams(new AbsListView.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		}

		((CartProductItemView) convertView).setData(product, position);
		return convertView;
	}

}
