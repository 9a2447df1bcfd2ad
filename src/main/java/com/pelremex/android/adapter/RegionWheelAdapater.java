/*
 * Supplies the province, city and district picker wheel with centered single-line labels of a
 * fixed height. Each item's text is a RegionBean's name. getItem is range-checked and returns null
 * outside the list, while getView expects a valid position.
 */
package com.pelremex.android.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelremex.android.biz.bean.RegionBean;
import com.lee.android.ui.Gallery;
import com.lee.android.utils.DensityUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 省市区滚轮的条目适配器，每一项是一个RegionBean，显示其名称
 */
public class RegionWheelAdapater extends BaseAdapter {

	private final List<RegionBean> mDatas = new ArrayList<RegionBean>();

	private final Context mContext;

	/** 条目高度 */
	private final int mHeight;

	public RegionWheelAdapater(Context context) {
		mContext = context;
		mHeight = DensityUtils.dip2px(context, 45.0f);
	}

	/**
	 * Copies the list; null empties the wheel.
	 */
	public void setDatas(List<RegionBean> datas) {
		mDatas.clear();
		if (datas != null) {
			mDatas.addAll(datas);
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mDatas.size();
	}

	@Override
	public Object getItem(int position) {
		// Out-of-range positions give null, which RegionPicker treats as no selection.
		return position >= 0 && position < mDatas.size() ? mDatas.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Unlike getItem, this reads the list directly and throws for a position outside it.
		RegionBean region = mDatas.get(position);
		if (convertView == null) {
			// A recycled view is already styled, so the setup below runs only once per view.
			TextView textView = new TextView(mContext);
			textView.setGravity(Gravity.CENTER);
			textView.setSingleLine(true);
			// Given in dip rather than sp, so the user's font scale does not change it.
			textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
			textView.setTextColor(Color.BLACK);
			// Every item gets the same height, mHeight, inside the wheel's Gallery parent.
			textView.setLayoutParams(new Gallery.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, mHeight));
			convertView = textView;
		}
		TextView textView = (TextView) convertView;
		textView.setText(region.getName());
		return convertView;
	}
}
