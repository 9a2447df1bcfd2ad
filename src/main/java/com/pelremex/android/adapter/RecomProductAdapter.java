/*
 * Shows the home recommendations as a list, each row a RecomProductGridLayout grid for one entry.
 * Rows are reused whenever the offered view is already a grid, and then rebound to the entry at
 * that position.
 */
package com.pelremex.android.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.pelremex.android.biz.bean.RecommendBean;
import com.pelremex.android.ui.RecomProductGridLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页推荐列表的适配器，每行是一个分类的商品表格
 */
public class RecomProductAdapter extends BaseAdapter {

	private final Context mContext;
	/**
	 * The adapter's own copy, refilled in place by setDatas.
	 */
	private List<RecommendBean> mDatas = new ArrayList<RecommendBean>();

	public RecomProductAdapter(Context context) {
		mContext = context;
	}

	/**
	 * Copies the list, so later changes to the cache reach the screen only through another call.
	 */
	public void setDatas(List<RecommendBean> datas) {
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
		return mDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		RecomProductGridLayout layout;
		// The instanceof check also covers a null convertView, which falls through to creating a
		// new grid.
		if (convertView instanceof RecomProductGridLayout) {
			layout = (RecomProductGridLayout) convertView;
		} else {
			layout = new RecomProductGridLayout(mContext);
		}
		// Bound on every call, so a reused grid shows the entry now at this position.
		layout.setData(mDatas.get(position));
		return layout;
	}
}
