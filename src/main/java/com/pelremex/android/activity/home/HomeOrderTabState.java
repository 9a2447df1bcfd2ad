package com.pelremex.android.activity.home;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import com.lee.android.NoProGuard;
import com.pelremex.android.R;
import com.pelremex.android.activity.MainActivity;
import com.pelremex.android.activity.OrderDetailActivity;
import com.pelremex.android.activity.ProductPayActivity;
import com.pelremex.android.adapter.OrderAdapter;
import com.pelremex.android.biz.CommonDataManager;
import com.pelremex.android.biz.bean.OrderBean;
import com.pelremex.android.biz.exception.ServiceException;
import com.pelremex.android.biz.result.ResultSupport;
import com.pelremex.android.biz.service.OrderService;
import com.pelremex.android.ui.DuduListView;
import com.pelremex.android.ui.DuduPullToRefreshListView;
import com.pelremex.android.ui.OrderItemView;
import com.pelremex.android.utils.AccountManager;
import com.pelremex.android.utils.DuduAccountManager;
import com.pelremex.android.utils.Utils;
import com.lee.android.app.ActionBar;
import com.lee.android.app.event.EventBusWrapper;
import com.lee.android.app.event.Subscribe;
import com.lee.android.app.task.Task;
import com.lee.android.app.task.TaskManager;
import com.lee.android.app.task.TaskOperation;
import com.lee.android.ui.dialog.AlertDialog;
import com.lee.android.ui.menu.MenuItem;
import com.lee.android.ui.pullrefresh.PullToRefreshBase;
import com.lee.android.utils.Utility;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Home Index Tab State - Order.
 */
public class HomeOrderTabState extends AbsBaseTabState
		implements NoProGuard {

	/**
	 * Orders are fetched again on resume only if the last successful request finished more than
	 * 2 * 60 * 1000 = 120000 ms (two minutes) ago.
	 */
	private static final long REQUEST_DURATION = 2 * 60 * 1000;

	private View mRootView;

	private View mOrderEmptyLayout;

	private View mLoginHintLayout;

	private ListView mOrderListView;

	private DuduPullToRefreshListView mPullRefreshListView;

	private OrderAdapter mOrderAdapter;

	private TaskManager mTaskManager;

	private OrderService mOrderService;

	private long mLastRequestTime = 0;

	/**
	 * Paging cursor sent to listOrders; "0" means first page and is reset on every pull-down
	 * refresh.
	 */
	private String mLastId = "0";

	/**
	 * Set by a finished payment event and consumed on the next resume, which then forces a pull
	 * refresh.
	 */
	private boolean mDoRefresh = false;

	/**
	 * -1 means no filter chosen; it is sent as the order type and also decides which menu item is
	 * checked.
	 */
	private int mOrderType = -1;

	private AccountManager.AccountStatusChangedListener mAccountChangedListener = new AccountManager.AccountStatusChangedListener() {

		@Override
		public void onLoginStatusChanged(boolean oldStatus, boolean newStatus) {
			// Zeroing the timestamp and clearing the list makes the next resume reload for the new
			// account instead of showing stale orders.
			mLastRequestTime = 0;
			mOrderType = -1;
			mOrderAdapter.setDatas(null, false);
			mOrderAdapter.notifyDataSetChanged();
			if (0 == mOrderAdapter.getCount()) {
				mOrderEmptyLayout.setVisibility(View.VISIBLE);
				mOrderListView.setVisibility(View.GONE);
			}
		}
	};

	@Override
	protected View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		final Context context = getContext();

		mRootView = LayoutInflater.from(context).inflate(R.layout.home_order_layout, container, false);

		init(mRootView);

		// Registration here is paired with the unregister in onDestroy(); leaving either out leaks
		// this state through the event bus or listener list.
		EventBusWrapper.register(this);

		DuduAccountManager.getInstance().addLoginStatusChangedListener(mAccountChangedListener);

		return mRootView;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		EventBusWrapper.unregister(this);

		DuduAccountManager.getInstance().removeLoginStatusChangedListener(mAccountChangedListener);
	}

	@Override
	public void onResume() {
		super.onResume();

		// While a loading view is up a request is already running, so resume must not start
		// another or toggle layouts.
		if (isShowingLoadingView())
			return;

		mLoginHintLayout.setVisibility(View.GONE);
		mOrderEmptyLayout.setVisibility(View.GONE);
		if (mDoRefresh) {
			mDoRefresh = false;
			doRefresh();
		} else {
			boolean isLogin = DuduAccountManager.getInstance().isLogin();
			if (!isLogin) {
				mLoginHintLayout.setVisibility(View.VISIBLE);
				mOrderListView.setVisibility(View.GONE);
			} else {
				// request
				if ((System.currentTimeMillis() - mLastRequestTime) > REQUEST_DURATION) {
					requestOrderList(true, true, false);
				} else {
					if (0 == mOrderAdapter.getCount()) {
						mOrderEmptyLayout.setVisibility(View.VISIBLE);
						mOrderListView.setVisibility(View.GONE);
					} else {
						mOrderEmptyLayout.setVisibility(View.GONE);
						mOrderListView.setVisibility(View.VISIBLE);
					}
				}

			}
		}
	}

	@Subscribe
	public void onEventMainThread(ProductPayActivity.EventObject event) {
		if (event.payFinish) {
			mDoRefresh = true;
		}
	}

	@Override
	public String getTitle() {
		return getContext().getResources().getString(R.string.tab_order);
	}

	@Override
	public void onCreateOptionsMenuItems(ActionBar actionBar) {
		HashMap<String, Integer> orderFilter = CommonDataManager.getOrderFilterData();
		if (orderFilter == null || orderFilter.size() == 0) {
			return;
		}
		Set<Map.Entry<String, Integer>> filterSets = orderFilter.entrySet();
		for (Map.Entry<String, Integer> entry : filterSets) {
			String title = entry.getKey();
			Integer id = entry.getValue();
			if (id == null || TextUtils.isEmpty(title)) {
				continue;
			}
			// Adds an option menu item to the title bar
			actionBar.add(id, title);
		}
	}

	@Override
	public void onUpdateOptionsMenuItems(List<MenuItem> actionBarItems) {

		for (MenuItem menuItem : actionBarItems) {
			if(menuItem.getItemId() == mOrderType){
				menuItem.setChecked(true);
			}else{
				menuItem.setChecked(false);
			}
		}
	}

	@Override
	public void onOptionsMenuItemSelected(MenuItem menuItem) {
		int id = menuItem.getItemId();
		// Choosing the active filter again does nothing; a new one zeroes the timestamp so
		// onResume() reloads right away.
		if (mOrderType != id) {
			mOrderType = id;

			mLastRequestTime = 0;
			onResume();
		}
	}

	private void init(View rootView) {

		mOrderService = new OrderService(getContext());

		mOrderEmptyLayout = rootView.findViewById(R.id.order_empty_container);

		mLoginHintLayout = rootView.findViewById(R.id.login_hint_container);

		mPullRefreshListView = (DuduPullToRefreshListView) rootView.findViewById(R.id.order_pull_refresh_list_view);
		mPullRefreshListView.setPullRefreshEnabled(true);
		// Loading more happens by scrolling to the end rather than by an explicit pull-up gesture.
		mPullRefreshListView.setScrollLoadEnabled(true);
		mPullRefreshListView.setPullLoadEnabled(false);

		mOrderAdapter = new OrderAdapter(getContext());
		mOrderAdapter.setOnDeleteOrderListener(new OrderItemView.OnDeleteOrderListener() {

			@Override
			public void onDeleteOrder(final OrderBean order) {
				new AlertDialog.Builder(getContext())
				.setTitle("删除订单")
				.setMessage("确认要删除该订单吗？")
				.setNegativeButton(R.string.cancel_text, null)
				.setPositiveButton(R.string.confirm_text, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						doDeleteOrder(order);
					}
				}).show();
			}
		});
		mOrderAdapter.setOnItemClickListener(new OrderItemView.OnItemClickListener() {
			@Override
			public void onItemClick(OrderBean order) {
				OrderDetailActivity.openOrderDetailActivity(getContext(), order.getId());
			}
		});

		mOrderListView = mPullRefreshListView.getRefreshableView();
		mOrderListView.setDivider(null);
		mOrderListView.setAdapter(mOrderAdapter);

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

		rootView.findViewById(R.id.order_empty_hint_browse).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MainActivity.selectTab("tag_recom");
			}
		});

		rootView.findViewById(R.id.login_hint_login_btn).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				DuduAccountManager.getInstance().login(getContext());
			}
		});
	}

	private void doDeleteOrder(final OrderBean order) {
		if(order == null){
			return;
		}
		final String orderId = order.getId();
		// Orders that are not finished are refused locally, without calling the server.
		if(!order.canDeleted()){
			Toast.makeText(getContext(), "订单未完成无法删除", Toast.LENGTH_SHORT).show();
		}else{
			new TaskManager(Utils.getStandardThreadName("delete_order_task"))
			.next(new Task(Task.RunningStatus.UI_THREAD) {
				
				@Override
				public TaskOperation onExecute(TaskOperation param) {
					showLoadingView("正在删除订单...");
					return param;
				}
			})
			.next(new Task(Task.RunningStatus.WORK_THREAD) {
				
				@Override
				public TaskOperation onExecute(TaskOperation param) {
					try {
						ResultSupport result = mOrderService.deleteOrder(orderId);
						param.setTaskParams(new Object[]{result});
					} catch (ServiceException e) {
						e.printStackTrace();
						param.setTaskParams(new Object[]{null});
					}
					return param;
				}
			})
			.next(new Task(Task.RunningStatus.UI_THREAD) {
				
				@Override
				public TaskOperation onExecute(TaskOperation param) {
					dismissLoadingView();
					Object[] objects = param.getTaskParams();
					if(objects == null || objects.length <= 0){
						return param;
					}
					ResultSupport result = (ResultSupport) objects[0];
					// Result code 0 means the delete succeeded; anything else, including a missing
					// result, shows the failure toast.
					if(result != null && result.getResultCode() == 0){
						//删除成功进行Order列表刷新
						doRefresh();
					}else{
						Toast.makeText(HomeOrderTabState.this.getContext(), "删除订单失败", Toast.LENGTH_SHORT).show();
					}
					return param;
				}
			})
			.execute();
		}
	}

	private void doRefresh() {
		// Goes through the pull-refresh widget so the list shows its refresh animation and then
		// calls onRefresh().
		mPullRefreshListView.doPullRefreshing(true, 500);
	}

	private void onRefresh() {
		requestOrderList(false, true, false);
	}

	private void onLoadMore() {
		requestOrderList(false, false, true);
	}

	/**
	 * Only one request runs at a time; a call made while one is in flight is silently dropped, not
	 * queued.
	 */
	private void requestOrderList(final boolean showLoading, final boolean pullRefresh, final boolean loadMore) {

		if (mTaskManager == null || mTaskManager.isFinished()) {
			mTaskManager = new TaskManager(Utils.getStandardThreadName("get_order_list_task"));
			mTaskManager
					.next(new Task(Task.RunningStatus.UI_THREAD) {
						@Override
						public TaskOperation onExecute(TaskOperation param) {
							if (showLoading)
								showLoadingView();
							if (pullRefresh) {
								mLastId = "0";
							}
							return param;
						}
					})
					.next(new Task(Task.RunningStatus.WORK_THREAD) {
						@Override
						public TaskOperation onExecute(TaskOperation param) {
							try {
								ResultSupport result = mOrderService.listOrders(String.valueOf(mOrderType), mLastId);
								// Unsuccessful results set no params, so the UI step keeps the
								// current list and cursor and only updates visibility.
								if (result != null && result.isSuccess())
									param.setTaskParams(new Object[]{ result });
							} catch (ServiceException e) {
								e.printStackTrace();
							}
							return param;
						}
					})
					.next(new Task(Task.RunningStatus.UI_THREAD) {
						@Override
						public TaskOperation onExecute(TaskOperation param) {
							if (showLoading)
								dismissLoadingView();
							mPullRefreshListView.onPullUpRefreshComplete();
							mPullRefreshListView.onPullDownRefreshComplete();
							long current = System.currentTimeMillis();
							mPullRefreshListView.setLastUpdatedLabel(Utility.formatDateTime(current));

							Object[] objects = param.getTaskParams();
							if (objects != null) {
								ResultSupport result = (ResultSupport) objects[0];
								// loadMore appends to the adapter; otherwise the new page replaces
								// the old data.
								List<OrderBean> orders = (List<OrderBean>) result.getModel("order_list");
								if (orders != null) {
									mOrderAdapter.setDatas(orders, loadMore);
								}
								// Unboxing throws NullPointerException if "hasmore" is missing
								// from a successful result; 1 means more pages exist.
								boolean hasMore = 1 == (Integer) result.getModel("hasmore");
								mLastId = (String) result.getModel("lastid");

								mPullRefreshListView.setHasMoreData(hasMore);
								mLastRequestTime = System.currentTimeMillis();
							}

							if (0 == mOrderAdapter.getCount()) {
								mOrderEmptyLayout.setVisibility(View.VISIBLE);
								mOrderListView.setVisibility(View.GONE);
							} else {
								mOrderListView.setVisibility(View.VISIBLE);
								mOrderEmptyLayout.setVisibility(View.GONE);
							}

							// Clearing the manager last lets the next requestOrderList() call
							// build a new chain.
							mTaskManager = null;
							return param;
						}
					})
					.execute();
		}
	}

}
