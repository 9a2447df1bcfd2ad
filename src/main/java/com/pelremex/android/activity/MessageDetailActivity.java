/*
 * Shows the content of one message fetched by its id. startMessageDetailActivity passes the id as
 * the "key_message_id" extra, and onCreate reads it back and either closes when it is missing or
 * loads the detail through a three-step TaskManager chain. That chain shows a loading view on the
 * UI thread, calls CommonService.messageDetail on a worker thread with the result in task param 0,
 * then shows the text back on the UI thread.
 */
package com.pelremex.android.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;
import android.widget.Toast;

import com.pelremex.android.R;
import com.pelremex.android.biz.exception.ServiceException;
import com.pelremex.android.biz.result.ResultSupport;
import com.pelremex.android.biz.service.CommonService;
import com.pelremex.android.utils.Utils;
import com.lee.android.app.task.Task;
import com.lee.android.app.task.TaskManager;
import com.lee.android.app.task.TaskOperation;
import com.lee.android.utils.Utility;

public class MessageDetailActivity extends ActionBarActivity {

	private String mMsgId;
	private TextView mContentView;

	/**
	 * The extra name must match the one read in onCreate, or the detail screen finds no id and
	 * closes.
	 */
	public static void startMessageDetailActivity(Context context, String msgId) {
		Intent it = new Intent(context, MessageDetailActivity.class);
		it.putExtra("key_message_id", msgId);
		Utility.startActivitySafely(context, it, false);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_message_detail);

		mMsgId = getIntent().getStringExtra("key_message_id");
		mContentView = (TextView) findViewById(R.id.text);

		// A null or empty id shows a toast and closes the screen without sending any request.
		if (TextUtils.isEmpty(mMsgId)) {
			Toast.makeText(this, "消息ID不能为空", Toast.LENGTH_SHORT).show();
			finish();
		} else {
			requestMessageDetail();
		}
	}

	private void requestMessageDetail() {
		new TaskManager(Utils.getStandardThreadName("delete_message_task")).next(new Task(Task.RunningStatus.UI_THREAD) {

			@Override
			public TaskOperation onExecute(TaskOperation operation) {
				showLoadingView();
				return operation;
			}
		}).next(new Task(Task.RunningStatus.WORK_THREAD) {

			@Override
			public TaskOperation onExecute(TaskOperation operation) {
				ResultSupport result = null;
				try {
					CommonService service = new CommonService(getApplicationContext());
					result = service.messageDetail(mMsgId);
				} catch (ServiceException e) {
					e.printStackTrace();
					// Service errors become a failed result holding the exception message, so the
					// last step always has param 0.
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
					String content = (String) result.getModel("content");
					mContentView.setText(content);
					// The text is set first; empty or missing content also shows the empty view.
					if (TextUtils.isEmpty(content)) {
						showEmptyView();
					}
				} else {
					String text = result.getResultMsg();
					Toast.makeText(getApplicationContext(), text, Toast.LENGTH_SHORT).show();
				}
				return operation;
			}
		}).execute();
	}
}
