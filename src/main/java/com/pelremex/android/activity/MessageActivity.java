/*
 * Shows a pull-to-refresh list of messages loaded page by page from CommonService, and lets the
 * user open one, delete one, delete all, or mark all as read. Every server call runs as a
 * three-step TaskManager chain: a UI step that shows a loading view, a worker step that calls the
 * service and stores a ResultSupport as task param 0, and a UI step that reads it back and updates
 * the list. mMessageList is shared by the activity and its adapter, and mLastId carries the paging
 * cursor from one request to the next.
 */
package com.pelremex.android.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.pelremex.android.R;
import com.pelremex.android.biz.bean.MessageBean;
import com.pelremex.android.biz.exception.ServiceException;
import com.pelremex.android.biz.result.ResultSupport;
import com.pelremex.android.biz.service.CommonService;
import com.pelremex.android.ui.DuduListView;
import com.pelremex.android.ui.DuduPullToRefreshListView;
import com.pelremex.android.ui.MessageItemView;
import com.pelremex.android.utils.Utils;
import com.lee.android.app.ActionBar;
import com.lee.android.app.task.Task;
import com.lee.android.app.task.TaskManager;
import com.lee.android.app.task.TaskOperation;
import com.lee.android.ui.dialog.AlertDialog;
import com.lee.android.ui.menu.MenuItem;
import com.lee.android.ui.pullrefresh.PullToRefreshBase;
import com.lee.android.utils.Utility;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 消息列表
 */
public class MessageActivity extends ActionBarActivity {

	private DuduPullToRefreshListView mPullRefreshListView;
	private MessageAdapter mMessageAdapter;
	/**
	 * Backing list for MessageAdapter; the activity's load code and the adapter's helpers both
	 * change it, and all of those changes run in UI-thread steps.
	 */
	private List<MessageBean> mMessageList = new ArrayList<MessageBean>();
	private CommonService mService = null;
	/**
	 * Paging cursor sent to messageList; "0" asks for the first page, and each successful load
	 * replaces it with the server's "key_lastid" value.
	 */
	private String mLastId = "0";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// When handleLogin() returns true the activity closes at once, and none of the views, the
		// adapter or the service below are created.
		if (handleLogin()) {
			finish();
		} else {
			setContentView(R.layout.layout_my_message);

			mService = new CommonService(this);

			mMessageAdapter = new MessageAdapter();

			mPullRefreshListView = (DuduPullToRefreshListView) findViewById(R.id.message_pull_refresh_list_view);
			// Pull-down refreshes, and loading on scroll is on while manual pull-up loading is
			// off; the pull-up callback below is routed to onLoadMore, which fetches the next page
			// with the current mLastId.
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
			listView.setAdapter(mMessageAdapter);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// The message is marked read locally before the detail screen opens, and the
					// adapter is notified only when the flag actually changed.
					MessageBean message = (MessageBean) mMessageAdapter.getItem(position);
					String msgId = message.getId();
					if (!message.isRead()) {
						message.setIsRead(1);
						mMessageAdapter.notifyDataSetChanged();
					}
					MessageDetailActivity.startMessageDetailActivity(MessageActivity.this, msgId);
				}
			});
			listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

				@Override
				public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
					MessageBean message = (MessageBean) mMessageAdapter.getItem(position);
					deleteMessage(message);
					// Returning true consumes the long press, so it does not also count as an item
					// click that would open the detail screen.
					return true;
				}
			});

			// The first load uses the full-screen loading view; refresh and load-more rely on the
			// list's own indicators instead.
			requestMessage(true, false, false);
		}

	}

	@Override
	public void onCreateOptionsMenuItems(ActionBar actionBar) {
		// Item ids 0 and 1 are matched in onOptionsMenuItemSelected below.
		actionBar.add(0, "删除所有消息");
		actionBar.add(1, "全部设为已读");
	}

	@Override
	public void onOptionsMenuItemSelected(MenuItem item) {
		if (item.getItemId() == 0) {
			// Both bulk actions ask for confirmation first; the cancel button has no listener and
			// only closes the dialog.
			new AlertDialog.Builder(this).setTitle("删除消息").setMessage("你确定要删除所有消息吗？").setNegativeButton(R.string.cancel_text, null)
					.setPositiveButton(R.string.confirm_text, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							deleteAllMessages();
						}
					}).show();
		} else if (item.getItemId() == 1) {
			new AlertDialog.Builder(this).setTitle("设为已读").setMessage("你确定要将所有的消息设置为已读吗？").setNegativeButton(R.string.cancel_text, null)
					.setPositiveButton(R.string.confirm_text, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							setAllMessageHasRead();
						}
					}).show();
		}
	}

	private void onRefresh() {
		// Refresh resets the cursor to "0" and replaces the rows; load-more keeps the cursor and
		// appends.
		requestMessage(false, true, false);
	}

	private void onLoadMore() {
		requestMessage(false, false, true);
	}

	private void deleteMessage(final MessageBean msg) {
		new AlertDialog.Builder(this).setTitle("删除消息").setMessage("你确定要删除消息吗？").setNegativeButton(R.string.cancel_text, null).setPositiveButton(R.string.confirm_text, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				requestDeleteMessage(msg);
			}
		}).show();
	}

	private void requestMessage(final boolean showLoading, final boolean pullRefresh, final boolean loadMore) {
		new TaskManager(Utils.getStandardThreadName("request_message_task")).next(new Task(Task.RunningStatus.UI_THREAD) {

			@Override
			public TaskOperation onExecute(TaskOperation operation) {
				if (showLoading) {
					showLoadingView();
				}
				if (pullRefresh) {
					// Pull-down restarts from the first page. A missing cursor is also reset: if
					// the last response had no key_lastid, mLastId is null, isEmpty is true and
					// the request asks for "0" again.
					mLastId = "0";
				}
				if (TextUtils.isEmpty(mLastId)) {
					mLastId = "0";
				}
				return operation;
			}
		}).next(new Task(Task.RunningStatus.WORK_THREAD) {

			@Override
			public TaskOperation onExecute(TaskOperation operation) {
				Utils.delay();
				ResultSupport result = null;

				try {
					// mService is reused here, while the delete and mark-read calls each build
					// their own service from the application context.
					result = mService.messageList(mLastId);
				} catch (ServiceException e) {
					e.printStackTrace();
					result = new ResultSupport(false);
					result.setResultMsg(e.getMessage());
				}
				operation.setTaskParams(new Object[] { result });
				return operation;
			}
		}).next(new Task(Task.RunningStatus.UI_THREAD) {

			@Override
			public TaskOperation onExecute(TaskOperation operation) {
				if (showLoading) {
					dismissLoadingView();
				}
				// Runs for every mode after the loading view is dismissed, so the list's refresh
				// indicators are always finished.
				updateUI(operation, pullRefresh, loadMore);
				return operation;
			}
		}).execute();
	}

	private void requestDeleteMessage(final MessageBean message) {
		new TaskManager(Utils.getStandardThreadName("delete_message_task")).next(new Task(Task.RunningStatus.UI_THREAD) {

			@Override
			public TaskOperation onExecute(TaskOperation operation) {
				// The loading view stays up until the last step dismisses it, whatever the result.
				showLoadingView("正在删除...");
				return operation;
			}
		}).next(new Task(Task.RunningStatus.WORK_THREAD) {

			@Override
			public TaskOperation onExecute(TaskOperation operation) {
				ResultSupport result = null;
				try {
					CommonService service = new CommonService(getApplicationContext());
					result = service.messageDelete(message.getId());
				} catch (ServiceException e) {
					e.printStackTrace();
					result = new ResultSupport(false);
					result.setResultMsg(e.getMessage());
				}

				operation.setTaskParams(new Object[] { result });
				return operation;
			}
		}).next(new Task(Task.RunningStatus.UI_THREAD) {

			@Override
			public TaskOperation onExecute(TaskOperation operation) {
				dismissLoadingView();
				ResultSupport result = (ResultSupport) operation.getTaskParams()[0];
				if (result.isSuccess()) {
					Toast.makeText(getApplicationContext(), "删除成功", Toast.LENGTH_SHORT).show();
					// The row is dropped only after the server confirms the delete; updateUI then
					// shows the empty view if it was the last row.
					mMessageAdapter.remove(message);
					updateUI();
				} else {
					String text = result.getResultMsg();
					Toast.makeText(getApplicationContext(), text, Toast.LENGTH_SHORT).show();
				}
				return operation;
			}
		}).execute();
	}

	private void deleteAllMessages() {
		new TaskManager(Utils.getStandardThreadName("delete_all_message_task")).next(new Task(Task.RunningStatus.UI_THREAD) {

			@Override
			public TaskOperation onExecute(TaskOperation operation) {
				showLoadingView("正在删除...");
				return operation;
			}
		}).next(new Task(Task.RunningStatus.WORK_THREAD) {

			@Override
			public TaskOperation onExecute(TaskOperation operation) {
				ResultSupport result = null;
				try {
					CommonService service = new CommonService(getApplicationContext());
					result = service.messageDeleteAll();
				} catch (ServiceException e) {
					e.printStackTrace();
					result = new ResultSupport(false);
					result.setResultMsg(e.getMessage());
				}

				operation.setTaskParams(new Object[] { result });
				return operation;
			}
		}).next(new Task(Task.RunningStatus.UI_THREAD) {

			@Override
			public TaskOperation onExecute(TaskOperation operation) {
				dismissLoadingView();
				ResultSupport result = (ResultSupport) operation.getTaskParams()[0];
				if (result.isSuccess()) {
					// Clears the shared list only on server success, then switches to the empty
					// view.
					mMessageAdapter.clear();
					updateUI();
				} else {
					String text = result.getResultMsg();
					Toast.makeText(getApplicationContext(), text, Toast.LENGTH_SHORT).show();
				}
				return operation;
			}
		}).execute();
	}

	private void setAllMessageHasRead() {
		new TaskManager(Utils.getStandardThreadName("set_all_message_read_task")).next(new Task(Task.RunningStatus.UI_THREAD) {

			@Override
			public TaskOperation onExecute(TaskOperation operation) {
				showLoadingView("正在设置...");
				return operation;
			}
		}).next(new Task(Task.RunningStatus.WORK_THREAD) {

			@Override
			public TaskOperation onExecute(TaskOperation operation) {
				ResultSupport result = null;
				try {
					CommonService service = new CommonService(getApplicationContext());
					result = service.messageAllRead();
				} catch (ServiceException e) {
					e.printStackTrace();
					result = new ResultSupport(false);
					result.setResultMsg(e.getMessage());
				}

				operation.setTaskParams(new Object[] { result });
				return operation;
			}
		}).next(new Task(Task.RunningStatus.UI_THREAD) {

			@Override
			public TaskOperation onExecute(TaskOperation operation) {
				dismissLoadingView();
				ResultSupport result = (ResultSupport) operation.getTaskParams()[0];
				if (result.isSuccess()) {
					// Only the local read flags change after the server succeeds; the list is not
					// reloaded.
					mMessageAdapter.setAllRead();
				} else {
					String text = result.getResultMsg();
					Toast.makeText(getApplicationContext(), text, Toast.LENGTH_SHORT).show();
				}
				return operation;
			}
		}).execute();
	}

	private void updateUI(TaskOperation operation, boolean pullRefresh, boolean loadMore) {
		// Both indicators are finished whatever triggered the request, so neither spinner stays
		// visible.
		mPullRefreshListView.onPullDownRefreshComplete();
		mPullRefreshListView.onPullUpRefreshComplete();

		long time = System.currentTimeMillis();
		// The label shows the time of this response and is set even when the load failed.
		mPullRefreshListView.setLastUpdatedLabel(Utility.formatDateTime(time));

		Object[] params = operation.getTaskParams();
		if (params != null) {
			ResultSupport result = (ResultSupport) params[0];
			if (result.isSuccess()) {
				Integer hasmore = (Integer) result.getModel("key_hasmore");
				mLastId = (String) result.getModel("key_lastid");
				List<MessageBean> messageList = (List<MessageBean>) result.getModel("key_message_list");
				if (messageList != null) {
					// Load-more appends to the existing rows, while the first load and refresh
					// clear them first. If the server sends no list, the current rows stay
					// unchanged.
					if (!loadMore) {
						mMessageList.clear();
					}
					mMessageList.addAll(messageList);
					mMessageAdapter.notifyDataSetChanged();
				}
				// Only the value 1 means more pages; 0, any other number or a missing key stops
				// further loading. The null check comes first, so an absent value is never
				// unboxed.
				if (hasmore != null && hasmore == 1) {
					mPullRefreshListView.setHasMoreData(true);
				} else {
					mPullRefreshListView.setHasMoreData(false);
				}
			} else {
				String text = result.getResultMsg();
				if (TextUtils.isEmpty(text)) {
					// Falls back to the generic network error text when the failure carries no
					// message.
					text = getString(R.string.error_net_message);
				}
				Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
			}
		}

		// Runs after both success and failure, so the empty view always matches the list.
		updateUI();
	}

	private void updateUI() {
		if (mMessageAdapter.getCount() == 0) {// 无消息
			showEmptyView();
			// An empty list also turns off load-more, so scrolling to the bottom does not keep
			// sending requests.
			mPullRefreshListView.setHasMoreData(false);
		} else {
			hideEmptyView();
		}
	}

	/**
	 * Adapter over the activity's mMessageList; each helper changes that list in place and then
	 * calls notifyDataSetChanged so the ListView redraws.
	 */
	private class MessageAdapter extends BaseAdapter {

		public void remove(MessageBean msg) {
			// Notifies only when List.remove found a matching entry; a message that is not in the
			// list changes nothing.
			if (mMessageList.remove(msg)) {
				notifyDataSetChanged();
			}
		}

		public void clear() {
			mMessageList.clear();
			notifyDataSetChanged();
		}

		public void setAllRead() {
			Iterator<MessageBean> iterator = mMessageList.iterator();
			while (iterator.hasNext()) {
				MessageBean bean = iterator.next();
				bean.setIsRead(1);
			}
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return mMessageList.size();
		}

		@Override
		public Object getItem(int position) {
			return mMessageList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0; the click listeners look messages up by position instead.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			MessageBean message = mMessageList.get(position);
			// Recycled rows are cast to MessageItemView, so every row view must be of that type;
			// setData rebinds it to this position's message.
			if (convertView == null) {
				convertView = new MessageItemView(MessageActivity.this);
			}
			MessageItemView messageItemView = (MessageItemView) convertView;
			messageItemView.setData(message, position);
			return convertView;
		}
	}

}
