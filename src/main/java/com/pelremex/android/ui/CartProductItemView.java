/*
 * A row in the shopping cart that shows one product's shop, image, name, price and quantity. Its
 * reduce and increase buttons change the count on the bound ProductBean and then post events
 * through EventBusWrapper: one to the cart tab carrying the product, and one to the recommendation
 * tab marking products as changed. setData must run before either button is pressed, because both
 * handlers read mProduct.
 */
package com.pelremex.android.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelremex.android.R;
import com.pelremex.android.activity.home.HomeCartTabState;
import com.pelremex.android.activity.home.HomeRecomTabState;
import com.pelremex.android.biz.bean.ProductBean;
import com.lee.android.app.event.EventBusWrapper;
import com.lee.android.ui.dialog.AlertDialog;

/**
 * 购物车中商品项的view
 */
public class CartProductItemView extends LinearLayout {

    private TextView mProductShowView;
    private NetImageView mProductIcon;
    private TextView mProductName;
    private TextView mProductPrice;
    private TextView mProductCount;
    /**
     * Divider shown only above the first row.
     */
    private View mTopDivider1;
    /**
     * Divider shown above every row except the first.
     */
    private View mTopDivider2;

    /**
     * 商品对象
     */
    private ProductBean mProduct;

    public CartProductItemView(Context context) {
        super(context);
        init(context);
    }

    public CartProductItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CartProductItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }
    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.layout_cart_product_item, this);
        mProductShowView = (TextView)findViewById(R.id.cart_product_shop_text);
        mTopDivider1 = findViewById(R.id.top_divider);
        mTopDivider2 = findViewById(R.id.cart_product_top_divider);
        mProductIcon = (NetImageView)findViewById(R.id.cart_product_icon);
        mProductName = (TextView)findViewById(R.id.cart_product_name);
        mProductPrice = (TextView)findViewById(R.id.cart_product_price);
        mProductCount = (TextView)findViewById(R.id.cart_product_number);
        findViewById(R.id.cart_product_reduce).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        onReduce();
                    }
                });
        findViewById(R.id.cart_product_increase).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        onIncrease();
                    }
                });
    }

    public void setData(ProductBean product,int position) {
        mProduct = product;
        //仅第一项显示店铺名
        mProductShowView.setVisibility(position == 0 ?
                View.VISIBLE: View.GONE);
        //第一项与其余项使用不同的顶部间隔线
        mTopDivider1.setVisibility(position == 0 ?
                View.VISIBLE: View.GONE);
        mTopDivider2.setVisibility(position == 0 ?
                View.GONE: View.VISIBLE);
        mProductShowView.setText(mProduct.getShop());
        mProductName.setText(product.getName());
        mProductPrice.setText(product.getFormatPrice());
        mProductCount.setText(String.valueOf(product.getCount()));
        mProductIcon.setImageUrl(product.getImageUrl());
    }

    /**
     * A count of 0 does nothing. Going from 1 to 0 asks for confirmation and leaves the bean's
     * count at 1, and only confirming posts the cart event with the true flag. Cancel changes
     * nothing. Any higher count, for example 3, drops at once to 2 and posts with the false flag.
     */
    private void onReduce() {
        int count = mProduct.getCount();
        if (count > 0) {
            if (--count == 0) {
                new AlertDialog.Builder(getContext())
                        .setTitle("删除商品")
                        .setMessage("你确定要从购物车中删除该商品吗？")
                        .setNegativeButton(R.string.cancel_text, null)
                        .setPositiveButton(R.string.confirm_text, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The true flag goes with the product whose removal the user has
                                // just confirmed.
                                EventBusWrapper.post(
                                        new HomeCartTabState.EventObject(mProduct, true));
                                // The recommendation tab gets no product, only the changed flag.
                                EventBusWrapper.post(new HomeRecomTabState.EventObject(null)
                                        .setProductChanged(true));
                            }
                        })
                        .show();
            } else {
                mProduct.setCount(count);
                mProductCount.setText(String.valueOf(count));

                EventBusWrapper.post(new HomeCartTabState.EventObject(mProduct, false));
                EventBusWrapper.post(new HomeRecomTabState.EventObject(null)
                        .setProductChanged(true));
            }
        }
    }

    /**
     * There is no upper limit, so each press adds one, updates the label and posts the same pair
     * of events as a reduction.
     */
    private void onIncrease() {
        int count = mProduct.getCount();
        ++count;
        mProduct.setCount(count);
        mProductCount.setText(String.valueOf(count));

        EventBusWrapper.post(new HomeCartTabState.EventObject(mProduct, false));
        EventBusWrapper.post(new HomeRecomTabState.EventObject(null)
                .setProductChanged(true));
    }
}
