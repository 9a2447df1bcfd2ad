/*
 * Shows the user's profit records in a pull-to-refresh list, paging through
 * CommonService.profitList with a last-id cursor. Each request is a three-step task chain: show
 * loading on the UI thread, call the service on a worker thread, then hide loading and apply the
 * result on the UI thread. Pull-down resets the cursor and replaces the rows, while loading more
 * appends them. The server's has-more flag decides whether further loading is offered.
 */
package com.pelremex.android.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelremex.android.R;
import com.pelremex.android.biz.bean.ProfitBean;
import com.pelremex.android.biz.exception.ServiceException;
import com.pelremex.android.biz.result.ResultSupport;
import com.pelremex.android.biz.service.CommonService;
import com.pelremex.android.ui.DuduListView;
import com.pelremex.android.ui.DuduPullToRefreshListView;
import com.pelremex.android.utils.Utils;
import com.lee.android.app.task.Task;
import com.lee.android.app.task.TaskManager;
import com.lee.android.app.task.TaskOperation;
import com.lee.android.ui.pullrefresh.PullToRefreshBase;
import com.lee.android.utils.Utility;

import java.util.ArrayList;
import java.util.List;

public class ProfitActivity extends ActionBarActivity {
    private DuduPullToRefreshListView mPullRefreshListView;
    private ProfitAdapter mAdapter;
    private CommonService mService = null;

    /**
     * The paging cursor: "0" asks for the first page, and each successful response replaces it
     * with the server's last id.
     */
    private String mLastId = "0";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When handleLogin returns true, the activity closes before any layout or request is set
        // up.
        if (handleLogin()) {
            finish();
            return;
        }
        setContentView(R.layout.layout_my_profit);

        mService = new CommonService(this);
        mAdapter  = new ProfitAdapter(this);

        mPullRefreshListView = (DuduPullToRefreshListView)this.findViewById(R.id.profit_pull_refresh_list_view);
        // Pull-down refreshes. The pull-up callback, mapped to onLoadMore, serves loading more:
        // pull-up gestures are off here, while scroll loading is on.
        mPullRefreshListView.setPullRefreshEnabled(true);
        mPullRefreshListView.setPullLoadEnabled(false);
        mPullRefreshListView.setScrollLoadEnabled(true);
        mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<DuduListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<DuduListView> refreshView) {
                onRefresh();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<DuduListView> refreshView) {
                onLoadMore();
            }
        });

        ListView listView = mPullRefreshListView.getRefreshableView();
        listView.setAdapter(mAdapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ProfitBean profit = (ProfitBean) mAdapter.getItem(position);
                String orderId = profit.getOrderId();
                // Rows without an order id ignore the tap.
                if (!TextUtils.isEmpty(orderId)) {
                    OrderDetailActivity.openOrderDetailActivity(ProfitActivity.this, orderId);
                }
            }
        });

        // The first load shows the loading view and, being neither a refresh nor a load-more,
        // replaces the adapter contents.
        requestProfits(true, false, false);
    }

    private void onRefresh() {
        requestProfits(false, true, false);
    }

    private void onLoadMore() {
        requestProfits(false, false, true);
    }

    /**
     * showLoading wraps the request in the loading view, pullRefresh restarts the cursor, and
     * loadMore makes updateUI append rather than replace. An empty cursor, for example when a
     * response carried no last id, also falls back to "0".
     */
    private void requestProfits(final boolean showLoading, final boolean pullRefresh, final boolean loadMore) {
        if (pullRefresh) {
            mLastId = "0";
        }
        if (TextUtils.isEmpty(mLastId)) {
            mLastId = "0";
        }

        new TaskManager(Utils.getStandardThreadName("request_profit_task")).next(new Task(Task.RunningStatus.UI_THREAD) {
            @Override
            public TaskOperation onExecute(TaskOperation preOperation) {
                if (showLoading) {
                    showLoadingView();
                }
                return preOperation;
            }
        }).next(new Task(Task.RunningStatus.WORK_THREAD) {
            @Override
            public TaskOperation onExecute(TaskOperation preOperation) {
                Utils.delay();
                
                ResultSupport result;
                // A ServiceException becomes a failed ResultSupport carrying the exception
                // message. The UI step therefore always gets a result object and can toast its
                // message.
                try {
                    result = mService.profitList(mLastId);
                } catch (ServiceException e) {
                    e.printStackTrace();
                    result = new ResultSupport(false);
                    result.setResultMsg(e.getMessage());
                }
                // The result goes to the next UI-thread task as the first task parameter, and
                // updateUI reads it back as objs[0].
                preOperation.setTaskParams(new Object[] {result});
                return preOperation;
            }
        }).next(new Task(Task.RunningStatus.UI_THREAD) {
            @Override
            public TaskOperation onExecute(TaskOperation preOperation) {
                if (showLoading) {
                    dismissLoadingView();
                }
                updateUI(preOperation, pullRefresh, loadMore);
                return preOperation;
            }
        }).execute();
    }

    private void updateUI(TaskOperation operation, boolean pullRefresh, boolean loadMore) {
        // Both refresh indicators are completed whichever gesture started the request. The
        // last-updated label is set even when the request failed.
        mPullRefreshListView.onPullDownRefreshComplete();
        mPullRefreshListView.onPullUpRefreshComplete();
        final long nowTime = System.currentTimeMillis();
        mPullRefreshListView.setLastUpdatedLabel(Utility.formatDateTime(nowTime));

        final Object[] objs = operation.getTaskParams();
        if (objs != null) {
            ResultSupport result = (ResultSupport)objs[0];
            if (result.isSuccess()) {
                Integer hasMore = (Integer) result.getModel("key_hasmore");
                // Overwritten on every success, with null if the response lacks it. For example, a
                // response with last id "25" makes the next load-more call profitList("25").
                mLastId = (String)result.getModel("key_lastid");
                @SuppressWarnings("unchecked")
                List<ProfitBean> datas = (List<ProfitBean>)result.getModel("key_profit_list");
                // A missing list leaves the current rows untouched instead of clearing them.
                if (datas != null) {
                    if (loadMore) {
                        mAdapter.setDatas(datas, true);
                    } else {
                        mAdapter.setDatas(datas, false);
                    }
                }
                // Only a value of exactly 1 keeps further loading enabled; null or any other value
                // turns it off.
                if (hasMore != null && hasMore.intValue() == 1) {
                    mPullRefreshListView.setHasMoreData(true);
                } else {
                    mPullRefreshListView.setHasMoreData(false);
                }
            } else {
                String msg = result.getResultMsg();
                if (TextUtils.isEmpty(msg)) {
                    msg = getString(R.string.error_net_message);
                }

                Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
            }
        }

        // Runs after success and failure alike. After a failed request, rows kept from earlier
        // pages still count, so the empty view stays hidden.
        if (mAdapter.getCount() == 0) {
            showEmptyView();
        } else {
            hideEmptyView();
        }
    }

    private static class ProfitAdapter extends BaseAdapter{
        private List<ProfitBean> mDatas = new ArrayList<ProfitBean>();
        private final Context mContext;

        public ProfitAdapter(Context ctx) {
            mContext = ctx;
        }

        /**
         * isAddMore appends after the existing rows; otherwise the list is cleared first. datas
         * must be non-null, which updateUI checks before calling.
         */
        public void setDatas(List<ProfitBean> datas, boolean isAddMore) {
            if (isAddMore) {
                mDatas.addAll(datas);
            } else {
                mDatas.clear();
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
            return 0;
        }

        @SuppressLint("InflateParams") @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ProfitBean profit  = mDatas.get(position);

            if (convertView == null) {
                // The row is inflated without a parent, so the layout params set next give it full
                // width and content height.
                convertView = LayoutInflater.from(mContext).inflate(R.layout.layout_profit_item, null);
                convertView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

                // The holder caches the child lookups once per inflated row, and recycled rows get
                // it back through the tag.
                ViewHolder viewHolder = new ViewHolder();
                viewHolder.orderIdView = (TextView)convertView.findViewById(R.id.profit_order_id);
                viewHolder.dateView = (TextView)convertView.findViewById(R.id.profit_date);
                viewHolder.profitView = (TextView)convertView.findViewById(R.id.profit_value);
                viewHolder.descView = (TextView)convertView.findViewById(R.id.profit_desc);
                viewHolder.payStatusView = (TextView)convertView.findViewById(R.id.profit_status);

                viewHolder.topDivider = convertView.findViewById(R.id.top_divider);
                convertView.setTag(viewHolder);
            }
            ViewHolder viewHolder = (ViewHolder)convertView.getTag();

            // An empty order id still sets the label text, so a recycled row does not keep the
            // previous order's number.
            if (!TextUtils.isEmpty(profit.getOrderId())) {
                viewHolder.orderIdView.setText("订单号 " + profit.getOrderId());
            } else {
                viewHolder.orderIdView.setText("订单号  ");
            }
            viewHolder.dateView.setText("时    间 " + profit.getDate());
            viewHolder.profitView.setText(profit.getProfit());

            // An empty description is written as null, so a recycled row does not keep the
            // previous record's text.
            if (TextUtils.isEmpty(profit.getDesc())) {
                viewHolder.descView.setText(null);
            } else {
                viewHolder.descView.setText(String.format("(%s)", profit.getDesc()));
            }

            // Only ispayed == 1 counts as paid; any other value shows the unpaid label.
            boolean isPayed = (profit.getIspayed() == 1);
            if(isPayed) {
                viewHolder.payStatusView.setText("已支付");
            } else {
                viewHolder.payStatusView.setText("未支付");
            }

            // Only position 0 shows the top divider. Resetting it to GONE elsewhere matters
            // because a view recycled from the first row can appear at any position.
            if (position == 0) {
                viewHolder.topDivider.setVisibility(View.VISIBLE);
            } else {
                viewHolder.topDivider.setVisibility(View.GONE);
            }
            return convertView;
        }

        private class ViewHolder {
            public TextView orderIdView;
            public TextView dateView;
            public TextView profitView;
            public TextView descView;
            public TextView payStatusView;
            public View     topDivider;
        }
    }

}
