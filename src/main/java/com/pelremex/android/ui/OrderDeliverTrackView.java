/*
 * Shows an order's delivery track as a vertical list of entries. The view inflates
 * layout_order_deliver_track, finds its AdapterLinearLayout and binds a DeliverAdapter to it with
 * zero spacing. setDatas passes new entries to the adapter, which redraws the list. The first
 * entry is styled as the current step, in orange with the now icon and no line above it; every
 * later entry is styled as a past step.
 */
package com.pelremex.android.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelremex.android.R;
import com.pelremex.android.biz.bean.OrderDetailBean;
import com.lee.android.ui.AdapterLinearLayout;

import java.util.ArrayList;
import java.util.List;

public class OrderDeliverTrackView extends FrameLayout {

    /**
     * Created in init, which each constructor calls, so setDatas works right after construction.
     */
    private DeliverAdapter mDeliverAdapter;

    public OrderDeliverTrackView(Context context) {
        super(context);
        init(context);
    }

    public OrderDeliverTrackView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public OrderDeliverTrackView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public void setDatas(List<OrderDetailBean.OrderDeliverDetail> datas) {
        mDeliverAdapter.setDatas(datas);
    }

    private void init(Context context) {
        mDeliverAdapter = new DeliverAdapter(context);
        LayoutInflater.from(context).inflate(R.layout.layout_order_deliver_track, this);
        // The inflated layout must contain an AdapterLinearLayout with this id, since the calls
        // below use it directly.
        AdapterLinearLayout adapterLinearLayout = (AdapterLinearLayout) findViewById(R.id.order_detail_footer_deliver_linearlayout);
        adapterLinearLayout.setOrientation(LinearLayout.VERTICAL);
        adapterLinearLayout.setSpace(0);
        adapterLinearLayout.setAdapter(mDeliverAdapter);
    }

    private static class DeliverAdapter extends BaseAdapter {

        private List<OrderDetailBean.OrderDeliverDetail> mDatas = new ArrayList<OrderDetailBean.OrderDeliverDetail>();
        private final Context mContext;

        public DeliverAdapter(Context context) {
            mContext = context;
        }

        /**
         * Copies the entries into the adapter's own list, and null leaves it empty. Order is kept,
         * so the caller's first entry becomes the highlighted current step.
         */
        public void setDatas(List<OrderDetailBean.OrderDeliverDetail> datas) {
            mDatas.clear();
            if (null != datas) {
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
            // All rows report id 0.
            return 0;
        }

        @Override
        @SuppressLint("InflateParams")
        public View getView(int position, View convertView, ViewGroup parent) {
            OrderDetailBean.OrderDeliverDetail orderDeliverDetail = mDatas.get(position);

            if (null == convertView) {
                int w = ViewGroup.LayoutParams.MATCH_PARENT;
                int h = ViewGroup.LayoutParams.WRAP_CONTENT;
                // Inflated against parent without attaching, so the XML root's layout attributes
                // are read. Its params are then replaced by AdapterLinearLayout params: full width
                // and content height.
                convertView = LayoutInflater.from(mContext).inflate(
                        R.layout.layout_order_detail_deliver_item, parent, false);
                convertView.setLayoutParams(new AdapterLinearLayout.LayoutParams(w, h));
                ViewHolder holder = new ViewHolder();
                holder.contentView = (TextView) convertView.findViewById(R.id.deliver_item_content);
                holder.timeView = (TextView) convertView.findViewById(R.id.deliver_item_time);
                holder.indicatorView = (ImageView) convertView
                        .findViewById(R.id.indicator_imageview);
                holder.topLineView = convertView.findViewById(R.id.top_indicator);
                // The holder is stored in the tag so that a reused row skips the lookups. The
                // getTag cast below relies on every row being created in this branch.
                convertView.setTag(holder);
            }
            ViewHolder itemHolder = (ViewHolder) convertView.getTag();

            // Both branches set the line, the icon and both text colors, so a recycled row never
            // keeps the styling of its previous position. Position 0 is the current step: no line
            // above it, the now icon and orange text.
            if (position == 0) {
                itemHolder.topLineView.setVisibility(View.INVISIBLE);
                itemHolder.indicatorView.setImageResource(R.drawable.order_now_icon);
                itemHolder.contentView.setTextColor(mContext.getResources().getColor(
                        R.color.common_orange_color));
                itemHolder.timeView.setTextColor(mContext.getResources().getColor(
                        R.color.common_orange_color));
            } else {
                itemHolder.topLineView.setVisibility(View.VISIBLE);
                itemHolder.indicatorView.setImageResource(R.drawable.order_past_icon);
                itemHolder.contentView.setTextColor(mContext.getResources().getColor(
                        R.color.order_detail_deliver_text_color));
                itemHolder.timeView.setTextColor(mContext.getResources().getColor(
                        R.color.order_detail_deliver_text_color));
            }

            itemHolder.contentView.setText(orderDeliverDetail.getContent());
            itemHolder.timeView.setText(orderDeliverDetail.getTime());

            return convertView;
        }

        /**
         * Child views of one row, looked up once when the row is inflated.
         */
        static class ViewHolder {
            public TextView contentView;
            public TextView timeView;
            public ImageView indicatorView;
            public View topLineView;
        }
    }
}
