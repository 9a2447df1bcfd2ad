/*
 * Builds the settings list from SettingItemBean entries and routes each tap. An item with a
 * launchable intent opens that screen; otherwise its key picks an action: logout confirmation,
 * version check, phone call dialog or cache clearing. The cache size appears as the clear-cache
 * item's sub text. It is computed on a background thread at creation and recomputed after
 * clearing, and both paths end in updateCacheSizeUI on the main thread. Beans are changed in place
 * and the list is refreshed with notifyDataSetChanged, so every sub-text update depends on the
 * adapter holding these same bean objects.
 */
package com.pelremex.android.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.pelremex.android.DuduApplication;
import com.pelremex.android.R;
import com.pelremex.android.adapter.SettingItemAdapter;
import com.pelremex.android.biz.bean.SettingItemBean;
import com.pelremex.android.biz.bean.SettingItemBean.SettingItemKey;
import com.pelremex.android.upgrade.UpgradeAgent;
import com.pelremex.android.upgrade.UpgradeAgent.OnCheckNewVersionListener;
import com.pelremex.android.utils.ApkUtils;
import com.pelremex.android.utils.DuduAccountManager;
import com.pelremex.android.utils.Utils;
import com.lee.android.app.task.Task;
import com.lee.android.app.task.TaskManager;
import com.lee.android.app.task.TaskOperation;
import com.lee.android.ui.dialog.AlertDialog;
import com.lee.android.utils.CacheManager;
import com.lee.android.utils.PathUtils;
import com.lee.android.utils.Utility;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SettingActivity extends ActionBarActivity {

	/**
	 * Resolved once in onCreate and read by both the size calculation and the clear task, which
	 * run off the main thread.
	 */
	private String mCacheDir;
	
	private SettingItemAdapter mAdapter;
	
	private ListView mItemListView;
	
	/**
	 * Created lazily on the first update tap and kept, so isChecking can block a second check
	 * while one is running.
	 */
	private UpgradeAgent mUpgradeAgent;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.layout_settings);
		
		mCacheDir = PathUtils.getCacheDirectory(this);
		mAdapter = new SettingItemAdapter(this, generateItemInfos());
		mItemListView = (ListView) findViewById(R.id.me_item_listview);
		mItemListView.setAdapter(mAdapter);
		// A transparent selector means a tapped row shows no highlight.
		mItemListView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		mItemListView.setDividerHeight(0);
		mItemListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Maps the tapped position back to its bean through the adapter.
				SettingActivity.this.onItemClick((SettingItemBean) mAdapter.getItem(position));
			}
		});
		
		// Runs after the adapter is set, because updateCacheSizeUI looks the clear-cache item up
		// in the adapter.
		calcCacheSize();
	}
	
	/**
	 * 计算出当前的缓存大小
	 */
	private void calcCacheSize() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Walking the cache directory happens on this new thread, not the UI thread.
				final long cacheSize = CacheManager.calcCacheSize(mCacheDir);
				final String sizeText = CacheManager.formatCacheSize(cacheSize);
				
				// Posted to the main handler because the adapter and list views must be changed on
				// the main thread.
				DuduApplication.getMainHandler().post(new Runnable() {
					@Override
					public void run() {
						updateCacheSizeUI(sizeText);
					}
				});
			}
		}, Utils.getStandardThreadName("calc_cache_size_task")).start();
	}
	
	/**
	 * 异步清除缓存
	 */
	private void doClearSizeTask() {
		new TaskManager(Utils.getStandardThreadName("clear_cache_task")).next(
				new Task(Task.RunningStatus.UI_THREAD) {
					@Override
					public TaskOperation onExecute(TaskOperation taskOperation) {
						showLoadingView("正在清除...");
						return taskOperation;
					}
				})
		 .next(new Task(Task.RunningStatus.WORK_THREAD) {
			 @Override
			 public TaskOperation onExecute(TaskOperation taskOperation) {
				 Utils.delay();
				 // After deleting, the size is measured again from disk, so the shown value
				 // reflects what is actually left.
				 CacheManager.deleteDirectory(new File(mCacheDir), false);
				 long cacheSize = CacheManager.calcCacheSize(mCacheDir);
				 String sizeText = CacheManager.formatCacheSize(cacheSize);
				 taskOperation.setTaskParams(new Object[]{sizeText});

				 return taskOperation;
			 }
		 })
		 .next(new Task(Task.RunningStatus.UI_THREAD) {
			 @Override
			 public TaskOperation onExecute(TaskOperation taskOperation) {
				 dismissLoadingView();
				 
				 Object[] result = taskOperation.getTaskParams();
				 String sizeText = null;
				 
				 if (result != null && result.length > 0) {
					 sizeText = (String) result[0];
				 }
				 
				 // Falls back to a zero size text when the worker step produced nothing.
				 if (TextUtils.isEmpty(sizeText)) {
					 sizeText = "0.00 B";
				 }

				 
				 updateCacheSizeUI(sizeText);
				 return taskOperation;
			 }
		 }).execute();
	}
	
	/**
	 * 更新缓存大小的UI
	 */
	private void updateCacheSizeUI(String sizeText) {
		// If the list has no clear-cache item, the size text is dropped without error.
		SettingItemBean item = mAdapter.findItemByKey(SettingItemKey.CLEAR_CACHE);
		if (item != null) {
			item.setSubText(sizeText);
			mAdapter.notifyDataSetChanged();
		}
	}
	
	private void onItemClick(SettingItemBean itemInfo) {
		Intent intent = itemInfo.getIntent();
		// Short-circuits. With no intent, the key decides at once; with an intent, the key is used
		// only if the launch returns false. For example, the about item has AboutActivity set and
		// opens it, while the clear-cache item has no class and goes to clearCache().
		if (intent == null ||
			!Utility.startActivitySafely(this,intent,false)) {
			if (SettingItemKey.LOGOUT == itemInfo.getKey()) {
				logout();
			} else if (SettingItemKey.UPDATE == itemInfo.getKey()) {
				checkNewVersion();
			} else if (SettingItemKey.SERVICES == itemInfo.getKey()) {
				callCustomService();
			} else if (SettingItemKey.CLEAR_CACHE == itemInfo.getKey()) {
				clearCache();
			}
		}
	}
	
	private void logout() {
		String message;
		// The confirmation names the account when the session holds a username; otherwise it uses
		// a generic message.
		String userName = DuduAccountManager.getInstance().getSession("account_username");
		if (TextUtils.isEmpty(userName)) {
			message = "确认要退出帐号吗？";
		} else {
			message = String.format("确认要退出%s帐号吗？", userName);
		}
		
		new AlertDialog.Builder(this).setTitle("退出登录")
		 .setMessage(message)
		 .setNegativeButton(R.string.cancel_text, null)
		 .setPositiveButton(R.string.confirm_text,
				 new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Logout runs only on the positive button; the negative button has no listener and
				// takes no action.
				DuduAccountManager.getInstance().logout();
				SettingActivity.this.finish();
			}
		}).show();
	}
	
	/**
	 * 检查新的版本
	 */
	private void checkNewVersion() {
		if (mUpgradeAgent == null) {
			mUpgradeAgent = new UpgradeAgent(this);
		}
		
		// While a check is in progress, further taps on the update item do nothing.
		if (!mUpgradeAgent.isChecking()) {
			final SettingItemBean item = 
					mAdapter.findItemByKey(SettingItemKey.UPDATE);
			
			// Shows a "checking" label before the asynchronous check starts.
			item.setSubText("正在检查...");
			mAdapter.notifyDataSetChanged();
			
			mUpgradeAgent.checkNewVersion(new OnCheckNewVersionListener() {
				
				@Override
				public void onError(String errorMsg) {
					// On error, the label is restored to "check new version" and a toast is shown,
					// using a network error text when the agent gives no message.
					if (item != null) {
						item.setSubText("检查新版本");
						mAdapter.notifyDataSetChanged();
					}
					
					if (TextUtils.isEmpty(errorMsg)) {
						errorMsg = "网络异常，请稍后重试";
					}
					
					Toast.makeText(SettingActivity.this, errorMsg, 
							Toast.LENGTH_SHORT).show();
				}
				
				@Override
				public void onCheckFinished(boolean hasNewVersion) {
					if (hasNewVersion) {
						item.setSubText("检查新版本");
						mAdapter.notifyDataSetChanged();
					} else {
						if (item != null) {
							// When already up to date, the label shows the installed version name,
							// or a plain "already latest" text if no name is found.
							final String versionName = ApkUtils.getVersionName(SettingActivity.this);
							if (!TextUtils.isEmpty(versionName)) {
								item.setSubText("已是最新版本 v" + versionName);
							} else {
								item.setSubText("已是最新版本");
							}
							mAdapter.notifyDataSetChanged();
						}
						
						Toast.makeText(SettingActivity.this, 
								"你的版本已经是最新的了", Toast.LENGTH_SHORT).show();
					}
				}
			});
		}
	}
	
	private void callCustomService() {
		String message = "确认要拨打 400-000-0000 号码吗？";
		new AlertDialog.Builder(this).setTitle("拨打电话").setMessage(message)
		 .setNegativeButton(R.string.cancel_text, null)
		 .setPositiveButton(R.string.confirm_text,
				 new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// ACTION_CALL places the call directly rather than opening the dialer, so it needs
				// the platform's call permission.
				Intent intent = new Intent(Intent.ACTION_CALL);
				// Dashes are stripped before the number is put into the tel: URI.
				String number = "400-000-0000".replace("-", "");
				Uri data = Uri.parse("tel:" + number);
				intent.setData(data);
				Utility.startActivitySafely(SettingActivity.this, intent, false);
			}
		 }).show();
	}
	
	private void clearCache() {
		new AlertDialog.Builder(this).setTitle("清除缓存")
		 .setMessage("确认要清除缓存吗？")
		 .setNegativeButton(R.string.cancel_text, null)
		 .setPositiveButton(R.string.confirm_text,
				 new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Clearing runs only after confirmation, and it runs as an asynchronous task.
				doClearSizeTask();
			}
		}).show();
	}
	
	/**
	 * Builds all beans, but only about, feedback, clear cache, update and, when logged in, logout
	 * are added to the list, in that order.
	 */
	private List<SettingItemBean> generateItemInfos() {
		ArrayList<SettingItemBean> itemInfos = new ArrayList<SettingItemBean>();
		
		SettingItemBean about = new SettingItemBean().setKey(SettingItemKey.ABOUT);
		SettingItemBean help = new SettingItemBean().setKey(SettingItemKey.HELP);
		SettingItemBean feedback = new SettingItemBean().setKey(SettingItemKey.FEEDBACK);
		SettingItemBean clearcache = new SettingItemBean().setKey(SettingItemKey.CLEAR_CACHE);
		
		SettingItemBean services = new SettingItemBean().setKey(SettingItemKey.SERVICES);
		SettingItemBean update = new SettingItemBean().setKey(SettingItemKey.UPDATE);
		SettingItemBean logout = new SettingItemBean().setKey(SettingItemKey.LOGOUT);
		
		about.setText(getString(R.string.me_about)).setIconResId(R.drawable.my_aboutus_icon)
			 .setClass(this, AboutActivity.class)
			 .setTopShowSpace(true);
		
		help.setText(getString(R.string.me_help)).setIconResId(R.drawable.my_help_icon)
			.setClass(this, HelpActivity.class);
		
		feedback.setText(getString(R.string.me_feedback)).setIconResId(R.drawable.my_feedback_icon)
			.setClass(this, FeedbackActivity.class);
		
		// The sub text starts empty and is filled once the size calculation finishes.
		clearcache.setText(getString(R.string.me_clear_cache)).setSubText("")
		 .setIconResId(R.drawable.my_cleanup_icon);
		
		services.setText(getString(R.string.me_service))
			.setSubText("400-000-0000")
			.setIconResId(R.drawable.my_service_icon)
			.setShowArrow(false);
		
		update.setText(getString(R.string.me_update))
			.setSubText("检查新版本")
			.setIconResId(R.drawable.my_update_icon)
			.setBottomShowSpace(true)
			.setShowArrow(false);
		
		logout.setText(getString(R.string.me_logout)).setShowIcon(false)
			
			.setShowTopDivider(true).setShowBottomDivider(true)
			.setShowArrow(false);
			
		
		itemInfos.add(about);
		itemInfos.add(feedback);
		itemInfos.add(clearcache);
		
		itemInfos.add(update);
		
		// Login state is checked only here, when the list is built in onCreate, so logging in
		// later does not add the logout row.
		if (DuduAccountManager.getInstance().isLogin()) {
			itemInfos.add(logout);
		}
		
		return itemInfos;
	}
	

}
