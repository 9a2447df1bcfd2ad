/*
 * Shows setting entries copied once from the constructor argument, each bound into a reused or new
 * setting row view, and lets callers look up a single entry by its key.
 */
package com.pelremex.android.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.pelremex.android.biz.bean.SettingItemBean;
import com.pelremex.android.ui.SettingItemLayout;

import java.util.ArrayList;
import java.util.List;

public class SettingItemAdapter extends BaseAdapter {

	private List<SettingItemBean> mItemInfos = new ArrayList<SettingItemBean>();
	private Context mContext;
	
	public SettingItemAdapter(Context context, List<SettingItemBean> infos) {
		// A null list leaves the adapter empty rather than failing.
		if (infos != null) {
			mItemInfos.clear();
			mItemInfos.addAll(infos);
		}
		mContext = context;
	}
	
	/**
	 * Linear scan that compares keys by reference and returns the first match, or null when no
	 * entry has that key.
	 */
	public SettingItemBean findItemByKey(SettingItemBean.SettingItemKey key) {
		for (SettingItemBean itemInfo : mItemInfos) {
			if (itemInfo.getKey() == key) {
				return itemInfo;
			}
		}
		return null;
	}
	
	@Override
	public int getCount() {
		return mItemInfos.size();
	}

	@Override
	public Object getItem(int position) {
		return mItemInfos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SettingItemBean itemInfo = mItemInfos.get(position);
		if (convertView == null) {
			convertView = new SettingItemLayout(mContext);
		}
		SettingItemLayout layout = (SettingItemLayout)convertView;
		layout.setItemInfo(itemInfo);
		
		return convertView;
	}
}
