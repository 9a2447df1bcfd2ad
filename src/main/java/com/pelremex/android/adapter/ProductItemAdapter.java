package com.pelremex.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelremex.android.R;
import com.pelremex.android.biz.ProductDataManager;
import com.pelremex.android.biz.bean.ProductBean;
import com.pelremex.android.ui.NetImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * 商品表格的适配器：图片、名称、价格，已在购物车中的商品显示其数量
 */
public class ProductItemAdapter extends BaseAdapter {

	private final Context mContext;
	private List<ProductBean> mProducts = new ArrayList<ProductBean>();

	public ProductItemAdapter(Context context) {
		mContext = context;
	}

	/**
	 * With append the products go after the shown ones (the next page); otherwise they replace
	 * them. A null list appends nothing, or clears the grid.
	 */
	public void setData(List<ProductBean> products, boolean append) {
		if (!append) {
			mProducts.clear();
		}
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
		// The id is the position, so it changes whenever rows shift.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			// attachToRoot is false, so the XML layout params apply and the grid adds the view
			// itself.
			view = LayoutInflater.from(mContext).inflate(R.layout.layout_product_item, parent, false);
		}
		ProductBean product = mProducts.get(position);

		// No holder is kept, so these lookups run on every bind.
		NetImageView imageView = (NetImageView) view.findViewById(R.id.product_image);
		TextView nameView = (TextView) view.findViewById(R.id.product_name);
		TextView priceView = (TextView) view.findViewById(R.id.product_price);
		TextView numView = (TextView) view.findViewById(R.id.product_num);

		imageView.setImageUrl(product.getImageUrl());
		nameView.setText(product.getName());
		priceView.setText(product.getFormatPrice());

		// The cart is asked on every bind, so a redraw after a cart change shows the new count.
		ProductBean cartProduct = ProductDataManager.getInstance().findProductById(product.getId());
		// The count shown is the cart's own count, not this product's. Visibility is set in both
		// branches because a recycled view may still show an earlier count.
		if (cartProduct != null) {
			numView.setText(String.valueOf(cartProduct.getCount()));
			numView.setVisibility(View.VISIBLE);
		} else {
			numView.setVisibility(View.GONE);
		}
		return view;
	}
}
