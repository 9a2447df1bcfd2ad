/*
 * Shows two paged lists of red packets (hongbao), unused and used, under a tab host, and loads a
 * page's data when it is selected. Each page view keeps its own paging cursor and the time of its
 * last response, asks the common service for rows on a work thread, and renders the result on the
 * UI thread. A tab change only triggers a plain reload, which is throttled per page. Pull-down
 * refresh bypasses that throttle, and scrolling to the bottom fetches the next page from the saved
 * cursor.
 */
package com.pelremex.android.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.pelremex.android.R;
import com.pelremex.android.adapter.HongBaoAdapter;
import com.pelremex.android.biz.bean.HongBaoBean;
import com.pelremex.android.biz.exception.ServiceException;
import com.pelremex.android.biz.result.ResultSupport;
import com.pelremex.android.biz.service.CommonService;
import com.pelremex.android.ui.DuduListView;
import com.pelremex.android.ui.DuduPullToRefreshListView;
import com.pelremex.android.ui.EmptyView;
import com.pelremex.android.utils.Utils;
import com.lee.android.app.task.Task;
import com.lee.android.app.task.TaskManager;
import com.lee.android.app.task.TaskOperation;
import com.lee.android.ui.LoadingView;
import com.lee.android.ui.pullrefresh.PullToRefreshBase;
import com.lee.android.ui.viewpager.PagerAdapterImpl;
import com.lee.android.ui.viewpager.PagerTab;
import com.lee.android.ui.viewpager.PagerTabHost;
import com.lee.android.utils.Utility;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds both page views once in onCreate and keeps them for the life of the activity.
 */
public class HongBaoActivity extends ActionBarActivity {

    private PagerTabHost mPagerTabHost;
    /**
     * Holds the pages in the order they are added, and that order must match the order of the
     * tabs.
     */
    private ViewPagerAdapter mViewPagerAdapter = new ViewPagerAdapter();
    private HongBaoPageView mUnUsedPageView;
    private HongBaoPageView mUsedPageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // When handleLogin() returns true, the activity finishes before any view or request is
        // created.
        if (handleLogin()) {
            finish();
            return;
        }

        // The flag becomes the list type sent to the service: false sends 0 for the unused list,
        // true sends 1 for the used list.
        mUnUsedPageView = new HongBaoPageView(this, false);
        mUsedPageView = new HongBaoPageView(this, true);
        mViewPagerAdapter.addView(mUnUsedPageView);
        mViewPagerAdapter.addView(mUsedPageView);

        mPagerTabHost = new PagerTabHost(this);
        mPagerTabHost.addTab(new PagerTab().setTitle("未使用红包"));
        mPagerTabHost.addTab(new PagerTab().setTitle("已使用红包"));

        mPagerTabHost.selectTab(0);
        mPagerTabHost.layoutTabs();

        // Attached only after both pages are added, because the adapter's count is the size of its
        // view list.
        mPagerTabHost.setPagerAdapter(mViewPagerAdapter, 0);
        mPagerTabHost.setTabChangeListener(new PagerTabHost.OnTabHostChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageSelected(int position) {
                pageSelected(position);
            }
        });

        setContentView(mPagerTabHost);

        // Loads the first page explicitly, through the same delayed path that later tab changes
        // use.
        pageSelected(0);
    }

    /**
     * Runs on the UI thread about 500 ms after the call, then looks up the page at that position.
     * Only a HongBaoPageView gets a request, and that request shows the loading view and is
     * subject to the reload throttle.
     */
    private void pageSelected(final int position) {
        mPagerTabHost.postDelayed(new Runnable() {
            @Override
            public void run() {
                View view = mViewPagerAdapter.getCurrentView(position);
                if (view instanceof HongBaoPageView) {
                    ((HongBaoPageView) view).requestHongbaoDatas();
                }
            }
        }, 500);
    }

    /**
     * One list page. mLastId is the paging cursor sent with each request, and mLastTime is when
     * the last response was handled.
     */
    private static class HongBaoPageView extends RelativeLayout {

        /**
         * 300000 ms is five minutes, the minimum gap between plain reloads of one page.
         */
        private static final long REQUEST_DURATION = 300000;
        /**
         * Starts at 0, so the first request on a page always passes the throttle.
         */
        private long mLastTime = 0;
        /**
         * "0" is the cursor for the first page, and each successful response replaces it.
         */
        private String mLastId = "0";
        private final boolean mUsed;

        private DuduPullToRefreshListView mPullRefreshListView;
        private LoadingView mLoadingView;
        private EmptyView mEmptyView;
        private HongBaoAdapter mHongBaoAdapter;
        private CommonService mService;

        public HongBaoPageView(Context context, boolean used) {
            super(context);
            mUsed = used;
            init(context);
        }

        private void init(Context context) {
            LayoutInflater.from(context).inflate(R.layout.layout_my_hongbao_item, this);

            mService = new CommonService(context);
            mHongBaoAdapter = new HongBaoAdapter(context);

            mLoadingView = (LoadingView) findViewById(R.id.loading_view);
            mEmptyView = (EmptyView) findViewById(R.id.empty_view);

            mPullRefreshListView = (DuduPullToRefreshListView) findViewById(R.id.hongbao_pull_refresh_list_view);
            // Refresh comes from pulling down and paging from scrolling to the end, while pulling
            // up is turned off.
            mPullRefreshListView.setPullRefreshEnabled(true);
            mPullRefreshListView.setScrollLoadEnabled(true);
            mPullRefreshListView.setPullLoadEnabled(false);
            mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<DuduListView>() {
                @Override
                public void onPullDownToRefresh(PullToRefreshBase<DuduListView> refreshView) {
                    HongBaoPageView.this.onRefresh();
                }

                @Override
                public void onPullUpToRefresh(PullToRefreshBase<DuduListView> refreshView) {
                    // The pull-up callback is routed to paging, which keeps the current cursor.
                    HongBaoPageView.this.onLoadMore();
                }
            });

            ListView listView = mPullRefreshListView.getRefreshableView();
            listView.setAdapter(mHongBaoAdapter);
        }

        private void onRefresh() {
            requestHongbaoDatas(false, true, false);
        }

        private void onLoadMore() {
            requestHongbaoDatas(false, false, true);
        }

        public void requestHongbaoDatas() {
            requestHongbaoDatas(true, false, false);
        }

        /**
         * The three flags select the caller: a tab selection shows the loading view, pull-down
         * refresh resets the throttle and cursor, and paging keeps the cursor and skips the
         * throttle.
         */
        private void requestHongbaoDatas(final boolean showLoading, final boolean pullRefresh, final boolean loadMore) {
            // Clearing mLastTime makes the elapsed time equal to the current epoch time, far above
            // 300000, so a pull-down always reloads.
            if (pullRefresh) {
                mLastId = "0";
                mLastTime = 0;
            }
            // The response may leave the cursor null or empty, so it falls back to the first page.
            if (TextUtils.isEmpty(mLastId)) {
                mLastId = "0";
            }
            // Throttle repeated reloads, but never block paging
            if (!loadMore && (System.currentTimeMillis() - mLastTime) < REQUEST_DURATION) {
                return;
            }
            // A reload that passed the throttle replaces the rows, so it starts from the first page
            if (!loadMore) {
                mLastId = "0";
            }
            // Chains three steps that run in order: show the loading view on the UI thread, call
            // the service on a work thread, then update the list on the UI thread. The result is
            // handed between steps through the task parameters.
            new TaskManager(Utils.getStandardThreadName("request_hongbao_task"))
                    .next(new Task(Task.RunningStatus.UI_THREAD) {
                        @Override
                        public TaskOperation onExecute(TaskOperation taskOperation) {
                            if (showLoading) {
                                mLoadingView.show();
                            }
                            return taskOperation;
                        }
                    })
                    .next(new Task(Task.RunningStatus.WORK_THREAD) {
                        @Override
                        public TaskOperation onExecute(TaskOperation taskOperation) {
                            Utils.delay();
                            ResultSupport result;
                            try {
                                // This is a blocking network call, so it must stay in the
                                // WORK_THREAD step.
                                result = mService.hongbaoList(mUsed ? 1 : 0, mLastId);
                            } catch (ServiceException e) {
                                e.printStackTrace();
                                result = new ResultSupport(false);
                                result.setResultMsg(e.getMessage());
                            }

                            taskOperation.setTaskParams(new Object[]{result});

                            return taskOperation;
                        }
                    })
                    .next(new Task(Task.RunningStatus.UI_THREAD) {
                        @Override
                        public TaskOperation onExecute(TaskOperation taskOperation) {
                            // Stamped after every response, whether it succeeded or failed. For
                            // example, a reload finishing at t blocks tab-triggered reloads until
                            // t + 300000.
                            mLastTime = System.currentTimeMillis();

                            if (showLoading) {
                                mLoadingView.dismiss();
                            }
                            updateUI(taskOperation, pullRefresh, loadMore);
                            return taskOperation;
                        }
                    })
                    .execute();
        }

        /**
         * Completes both pull states, since one method serves refresh and paging. It applies the
         * result, then toggles the empty view from the adapter's final row count.
         */
        private void updateUI(TaskOperation taskOperation, boolean pullRefresh, boolean loadMore) {
            mPullRefreshListView.onPullDownRefreshComplete();
            mPullRefreshListView.onPullUpRefreshComplete();
            long curTime = System.currentTimeMillis();
            mPullRefreshListView.setLastUpdatedLabel(Utility.formatDateTime(curTime));

            Object[] objs = taskOperation.getTaskParams();
            if (objs != null) {
                ResultSupport result = (ResultSupport) objs[0];
                if (result.isSuccess()) {
                    // A missing flag is treated like any value other than 1, meaning there are no
                    // more pages.
                    Integer hasMore = (Integer) result.getModel("key_hasmore");
                    // The cursor is replaced even when it is absent, and the next request then
                    // resets it to "0".
                    mLastId = (String) result.getModel("key_lastid");
                    final List<HongBaoBean> hongbaoList = (List<HongBaoBean>) result.getModel("key_hongbao_list");
                    // A missing list leaves the current rows untouched. The second argument of
                    // setDatas is true only when paging.
                    if (hongbaoList != null) {
                        if (loadMore) {
                            mHongBaoAdapter.setDatas(hongbaoList, true);
                        } else {
                            mHongBaoAdapter.setDatas(hongbaoList, false);
                        }
                    }
                    if (hasMore != null && hasMore == 1) {
                        mPullRefreshListView.setHasMoreData(true);
                    } else {
                        mPullRefreshListView.setHasMoreData(false);
                        // The no-more toast appears only for paging, not for a reload that returns
                        // a single page.
                        if (loadMore) {
                            Toast.makeText(mPullRefreshListView.getContext(), R.string.no_more_data_message, Toast.LENGTH_SHORT).show();
                        }
                    }
                } else {
                    String msg = result.getResultMsg();
                    // An empty failure message falls back to the generic network error text.
                    if (TextUtils.isEmpty(msg)) {
                        msg = getContext().getString(R.string.error_net_message);
                    }
                    Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
                }
            }

            // The row count is checked after any failure too, so a failed first load shows the
            // empty view while a failed later load keeps the rows.
            if (mHongBaoAdapter.getCount() == 0) {
                mEmptyView.show();
            } else {
                mEmptyView.dismiss();
            }
        }
    }

    /**
     * Serves the prebuilt pages by position, and onConfigItem has nothing to apply.
     */
    private static class ViewPagerAdapter extends PagerAdapterImpl {
        private ArrayList<View> mViews = new ArrayList<View>();

        public void addView(View view) {
            mViews.add(view);
        }

        @Override
        protected View onInstantiateItem(ViewGroup container, int position) {
            // Returns the same stored instance each time, so a page keeps its rows and cursor
            // across swipes.
            return mViews.get(position);
        }

        @Override
        protected void onConfigItem(View convertView, int position) {
        }

        @Override
        public int getCount() {
            return mViews.size();
        }
    }
}
