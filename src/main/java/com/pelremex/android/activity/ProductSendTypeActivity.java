/*
 * Lets the user pick a delivery option from three cascading wheels: type, then date, then time
 * slot. Picking a type fills the date wheel from that type's sub-items and resets the time wheel
 * from the first date, so the lower wheels always follow the ones above them. The option tree is
 * built in code by getTypeDatas, and every adapter starts with its top-level list until that list
 * is replaced. Saving posts the type wheel's selected bean on the event bus and closes the screen.
 */
package com.pelremex.android.activity;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelremex.android.R;
import com.lee.android.app.ActionBar;
import com.lee.android.app.event.EventBusWrapper;
import com.lee.android.ui.AdapterView;
import com.lee.android.ui.Gallery;
import com.lee.android.ui.WheelView;
import com.lee.android.ui.menu.MenuItem;
import com.lee.android.utils.DensityUtils;

import java.util.ArrayList;
import java.util.List;

public class ProductSendTypeActivity extends ActionBarActivity {
    private WheelView mTypeWheelView;
    private WheelView mDateWheelView;
    private WheelView mTimeWheelView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_product_send_type);
        init();
    }

    /**
     * Gradient stops for the wheel edge shadows, fading from opaque white through half-transparent
     * white to fully transparent.
     */
    private static final int[] SHADOWS_COLORS = new int[] {
        0xFFFFFFFF, 0xA0FFFFFF, 0x00FFFFFF
    };

    private void init() {
        // All three wheels share these two drawables; the bottom one runs the same colours upward,
        // so both edges fade toward the centre.
        GradientDrawable topShadowDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, SHADOWS_COLORS);
        GradientDrawable bottomShadowDrawable = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, SHADOWS_COLORS);

        mTypeWheelView = (WheelView)this.findViewById(R.id.address_type_wheel);
        mDateWheelView = (WheelView)this.findViewById(R.id.address_date_wheel);
        mTimeWheelView = (WheelView)this.findViewById(R.id.address_time_wheel);

        // Each adapter's constructor already loads the top-level type list. The date and time
        // wheels keep it only until onTypeSelected below replaces their contents.
        mTypeWheelView.setAdapter(new DateWheelAdpater(this).setDatas(getTypeDatas()));
        mTypeWheelView.setBackgroundColor(Color.TRANSPARENT);
        mTypeWheelView.setSelectorDrawable(null);
        mTypeWheelView.setShadowDrawable(topShadowDrawable, bottomShadowDrawable);

        mDateWheelView.setAdapter(new DateWheelAdpater(this));
        mDateWheelView.setBackgroundColor(Color.TRANSPARENT);
        mDateWheelView.setSelectorDrawable(null);
        mDateWheelView.setShadowDrawable(topShadowDrawable, bottomShadowDrawable);

        mTimeWheelView.setAdapter(new DateWheelAdpater(this));
        mTimeWheelView.setBackgroundColor(Color.TRANSPARENT);
        mTimeWheelView.setSelectorDrawable(null);
        mTimeWheelView.setShadowDrawable(topShadowDrawable, bottomShadowDrawable);

        // One listener serves all three wheels and tells them apart by identity. A time-wheel
        // selection matches neither branch, so it changes nothing.
        final AdapterView.OnItemSelectedListener selectedListener = new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (parent == mTypeWheelView) {
                    onTypeSelected(position);
                } else if (parent == mDateWheelView) {
                    onDateSelected(position);
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        };

        mTypeWheelView.setOnItemSelectedListener(selectedListener);
        mDateWheelView.setOnItemSelectedListener(selectedListener);
        mTimeWheelView.setOnItemSelectedListener(selectedListener);

        // Starts on the second type, the only one with dates. The explicit onTypeSelected call
        // fills the lower wheels whether or not setSelection notifies the listener. The date wheel
        // then gets two entries and the time wheel the first date's three slots.
        mTypeWheelView.setSelection(1);
        onTypeSelected(1);
    }

    @Override
    public void onCreateOptionsMenuItems(ActionBar actionBar) {
        super.onCreateOptionsMenuItems(actionBar);
        // Item id 0 is the id onOptionsMenuItemSelected checks to trigger saving.
        MenuItem item = new MenuItem(this, 0, "保存", R.drawable.address_save_btn);
        item.setAlwaysShow(true);
        actionBar.addMenuItem(item);
    }

    @Override
    public void onOptionsMenuItemSelected(MenuItem item) {
        if (item.getItemId() == 0) {
            doSaveSendType();
        }
    }

    /**
     * Reads only the type wheel's selection; the date and time choices are not included in the
     * posted bean.
     */
    private void doSaveSendType() {
        SendTypeBean bean = (SendTypeBean)mTypeWheelView.getSelectedItem();
        EventBusWrapper.post(bean);
        finish();
    }

    /**
     * A type without sub-items, such as entry 0, passes null and empties the date wheel. The reset
     * to date 0 keeps the time wheel from showing the slots of the previous date. On an empty date
     * wheel, getItem(0) returns null, so the time wheel empties as well.
     */
    private void onTypeSelected(int position) {
        final SendTypeBean sendType = (SendTypeBean)mTypeWheelView.getAdapter().getItem(position);
        ((DateWheelAdpater)mDateWheelView.getAdapter()).setDatas(sendType != null ? sendType.subDatas : null);

        onDateSelected(0);
    }

    private void onDateSelected(int position) {
        final SendTypeBean sendType = (SendTypeBean)mDateWheelView.getAdapter().getItem(position);
        ((DateWheelAdpater)mTimeWheelView.getAdapter()).setDatas(sendType != null ? sendType.subDatas : null);
    }

    /**
     * Builds a fresh tree on each call. Entry 0 (type "1") has no sub-items. Entry 1 (type "0")
     * holds two date entries, each with the same three slot entries.
     */
    private static List<SendTypeBean> getTypeDatas() {
        List<SendTypeBean> datas = new ArrayList<SendTypeBean>();

        SendTypeBean sendType = new SendTypeBean("门店自提");
        sendType.type = "1";
        datas.add(sendType);

        sendType = new SendTypeBean("送货上门");
        sendType.type = "0";
        datas.add(sendType);

        SendTypeBean sendTypeDate = new SendTypeBean("今天");
        sendTypeDate.addSendTypeBean(new SendTypeBean("18:00-19:00"));
        sendTypeDate.addSendTypeBean(new SendTypeBean("19:00-20:00"));
        sendTypeDate.addSendTypeBean(new SendTypeBean("20:00-21:00"));
        SendTypeBean sendTypeDate2 = new SendTypeBean("明天");
        sendTypeDate2.addSendTypeBean(new SendTypeBean("18:00-19:00"));
        sendTypeDate2.addSendTypeBean(new SendTypeBean("19:00-20:00"));
        sendTypeDate2.addSendTypeBean(new SendTypeBean("20:00-21:00"));
        // At this point sendType still refers to the second entry, so the dates attach to type
        // "0", which is already in the list.
        sendType.addSendTypeBean(sendTypeDate);
        sendType.addSendTypeBean(sendTypeDate2);
        return datas;
    }

    /**
     * A node of the option tree. text is what a wheel row shows, type is set only on top-level
     * entries, and subDatas stays null until the first child is added.
     */
    public static class SendTypeBean {
        public String text;
        public String type;
        public List<SendTypeBean> subDatas;

        public SendTypeBean(String text) {
            this.text = text;
        }

        public void addSendTypeBean(SendTypeBean bean) {
            if (subDatas == null) {
                subDatas = new ArrayList<SendTypeBean>();
            }
            subDatas.add(bean);
        }
    }

    private static class DateWheelAdpater extends BaseAdapter {
        private final List<SendTypeBean> mDatas = new ArrayList<SendTypeBean>();
        private final Context mContext;
        private final int mHeight;

        public DateWheelAdpater(Context ctx) {
            mContext = ctx;
            mHeight = DensityUtils.dip2px(ctx, 45);
            mDatas.addAll(getTypeDatas());
        }

        /**
         * Copies the list into the adapter's own storage, and null leaves zero rows. Returning
         * this allows the chained call that init makes for the type wheel.
         */
        public DateWheelAdpater setDatas(List<SendTypeBean> datas) {
            mDatas.clear();
            if (datas != null) {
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
            // The bounds check lets the selection handlers ask for position 0 of an empty wheel
            // and get null instead of an exception.
            if (position >= 0 && position < mDatas.size()) {
                return mDatas.get(position);
            }
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final SendTypeBean data = mDatas.get(position);
            // A TextView is built only when no view is offered for reuse. Its height is fixed at
            // 45dp converted to pixels.
            if (convertView == null) {
                final TextView txtView = new TextView(mContext);
                txtView.setGravity(Gravity.CENTER);
                txtView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
                txtView.setTextColor(Color.BLACK);
                txtView.setLayoutParams(new Gallery.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mHeight));
                convertView = txtView;
            }
            TextView textView = (TextView)convertView;
            textView.setText(data.text);
            return convertView;
        }
    }
}
