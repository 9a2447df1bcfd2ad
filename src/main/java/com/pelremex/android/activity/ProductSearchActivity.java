/*
 * Product search screen. A search starts from the query in the intent or one entered in
 * ProductSearchBar, and the grid's load-more asks for the next page. Each request runs as a UI,
 * worker, UI task chain: the worker calls ProductService and stores the page in mDataHolder, and
 * the last UI task reads it to fill the grid and advance mLastId. mLastId is a paging cursor reset
 * to "0" for a new search or a refresh. Product-change events on the bus make the grid redraw its
 * data.
 */
package com.pelremex.android.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.pelremex.android.DuduApplication;
import com.pelremex.android.R;
import com.pelremex.android.activity.home.HomeRecomTabState;
import com.pelremex.android.biz.bean.ProductBean;
import com.pelremex.android.biz.exception.ServiceException;
import com.pelremex.android.biz.result.ResultSupport;
import com.pelremex.android.biz.service.ProductService;
import com.pelremex.android.ui.EmptyView;
import com.pelremex.android.ui.ProductGridLayout;
import com.pelremex.android.ui.ProductSearchBar;
import com.pelremex.android.utils.Utils;
import com.lee.android.app.BaseActivity;
import com.lee.android.app.SystemBarTintManager;
import com.lee.android.app.event.EventBusWrapper;
import com.lee.android.app.event.Subscribe;
import com.lee.android.app.task.Task;
import com.lee.android.app.task.TaskManager;
import com.lee.android.app.task.TaskOperation;
import com.lee.android.utils.Utility;

import java.util.List;

public class ProductSearchActivity extends ActionBarActivity {
    
    private String mQuery;
    private ProductSearchBar mSearchBar;
    private ProductGridLayout mProductGridLayout;
    
    /**
     * The worker task writes it in requestProducts and the next UI task reads it; a failed or
     * throwing request resets it.
     */
    private ProductService.DataHolder mDataHolder = new ProductService.DataHolder();
    /**
     * Cursor sent with each request; "0" asks for the first page, and after each rendered page it
     * holds the server's product_search_lastid.
     */
    private String mLastId = "0";

    public static void startProductSearch(Context ctx, String query) {
        Intent intent = new Intent(ctx, ProductSearchActivity.class);
        intent.putExtra("key_init_query", query);
        Utility.startActivitySafely(ctx, intent, false);
    }
    
    /**
     * Only fills a caller-made intent for this screen; it does not start anything.
     */
    public static void setIntent(Context ctx, Intent intent, String query) {
        intent.setClass(ctx, ProductSearchActivity.class);
        intent.putExtra("key_init_query", query);
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.layout_product_search);
        
        showActionBar(false);
        showActionBarShadow(false);
        
        // May be null or empty, in which case no search runs until the user submits one.
        String query = getIntent().getStringExtra("key_init_query");
        
        mProductGridLayout = (ProductGridLayout) findViewById(R.id.product_search_result_layout);
        // Pull refresh is off, so load-more is the grid's main way in, though refresh is still
        // wired to onRefresh.
        mProductGridLayout.setPullRefreshEnabled(false);
        mProductGridLayout.setRefreshListener(new ProductGridLayout.RefreshListener() {
            @Override
            public void refresh() {
                onRefresh();
            }
            @Override
            public void loadMore() {
                onLoadMore();
            }
        });
        
        mSearchBar = (ProductSearchBar) findViewById(R.id.product_search_bar);
        
        mSearchBar.setOnSearchBarListener(new ProductSearchBar.OnSearchBarListener() {
            @Override
            public void onSearch(final String query) {
                // Hides the keyboard, then posts the search to the bar's message queue so it runs
                // after this callback has returned.
                Utility.hideInputMethod(ProductSearchActivity.this, ProductSearchActivity.this.getWindow().getDecorView());
                mSearchBar.post(new Runnable() 
                {
                    @Override
                    public void run() {
                        doSearch(query);
                    }
                });
            }
            
            @Override
            public void onCancel() {
                // Same order as onSearch: hide the keyboard, then go back on a later pass of the
                // queue.
                Utility.hideInputMethod(ProductSearchActivity.this, ProductSearchActivity.this.getWindow().getDecorView());
                mSearchBar.post(new Runnable() 
                {
                    @Override
                    public void run() {
                        onBackPressed();
                    }
                });
            }
        });
        mSearchBar.setQuery(query);
        
        // A call made while mSearchBar is still null returns early, so it is repeated here once
        // the bar exists.
        onSetStatusBarColor();
        
        EmptyView emptyView = mProductGridLayout.getEmptyView();
        if (emptyView != null) {
            emptyView.setText(R.string.search_empty_hint_text);
        }
        if (!TextUtils.isEmpty(query)) {
            doSearch(query);
        }
        
        EventBusWrapper.register(this);
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBusWrapper.unregister(this);
    }
    
    @Subscribe
    public void onEventMainThread(HomeRecomTabState.EventObject event) {
        // Only productChanged events matter; the grid redraws with the data it already holds.
        if (event.productChanged) {
            mProductGridLayout.notifyDataChanged();
        }
    }

    @Override
    public void onSetStatusBarColor() {
        if (getSystemBarTintManager() == null || mSearchBar == null) {
            return;
        }
        SystemBarTintManager tintManager = getSystemBarTintManager();
        if (tintManager == null) {
            return;
        }
        // Pads the search bar by the status bar height so its content sits below the status bar.
        int statusBarHeight = BaseActivity.getStatusBarHeight(this);
        mSearchBar.setPadding(0, statusBarHeight, 0, 0);
        super.onSetStatusBarColor();
    }
    
    private void doSearch(String query) {
        // An empty query is ignored, leaving the previous query and results in place.
        if (!TextUtils.isEmpty(query)) {
            mQuery = query;
            requestProductsAsync();
        }
    }
    
    private void onRefresh() {
        requestProductsAsync(false, true, false);
    }
    
    private void onLoadMore() {
        requestProductsAsync(false, false, true);
    }
    
    private void requestProductsAsync() {
        // A new search restarts paging from the first page and shows the loading view.
        mLastId = "0";
        requestProductsAsync(true, false, false);
    }
    
    /**
     * showLoading wraps the request in the loading view. pullRefresh resets the cursor on the UI
     * thread before the worker reads it. loadMore is passed to the grid with the page, and on
     * failure it keeps the shown pages.
     */
    private void requestProductsAsync(final boolean showLoading, final boolean pullRefresh, final boolean loadMore) {
        
        new TaskManager(Utils.getStandardThreadName("search_products_by_category_id"))
        .next(new Task(Task.RunningStatus.UI_THREAD) {
            @Override
            public TaskOperation onExecute(TaskOperation param) {
                if (showLoading) {
                    showLoadingView();
                }
                if (pullRefresh) {
                    mLastId = "0";
                }
                return param;
            }
        })
        .next(new Task(Task.RunningStatus.WORK_THREAD) {
            @Override
            public TaskOperation onExecute(TaskOperation param) {
                // Reads mLastId on the worker after the first UI task may have reset it to "0".
                ResultSupport result = requestProducts(mLastId);
                param.setTaskParams(new Object[]{result});
                return param;
            }
        })
        .next(new Task(Task.RunningStatus.UI_THREAD) {
            @Override
            public TaskOperation onExecute(TaskOperation param) {
                if (showLoading) {
                    dismissLoadingView();
                }
                
                boolean success = true;
                // The result is null when the service returns none, and the check below treats
                // that as a failure.
                ResultSupport result = (ResultSupport) param.getTaskParams()[0];
                
                // A failed search or refresh still runs the rendering below with mDataHolder reset,
                // so the grid is emptied. A failed load-more keeps the shown pages and the cursor,
                // and scrolling to the end tries it again.
                if (result == null || !result.isSuccess()) {
                    success = false;
                    String message = (result != null ? result.getResultMsg() : null);
                    if (TextUtils.isEmpty(message)) {
                        message = getString(R.string.error_net_message);
                    }
                    Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
                    if (loadMore) {
                        mProductGridLayout.stopLoadMore(true);
                        return param;
                    }
                }
                
                List<ProductBean> products = mDataHolder.products;
                // Only hasmore 1 means another page exists; any other value, such as 0, ends
                // paging.
                boolean hasMore = (mDataHolder.hasmore == 1 ? true : false);
                mLastId = mDataHolder.lastid; // Update lastid for the next page
                
                // Both indicators are stopped whichever one started the request.
                mProductGridLayout.stopRefresh();
                mProductGridLayout.stopLoadMore(hasMore);
                mProductGridLayout.setProductData(products, loadMore);
                long currentTime = System.currentTimeMillis();
                mProductGridLayout.setLastUpdatedLabel(Utility.formatDateTime(currentTime));
                
                // The end-of-data toast follows only a successful load-more, not a first search
                // that fits on one page.
                if (loadMore && success) {
                    if (!hasMore) {
                        Toast.makeText(getApplicationContext(), "没有更多数据", Toast.LENGTH_SHORT).show();
                    }
                }
                
                return param;
            }
        })
        .execute();
    }
    
    /**
     * Runs on the worker thread. A successful result has its hasmore, pagesize, lastid and product
     * list copied into mDataHolder; hasmore and pagesize are unboxed from Integer. A failed result
     * resets the holder. A ServiceException also resets it and becomes a failed result carrying
     * the exception message.
     */
    private ResultSupport requestProducts(String lastId) {
        ResultSupport result = null;
        try {
            ProductService productService = new ProductService(DuduApplication.getAppContext());
            result = productService.searchProductByQuery(mQuery, lastId);
            if (result != null && result.isSuccess()) {
                int hasmore  = (Integer) result.getModel("product_search_hasmore");
                int pagesize = (Integer) result.getModel("product_search_pagesize");
                String lids = (String) result.getModel("product_search_lastid");
                List<ProductBean> products = (List<ProductBean>)result.getModel("product_search");
                
                mDataHolder.hasmore = hasmore;
                mDataHolder.lastid = lids;
                mDataHolder.pagesize = pagesize;
                mDataHolder.products = products;
            } else {
                mDataHolder.reset();
            }
        } catch (ServiceException e) {
            e.printStackTrace();
            mDataHolder.reset();
            result = new ResultSupport(false);
            result.setResultMsg(e.getMessage());
        }
        return result;
    }
}
