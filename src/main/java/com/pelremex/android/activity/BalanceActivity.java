/*
 * Shows the logged-in user's account balance, fetched once through CommonService.balance in a
 * chain of tasks: the spinner on the UI thread, the call on a worker thread, the result back on
 * the UI thread. A failure keeps the preset value and shows a toast.
 */
package com.pelremex.android.activity;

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

public class BalanceActivity extends ActionBarActivity {
	
	private TextView mBalanceTextView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// If handleLogin returns true, the activity closes before any view is set up.
		if (handleLogin()) {
			finish();
			return;
		}
		setContentView(R.layout.layout_balance);
		mBalanceTextView = (TextView) findViewById(R.id.balance_value);
		// Preset so the screen shows a number even when the request fails or returns an empty
		// balance.
		mBalanceTextView.setText("0.00");
		requestBalance();
	}
	
	private void requestBalance() {
		
		new TaskManager(Utils.getStandardThreadName("request_balance_task"))
		.next(new Task(Task.RunningStatus.UI_THREAD) {
			
			@Override
			public TaskOperation onExecute(TaskOperation operation) {
				showLoadingView();
				return operation;
			}
		})
		.next(new Task(Task.RunningStatus.WORK_THREAD) {
			
			@Override
			public TaskOperation onExecute(TaskOperation operation) {
				ResultSupport result = null;
				try {
					
					CommonService service = new CommonService(BalanceActivity.this);
					// A ServiceException becomes a failed ResultSupport with its message, so the
					// final step gets a result object.
					result = service.balance();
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
				dismissLoadingView();
				String errorMsg = null;
				Object[] result = operation.getTaskParams();
				if (result != null && result.length > 0) {
					
					ResultSupport support = (ResultSupport) result[0];
					if (support.isSuccess()) {
						
						String balance = (String) support.getModel("balance");
						// A successful reply with an empty balance leaves 0.00 on screen and sets
						// no error, so no toast appears.
						if (!TextUtils.isEmpty(balance)) {
							
							mBalanceTextView.setText(balance);
						}
					} else {
						
						errorMsg = support.getResultMsg();
						if (TextUtils.isEmpty(errorMsg)) {
							
							errorMsg = getString(R.string.error_net_message);
						}
					}
				} else {
					
					// A missing result falls back to the generic network error text, the same text
					// used for a failure with no message.
					errorMsg = getString(R.string.error_net_message);
				}
				
				if (!TextUtils.isEmpty(errorMsg)) {
					
					Toast.makeText(BalanceActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
				}
				return operation;
			}
		})
		.execute();
	}
}
