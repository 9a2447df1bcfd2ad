/*
 * Shows a swipeable, circular strip of banners with a dot indicator that marks the current page.
 * While the adapter holds more than one banner, the strip advances one page every five seconds.
 * onResume starts the cycle and onPause stops it. Banner data come from BannerDataManager, either
 * through the static factory or through onRefresh. Tapping a banner runs the command carried by
 * that banner through CommonUtils.
 */
package com.pelremex.android.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.pelremex.android.R;
import com.pelremex.android.adapter.BannerAdapter;
import com.pelremex.android.biz.BannerDataManager;
import com.pelremex.android.biz.bean.BannerBean;
import com.pelremex.android.biz.bean.CommandBean;
import com.pelremex.android.utils.CommonUtils;
import com.lee.android.ui.viewpager.CircularViewPager;
import com.lee.android.ui.viewpager.PointPageIndicator;
import com.lee.android.utils.DensityUtils;

import java.util.List;

public class BannerView extends FrameLayout {

    /**
     * Delay in milliseconds between automatic page turns.
     */
    private static final int DELAYED_TIME = 5000;

    private BannerAdapter mPagerAdapter;
    private CircularViewPager mViewPager;
    private PointPageIndicator mViewIndicator;
    private View mBannerContainer;

    /**
     * Moves the pager one step past its underlying position, with animation, and then reschedules
     * itself through showNext. This makes a loop that runs until onPause removes the pending task.
     */
    private Runnable mShowNextTask = new Runnable() {

        @Override
        public void run() {
            mViewPager.setCurrentItem(mViewPager.getSuperCurrentItem() + 1, true);
            showNext();
        }
    };

    public BannerView(Context context) {
        super(context);
        init(context);
    }

    public BannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public BannerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * Builds a banner view and fills it with the banners loaded from BannerDataManager.
     */
    public static BannerView getBannerView(Context context) {
        BannerView bannerView = new BannerView(context);
        List<BannerBean> banners = BannerDataManager.loadBannersData();
        bannerView.setBanners(banners);
        return bannerView;
    }

    private void init(Context context) {
        mPagerAdapter = new BannerAdapter(context);
        mPagerAdapter.setOnItemClickListener(new BannerAdapter.OnItemClickListener() {

            @Override
            public void onItemClick(BannerAdapter adapter, int position) {
                BannerBean banner = adapter.getItemData(position);
                handleItemClick(banner);
            }
        });
        LayoutInflater.from(context).inflate(R.layout.layout_banner, this);
        mBannerContainer = findViewById(R.id.layout_banner_container);
        mViewPager = (CircularViewPager)findViewById(R.id.banner_viewpager);
        mViewIndicator = (PointPageIndicator)findViewById(R.id.banner_viewpager_indicator);
        mViewIndicator.setGravity(Gravity.END);
        mViewPager.setAdapter(mPagerAdapter);
        mViewPager.setOnPageChangeListener(mViewIndicator);
        // The dot count is taken from the adapter before any banners are set. setBanners updates
        // it whenever new data arrive.
        mViewIndicator.setPointCount(mPagerAdapter.getRealCount());
        mViewIndicator.setPointDrawableResId(R.drawable.banner_point, R.drawable.banner_point_on);
        mViewIndicator.setPointMargin(DensityUtils.dip2px(context, 5));
    }

    public void onRefresh() {
        setBanners(BannerDataManager.getBannersDataFromCache());
    }

    public void onResume() {
        showNext();
    }

    public void onPause() {
        // Removes every pending post of the task, which ends the auto-advance loop.
        removeCallbacks(mShowNextTask);
    }

    public void setBanners(List<BannerBean> banners) {
        // A null or empty list hides the whole banner area. The adapter keeps whatever banners it
        // held before.
        if (banners == null || banners.isEmpty()) {
            mBannerContainer.setVisibility(View.GONE);
        } else {
            mBannerContainer.setVisibility(View.VISIBLE);
            mPagerAdapter.setBanners(banners);
            // The dot count is refreshed after the adapter so that it matches the new real count.
            mPagerAdapter.notifyDataSetChanged();
            mViewIndicator.setPointCount(mPagerAdapter.getRealCount());
        }
    }

    private void showNext() {
        // With zero or one banner nothing is scheduled, so the strip stays still.
        if (mPagerAdapter.getRealCount() > 1) {
            postDelayed(mShowNextTask, DELAYED_TIME);
        }
    }

    private void handleItemClick(BannerBean banner) {
        CommandBean command = banner.getCommand();
        CommonUtils.goCommand(getContext(), command);
    }
}
