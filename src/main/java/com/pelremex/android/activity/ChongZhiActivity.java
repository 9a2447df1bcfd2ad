/*
 * Shows a pageable list of ChongZhiBean items and, on a tap, prepares a payment for that item and
 * opens a ChongZhiPayDialog. Loading and paying each run as a three-step TaskManager chain: a UI
 * step, a worker-thread service call whose result is passed on as task params, and a UI step that
 * applies it. Paging is driven by the server cursor mLastId. Pull-down resets it to "0" and
 * replaces the list. Scroll loading sends the stored cursor and appends. updateUI stores the
 * cursor the server returns and decides whether more pages exist. mDestroyed stops a payment
 * dialog from appearing once the activity is gone.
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
import com.pelremex.android.biz.bean.ChongZhiBean;
import com.pelremex.android.biz.bean.OrderPayBean;
import com.pelremex.android.biz.exception.ServiceException;
import com.pelremex.android.biz.result.ResultSupport;
import com.pelremex.android.biz.service.CommonService;
import com.pelremex.android.ui.ChongZhiPayDialog;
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

public class ChongZhiActivity extends ActionBarActivity {
	
	private CommonService mService = null;
	private DuduPullToRefreshListView mPullRefreshListView;
	private ChongZhiAdapter mAdapter;
	private boolean mDestroyed;
	/**
	 * Cursor sent with each list request; "0" means the first page.
	 */
	private String mLastId = "0";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// When handleLogin reports true, the activity closes before any view, service or adapter
		// is created.
		if (handleLogin()) {
			
			finish();
		} else {
	
			setContentView(R.layout.layout_my_chongzhi);
			
	        mService = new CommonService(this);
	
			mAdapter = new ChongZhiAdapter(this);
	
			mPullRefreshListView = (DuduPullToRefreshListView) findViewById(R.id.chongzhi_pull_refresh_list_view);
			mPullRefreshListView.setPullRefreshEnabled(true);
			mPullRefreshListView.setScrollLoadEnabled(true);
			mPullRefreshListView.setPullLoadEnabled(false);
			
			// Pull-down becomes a refresh from the first page; pull-up becomes a load that appends
			// the next page.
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
		        	
		        	// The instanceof check means a position whose item is not a ChongZhiBean does
		        	// nothing.
		        	Object o = mAdapter.getItem(position);
		        	if (o instanceof ChongZhiBean) {
		        	
		        		ChongZhiBean chongzhi = (ChongZhiBean) o;
		        		
		        		preparePay(chongzhi);
		        	}
		        }
			});
	        
			// The first load shows the loading view and, with neither flag set, replaces the list
			// starting from cursor "0".
			requestChongZhiList(true, false, false);
		}
	}
	
	@Override
	protected void onDestroy() {
	
		super.onDestroy();
		
		// Read by the posted runnable in preparePay so a late dialog is not shown on a destroyed
		// activity.
		mDestroyed = true;
	}
	
	private void onRefresh() {
		
		requestChongZhiList(false, true, false);
	}
	
	private void onLoadMore() {
		
		requestChongZhiList(false, false, true);
	}
	
	/**
	 * prepare pay
	 * 
	 * @param chongzhiBean
	 */
	private void preparePay(final ChongZhiBean chongzhiBean) {
		
		// The loading view goes up on the UI thread, the prepay call runs on a worker thread, and
		// the last step dismisses the loading view and opens the dialog or shows an error.
		TaskManager manager = new TaskManager(Utils.getStandardThreadName("chongzhi_prepay_task"));
		manager.next(new Task(Task.RunningStatus.UI_THREAD) {
			
			@Override
			public TaskOperation onExecute(TaskOperation taskOperation) {
				
				showLoadingView();
				
				return taskOperation;
			}
		}).next(new Task(Task.RunningStatus.WORK_THREAD) {
			
			@Override
			public TaskOperation onExecute(TaskOperation taskOperation) {
				
				Utils.delay();
				
				ResultSupport result = null;
			
				try {
					
		        	result = mService.chongzhiPrepay(chongzhiBean.getId());
				} catch (Exception e) {
					e.printStackTrace();
					
					result = new ResultSupport(false);
					result.setResultMsg(e.getMessage());
				}
				
				taskOperation.setTaskParams(new Object[]{result});
				
				return taskOperation;
			}
		}).next(new Task(Task.RunningStatus.UI_THREAD) {
			
			@Override
			public TaskOperation onExecute(TaskOperation taskOperation) {
				
				dismissLoadingView();
				
				Object[] params = taskOperation.getTaskParams();
				
				// With no params, the last step only hides the loading view.
				if (params != null && params.length > 0) {
				
					ResultSupport result = (ResultSupport) params[0];
					
					if (result != null && result.isSuccess()) {
						
						// These model values are cast directly, so the service must store the
						// amount and order id as Strings and the pay types as a list; any other
						// type throws ClassCastException here.
						String needpay = (String) result.getModel("key_needpay");
						String oderid = (String) result.getModel("key_orderid");
						String input = chongzhiBean.getWord();
						String value = chongzhiBean.getValue();
						@SuppressWarnings("unchecked")
						List<OrderPayBean.OrderPayType> payTypeList = (List<OrderPayBean.OrderPayType>) result.getModel("key_paytype_list");
						
						final View rootView = getWindow().getDecorView();
						final ChongZhiPayDialog payDialog = new ChongZhiPayDialog(ChongZhiActivity.this);
						payDialog.setDatas(oderid, needpay, input, value, payTypeList);
						// Showing is deferred to the decor view's queue and skipped once onDestroy
						// has set mDestroyed.
						rootView.post(new Runnable() {
							
							@Override
							public void run() {
								
								if (!mDestroyed) {
									payDialog.show();
								}
							}
						});
					} else {
						
						// Failure shows the generic network message; any resultMsg is not shown
						// here.
						Toast.makeText(ChongZhiActivity.this,
								R.string.error_net_message,
								Toast.LENGTH_SHORT).show();
					}
				}
				
				return taskOperation;
			}
		}).execute();
	}
	
	private void requestChongZhiList(final boolean showLoading, final boolean pullRefresh, final boolean loadMore) {
		
        // Same three-step shape as preparePay. The flags decide whether a loading view is shown,
        // whether the cursor resets, and whether results append.
        new TaskManager(Utils.getStandardThreadName("request_chongzhi_task")).next(new Task(Task.RunningStatus.UI_THREAD) {
        
            @Override
            public TaskOperation onExecute(TaskOperation preTaskOperation) {
            
                if (showLoading) {
                
                	showLoadingView();
                }
                
                if (pullRefresh) {
                	
                	mLastId = "0";
                }
                
                // Covers a null or empty cursor stored by updateUI after a response without
                // key_lastid, so the next request starts from "0".
                if (TextUtils.isEmpty(mLastId)) {
                	
                	mLastId = "0";//如果mLastId为空值时，也要设置为默认值"0"
                }
                
                return preTaskOperation;
            }
        }).next(new Task(Task.RunningStatus.WORK_THREAD) {
        
            @Override
            public TaskOperation onExecute(TaskOperation taskOperation) {
            
        		Utils.delay();
        			
                ResultSupport resultObject = null;
                try {
                
                    // Reads mLastId on the worker thread after the first step has set it.
                    resultObject = mService.chongzhiList(mLastId);
                } catch (ServiceException e) {
                    e.printStackTrace();
                    resultObject = new ResultSupport(false);
                    resultObject.setResultMsg(e.getMessage());
                }
                
                taskOperation.setTaskParams(new Object[] {
                    resultObject
                });
                
                return taskOperation;
            }
        }).next(new Task(Task.RunningStatus.UI_THREAD) {
        
            @Override
            public TaskOperation onExecute(final TaskOperation taskOperationParam) {
                
                // The loading view is hidden only if this request showed it.
                if (showLoading) {
                
                	dismissLoadingView();
                }
        
                updateUI(taskOperationParam, pullRefresh, loadMore);
                
                return taskOperationParam;
            }
        }).execute();
    }
    
	@SuppressWarnings("unchecked")
	private void updateUI(TaskOperation taskOperation, boolean pultRefresh,
			boolean loadMore) {
		
		// Both refresh indicators are completed whichever gesture started the request.
		mPullRefreshListView.onPullDownRefreshComplete();
        mPullRefreshListView.onPullUpRefreshComplete();
        
        long time = System.currentTimeMillis();
        mPullRefreshListView.setLastUpdatedLabel(Utility.formatDateTime(time));
        
        Object[] params = taskOperation.getTaskParams();
        
        if (params != null) {
        	
            ResultSupport result = (ResultSupport) params[0];
            
            if (result.isSuccess()) {
            	
            	Integer hasmore = (Integer) result.getModel("key_hasmore");
            	// The server's cursor replaces the stored one. For example, a page ending at "25"
            	// makes the next scroll load send "25", while a pull-down sends "0" again.
            	mLastId = (String) result.getModel("key_lastid");
            	List<ChongZhiBean> chongzhiList = (List<ChongZhiBean>) result.getModel("key_chongzhi_list");
				if (chongzhiList != null) {
					
					// Only a scroll load appends. Initial and pull-down loads replace the whole
					// list.
					if (loadMore) {
						
						mAdapter.setDatas(chongzhiList, true);
					} else {
						
						mAdapter.setDatas(chongzhiList, false);
					}
				}
            	
            	// Only a hasmore value of exactly 1 allows further scroll loading; null or any
            	// other value stops it.
            	if (hasmore != null && hasmore == 1) {
            		
            		mPullRefreshListView.setHasMoreData(true);
            	} else {
            		
            		mPullRefreshListView.setHasMoreData(false);
            	}
            } else {
            	
            	// Falls back to the generic network message when the result carries no text.
            	String resultMsg = result.getResultMsg();
            	if (TextUtils.isEmpty(resultMsg)) {
            	
            		resultMsg = getString(R.string.error_net_message);
            	}
            	Toast.makeText(this, resultMsg, Toast.LENGTH_SHORT).show();
            }
        }
        
        // Decided from the adapter's total contents, so a failed load keeps showing earlier rows.
        if (mAdapter.getCount() == 0) {
        	
        	showEmptyView();
        } else {
        	
        	hideEmptyView();
        }
	}
	
	/**
	 * Holds the rows in memory and binds each one into a recycled row view.
	 */
	private static class ChongZhiAdapter extends BaseAdapter {
		
		private List<ChongZhiBean> mDatas = new ArrayList<ChongZhiBean>();
		private final Context mContext;
		
		public ChongZhiAdapter(Context context) {
			
			mContext = context;
		}
		
		/**
		 * In append mode the existing rows stay and the new page follows them; otherwise the list
		 * is cleared first. Both paths refresh the ListView.
		 */
		public void setDatas(List<ChongZhiBean> datas, boolean loadMore) {
			
			if (loadMore) {
				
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
			
			// Every row reports id 0, so the click handler looks items up by position.
			return 0;
		}
		
		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			ChongZhiBean chongzhi = mDatas.get(position);

			// A new row view is inflated only when none is recycled; its child views are cached in
			// a ViewHolder tag so later binds skip findViewById.
			if (convertView == null) {

				convertView = LayoutInflater.from(mContext).inflate(R.layout.layout_chongzhi_item, null);
				convertView.setLayoutParams(new AbsListView.LayoutParams(
						AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
				
				ViewHolder viewHolder = new ViewHolder();
				viewHolder.wordView = (TextView) convertView.findViewById(R.id.my_recharge_word);
				viewHolder.valueView = (TextView) convertView.findViewById(R.id.my_recharge_value);
				viewHolder.priceView = (TextView) convertView.findViewById(R.id.my_recharge_price);
				viewHolder.priceView2 = (TextView) convertView.findViewById(R.id.my_recharge_price2);
				viewHolder.bottomDivider = convertView.findViewById(R.id.bottom_divider);
				convertView.setTag(viewHolder);
			}

			ViewHolder viewHolder = (ViewHolder) convertView.getTag();
			viewHolder.wordView.setText(chongzhi.getWord());
			viewHolder.valueView.setText(chongzhi.getValue());
			viewHolder.priceView.setText(chongzhi.getPrice());
			viewHolder.priceView2.setText(Utils.foramtPriceText(chongzhi.getPrice()));
			

			// Only the last row shows the bottom divider. Both branches set visibility because a
			// recycled view may still carry the other state.
			if (position == getCount() - 1) {
				
				viewHolder.bottomDivider.setVisibility(View.VISIBLE);
			} else {
				
				viewHolder.bottomDivider.setVisibility(View.GONE);
			}

			return convertView;
		}
		
		private class ViewHolder {
			
			public TextView wordView;
			public TextView valueView;
			public TextView priceView;
			public TextView priceView2;
			public View bottomDivider;
		}
	}
}
