/*
 * Shows one order as a vertical card inflated from a layout. setOrder fills the texts and shows
 * the pay button only for status 0. It shows a detailed block for a single product and a strip of
 * 60dp images for any other count. The click handlers created once in init read mOrder, so they
 * act on the order last passed to setOrder. Delete and item clicks go to the listeners if they are
 * set, while the pay button opens ProductPayActivity directly.
 */
package com.pelremex.android.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelremex.android.R;
import com.pelremex.android.activity.ProductPayActivity;
import com.pelremex.android.biz.bean.OrderBean;
import com.pelremex.android.biz.bean.ProductBean;
import com.pelremex.android.utils.Utils;
import com.lee.android.utils.DensityUtils;

import java.util.List;

/**
 * 订单列表中的订单项：店铺、状态、商品（一件显示名称和描述，多件只显示图片）、金额，
 * 未支付的订单显示去支付按钮
 */
public class OrderItemView extends LinearLayout {

    private TextView mShopView;
    private TextView mStatusView;
    private View mProductLayout;
    private NetImageView mProductIcon;
    private TextView mProductName;
    private TextView mProductDesc;
    private View mProductScrollLayout;
    private LinearLayout mProductList;
    private TextView mTotalPriceView;
    private TextView mDeliverPriceView;
    private TextView mStatusButton;

    /**
     * This is null until setOrder runs, and the delete and item listeners receive null if clicked
     * before then.
     */
    private OrderBean mOrder;
    private OnDeleteOrderListener mOnDeleteOrderListener;
    private OnItemClickListener mOnItemClickListener;

    public OrderItemView(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        setOrientation(LinearLayout.VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.layout_order_item, this);
        mShopView = (TextView) findViewById(R.id.order_product_shop_text);
        mStatusView = (TextView) findViewById(R.id.order_status);
        mProductLayout = findViewById(R.id.order_product_layout);
        mProductIcon = (NetImageView) findViewById(R.id.order_product_icon);
        mProductName = (TextView) findViewById(R.id.order_product_name);
        mProductDesc = (TextView) findViewById(R.id.order_product_desc);
        mProductScrollLayout = findViewById(R.id.order_product_scroll_layout);
        mProductList = (LinearLayout) findViewById(R.id.order_product_list);
        mTotalPriceView = (TextView) findViewById(R.id.order_total_price_text);
        mDeliverPriceView = (TextView) findViewById(R.id.order_deliver_price_text);
        mStatusButton = (TextView) findViewById(R.id.order_status_btn);

        // The listener field is read on each click, so a listener set or replaced after init still
        // takes effect.
        findViewById(R.id.order_delete).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mOnDeleteOrderListener != null) {
                    mOnDeleteOrderListener.onDeleteOrder(mOrder);
                }
            }
        });
        mStatusButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Passes the current order's id, order number and delivery type. No listener is
                // involved, so the pay screen opens even when no listener is set.
                ProductPayActivity.openProductPayActivity(getContext(), mOrder.getId(),
                        mOrder.getOrderNo(), mOrder.getDeliverType());
            }
        });
        setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick(mOrder);
                }
            }
        });
    }

    public void setOnDeleteOrderListener(OnDeleteOrderListener listener) {
        mOnDeleteOrderListener = listener;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    /**
     * May be called again with another order when the view is reused, and each field below is
     * overwritten.
     */
    public void setOrder(OrderBean order) {
        mOrder = order;
        mShopView.setText(order.getSeller());
        mStatusView.setText(order.getStatusText());
        mTotalPriceView.setText(Utils.foramtPriceText(order.getTotalPay()));
        mDeliverPriceView.setText("含配送费 " + Utils.foramtPriceText(order.getDeliverPrice()));
        // 状态0为未支付
        mStatusButton.setVisibility(order.getStatus() == 0 ? View.VISIBLE : View.GONE);

        List<ProductBean> products = order.getProducts();
        // Cleared first so that a reused view does not keep the previous order's images.
        mProductList.removeAllViews();
        // Only exactly one product gets the detailed block. Zero products, two or more, or a null
        // list take the strip branch.
        if (products != null && products.size() == 1) {
            ProductBean product = products.get(0);
            mProductLayout.setVisibility(View.VISIBLE);
            mProductScrollLayout.setVisibility(View.GONE);
            mProductIcon.setImageUrl(product.getImageUrl());
            mProductName.setText(product.getName());
            mProductDesc.setText(product.getDescription());
        } else {
            mProductLayout.setVisibility(View.GONE);
            mProductScrollLayout.setVisibility(View.VISIBLE);
            // A null list leaves the strip visible but empty, and an empty list does the same.
            if (products != null) {
                // The sizes are converted from dp once per call. For example, three products add
                // three 60dp squares, each with a 5dp gap on its right.
                int size = DensityUtils.dip2px(getContext(), 60);
                int margin = DensityUtils.dip2px(getContext(), 5);
                for (ProductBean product : products) {
                    // A new NetImageView is created for each product, since the strip is rebuilt
                    // from nothing on every setOrder.
                    NetImageView iconView = new NetImageView(getContext());
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
                    params.rightMargin = margin;
                    iconView.setImageUrl(product.getImageUrl());
                    mProductList.addView(iconView, params);
                }
            }
        }
    }

    public interface OnDeleteOrderListener {
        void onDeleteOrder(OrderBean order);
    }

    public interface OnItemClickListener {
        void onItemClick(OrderBean order);
    }
}
