/*
 * Shows a dialog with two linked wheels for choosing a delivery slot. The date wheel lists today
 * (only before 20:00) and tomorrow, and the time wheel lists the hour ranges of the selected date.
 * onCreate inflates the picker layout, gives each wheel its own WheelAdpater and then fills the
 * data, so the wheels exist only once the dialog has been created. Each date selection swaps the
 * time wheel's list for that date's sub-list. Callers read the result with getSelectedString,
 * which joins the two selected texts.
 */
package com.pelremex.android.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.pelremex.android.R;
import com.lee.android.ui.AdapterView;
import com.lee.android.ui.Gallery;
import com.lee.android.ui.WheelView;
import com.lee.android.ui.dialog.AlertDialog;
import com.lee.android.utils.DensityUtils;
import com.lee.android.utils.Utility;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class DeliverTimeDialog extends AlertDialog {

    /**
     * Gradient stops run from opaque white through part-transparent white to fully transparent.
     * They are used top-down and bottom-up, so both edges of each wheel fade out.
     */
    private static final int[] SHADOWS_COLORS = new int[] {0xFFFFFFFF, 0xA0FFFFFF, 0x00FFFFFF };

    /**
     * Two-level data: each entry is a date whose subInfos are its time slots. It is filled once in
     * initData and read by onDateSelected.
     */
    private List<TimeInfo> mTimeInfos = new ArrayList<TimeInfo>();
    private WheelView mDateWheelView;
    private WheelView mTimeWheelView;
    private WheelAdpater mDateWheelAdapter;
    private WheelAdpater mTimeWheelAdapter;
    /**
     * Keeps its default of 0 in the shown code, so both wheels are asked to select position 0.
     */
    private int mSelectPosition;

    /**
     * Uses the NoTitleDialog style; the Builder creates the dialog through this constructor.
     */
    public DeliverTimeDialog(Context context) {
        super(context, R.style.NoTitleDialog);
    }
    
    public DeliverTimeDialog(Context context, int theme) {
        super(context, theme);
    }
    
    public DeliverTimeDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Views are built only here, after the base onCreate. Until then getSelectedString returns
        // empty parts.
        init(getContext());
    }
    
    @SuppressLint("InflateParams")
    private void init(Context context) {
        GradientDrawable topGradientDrawable = new GradientDrawable(
                GradientDrawable.Orientation.TOP_BOTTOM, SHADOWS_COLORS);
        GradientDrawable bottomGradientDrawable = new GradientDrawable(
                GradientDrawable.Orientation.BOTTOM_TOP, SHADOWS_COLORS);
        
        // Inflated without a parent, so the params below are set by hand: full width, a height
        // from Utility.dip2px of 150, centered, with a bottom margin from dip2px of 10.
        View dialogView = LayoutInflater.from(context).inflate(
                R.layout.layout_deliver_time_picker, null);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, Utility.dip2px(context, 150));
        layoutParams.gravity = Gravity.CENTER;
        layoutParams.bottomMargin = Utility.dip2px(context, 10);
        dialogView.setLayoutParams(layoutParams);
        
        mDateWheelAdapter = new WheelAdpater(context);
        mTimeWheelAdapter = new WheelAdpater(context);
        
        mDateWheelView = (WheelView) dialogView.findViewById(R.id.deliver_date_wheel);
        mDateWheelView.setAdapter(mDateWheelAdapter);
        mDateWheelView.setSelection(mSelectPosition);
        mDateWheelView.setSelectorDrawable(
                context.getResources().getDrawable(R.drawable.lib_wheel_select_line));
        mDateWheelView.setBackgroundColor(Color.TRANSPARENT);
        mDateWheelView.setShadowDrawable(topGradientDrawable, bottomGradientDrawable);
        // Only the date wheel has a listener. Changing the date reloads the time wheel, while the
        // time wheel's choice is read only when getSelectedString asks for it.
        mDateWheelView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                onDateSelected(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        
        mTimeWheelView = (WheelView) dialogView.findViewById(R.id.deliver_time_wheel);
        mTimeWheelView.setAdapter(mTimeWheelAdapter);
        mTimeWheelView.setSelection(mSelectPosition);
        mTimeWheelView.setSelectorDrawable(
                context.getResources().getDrawable(R.drawable.lib_wheel_select_line));
        mTimeWheelView.setBackgroundColor(Color.TRANSPARENT);
        mTimeWheelView.setShadowDrawable(topGradientDrawable, bottomGradientDrawable);
        getBuilder().setView(dialogView);

        // Must run after both adapters exist, since initData fills the date adapter and calls
        // onDateSelected, which fills the time adapter.
        initData();
    }

    private void initData() {
        TimeInfo today = new TimeInfo("今天");
        TimeInfo tomorrow = new TimeInfo("明天");

        Calendar calendar = Calendar.getInstance();
        // Hour of day from 0 to 23 in the default time zone; it decides whether today is offered.
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        Log.d("DeliverTimeDialog", "Current hour = " + hour);

        // 当天
        if (hour < 20) {
            // Today is listed only when the hour is below 20. It starts with the
            // immediate-delivery entry, then one-hour slots from the next full hour up to 22:00.
            // At 19:xx, hour becomes 20 and the loop adds 20:00-21:00 and 21:00-22:00. At 0:xx it
            // adds 21 slots, starting at 01:00-02:00.
            mTimeInfos.add(today);
            today.addSubInfo(new TimeInfo("立即配送"));
            hour += 1;
            for (int i = hour; i < 22; i++) {
                // %02d zero-pads, so 9 gives 09:00; each range ends at the following hour.
                String timeStr = String.format("%02d:00", i) + "-" + String.format("%02d:00", i + 1);
                TimeInfo timeInfo = new TimeInfo(timeStr);
                today.addSubInfo(timeInfo);
            }
        }
        // 次天 9:00 ~ 22:00
        mTimeInfos.add(tomorrow);
        // Tomorrow is always added with 13 slots, 09:00-10:00 through 21:00-22:00, so the date
        // list is never empty.
        for (int i = 9; i < 22; i++) {
            String timeStr = String.format("%02d:00", i) + "-" + String.format("%02d:00", i + 1);
            TimeInfo timeInfo = new TimeInfo(timeStr);
            tomorrow.addSubInfo(timeInfo);
        }

        // Index 0 of the date wheel is today when it is present, otherwise tomorrow.
        mDateWheelAdapter.setDatas(mTimeInfos);
        // Fills the time wheel for the first date directly, without relying on the wheel to report
        // a selection.
        onDateSelected(0);
    }

    private void onDateSelected(int position) {
        // position indexes mTimeInfos, which matches the date wheel's order because the date
        // adapter was filled from this list.
        TimeInfo timeInfo = mTimeInfos.get(position);
        mTimeWheelAdapter.setDatas(timeInfo.subInfos);
    }

    /**
     * Returns the date text, two spaces and the time text, for example the today label followed by
     * 10:00-11:00. A part stays empty when its wheel is not yet created or its selected item is
     * null. WheelAdpater.getItem returns null for out-of-range positions. With both parts empty
     * the result is just the two spaces.
     */
    public String getSelectedString() {
        String date = "";
        String time = "";
        if (null != mDateWheelView) {
            TimeInfo timeInfo = (TimeInfo) mDateWheelView.getSelectedItem();
            if (null != timeInfo) {
                date = timeInfo.text;
            }
        }

        if (null != mTimeWheelView) {
            TimeInfo timeInfo = (TimeInfo) mTimeWheelView.getSelectedItem();
            if (null != timeInfo) {
                time = timeInfo.text;
            }
        }
        return date + "  " + time;
    }
    
    /**
     * Builder whose onCreateDialog supplies a DeliverTimeDialog in the NoTitleDialog style and
     * keeps it in mDialog.
     */
    public static class Builder extends AlertDialog.Builder {

        private DeliverTimeDialog mDialog;

        public Builder(Context context) {
            super(context);
        }

        @Override
        protected AlertDialog onCreateDialog(Context context) {
            mDialog = new DeliverTimeDialog(context);
            return mDialog;
        }
        
    }

    /**
     * Node of the date/slot tree. text is shown on a wheel and returned by getSelectedString;
     * subInfos holds a date's time slots and stays empty for a slot.
     */
    static class TimeInfo {
        public String text;
        public List<TimeInfo> subInfos = new ArrayList<DeliverTimeDialog.TimeInfo>();

        public TimeInfo(String text) {
            this.text = text;
        }

        /**
         * Returns this so that calls can be chained.
         */
        public TimeInfo addSubInfo(TimeInfo info) {
            this.subInfos.add(info);
            return this;
        }
    }
    
    /**
     * Adapter used by both wheels. It shows each TimeInfo's text in a centered black TextView with
     * 20 dip text and a fixed row height.
     */
    private static class WheelAdpater extends BaseAdapter {

        private final List<TimeInfo> mDatas = new ArrayList<DeliverTimeDialog.TimeInfo>();
        private final int mHeight;
        private final Context mContext;

        public WheelAdpater(Context context) {
            mContext = context;
            // Row height from DensityUtils.dip2px of 45, computed once and applied to every row.
            mHeight = DensityUtils.dip2px(context, 45);
        }

        /**
         * Copies the entries into its own list, so later changes to the passed list do not show
         * here; null empties the wheel. notifyDataSetChanged makes the wheel redraw.
         */
        public WheelAdpater setDatas(List<TimeInfo> datas) {
            mDatas.clear();
            if (null != datas) {
                mDatas.addAll(datas);
            }
            notifyDataSetChanged();
            return this;
        }

        @Override
        public int getCount() {
            return mDatas.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns null out of range instead of throwing, which lets getSelectedString cope
            // with a wheel that has no valid selection.
            return position >= 0 && position < mDatas.size() ? mDatas.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            // Every item shares id 0.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TimeInfo info = mDatas.get(position);
            TextView textView;
            // A recycled row is reused as a TextView with its style untouched; only the text
            // changes per position.
            if (null == convertView) {
                textView = new TextView(mContext);
                textView.setGravity(Gravity.CENTER);
                textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
                textView.setTextColor(Color.BLACK);
                textView.setLayoutParams(new Gallery.LayoutParams(
                        Gallery.LayoutParams.MATCH_PARENT, mHeight));
                convertView = textView;
            } else {
                textView = (TextView) convertView;
            }
            textView.setText(info.text);
            return convertView;
        }
        
    }



}
