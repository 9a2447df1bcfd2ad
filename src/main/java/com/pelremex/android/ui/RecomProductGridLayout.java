/*
 * Shows one recommended category as a header name, a "more" link and a three-column grid of
 * products. Every constructor inflates the layout and wires the grid and the link in init. setData
 * later fills the header and the adapter from a RecommendBean and keeps the bean, so the "more"
 * link can open that category. Tapping a grid cell opens the detail screen for the product at that
 * position, and tapping "more" opens the category listing.
 */
package com.pelremex.android.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelremex.android.R;
import com.pelremex.android.activity.ProductCategoryActivity;
import com.pelremex.android.activity.ProductDetailActivity;
import com.pelremex.android.adapter.ProductItemAdapter;
import com.pelremex.android.biz.bean.ProductBean;
import com.pelremex.android.biz.bean.RecommendBean;

/**
 * 首页推荐分类商品表格UI
 */
public class RecomProductGridLayout extends RelativeLayout {

    /**
     * The grid and the click handler share this adapter, so a clicked position is looked up in the
     * same list the grid shows.
     */
    private ProductItemAdapter mProductAdapter;
    private TextView mCateNamTextView;
    private GridView mGridView;
    private View mMoreView;
    /**
     * Holds the last bean passed to setData and stays null until then; openProductMoreActivity
     * reads its id and name.
     */
    private RecommendBean mRecomBean;

    public RecomProductGridLayout(Context context) {
        super(context);
        init(context);
    }

    public RecomProductGridLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public RecomProductGridLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        // Inflating with this view as root attaches the layout's children to it, so the
        // findViewById calls below can find them.
        LayoutInflater.from(context).inflate(R.layout.layout_recom_product_grid_layout, this);

        mProductAdapter = new ProductItemAdapter(context);

        mCateNamTextView = (TextView)findViewById(R.id.product_category_name);
        mMoreView = findViewById(R.id.product_category_more);
        mGridView = (GridView)findViewById(R.id.product_gridview);

        mGridView.setNumColumns(3);
        mGridView.setGravity(Gravity.CENTER);
        mGridView.setPadding(0, 0, 0, 0);
        mGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        mGridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
        mGridView.setSelector(R.drawable.product_item_bg_selector);
        mGridView.setDrawSelectorOnTop(true);
        mGridView.setAdapter(mProductAdapter);

        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                Object item = mProductAdapter.getItem(position);
                // Only a ProductBean item opens a detail page; any other item, or null, is
                // ignored.
                if (item instanceof ProductBean) {
                    ProductBean product = (ProductBean)item;
                    openProductDetail(product);
                }
            }
        });

        mMoreView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                openProductMoreActivity();
            }
        });

    }

    private void openProductDetail(ProductBean product) {
        ProductDetailActivity.openProductDetailActivity(getContext(), product);
    }

    private void openProductMoreActivity() {
        // Expects setData to have stored a bean first, since mRecomBean is read here without a
        // null check.
        String categoryId = mRecomBean.getCateId();
        String categoryName = mRecomBean.getCateName();
        ProductCategoryActivity.startProductCategoryActivity(getContext(), categoryId,
            categoryName);
    }

    public void setData(RecommendBean recomBean) {
        // A null bean is ignored, which leaves the previous category name, products and "more"
        // target in place.
        if (recomBean != null) {
            mRecomBean = recomBean;
            mCateNamTextView.setText(recomBean.getCateName());
            mProductAdapter.setData(recomBean.getProducts(), false);
        }
    }
}
