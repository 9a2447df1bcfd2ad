/*
 * Supplies banner images to a circular pager. setBanners fills the list, the base class asks
 * onInstantiateItem for a new image view and onConfigItem to bind a banner to it, and taps go to
 * the registered listener with the banner position. onConfigItem stores that position as the
 * view's tag, which is how a click finds its banner.
 */
package com.pelremex.android.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.pelremex.android.biz.bean.BannerBean;
import com.pelremex.android.ui.NetImageView;
import com.lee.android.ui.viewpager.CircularPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class BannerAdapter extends CircularPagerAdapter {

	private List<BannerBean> mBanners = new ArrayList<BannerBean>();
	private OnItemClickListener mListener;
	private final Context mContext;
	
	// 处理ImageView的点击事件
	public interface OnItemClickListener {
		
		public void onItemClick(BannerAdapter adapter, int postion);
	}
	
	public BannerAdapter(Context context) {
		super();
		mContext = context;
	}
	
	/**
	 * bannerList must not be null, since addAll is called on it directly; no change notification
	 * is sent here.
	 */
	public void setBanners(List<BannerBean> bannerList) {
		mBanners.clear();
		mBanners.addAll(bannerList);
	}
	
	public BannerBean getItemData(int postion) {
		return mBanners.get(postion);
	}
	
	public void setOnItemClickListener(OnItemClickListener listener) {
		mListener = listener;
	}
	
	@Override
	public int getRealCount() {
		return mBanners.size();
	}

	@Override
	protected View onInstantiateItem(ViewGroup container, int position) {
		NetImageView view = new NetImageView(mContext);
		view.setScaleType(ImageView.ScaleType.CENTER_CROP);
		view.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				fireItemClickListener(v);
			}
		});
		return view;
	}
	
	@Override
	protected void onConfigItem(View convertView, int position) {
		BannerBean bannerBean = mBanners.get(position);
		// This Integer tag is what fireItemClickListener reads back when the view is clicked.
		convertView.setTag(position);
		NetImageView imageView = (NetImageView)convertView;
		String imgUrl = bannerBean.getImageUrl();
		imageView.setImageUrl(imgUrl);
	}
	
	private void fireItemClickListener(View v) {
		if (mListener != null) {
			// Falls back to position 0 when the view's tag is missing or not an Integer.
			int postion = 0;
			Object tag = v.getTag();
			if (tag instanceof Integer) {
				postion = (Integer)tag;
			}
			mListener.onItemClick(this, postion);
		}
	}
}
