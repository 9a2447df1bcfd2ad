/*
 * Shows a paged grid of products for one category id, with pull-to-refresh and load-more. Every
 * load runs as a three-step task chain. A UI step prepares the paging cursor, a worker step calls
 * the product service and fills the shared data holder, and a final UI step reads that holder to
 * update the grid, the title and the cursor. mLastId carries the cursor from one load to the next,
 * and the activity also listens on the event bus so the grid redraws when products change.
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
import com.pelremex.android.ui.ProductGridLayout;
import com.pelremex.android.utils.Utils;
import com.lee.android.app.event.EventBusWrapper;
import com.lee.android.app.event.Subscribe;
import com.lee.android.app.task.Task;
import com.lee.android.app.task.TaskManager;
import com.lee.android.app.task.TaskOperation;
import com.lee.android.utils.Utility;

import java.util.List;

public class ProductCategoryActivity extends ActionBarActivity {

    private static final String EXTRA_KEY_CATEGORY_ID = "extra_key_category_id";
    private static final String EXTRA_KEY_CATEGORY_NAME = "extra_key_category_name";

    private String mCategoryId;
    private String mCategoryName;

    private ProductGridLayout mProductGridLayout;

    /**
     * Shared by the two threads: requestProducts writes it in the worker step, and the following
     * UI step reads it to fill the grid.
     */
    private ProductService.DataHolder mDataHolder = new ProductService.DataHolder();

    /**
     * Paging cursor sent to the service. "0" asks for the first page, and after each load it takes
     * the lastid from the response.
     */
    private String mLastId = "0";

    /**
     * The name becomes the first action bar title, which a non-empty category name from the
     * response later replaces.
     */
    public static void startProductCategoryActivity(Context context,
                                                    String categoryId,
                                                    String categoryName) {
        Intent intent = new Intent(context, ProductCategoryActivity.class);
        intent.putExtra(EXTRA_KEY_CATEGORY_ID, categoryId);
        intent.putExtra(EXTRA_KEY_CATEGORY_NAME, categoryName);

        Utility.startActivitySafely(context, intent, false);
    }

    /**
     * Fills an intent the caller starts itself. The name is empty, so the title only gets text
     * once a response carries a category name.
     */
    public static void setIntent(Context context, Intent intent, String categoryId) {
        intent.setClass(context, ProductCategoryActivity.class);
        intent.putExtra(EXTRA_KEY_CATEGORY_ID, categoryId);
        intent.putExtra(EXTRA_KEY_CATEGORY_NAME, "");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mCategoryId = getIntent().getStringExtra(EXTRA_KEY_CATEGORY_ID);
        mCategoryName = getIntent().getStringExtra(EXTRA_KEY_CATEGORY_NAME);

        // Without an id there is nothing to request, so the screen closes before it sets a layout
        // or registers for events.
        if (TextUtils.isEmpty(mCategoryId)) {
            Toast.makeText(this, "分类Id不能为空", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        setContentView(R.layout.layout_product_category);
        setActionBarTitle(mCategoryName);
        init();
        // First load: it shows the loading view and starts from the first page.
        requestProductsAsync();

        // Registers after init, so mProductGridLayout is already set when an event arrives.
        EventBusWrapper.register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBusWrapper.unregister(this);
    }

    @Subscribe
    public void onEventMainThread(HomeRecomTabState.EventObject event) {
        // Only events flagged productChanged redraw the grid, and no new request is made.
        if (event != null && event.productChanged) {
            mProductGridLayout.notifyDataChanged();
        }
    }

    private void init() {
        mProductGridLayout = (ProductGridLayout) findViewById(R.id.product_category_layout);
        mProductGridLayout.setPullRefreshEnabled(true);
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
    }

    /**
     * A refresh restarts from the first page without the full loading view, while load-more keeps
     * the cursor so the next page follows the shown ones.
     */
    private void onRefresh() {
        requestProductsAsync(false, true, false);
    }

    private void onLoadMore() {
        requestProductsAsync(false, false, true);
    }

    private void requestProductsAsync() {
        requestProductsAsync(true, true, false);
    }

    /**
     * showLoading wraps the request in the loading view. pullRefresh resets the cursor. loadMore
     * tells the grid to take the page as an addition and changes how a failure is handled.
     */
    private void requestProductsAsync(final boolean showLoading,
                                      final boolean pullRefresh,
                                      final boolean loadMore) {
        new TaskManager(Utils.getStandardThreadName("search_products_by_category_id"))
                .next(new Task(Task.RunningStatus.UI_THREAD) {
                    @Override
                    public TaskOperation onExecute(TaskOperation to) {
                        if (showLoading) {
                            showLoadingView();
                        }

                        if (pullRefresh) {
                            mLastId = "0";
                        }

                        // Covers a previous response that left no lastid: the request then falls
                        // back to the first page.
                        if (TextUtils.isEmpty(mLastId)) {
                            mLastId = "0";
                        }

                        return to;
                    }
                })
                .next(new Task(Task.RunningStatus.WORK_THREAD) {
                    @Override
                    public TaskOperation onExecute(TaskOperation to) {
                        // Reads the cursor the first UI step has just prepared.
                        ResultSupport res = requestProducts(mLastId);
                        to.setTaskParams(new Object[] { res });
                        return to;
                    }
                })
                .next(new Task(Task.RunningStatus.UI_THREAD) {
                    @Override
                    public TaskOperation onExecute(TaskOperation to) {
                        if (showLoading) {
                            dismissLoadingView();
                        }

                        boolean requestSuccess = true;
                        Object[] objs = to.getTaskParams();
                        ResultSupport res = (ResultSupport) objs[0];
                        if (res == null || !res.isSuccess()) {
                            requestSuccess = false;
                            String errorMsg = res != null ? res.getResultMsg() : null;
                            if (TextUtils.isEmpty(errorMsg)) {
                                errorMsg = getString(R.string.error_net_message);
                            }

                            Toast.makeText(getApplicationContext(),
                                    errorMsg, Toast.LENGTH_SHORT).show();

                            // A failed load-more keeps the shown pages and the cursor, and
                            // scrolling to the end tries it again.
                            if (loadMore) {
                                mProductGridLayout.stopLoadMore(true);
                                return to;
                            }
                        }

                        // The grid reads mDataHolder even after a failed refresh; in that case
                        // requestProducts has reset it, so the grid is emptied and the cursor
                        // stays at the first page.
                        List<ProductBean> lists = mDataHolder.products;
                        // Only a hasmore of 1 keeps load-more going. For example, a first page
                        // with lastid "123" and hasmore 1 makes the next load-more send "123", and
                        // if that reply has hasmore 0, load-more stops.
                        boolean hasMore = (mDataHolder.hasmore == 1);
                        mLastId = mDataHolder.lastid;
                        
                        mProductGridLayout.stopRefresh();
                        // Passing false here ends further load-more until a refresh.
                        mProductGridLayout.stopLoadMore(hasMore);

                        // loadMore decides whether this page is appended to the shown list or
                        // replaces it.
                        mProductGridLayout.setProductData(lists, loadMore);

                        String catName = mDataHolder.cateName;
                        if (!TextUtils.isEmpty(catName)) setActionBarTitle(catName);

                        long timeMillis = System.currentTimeMillis();
                        mProductGridLayout.setLastUpdatedLabel(
                                Utility.formatDateTime(timeMillis));
                        
                        // A failed refresh also yields hasMore false, but this toast only appears
                        // after a load-more that succeeded and reported the last page.
                        if (loadMore && requestSuccess && !hasMore) {
                            Toast.makeText(getApplicationContext(),
                                    "没有更多数据", Toast.LENGTH_SHORT).show();
                        }

                        return to;
                    }
                })
                .execute();
    }

    /**
     * Runs on the worker thread and fills mDataHolder from the response models. A ServiceException
     * becomes a failed result carrying its message, with the holder reset as for a failed result.
     */
    private ResultSupport requestProducts(String lastProductId) {
        ResultSupport res = null;

        try {
            ProductService productService = new ProductService(
                    DuduApplication.getAppContext());
            res = productService.searchProductByCateId(mCategoryId, lastProductId);

            if (res != null && res.isSuccess()) {
                // The casts require the service to store Integer and String values under these
                // keys. A missing Integer would throw on unboxing instead of taking the reset
                // branch.
                int hasmore = (Integer) res.getModel(
                        "product_search_hasmore");
                int pagesize = (Integer) res.getModel(
                        "product_search_pagesize");
                String lastid = (String) res.getModel(
                        "product_search_lastid");
                String catName = (String) res.getModel(
                        "product_search_catename");

                List<ProductBean> products = (List<ProductBean>) res.getModel(
                        "product_search");

                // Overwrites the holder field by field. pagesize is stored but not read in this
                // class.
                mDataHolder.hasmore = hasmore;
                mDataHolder.lastid = lastid;
                mDataHolder.pagesize = pagesize;
                mDataHolder.products = products;
                mDataHolder.cateName = catName;
            } else {
                mDataHolder.reset();
            }
        } catch (ServiceException e) {
            e.printStackTrace();
            mDataHolder.reset();
            res = new ResultSupport(false);
            res.setResultMsg(e.getMessage());
        }

        return res;
    }
}
