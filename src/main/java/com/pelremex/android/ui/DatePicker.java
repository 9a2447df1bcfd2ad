/*
 * Full-screen overlay picker with a wheel listing seven days, starting today. show adds it to a
 * parent and fades it in. dismiss fades it out and removes it once the 300 ms fade has finished.
 * Tapping the overlay background closes it, while the done button closes it and also notifies the
 * listener, which can read the choice through getDate. Because removal is delayed, the show
 * counter lets a later show cancel a removal that is still pending.
 */
package com.pelremex.android.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelremex.android.R;
import com.lee.android.ui.AdapterView;
import com.lee.android.ui.Gallery;
import com.lee.android.ui.WheelView;
import com.lee.android.utils.DensityUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class DatePicker extends RelativeLayout {

    private static final int ANIM_DURATION = 300;

    /**
     * White fading to transparent, used for the top and bottom shadows over the wheel.
     */
    private static final int[] SHADOWS_COLORS = new int[] {
            0xFFFFFFFF,
            0xA0FFFFFF,
            0x00FFFFFF
    };

    private DateWheelAdpater mDateAdapter;
    private WheelView mDateWheelView;
    private OnSelectDoneListener mSelectDoneListener;

    /**
     * Counts the shows on a parent, so a removal that dismiss scheduled before the latest show is
     * dropped.
     */
    private int mShowCount = 0;

    public DatePicker(Context context) {
        super(context);
        init(context);
    }

    public DatePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public DatePicker(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        // The picker's own background receives the taps outside the panel, and those taps dismiss
        // it.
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
        GradientDrawable topShadow = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, SHADOWS_COLORS);
        GradientDrawable bottomShadow = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, SHADOWS_COLORS);

        mDateAdapter = new DateWheelAdpater(context);
        // The date wheel reuses the region picker layout, so its id refers to a province wheel.
        mDateWheelView = (WheelView)findViewById(R.id.address_province_wheel);
        mDateWheelView.setAdapter(mDateAdapter);
        mDateWheelView.setBackgroundDrawable(null);
        mDateWheelView.setSelectorDrawable(getResources().getDrawable(R.drawable.wheel_border_line));
        mDateWheelView.setShadowDrawable(topShadow, bottomShadow);
        mDateWheelView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    public void setOnSelectDoneListener(OnSelectDoneListener listener) {
        mSelectDoneListener = listener;
    }

    /**
     * Any current fade-out starts first. With a null parent no re-adding happens and only the
     * fade-in is posted.
     */
    public void show(ViewGroup parent) {
        dismiss();
        if (parent != null) {
            // dismiss only schedules the removal, so a picker still on a parent is taken off now.
            mShowCount++;
            if (getParent() != null) {
                // The fade-out is cleared so that doAnimation does not skip the fade-in because an
                // animation is still running.
                clearAnimation();
                ((ViewGroup)getParent()).removeView(this);
            }
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            parent.addView(this, params);
            // Kept invisible until the posted fade-in runs after the view has been attached.
            setVisibility(View.INVISIBLE);
        }
        final View view = this;
        post(new Runnable() {

            @Override
            public void run() {
                doAnimation(view, true, true);
            }
        });
    }

    /**
     * Returns false when the picker is detached or not VISIBLE. That includes INVISIBLE right
     * after show and GONE after a fade-out. Otherwise it starts the fade and returns true.
     */
    public boolean dismiss() {
        final ViewParent parent = getParent();
        final View view = this;
        if (parent == null || getVisibility() != View.VISIBLE) {
            return false;
        }
        doAnimation(this, false, true);
        // Example: a dismiss made at count 2, followed by a show before 300 ms have passed, raises
        // the count to 3. The removal task then sees the mismatch and leaves the picker in place.
        final int showCount = mShowCount;
        postDelayed(new Runnable() {

            @Override
            public void run() {
                if (parent != null && showCount == mShowCount) {
                    ((ViewGroup)parent).removeView(view);
                }
            }
        }, ANIM_DURATION);
        return true;
    }

    /**
     * Returns null when the wheel's selection is not a DateBean, for example when nothing is
     * selected.
     */
    public Date getDate() {
        Object data = mDateWheelView.getSelectedItem();
        if (data instanceof DateBean) {
            return ((DateBean)data).date;
        }
        return null;
    }

    private void onSelectDone() {
        // The wheel is not reset here, so the listener can still read getDate after dismiss.
        dismiss();
        if (mSelectDoneListener != null) {
            mSelectDoneListener.onSelectDone(this);
        }
    }

    /**
     * Both calls in this class pass true. False switches the visibility at once, without
     * animating.
     */
    private void doAnimation(final View view, final boolean show, boolean doAnim) {
        if (!doAnim) {
            view.setVisibility(show ? View.VISIBLE : View.GONE);
            return;
        }
        Animation anim = view.getAnimation();
        // While an earlier fade is still running, a new request is ignored.
        if (anim != null && !anim.hasEnded() ) {
            return;
        }
        if (show) {
            // Must be visible before the fade-in so that it is drawn. The fade-out instead sets
            // GONE when it ends.
            view.setVisibility(View.VISIBLE);
        }
        AlphaAnimation alphaAnimation = null;
        if (show) {
            alphaAnimation = new AlphaAnimation(0.0F, 1.0F);
        } else {
            alphaAnimation = new AlphaAnimation(1.0F, 0.0F);
        }

        alphaAnimation.setDuration(ANIM_DURATION);
        alphaAnimation.setAnimationListener(new Animation.AnimationListener() {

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
        view.startAnimation(alphaAnimation);
    }

    private static class DateBean {

        public Date date;
        public String text;
    }

    /**
     * Builds seven entries from today, keeping the current time of day. MONTH is zero-based, so 1
     * is added. Each number is padded to width 2, so March 5 reads " 3 -  5".
     */
    private static List<DateBean> getDateDatas() {
        List<DateBean> dates = new ArrayList<DateBean>();
        Calendar calendar = Calendar.getInstance();
        int month, day;
        for (int i = 0; i < 7; ++i) {
            DateBean dateBean = new DateBean();
            dateBean.date = calendar.getTime();
            month = calendar.get(Calendar.MONTH) + 1;
            day = calendar.get(Calendar.DAY_OF_MONTH);
            dateBean.text = String.format("%2d - %2d", month, day);
            dates.add(dateBean);
            calendar.add(Calendar.DAY_OF_MONTH, 1);
        }
        return dates;
    }

    public static interface OnSelectDoneListener {

        void onSelectDone(DatePicker picker);
    }

    private static class DateWheelAdpater extends BaseAdapter {

        private final List<DateBean> mDatas = new ArrayList<DateBean>();

        private final Context mContext;

        /**
         * Row height, 45 dp converted to pixels.
         */
        private final int mHeight;

        public DateWheelAdpater(Context context) {
            mContext = context;
            mHeight = DensityUtils.dip2px(context, 45.0F);
            mDatas.addAll(getDateDatas());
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
            // Every row reports id 0.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            DateBean date = mDatas.get(position);
            // A recycled view is reused and only its text is reset. New rows use the Gallery
            // layout params the wheel expects.
            if (convertView == null) {
                TextView textView = new TextView(mContext);
                textView.setGravity(Gravity.CENTER);
                textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
                textView.setTextColor(Color.BLACK);
                textView.setLayoutParams(new Gallery.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, mHeight));
                convertView = textView;
            }
            TextView textView = (TextView)convertView;
            textView.setText(date.text);
            return convertView;
        }
    }
}
