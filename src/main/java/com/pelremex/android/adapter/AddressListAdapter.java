/*
 * Feeds a list view with address rows: setData copies the given addresses into the adapter's own
 * list and tells the view to refresh. getView then reuses a recycled row or builds a new
 * full-width one, and binds the address and its position to it.
 */
package com.pelremex.android.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.pelremex.android.biz.bean.AddressBean;
import com.pelremex.android.ui.AddressItemView;

import java.util.ArrayList;
import java.util.List;

public class AddressListAdapter extends BaseAdapter {

	private List<AddressBean> mAddresses = new ArrayList<AddressBean>();
	private final Context mContext;
	
	public AddressListAdapter(Context context) {
		super();
		mContext = context;
	}
	
	/**
	 * Copies the caller's list instead of keeping it, so later changes to that list only show
	 * after another setData call; a null list leaves the adapter empty.
	 */
	public void setData(List<AddressBean> list) {
		mAddresses.clear();
		if (list != null) {
			mAddresses.addAll(list);
		}
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return mAddresses.size();
	}

	@Override
	public Object getItem(int position) {
		return mAddresses.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so ids cannot be used to tell rows apart.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		AddressBean item = mAddresses.get(position);
		if (convertView == null) {
			convertView = new AddressItemView(mContext);
			convertView.setLayoutParams(new AbsListView.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		}
		
		AddressItemView addressItemView = (AddressItemView)convertView;
		addressItemView.setAddress(item, position);
		return convertView;
	}

}
