/*
 * Runs the recommendation tab of the home screen: a pull-to-refresh product list with an optional
 * banner header, plus an address list and a category panel that are looked up from the root layout
 * only on first use. Each load is a three-step task chain: a UI-thread step shows a loading view,
 * a worker step calls a service, and a final UI-thread step shows any error and refreshes the
 * sub-views from cached data. Address and product changes arrive through the event bus and a login
 * listener. While the tab is not resumed they are kept in fields and applied in onResume.
 * onCreateView registers the bus subscriber and the login listener, and onDestroy removes both.
 */
package com.pelremex.android.activity.home;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelremex.android.DuduApplication;
import com.lee.android.NoProGuard;
import com.pelremex.android.R;
import com.pelremex.android.activity.ProductSearchActivity;
import com.pelremex.android.activity.QrcodeScanActivity;
import com.pelremex.android.adapter.RecomProductAdapter;
import com.pelremex.android.biz.AddressDataManager;
import com.pelremex.android.biz.ProductDataManager;
import com.pelremex.android.biz.RecomDataManager;
import com.pelremex.android.biz.bean.AddressBean;
import com.pelremex.android.biz.exception.ServiceException;
import com.pelremex.android.biz.result.ResultSupport;
import com.pelremex.android.biz.service.AddressService;
import com.pelremex.android.biz.service.RecomService;
import com.pelremex.android.ui.BannerView;
import com.pelremex.android.ui.DuduListView;
import com.pelremex.android.ui.DuduPullToRefreshListView;
import com.pelremex.android.ui.RecomAddressListView;
import com.pelremex.android.ui.RecomCategoryView;
import com.pelremex.android.ui.TouchEventRelativeLayout;
import com.pelremex.android.utils.AccountManager;
import com.pelremex.android.utils.DuduAccountManager;
import com.pelremex.android.utils.Utils;
import com.lee.android.app.BaseActivity;
import com.lee.android.app.event.EventBusWrapper;
import com.lee.android.app.event.Subscribe;
import com.lee.android.app.task.Task;
import com.lee.android.app.task.TaskManager;
import com.lee.android.app.task.TaskOperation;
import com.lee.android.ui.pullrefresh.PullToRefreshBase;
import com.lee.android.utils.DensityUtils;
import com.lee.android.utils.Utility;

public class HomeRecomTabState extends AbsBaseTabState implements NoProGuard{

	private DuduPullToRefreshListView mPullToRefresh;
	private View mEmptyView;
	private View mRootView;
	private ListView mProductListView;
	
	private BannerView mBannerView;
	private RecomProductAdapter mRecomProductAdapter;
	
	private RecomAddressListView mRecomAddressListView;
	private TextView mDefaultAddressView;
	
	private RecomCategoryView mRecomCategoryView;
	
	/**
	 * Reused buffer for getLocationInWindow in isPointLocatedInView, so a touch-down check
	 * allocates no array.
	 */
	private int[] mTempLocation = new int[2];
	
	/**
	 * Filled by address events and read and cleared together with mOldAddressId in the next
	 * onResume, so each address change is applied once.
	 */
	private String mNewAddressId;
	private String mOldAddressId;
	
	/**
	 * Set by a product-change event that arrives while the tab is not resumed; onResume then
	 * refreshes the adapter once and resets the flag.
	 */
	private boolean mProductChanged;
	
	@Override
	public String getTitle() {
		return null;
	}

	@Override
	public View createView(ViewGroup parent, Bundle savedInstanceState) {
		// mRootView is read below, so onCreateView must already have inflated it by the time
		// super.createView returns.
		View view = super.createView(parent, savedInstanceState);
		if (getSystemBarTintManager() != null) {
			final View actionBar = mRootView.findViewById(R.id.home_recom_action_bar);
			int statusBarHeight = BaseActivity.getStatusBarHeight(view.getContext());
			// With system bar tinting the action bar is padded down by the status bar height so
			// its content is not covered.
			actionBar.setPadding(0, statusBarHeight, 0, 0);
		}
		return view;
    }
	
	@Override
	protected View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Context context = getContext();
		mRootView = LayoutInflater.from(context).inflate(R.layout.home_recom_layout, container, false);
		// Only this root type can report intercepted touches; each touch then goes to
		// onRootViewInterceptTouchEvent, so a tap outside an open panel can close it.
		if (mRootView instanceof TouchEventRelativeLayout) {
			TouchEventRelativeLayout layout = (TouchEventRelativeLayout)mRootView;
			layout.setOnInterceptTouchEventListener(new TouchEventRelativeLayout.OnInterceptTouchEventListener() {
				
				@Override
				public boolean onInterceptTouchEvent(MotionEvent ev) {
					return onRootViewInterceptTouchEvent(ev);
				}
			});
		}
		// Order matters: init sets mProductListView and mDefaultAddressView, which initBanner and
		// the load chain use, and the first load passes true to show the loading view.
		init(mRootView);
		initBanner(context);
		requestDataAsync(true);
		
		// Paired with the unregister call in onDestroy; the login listener below is paired the
		// same way.
		EventBusWrapper.register(this);
		
		DuduAccountManager.getInstance().addLoginStatusChangedListener(mAccountChangedListener);
		return mRootView;
	}
	
	@Subscribe
	public void onEventMainThread(EventObject event) {
		if (event != null) {
			if (event.forProductChanged) {
				mProductChanged = event.productChanged;
				if (isResumed() && mProductChanged) {
					mProductChanged = false;
					mRecomProductAdapter.notifyDataSetChanged();
				}
			} else {
				// mOldAddressId is only overwritten by a non-null old address, so an earlier value
				// survives an event that has none.
				if (event.oldDefaultAddress != null) {
					mOldAddressId = event.oldDefaultAddress.getId();
				}
				
				if (event.selectedAddress != null) {
					mNewAddressId = event.selectedAddress.getId();
				} else {
					mDefaultAddressView.setText("\u6d77\u6dc0\u533a");
				}
			}
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();

		if (mBannerView != null) {
			mBannerView.onResume();
		}
		
		// Both ids are copied and cleared first so the change runs only once. Example: old "a1",
		// new "b2" clears the cached products and then calls onAddressChanged("b2", false), which
		// skips the server call and only relabels and reloads.
		if (!TextUtils.isEmpty(mNewAddressId)) {
			final String newAdress = mNewAddressId;
			final String oldAddress = mOldAddressId;
			mNewAddressId = null;
			mOldAddressId = null;
			
			if (!TextUtils.isEmpty(oldAddress)) {
				//存在旧地址表示地址发生变化, 此时需要清空本地缓存的商品数据
				ProductDataManager.getInstance().clearProducts();
			}
			onAddressChanged(newAdress, false);
		}

		// A login that happened while the tab was not resumed was deferred by
		// mAccountChangedListener and is carried out here.
		if (mRequestAddressData) {
			mRequestAddressData = false;
			requestAddressData();
		}
		
		if (mProductChanged) {
			mProductChanged = false;
			mRecomProductAdapter.notifyDataSetChanged();
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		
		if (mBannerView != null) {
			mBannerView.onPause();
		}
		
		// Leaving the tab closes the address list.
		if (mRecomAddressListView != null) {
			mRecomAddressListView.dismiss(false);
		}
	}
	
	@Override
    public void onDestroy() {
        super.onDestroy();
        
        EventBusWrapper.unregister(this);
        
        DuduAccountManager.getInstance().removeLoginStatusChangedListener(mAccountChangedListener);
	}

	/**
	 * Wires the top bar and the empty-state button. Both address entry points ask for login when
	 * logged out, and otherwise open or close the address list.
	 */
	private void init(View layout) {
		showActionBar(false);
		showActionBarShadow(false);
		
		//点击扫描
		layout.findViewById(R.id.home_bar_sao).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getContext(), QrcodeScanActivity.class);
				Utility.startActivitySafely(getContext(), intent, false);
			}
		});
		
		//商品搜索
		layout.findViewById(R.id.home_bar_search).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ProductSearchActivity.startProductSearch(getContext(), null);
			}
		});
		
		//商品分类
		layout.findViewById(R.id.home_bar_category).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				toggleCategory();
			}
		});
		
		mEmptyView = layout.findViewById(R.id.data_empty_container);
		//重新选择地址
		View button = layout.findViewById(R.id.data_empty_hint_change_address);
		button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (!DuduAccountManager.getInstance().isLogin()) {
					DuduAccountManager.getInstance().login(getContext());
				} else {
					toggleAddressList();
				}
			}
		});
		
		mDefaultAddressView = (TextView) layout.findViewById(R.id.home_address);
		mDefaultAddressView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (!DuduAccountManager.getInstance().isLogin()) {
					DuduAccountManager.getInstance().login(getContext());
				} else {
					toggleAddressList();
				}
			}
		});
		// Needs mDefaultAddressView, which is assigned just above.
		updateDefaultAddress();
		
		mPullToRefresh = (DuduPullToRefreshListView)layout.findViewById(R.id.home_listview);
		mProductListView = mPullToRefresh.getRefreshableView();
		mProductListView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		mProductListView.setDivider(new ColorDrawable(Color.argb(0xFF, 0xC3, 0xC3, 0xC3)));
		mProductListView.setDividerHeight(1);
		
		// Only pull-down refresh is enabled; pull-up and scroll loading are off, and onLoadMore is
		// empty.
		mPullToRefresh.setPullRefreshEnabled(true);
		mPullToRefresh.setPullLoadEnabled(false);
		mPullToRefresh.setScrollLoadEnabled(false);
		mPullToRefresh.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<DuduListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<DuduListView> refreshView) {
				HomeRecomTabState.this.onRefresh(false);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<DuduListView> refreshView) {
				HomeRecomTabState.this.onLoadMore();
			}
		});
	}
	
	/**
	 * 初始化首页推荐横幅和商品
	 */
	private void initBanner(Context context) {
		// getBannerView may return null. Then no header is added and mBannerView stays null, which
		// every later use checks for.
		BannerView bannerView = BannerView.getBannerView(context);
		if (bannerView != null) {
			mBannerView = bannerView;
			mProductListView.addHeaderView(mBannerView);
		}
		
		// The adapter is set after the header is added, because older ListView versions accept
		// addHeaderView only before setAdapter.
		mRecomProductAdapter = new RecomProductAdapter(context);
		mProductListView.setAdapter(mRecomProductAdapter);
	}
	
	/**
	 * The panel is looked up on first use and the same instance is kept.
	 */
	private void toggleCategory() {
		if (mRecomCategoryView == null) {
			mRecomCategoryView = (RecomCategoryView) mRootView.findViewById(R.id.recom_category_view);
		}
		mRecomCategoryView.toggle();
	}
	
	/**
	 * The lookup and the selection listener are set up once. Picking an address calls
	 * onAddressChanged with true, so the server is asked to make it the default.
	 */
	private void toggleAddressList() {
		if (mRecomAddressListView == null) {
			mRecomAddressListView = (RecomAddressListView) mRootView.findViewById(R.id.recom_address_list_view);
			mRecomAddressListView.setOnAddressSelectedListener(new RecomAddressListView.OnAddressSelectedListener() {
				
				@Override
				public void onAddressSelected(AddressBean selecedAddress) {
					if (selecedAddress != null) {
						String addressId = selecedAddress.getId();
						onAddressChanged(addressId, true);
					}
				}
			});
		}
		mRecomAddressListView.toggle();
	}
	
	/**
	 * The showLoading flag controls only the loading view. Pull-down refresh passes false, and
	 * internal reloads pass true.
	 */
	private void requestDataAsync(final boolean showLoading) {
		TaskManager tm = new TaskManager(Utils.getStandardThreadName("fetch_recommend_data"));
		tm.next(new Task(Task.RunningStatus.UI_THREAD) {
			
			@Override
			public TaskOperation onExecute(TaskOperation to) {
				if (showLoading) {
					showLoadingView();
				}
				return to;
			}
		}).next(new Task(Task.RunningStatus.WORK_THREAD) {
			
			@Override
			public TaskOperation onExecute(TaskOperation to) {
				Utils.delay();
				
				ResultSupport result = null;
				// A ServiceException becomes a failed ResultSupport that carries its message, so
				// the last step always receives a result.
				try {
					RecomService service = new RecomService(DuduApplication.getAppContext());
					result = service.requsetRecomData();
				} catch (ServiceException e) {
					e.printStackTrace();
					result = new ResultSupport(false);
					result.setResultMsg(e.getMessage());
				}
				to.setTaskParams(new Object[]{result});
				return to;
			}
		}).next(new Task(Task.RunningStatus.UI_THREAD) {
			@Override
			public TaskOperation onExecute(TaskOperation to) {
				if (showLoading) {
					dismissLoadingView();
				}
				
				Object[] params = to.getTaskParams();
				if (params != null && params.length > 0) {
					ResultSupport result = (ResultSupport) params[0];
					// On failure the server message is shown as a toast, or the generic network
					// error string when that message is empty.
					if (!result.isSuccess()) {
						String hint = result.getResultMsg();
						if (TextUtils.isEmpty(hint)) {
							hint = getContext().getString(R.string.error_net_message);
						}
						Toast.makeText(getContext(), hint, Toast.LENGTH_SHORT).show();
					}
				}
				
				// These refreshes run whether or not the request succeeded, so after a failure the
				// views show whatever the cache still holds.
				if (mBannerView != null) {
					mBannerView.onRefresh();
				}
				
				if (mRecomAddressListView != null) {
					mRecomAddressListView.onRefresh();
				}
				
				if (mRecomCategoryView != null) {
					mRecomCategoryView.onRefresh();
				}
				
				if (mRecomProductAdapter != null) {
					// The adapter reads RecomDataManager's cache rather than the service result.
					mRecomProductAdapter.setDatas(RecomDataManager.getRecommendDataFromCache());
				}
				
				showEmptyView();
				
				// Both pull states are completed, so the list header stops whichever one started
				// the load.
				mPullToRefresh.onPullDownRefreshComplete();
				mPullToRefresh.onPullUpRefreshComplete();
				long currTime = System.currentTimeMillis();
                mPullToRefresh.setLastUpdatedLabel(Utility.formatDateTime(currTime));
                
                updateDefaultAddress();
				return to;
			}
		});
		tm.execute();
	}
	
	private void onRefresh(boolean isInternalStartReresh) {
		requestDataAsync(isInternalStartReresh);
	}
	
	private void onLoadMore() {
	}
	
	/**
	 * Shows the block of the cached default address. With no default address, or an empty block,
	 * the fixed fallback label is shown.
	 */
	private void updateDefaultAddress() {
		String address = null;
		AddressBean bean = AddressDataManager.getDefaultAddressBean();
		if (bean != null) {
			address = bean.getBlock();
		}
		if (!TextUtils.isEmpty(address)) {
			mDefaultAddressView.setText(address);
		} else {
			mDefaultAddressView.setText("\u6d77\u6dc0\u533a");
		}
	}
	
	/**
	 * The empty view is positioned in a posted runnable, so the banner has been measured. Example:
	 * banner 300px tall and 20dp = 40px at density 2 gives a top margin of 340px. With no banner,
	 * or a banner height of 0, the margin is 0.
	 */
	private void showEmptyView() {
		if (mRecomProductAdapter.getCount() == 0) {
			mEmptyView.post(new Runnable() {
				@Override
				public void run() {
					int measuredHeight = mBannerView != null ? mBannerView.getMeasuredHeight() : 0;
					int topMargin = 0;
					if (measuredHeight > 0) {
						topMargin = measuredHeight + DensityUtils.dip2px(getContext(), 20);
					}
					
					ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) mEmptyView.getLayoutParams();
			        mlp.topMargin = topMargin;
					mEmptyView.setVisibility(View.VISIBLE);
				}
			});
		} else {
			mEmptyView.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Only ACTION_DOWN is examined. A tap inside the visible address list is never intercepted. A
	 * tap outside it that closes the list is consumed and returns early, so the category panel is
	 * not checked in that case. Otherwise the category panel gets the same test.
	 */
	private boolean onRootViewInterceptTouchEvent(MotionEvent ev) {
		boolean intercept = false;
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			float x = ev.getRawX();
			float y = ev.getRawY();
			
			if (mRecomAddressListView != null) {
				if (isPointLocatedInView(mRecomAddressListView, x, y)) {
					return intercept;
				}
				
				if (mRecomAddressListView.dismiss()) {
					return true;
				}
			}
			
			if (mRecomCategoryView != null) {
				if (!isPointLocatedInView(mRecomCategoryView, x, y)) {
					if (mRecomCategoryView.dismiss()) {
						intercept = true;
					}
				}
			}
		}
		
		return intercept;
	}
	
	/**
	 * Raw event coordinates are compared with the view's window location using strict
	 * inequalities, so the edges count as outside. Example: a view at (0,100) of size 200x50
	 * contains y=120 but not y=100. A view that is not VISIBLE never contains the point.
	 */
	private boolean isPointLocatedInView(View view, float x, float y) {
		boolean located = false;
		if (view != null && view.getVisibility() == View.VISIBLE) {
			view.getLocationInWindow(mTempLocation);
			int width = view.getWidth();
			int height = view.getHeight();
			
			if (x > mTempLocation[0] && x < mTempLocation[0] + width
					&& y > mTempLocation[1] && y < mTempLocation[1] + height) {
				located = true;
			}
		}
		return located;
	}
	
	/**
	 * With requestSetDefault true (a pick in the address list), the address is set as default on
	 * the server, and the local default is updated only if the server succeeds. With false (from
	 * onResume), the server steps are skipped. Both paths end by relabeling and reloading with the
	 * loading view.
	 */
	private void onAddressChanged(final String selectedAddressId, final boolean requestSetDefault) {
		TaskManager tm = new TaskManager(Utils.getStandardThreadName("address_change_task"));
		tm.next(new Task(Task.RunningStatus.UI_THREAD) {
			@Override
			public TaskOperation onExecute(TaskOperation to) {
				if (requestSetDefault) {
					showLoadingView();
				}
				return to;
			}
		}).next(new Task(Task.RunningStatus.WORK_THREAD) {
			
			@Override
			public TaskOperation onExecute(TaskOperation to) {
				if (requestSetDefault) {
					ResultSupport result = null;
					try {
						AddressService addressService = new AddressService(getContext());
						result = addressService.addressSetDefault(selectedAddressId);
						if (result.isSuccess()) {
							AddressDataManager.doSetDefaultAddress(selectedAddressId);
						}
					} catch (ServiceException e) {
						e.printStackTrace();
						result = new ResultSupport(false);
						result.setResultMsg(e.getMessage());
					}
					to.setTaskParams(new Object[]{result});
				}
				return to;
			}
		}).next(new Task(Task.RunningStatus.UI_THREAD) {
			@Override
			public TaskOperation onExecute(TaskOperation to) {
				if (requestSetDefault) {
					dismissLoadingView();
					// Task params are set only when requestSetDefault is true, so they are read
					// only under the same flag.
					ResultSupport result = (ResultSupport) to.getTaskParams()[0];
					if (!result.isSuccess()) {
						String hint = result.getResultMsg();
						if (TextUtils.isEmpty(hint)) {
							hint = getContext().getString(R.string.error_net_message);
						}
						Toast.makeText(getContext(), hint, Toast.LENGTH_SHORT).show();
					}
				}
				updateDefaultAddress();
				onRefresh(true);
				return to;
			}
		});
		tm.execute();
	}
	
	/**
	 * Set when login happens while the tab is not resumed; onResume consumes and resets it.
	 */
	private boolean mRequestAddressData = false;
	
	/**
	 * Always shows the loading view and fetches the address list. Afterwards, even on failure, it
	 * relabels the address and reloads the recommendations.
	 */
	private void requestAddressData() {
		TaskManager tm = new TaskManager(Utils.getStandardThreadName("load_address_data_task"));
		tm.next(new Task(Task.RunningStatus.UI_THREAD) {
			@Override
			public TaskOperation onExecute(TaskOperation to) {
				showLoadingView();
				return to;
			}
		}).next(new Task(Task.RunningStatus.WORK_THREAD) {
			
			@Override
			public TaskOperation onExecute(TaskOperation to) {
				ResultSupport result = null;
				try {
					AddressService addressService = new AddressService(getContext());
					result = addressService.addressList();
				} catch (ServiceException e) {
					e.printStackTrace();
					result = new ResultSupport(false);
					result.setResultMsg(e.getMessage());
				}
				to.setTaskParams(new Object[]{result});
				return to;
			}
		}).next(new Task(Task.RunningStatus.UI_THREAD) {
			@Override
			public TaskOperation onExecute(TaskOperation to) {
				ResultSupport result = (ResultSupport) to.getTaskParams()[0];
				if (!result.isSuccess()) {
					String hint = result.getResultMsg();
					if (TextUtils.isEmpty(hint)) {
						hint = getContext().getString(R.string.error_net_message);
					}
					Toast.makeText(getContext(), hint, Toast.LENGTH_SHORT).show();
				}
				updateDefaultAddress();
				onRefresh(true);
				return to;
			}
		});
		tm.execute();
	}
	
	/**
	 * Reads the current login state rather than the newStatus argument. On login, addresses load
	 * at once or wait for onResume; on logout, the cached addresses are cleared and the label
	 * falls back.
	 */
	private AccountManager.AccountStatusChangedListener mAccountChangedListener = new AccountManager.AccountStatusChangedListener() {
		
		@Override
		public void onLoginStatusChanged(boolean oldStatus, boolean newStatus) {
			if (DuduAccountManager.getInstance().isLogin()) {
				if (isResumed()) {
					requestAddressData();
				} else {
					mRequestAddressData = true;
				}
			} else {
				AddressDataManager.clear();
				updateDefaultAddress();
			}
		}
	};
	
	/**
	 * The constructors create address events. setProductChanged turns an event into a product
	 * event and returns it for chaining. forProductChanged is private, so only that method can set
	 * it.
	 */
	public static class EventObject {
		private boolean forProductChanged;
		public boolean productChanged;
		
		public AddressBean oldDefaultAddress;
		public AddressBean selectedAddress;
		
		public EventObject(AddressBean selectedAddress) {
			this.selectedAddress = selectedAddress;
		}
		
		public EventObject(AddressBean oldDefaultAddress, AddressBean selectedAddress) {
			this.oldDefaultAddress = oldDefaultAddress;
			this.selectedAddress = selectedAddress;
		}
		
		public EventObject setProductChanged(boolean productChanged) {
			this.productChanged = productChanged;
			this.forProductChanged = true;
			return this;
		}
	}
}
