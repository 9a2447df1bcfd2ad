/*
 * Shows the signed-in user's saved addresses in a pull-to-refresh list and opens the create or
 * edit screen for them. Loading runs as a chain of three tasks: a UI step may show a spinner, a
 * worker step calls AddressService.addressList, and a final UI step passes the list through
 * updateUI into the adapter. Flags in AddressDataManager, which other screens can set, are read in
 * onResume to choose between a full reload that also posts a default-address change event and a
 * quiet refresh.
 */
package com.pelremex.android.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.pelremex.android.R;
import com.pelremex.android.activity.home.HomeRecomTabState;
import com.pelremex.android.adapter.AddressListAdapter;
import com.pelremex.android.biz.AddressDataManager;
import com.pelremex.android.biz.bean.AddressBean;
import com.pelremex.android.biz.exception.ServiceException;
import com.pelremex.android.biz.result.ResultSupport;
import com.pelremex.android.biz.service.AddressService;
import com.pelremex.android.ui.DuduListView;
import com.pelremex.android.ui.DuduPullToRefreshListView;
import com.pelremex.android.utils.AccountManager;
import com.pelremex.android.utils.DuduAccountManager;
import com.pelremex.android.utils.Utils;
import com.lee.android.app.event.EventBusWrapper;
import com.lee.android.app.task.Task;
import com.lee.android.app.task.TaskManager;
import com.lee.android.app.task.TaskOperation;
import com.lee.android.ui.pullrefresh.PullToRefreshBase;
import com.lee.android.utils.Utility;

import java.util.ArrayList;
import java.util.List;

/**
 * 地址管理页面
 * 
 */
public class AddressManagerActivity extends ActionBarActivity {
	
	private DuduPullToRefreshListView mPullRefreshListView;

	private ListView mAddressListView;
	
	private AddressListAdapter mAddressListAdapter;
	
	/**
	 * Requires a login first. When already logged in the screen opens at once; otherwise it starts
	 * the login flow and opens the screen only when the login listener reports result code 0.
	 */
	public static void openAddressManagerActivity(final Context context) {
		DuduAccountManager accountManager = DuduAccountManager.getInstance();
		if (accountManager.isLogin()) {
			Intent i = new Intent(context, AddressManagerActivity.class);
			Utility.startActivitySafely(context, i, false);
		} else {
			accountManager.login(context, new AccountManager.OnLoginResultListener() {
				
				@Override
				public void onResult(int resultCode) {

					if (resultCode == 0) {
						Intent i = new Intent(context, AddressManagerActivity.class);
						Utility.startActivitySafely(context, i, false);
					}
				}
			});
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// If handleLogin returns true the activity closes before any layout or request is set up,
		// so none of the views below exist in that case.
		if (handleLogin()) {
			finish();
			return;
		}
		setContentView(R.layout.layout_address_manage);
		
		findViewById(R.id.address_add_new).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				openAddressAddActivity();
			}
		});
		
		mPullRefreshListView = (DuduPullToRefreshListView) findViewById(R.id.address_pull_refresh_list_view);
		// Only pull-down refresh is turned on, so onLoadMore is never reached through pulling up
		// or scrolling.
		mPullRefreshListView.setPullRefreshEnabled(true);
		mPullRefreshListView.setScrollLoadEnabled(false);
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
		
		mAddressListAdapter = new AddressListAdapter(this);
		mAddressListView = mPullRefreshListView.getRefreshableView();
		mAddressListView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		mAddressListView.setAdapter(mAddressListAdapter);
		mAddressListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The adapter holds the list built by updateUI, so position maps straight into it
				// with the default address at index 0.
				AddressBean adb = (AddressBean) mAddressListAdapter.getItem(position);
				openAddressEditActivity(adb);
			}
		});
		requestAddressDataAsync(true, false);
	}

	private void onRefresh() {
		
		requestAddressDataAsync(false, false);
	}

	/**
	 * Has no body; paging is not used for addresses.
	 */
	private void onLoadMore() {
		
	}
	
	@Override
	protected void onResume() {

		super.onResume();
		// The request flag is cleared before reloading so it triggers only one reload. That reload
		// shows the spinner and posts the default-address event. The else branch reloads quietly
		// and posts no event.
		if (AddressDataManager.isRequestData()) {
			AddressDataManager.setRequestData(false);
			requestAddressDataAsync(true, true);
		} else if (AddressDataManager.isDataChanged()) {
			onRefresh();
		}
		
	}
	
	/**
	 * showLoading shows and hides the spinner around the request. defaultAddressChanged makes the
	 * last step post the old and new default address on the event bus once the reply is handled.
	 */
	private void requestAddressDataAsync(final boolean showLoading, 
			final boolean defaultAddressChanged) {
		
		new TaskManager(Utils.getStandardThreadName("load_address_data_task"))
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
				ResultSupport result = null;
				try {
					AddressService addressService = 
							new AddressService(getApplication());
					// A ServiceException is turned into a failed ResultSupport that carries the
					// exception message. The UI step therefore always receives one result object.
					result = addressService.addressList();
				} catch (ServiceException e) {
					e.printStackTrace();
					result = new ResultSupport(false);
					result.setResultMsg(e.getMessage());
				}
				operation.setTaskParams(new Object[] {result});
				return operation;
			}
		})
		.next(new Task(Task.RunningStatus.UI_THREAD) {
			
			@Override
			public TaskOperation onExecute(TaskOperation operation) {
				if (showLoading) {
					
					dismissLoadingView();
				}
				// Both pull states are reset after every reply, success or failure, so the list
				// never stays stuck in its refreshing state.
				mPullRefreshListView.onPullDownRefreshComplete();
				mPullRefreshListView.onPullUpRefreshComplete();
				long time = System.currentTimeMillis();
				mPullRefreshListView.setLastUpdatedLabel(Utility.formatDateTime(time));
				
				Object[] result = operation.getTaskParams();
				if (result != null && result.length > 0) {
					ResultSupport support = (ResultSupport) result[0];
					if (support.isSuccess()) {
						@SuppressWarnings("unchecked")
						List<AddressBean> list = (List<AddressBean>) support.getModel("key_address_list");
						if (list != null) {
							updateUI(list);
						}
					} else {
						String errorMsg = support.getResultMsg();
						if (TextUtils.isEmpty(errorMsg)) {
							errorMsg = getString(R.string.error_net_message);
						}
						// On failure the adapter is left as it was, so earlier rows stay on screen
						// under the toast.
						Toast.makeText(getApplicationContext(), errorMsg, Toast.LENGTH_SHORT).show();
					}
				}
				
				// The empty view follows the adapter count after this reply. A failed first load
				// shows it, while a failed refresh keeps the earlier rows.
				if (mAddressListAdapter.getCount() == 0) {
					showEmptyView();
				} else {
					hideEmptyView();
				}
				
				// The event is posted whether or not the request succeeded, using whatever
				// AddressDataManager holds at that moment.
				if (defaultAddressChanged) {
					EventBusWrapper.post(new HomeRecomTabState.EventObject(
							AddressDataManager.getOldDefaultAddress(), 
							AddressDataManager.getDefaultAddressBean()));
				}
				return operation;
			}
		})
		.execute();
		
	}
	
	private void openAddressAddActivity() {
		
		boolean setDefOnSucceed = false;
		// When AddressDataManager knows of no default address, the new address is asked to become
		// the default once it is saved.
		if (AddressDataManager.getDefaultAddressBean() == null) {
			setDefOnSucceed = true;
		}
		AddressCreateOrEditActivity.createNewAddress(this, setDefOnSucceed, null);
	}
	
	private void openAddressEditActivity(AddressBean adb) {
		
		AddressCreateOrEditActivity.updateAddress(this, adb);
	}
	
	/**
	 * Builds the display order in place on the beans. Every entry with isDefault true is left out
	 * of the non-default list; only the last such entry is kept and later put at index 0.
	 * Non-defaults keep their incoming order. Example: [A, D(default), C] becomes [D, A, C], with
	 * showType true on D and on A.
	 */
	private void updateUI(List<AddressBean> list) {
		
		AddressBean defAdb = null;
		
		AddressBean alternativeAdb = null;
		
		List<AddressBean> addresses = new ArrayList<AddressBean>();
		
		List<AddressBean> temp = new ArrayList<AddressBean>();
		
		for (AddressBean adb : list) {
			if (adb.isDefault()) {
				adb.setShowType(true);
				defAdb = adb;
			} else {
				adb.setShowType(false);
				addresses.add(adb);
				
				if (alternativeAdb == null) {
					
					alternativeAdb = adb;
				}
			}
		}
		
		// Non-default entries whose id equals the default's id are collected first, so the default
		// is not shown twice. They are then removed with removeAll, which matches entries through
		// AddressBean.equals.
		if (defAdb != null) {
			String defaultId = defAdb.getId();
			for (AddressBean adb : addresses) {
				if (TextUtils.equals(adb.getId(), defaultId)) {
					temp.add(adb);
				}
			}
			
			addresses.add(0, defAdb);
			if (temp.size() > 0) {
				addresses.removeAll(temp);
			}
		}
		
		// The first non-default entry in incoming order also gets showType true. With a default
		// present, two rows carry the flag.
		if (alternativeAdb != null) {
			
			alternativeAdb.setShowType(true);
		}
		
		mAddressListAdapter.setData(addresses);
	}
}
