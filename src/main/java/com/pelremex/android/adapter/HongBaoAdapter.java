/*
 * Shows red packets as a list, one HongBaoItemView per row. setDatas either replaces the rows or
 * appends a further page, then triggers a redraw.
 */
package com.pelremex.android.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.pelremex.android.biz.bean.HongBaoBean;
import com.pelremex.android.ui.HongBaoItemView;

import java.util.ArrayList;
import java.util.List;

/**
 * 红包列表适配器，每一行是一个HongBaoItemView
 */
public class HongBaoAdapter extends BaseAdapter {

	/**
	 * Final and owned here; it is only ever cleared and refilled.
	 */
	private final List<HongBaoBean> mDatas = new ArrayList<HongBaoBean>();
	private final Context mContext;

	public HongBaoAdapter(Context context) {
		mContext = context;
	}

	/**
	 * Appends the list when addMore is true (next page), otherwise replaces the rows.
	 */
	public void setDatas(List<HongBaoBean> datas, boolean addMore) {
		// With 10 rows shown, addMore true with 10 more gives 20 rows, while addMore false with
		// the same 10 gives 10.
		if (!addMore) {
			mDatas.clear();
		}
		// datas must not be null: addAll throws NullPointerException for null.
		mDatas.addAll(datas);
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
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		HongBaoBean hongbao = mDatas.get(position);
		// A view is built only when none is recycled; otherwise the old one is rebound to the new
		// packet.
		if (convertView == null) {
			convertView = new HongBaoItemView(mContext);
			// Full-width rows with wrapped height, typed for a list parent.
			convertView.setLayoutParams(new AbsListView.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		}
		((HongBaoItemView) convertView).setData(hongbao);
		return convertView;
	}
}
