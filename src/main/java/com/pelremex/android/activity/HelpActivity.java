/*
 * Lists help articles in a pull-to-refresh list that pages by cursor, and opens an article's page
 * when a row is tapped. Every load goes through requestHelps, whose three flags pick one of three
 * modes. The first load shows a loading view, a pull-down refresh restarts from cursor "0", and a
 * scroll-triggered load continues from the cursor the last response returned. A worker-thread task
 * calls the service and passes its result to updateUI on the UI thread. updateUI ends both pull
 * states, replaces or appends rows in HelpAdapter, stores the next cursor and toggles the empty
 * view.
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
import com.pelremex.android.biz.bean.HelpBean;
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

public class HelpActivity extends ActionBarActivity {
	
	private CommonService mService = null;
	private DuduPullToRefreshListView mPullRefreshListView;
	private HelpAdapter mAdapter;
	/**
	 * Paging cursor sent to the service. "0" means start from the first page, and each successful
	 * response overwrites it.
	 */
	private String mLastId = "0";

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.layout_help);
        
        mService = new CommonService(this);

        mAdapter = new HelpAdapter(this);
        
        mPullRefreshListView = (DuduPullToRefreshListView) findViewById(R.id.help_pull_refresh_list_view);
        // Pull-down refreshes the list. Further pages load by scrolling to the end, not by pulling
        // up.
        mPullRefreshListView.setPullRefreshEnabled(true);
        mPullRefreshListView.setScrollLoadEnabled(true);
        mPullRefreshListView.setPullLoadEnabled(false);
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
				// Positions map straight to adapter rows, and the tapped bean's url is handed to
				// the detail screen.
				HelpBean help = (HelpBean) mAdapter.getItem(position);
				HelpDetailActivity.startHelpDetailActivity(HelpActivity.this, help.getUrl());
			}
		});

        requestHelps(true, false, false);
    }

    private void onRefresh() {
    	requestHelps(false, true, false);
    }
    
    private void onLoadMore() {
    	requestHelps(false, false, true);
    }
    
    private void requestHelps(final boolean showLoading, final boolean pullRefresh, final boolean loadMore) {
    	// A refresh discards the cursor so the list restarts. An empty cursor, including null when
    	// a response had no key_lastid, is also treated as "0".
    	if (pullRefresh) {
    		mLastId = "0";
    	}
    	
    	if (TextUtils.isEmpty(mLastId)) {
    		mLastId = "0";
    	}

    	new TaskManager(Utils.getStandardThreadName("request_help_task"))
    			.next(new Task(Task.RunningStatus.UI_THREAD) {
    				@Override
    				public TaskOperation onExecute(TaskOperation operation) {
    					if (showLoading) {
    						showLoadingView();
    					}
    					return operation;
    				}
    			})
    			.next(new Task(Task.RunningStatus.WORK_THREAD) {
    				@Override
    				public TaskOperation onExecute(TaskOperation operation) {
    					Utils.delay();
						ResultSupport result = null;
						try {
							result = mService.helpList(mLastId);
						} catch (ServiceException e) {
							e.printStackTrace();
			        		// The exception becomes a failed result carrying its message, which
			        		// updateUI shows in a toast.
			        		result = new ResultSupport(false);
			        		result.setResultMsg(e.getMessage());
						}
						operation.setTaskParams(new Object[]{result});
    					return operation;
    				}
    			})
    			.next(new Task(Task.RunningStatus.UI_THREAD) {
    				@Override 
    				public TaskOperation onExecute(TaskOperation operation) {
    					// Refresh and load-more never open the loading view, so only the first
    					// load closes it.
    					if (showLoading) {
    						dismissLoadingView();
    					}
    					
    					updateUI(operation, pullRefresh, loadMore);

                        return operation;
    				}
    			}).execute();
    }
    
    private void updateUI(TaskOperation operation, boolean pullRefresh, boolean loadMore) {
        // Both pull indicators are reset on every outcome, so neither keeps spinning after an
        // error.
        mPullRefreshListView.onPullDownRefreshComplete();
        mPullRefreshListView.onPullUpRefreshComplete();
		long time = System.currentTimeMillis();
		mPullRefreshListView.setLastUpdatedLabel(Utility.formatDateTime(time));
		
		Object[] params = operation.getTaskParams();
		if (params != null) {
			ResultSupport result = (ResultSupport) params[0];
			if (result.isSuccess()) {
				// hasmore must equal 1 to keep scroll loading on; a missing value or any other
				// number turns it off.
				Integer hasmore = (Integer) result.getModel("key_hasmore");
				mLastId = (String) result.getModel("key_lastid");
				
				@SuppressWarnings("unchecked")
				List<HelpBean> helpList = (List<HelpBean>) result.getModel("key_help_list");
				if (helpList != null) {
					// Load-more appends to the existing rows, while the first load and a refresh
					// replace them. Example: 10 rows plus a 10-item page from load-more gives 20,
					// while a refresh returning 10 leaves 10.
					if (loadMore) {
						mAdapter.setDatas(helpList, true);
					} else {
						mAdapter.setDatas(helpList, false);
					}
				}
				
				if (hasmore != null && hasmore.intValue() == 1) {
					mPullRefreshListView.setHasMoreData(true);
				} else {
					mPullRefreshListView.setHasMoreData(false);
				}
			} else {
	    		// A failed request keeps the current rows and cursor. Its message falls back to
	    		// the network error string when empty.
	    		String text = result.getResultMsg();
	    		if (TextUtils.isEmpty(text)) {
	    			text = getString(R.string.error_net_message);
	    		}
	    		Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
			}
		}
		// 显示空的提示信息
		if (mAdapter.getCount() == 0) {
			// Checked after every request, so a failed first load with no rows still shows the
			// empty view.
			showEmptyView();
		} else {
			hideEmptyView();
		}
    }

	private static class HelpAdapter extends BaseAdapter {
		private List<HelpBean> mDatas = new ArrayList<HelpBean>();
		private final Context mContext;

		public HelpAdapter(Context context) {
			mContext = context;
		}

		/**
		 * Copies the given items into the adapter's own list, either after the current rows or in
		 * place of them, then tells the ListView to redraw.
		 */
		public void setDatas(List<HelpBean> datas, boolean append) {
			if (append) {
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
			// Rows have no stable ids; the list works only with positions.
			return 0;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			HelpBean help = mDatas.get(position);
			// Recycled rows keep their ViewHolder in the tag, so the child lookups run once per
			// inflated row.
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.layout_help_item, null);
				convertView.setLayoutParams(new AbsListView.LayoutParams(
						AbsListView.LayoutParams.MATCH_PARENT,
						AbsListView.LayoutParams.WRAP_CONTENT));

				ViewHolder viewHolder = new ViewHolder();
				viewHolder.titleView = (TextView) convertView.findViewById(R.id.help_title);
				viewHolder.contentView = (TextView) convertView.findViewById(R.id.help_content);
				viewHolder.bottomDivider = convertView.findViewById(R.id.bottom_divider);
				
				convertView.setTag(viewHolder);
			}

			ViewHolder viewHolder = (ViewHolder) convertView.getTag();
			viewHolder.titleView.setText(help.getTitle());
			viewHolder.contentView.setText(help.getDescription());
			
			// Only the last row shows its bottom divider: with 5 items, position 4 shows it and
			// positions 0 to 3 hide it. Both states are set because a recycled row keeps its
			// earlier visibility.
			if (position == getCount() - 1) {
				viewHolder.bottomDivider.setVisibility(View.VISIBLE);
			} else {
				viewHolder.bottomDivider.setVisibility(View.GONE);
			}
			
			return convertView;
		}

		private class ViewHolder {
			public TextView titleView;
			public TextView contentView;
			public View bottomDivider;
		}
	}
}
