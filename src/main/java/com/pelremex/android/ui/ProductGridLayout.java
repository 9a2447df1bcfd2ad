/*
 * Wraps a pull-to-refresh, three-column product grid and an empty hint, both inflated from a
 * layout. Pulling down calls the listener's refresh, and reaching the end of the grid calls
 * loadMore. The owner then passes the data to setProductData and ends the loading state with
 * stopRefresh or stopLoadMore. Tapping a product opens its detail screen, and the empty hint
 * follows the adapter's count after each data change.
 */
package com.pelremex.android.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;

import com.pelremex.android.R;
import com.pelremex.android.activity.ProductDetailActivity;
import com.pelremex.android.adapter.ProductItemAdapter;
import com.pelremex.android.biz.bean.ProductBean;
import com.lee.android.ui.GridViewWithDivider;
import com.lee.android.ui.pullrefresh.PullToRefreshBase;

import java.util.List;

/**
 * 商品列表（分类、搜索结果）：可下拉刷新、滚动到底加载下一页的商品表格，无商品时显示空白提示。
 */
public class ProductGridLayout extends FrameLayout {

	public interface RefreshListener {
		void refresh();

		void loadMore();
	}

	private DuduPullToRefreshGridView mPullGridView;
	private GridViewWithDivider mGridView;
	private EmptyView mEmptyView;
	private ProductItemAdapter mProductAdapter;
	/**
	 * May be null, in which case refresh and load-more events are ignored.
	 */
	private RefreshListener mRefreshListener;

	public ProductGridLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		LayoutInflater.from(context).inflate(R.layout.layout_product_grid_layout, this);
		mEmptyView = (EmptyView) findViewById(R.id.product_empty_view);
		mPullGridView = (DuduPullToRefreshGridView) findViewById(R.id.product_pull_refresh_gridview);

		// Next pages load when the grid is scrolled to its end, not by pulling up.
		mPullGridView.setPullLoadEnabled(false);
		mPullGridView.setScrollLoadEnabled(true);
		mPullGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<GridViewWithDivider>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<GridViewWithDivider> refreshView) {
				if (mRefreshListener != null) {
					mRefreshListener.refresh();
				}
			}

			// Acts as the load-more hook for the scroll-to-end loading set above.
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<GridViewWithDivider> refreshView) {
				if (mRefreshListener != null) {
					mRefreshListener.loadMore();
				}
			}
		});

		mProductAdapter = new ProductItemAdapter(context);
		mGridView = mPullGridView.getRefreshableView();
		// The three columns share the width equally, and the transparent selector removes the
		// press highlight.
		mGridView.setNumColumns(3);
		mGridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
		mGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		mGridView.setAdapter(mProductAdapter);
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The cast relies on the adapter's items being ProductBean.
				ProductBean product = (ProductBean) mProductAdapter.getItem(position);
				ProductDetailActivity.openProductDetailActivity(getContext(), product);
			}
		});
	}

	public void setPullRefreshEnabled(boolean enabled) {
		mPullGridView.setPullRefreshEnabled(enabled);
	}

	public void setRefreshListener(RefreshListener listener) {
		mRefreshListener = listener;
	}

	public EmptyView getEmptyView() {
		return mEmptyView;
	}

	/**
	 * Redraws the shown products, for example after the cart changed.
	 */
	public void notifyDataChanged() {
		mProductAdapter.notifyDataSetChanged();
	}

	public void stopRefresh() {
		mPullGridView.onPullDownRefreshComplete();
	}

	/**
	 * Ends the load-more state first and then records whether another page exists. Call it after
	 * each loadMore, whether or not any data arrived.
	 */
	public void stopLoadMore(boolean hasMore) {
		mPullGridView.onPullUpRefreshComplete();
		mPullGridView.setHasMoreData(hasMore);
	}

	/**
	 * With append the products are the next page; otherwise they replace the grid. The empty view
	 * shows whenever the grid is left with no product.
	 */
	public void setProductData(List<ProductBean> products, boolean append) {
		mProductAdapter.setData(products, append);
		// The adapter's total is checked after the merge. Appending an empty page to a filled grid
		// keeps the hint hidden, while replacing the data with an empty list shows it.
		if (mProductAdapter.getCount() == 0) {
			mEmptyView.show();
		} else {
			mEmptyView.dismiss();
		}
	}

	public void setLastUpdatedLabel(CharSequence label) {
		mPullGridView.setLastUpdatedLabel(label);
	}
}
