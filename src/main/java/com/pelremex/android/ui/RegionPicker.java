/*
 * Overlay for choosing a province, city and district on three linked wheels, shown over a parent
 * view with a fade. init loads the region tree, fills the province wheel and cascades the first
 * selection downward, so each wheel lists the children of the entry chosen on the wheel above.
 * show adds the picker to a parent at full size and fades it in. dismiss fades it out and removes
 * it after the animation, and a show counter drops any removal that was scheduled before a newer
 * show. The done button dismisses the picker and then notifies the listener, which reads the
 * choice through getProvince, getCity and getDistrict.
 */
package com.pelremex.android.ui;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.RelativeLayout;

import com.pelremex.android.R;
import com.pelremex.android.adapter.RegionWheelAdapater;
import com.pelremex.android.biz.RegionDataManager;
import com.pelremex.android.biz.bean.RegionBean;
import com.lee.android.ui.AdapterView;
import com.lee.android.ui.WheelView;

import java.util.List;

/**
 * 省市区选择器UI
 */
public class RegionPicker extends RelativeLayout {

    /**
     * Called after the done button starts the dismiss; the wheels keep their selection, so the
     * listener can still read it with the getters.
     */
    public interface OnSelectDoneListener {
        public void onSelectDone(RegionPicker picker);
    }

    /**
     * Length in milliseconds of both fades and of the delay before a dismissed picker is removed,
     * so the removal happens as the fade-out ends.
     */
    private static final int ANIM_DURATION = 300;

    /**
     * Opaque white fading through translucent white to fully transparent white, used for the top
     * and bottom edge gradients of each wheel.
     */
    private static final int[] SHADOWS_COLORS = new int[] {
            0xffffffff, 0xa0ffffff, 0x00ffffff };

    private WheelView mProvinceWheelView;
    private RegionWheelAdapater mProvinceAdapter;

    private WheelView mCityWheelView;
    private RegionWheelAdapater mCityAdapter;

    private WheelView mDistrictWheelView;
    private RegionWheelAdapater mDistrictAdapter;

    private OnSelectDoneListener mSelectDoneListener;

    /**
     * Counts the shows on a parent, so a removal that dismiss scheduled before the latest show is
     * dropped.
     */
    private int mShowCount = 0;

    public RegionPicker(Context context) {
        super(context);
        init(context);
    }

    public RegionPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public RegionPicker(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        // A click that reaches the picker view itself dismisses it.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        LayoutInflater.from(context).inflate(R.layout.layout_region_picker, this);
        findViewById(R.id.address_select_done).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onSelectDone();
            }
        });

        mProvinceAdapter = new RegionWheelAdapater(context);
        mCityAdapter = new RegionWheelAdapater(context);
        mDistrictAdapter = new RegionWheelAdapater(context);

        // Both gradients are created once and shared by all three wheels.
        GradientDrawable wheelTopShadow = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                SHADOWS_COLORS);
        GradientDrawable wheelBottomShadow = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP,
                SHADOWS_COLORS);

        mProvinceWheelView = (WheelView)findViewById(R.id.address_province_wheel);
        mCityWheelView = (WheelView)findViewById(R.id.address_city_wheel);
        mDistrictWheelView = (WheelView)findViewById(R.id.address_block_wheel);

        mProvinceWheelView.setAdapter(mProvinceAdapter);
        mCityWheelView.setAdapter(mCityAdapter);
        mDistrictWheelView.setAdapter(mDistrictAdapter);

        // Clears each wheel's background and selector drawable, leaving the edge gradients as the
        // only decoration set here.
        mProvinceWheelView.setBackgroundDrawable(null);
        mCityWheelView.setBackgroundDrawable(null);
        mDistrictWheelView.setBackgroundDrawable(null);

        mProvinceWheelView.setSelectorDrawable(null);
        mCityWheelView.setSelectorDrawable(null);
        mDistrictWheelView.setSelectorDrawable(null);

        mProvinceWheelView.setShadowDrawable(wheelTopShadow, wheelBottomShadow);
        mCityWheelView.setShadowDrawable(wheelTopShadow, wheelBottomShadow);
        mDistrictWheelView.setShadowDrawable(wheelTopShadow, wheelBottomShadow);

        mProvinceWheelView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                onProvinceSelected(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        mCityWheelView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                onCitySelected(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        mDistrictWheelView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                onDistrictSelected(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // Loaded while the view is being constructed; when there are provinces, selecting the
        // first one fills the city and district wheels, so the picker opens fully populated. The
        // list is expected to be non-null because its size is read directly.
        List<RegionBean> provinces = RegionDataManager.loadRegionsData();
        mProvinceAdapter.setDatas(provinces);
        if (provinces.size() > 0) {
            onProvinceSelected(0);
        }
    }

    public void setOnSelectDoneListener(OnSelectDoneListener listener) {
        mSelectDoneListener = listener;
    }

    /**
     * dismiss runs first, so a visible picker starts fading out; the steps below then cancel its
     * scheduled removal and take it off its parent at once.
     */
    public void show(ViewGroup parent) {
        dismiss();

        if (parent != null) {
            // dismiss only schedules the removal, so a picker still on a parent is taken off now.
            mShowCount++;
            if (getParent() != null) {
                // Cancels any running fade, so doAnimation sees no active animation and starts the
                // fade-in.
                clearAnimation();
                ((ViewGroup)getParent()).removeView(this);
            }
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            parent.addView(this, params);
            // The picker is added invisible so it never flashes at full opacity; the posted
            // fade-in makes it visible and animates its alpha from 0.
            setVisibility(View.INVISIBLE);
        }

        final View view = this;
        // Posted so the fade-in starts after the add has been handled; with a null parent nothing
        // is added, but the fade-in is still posted.
        post(new Runnable() {
            @Override
            public void run() {
                doAnimation(view, true, true);
            }
        });
    }

    /**
     * Returns true only when the picker is on a parent and VISIBLE, so a picker that is still
     * INVISIBLE waiting for its fade-in, or already GONE, returns false. The fade-out is skipped
     * if another animation is still running, but the removal is scheduled anyway.
     */
    public boolean dismiss() {
        final ViewParent parent = getParent();
        boolean result = false;
        if (parent != null && getVisibility() == View.VISIBLE) {
            result = true;
            doAnimation(this, false, true);
            final View view = this;
            // Stores the show count at dismiss time; the delayed removal runs only if no show
            // happened in between.
            final int showCount = mShowCount;

            // The removal waits ANIM_DURATION, so the fade-out can finish before the view leaves
            // its parent.
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (parent != null && showCount == mShowCount) {
                        ((ViewGroup)parent).removeView(view);
                    }
                }
            }, ANIM_DURATION);
        }
        return result;
    }

    public String getProvince() {
        String result = null;
        // Each getter returns the name of the selected region, or null when the wheel's selected
        // item is not a RegionBean, for example when the district list is empty.
        Object selectedItem = mProvinceWheelView.getSelectedItem();
        if (selectedItem instanceof RegionBean) {
            result = ((RegionBean)selectedItem).getName();
        }
        return result;
    }

    public String getCity() {
        String result = null;
        Object selectedItem = mCityWheelView.getSelectedItem();
        if (selectedItem instanceof RegionBean) {
            result = ((RegionBean)selectedItem).getName();
        }
        return result;
    }

    public String getDistrict() {
        String result = null;
        Object selectedItem = mDistrictWheelView.getSelectedItem();
        if (selectedItem instanceof RegionBean) {
            result = ((RegionBean)selectedItem).getName();
        }
        return result;
    }

    /**
     * Refills the city wheel with the chosen province's children, resets the city and district
     * wheels to the first entry, then cascades to the first city so the districts match.
     * getSubRegions is expected to return a list, since its size is read directly.
     */
    private void onProvinceSelected(int index) {
        Object item = mProvinceAdapter.getItem(index);
        if (item instanceof RegionBean) {
            RegionBean provienceModel = (RegionBean)item;
            List<RegionBean> subRegions = provienceModel.getSubRegions();
            mCityAdapter.setDatas(subRegions);
            mCityWheelView.setSelection(0, false);
            mDistrictWheelView.setSelection(0, false);
            // With no cities, the district list is emptied too.
            if (subRegions.size() > 0) {
                onCitySelected(0);
            } else {
                mDistrictAdapter.setDatas(null);
            }
        }
    }

    /**
     * Refills the district wheel with the chosen city's children and moves it to the first entry;
     * an item that is not a RegionBean leaves the districts unchanged.
     */
    private void onCitySelected(int index) {
        Object item = mCityAdapter.getItem(index);
        if (item instanceof RegionBean) {
            RegionBean cityModel = (RegionBean)item;
            List<RegionBean> subRegions = cityModel.getSubRegions();
            mDistrictAdapter.setDatas(subRegions);
            mDistrictWheelView.setSelection(0, false);
        }
    }

    private void onDistrictSelected(int index) {

    }

    private void onSelectDone() {
        // The picker is dismissed before the listener runs, but it stays on its parent until the
        // delayed removal, so the listener can still read the wheels or call show.
        dismiss();

        if (mSelectDoneListener != null) {
            mSelectDoneListener.onSelectDone(this);
        }
    }

    /**
     * With doAnim false the visibility is set at once; every call in this class passes true. A
     * request made while an earlier animation is still running is dropped.
     */
    private void doAnimation(final View view, final boolean show, boolean doAnim) {
        if (!doAnim) {
            view.setVisibility(show ? View.VISIBLE : View.GONE);
            return;
        }
        Animation anim = view.getAnimation();
        if (anim == null || anim.hasEnded()) {
            if (show) {
                // A fade-in makes the view visible first so the animation can be drawn; a fade-out
                // leaves it visible until onAnimationEnd sets it GONE.
                view.setVisibility(View.VISIBLE);
            }
            final AlphaAnimation newAnim;
            if (show) {
                newAnim = new AlphaAnimation(0f, 1f);
            } else {
                newAnim = new AlphaAnimation(1f, 0f);
            }
            newAnim.setDuration(ANIM_DURATION);
            newAnim.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    view.setVisibility(show ? View.VISIBLE : View.GONE);
                }
            });
            view.startAnimation(newAnim);
        }
    }
}
