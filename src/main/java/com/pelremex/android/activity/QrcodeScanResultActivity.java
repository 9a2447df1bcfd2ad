/*
 * Resolves a scanned code to a product page. The launch intent carries the scanned string and a
 * barcode flag. A product lookup runs only when the flag is set. It runs as a three-step task
 * chain: a loading view on the UI thread, the scan service call on a worker thread, then a
 * UI-thread step that opens the product detail or shows a toast. The worker step hands its
 * ResultSupport to the last step through the task operation's params. When the last step runs, it
 * finishes the activity whatever the outcome.
 */
package com.pelremex.android.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.pelremex.android.R;
import com.pelremex.android.biz.exception.ServiceException;
import com.pelremex.android.biz.result.ResultSupport;
import com.pelremex.android.biz.service.CommonService;
import com.pelremex.android.utils.Utils;
import com.lee.android.app.BaseActivity;
import com.lee.android.app.task.Task;
import com.lee.android.app.task.TaskManager;
import com.lee.android.app.task.TaskOperation;
import com.lee.android.utils.Utility;

public class QrcodeScanResultActivity extends BaseActivity {

	private static final String EXTRA_KEY_RESULT = "extra_key_result";

	private static final String EXTRA_KEY_RESULT_TYPE = "extra_key_result_type";
	
	private String mResult;

	private boolean mIsBarcode;
	
	/**
	 * Only entry point that fills both extras read back in onCreate.
	 */
	public static void launchBarcodeScanResultActivity(Context context,
			String result, boolean isBarcode) {
		final Intent intent = new Intent(context,QrcodeScanResultActivity.class);
		intent.putExtra(EXTRA_KEY_RESULT, result);
		intent.putExtra(EXTRA_KEY_RESULT_TYPE, isBarcode);

		Utility.startActivitySafely(context, intent, false);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mResult = getIntent().getStringExtra(EXTRA_KEY_RESULT);
		// Defaults to false when the extra is absent, so a launch without the flag starts no
		// lookup.
		mIsBarcode = getIntent().getBooleanExtra(EXTRA_KEY_RESULT_TYPE, false);
		
		if (mIsBarcode) {
			requestProductData();
		}

	}

	@Override
	public void finish() {
		// Requests zero enter and exit animations so this screen closes without a transition.
		overridePendingTransition(0, 0);
		super.finish();
	}

	private void requestProductData() {
		new TaskManager(Utils.getStandardThreadName("request_product_id_by_barcode"))
		   .next(new Task(Task.RunningStatus.UI_THREAD) {
			@Override
			public TaskOperation onExecute(TaskOperation taskOperation) {
				showLoadingView();
				return taskOperation;
			}
		}).next(new Task(Task.RunningStatus.WORK_THREAD) {
			@Override
			public TaskOperation onExecute(TaskOperation taskOperation) {
				ResultSupport result;
				
				try {
					CommonService service = new CommonService(getApplicationContext());
					result = service.scan(mResult);
				} catch (ServiceException e) {
					e.printStackTrace();
					result = new ResultSupport(false);
					result.setResultMsg(e.getMessage());
				}
				
				// The single result object is passed as params[0] to the next UI-thread step.
				taskOperation.setTaskParams(new Object[]{result});
				return taskOperation;
			}
		}).next(new Task(Task.RunningStatus.UI_THREAD) {
			@Override
			public TaskOperation onExecute(TaskOperation taskOperation) {
				try {
					Object[] params = taskOperation.getTaskParams();
					if (params != null && params.length > 0) {
						ResultSupport serviceResult = (ResultSupport) params[0];
						if (serviceResult != null && serviceResult.isSuccess()) {
							// The product id is read under the model key "key_product_id"; an
							// empty id shows a "product not found" toast.
							String productId = (String) serviceResult.getModel("key_product_id");
							
							if (!TextUtils.isEmpty(productId)) {
								ProductDetailActivity.openProductDetailActivity(QrcodeScanResultActivity.this,
										productId);
							} else {
								Toast.makeText(getApplicationContext(), 
										"未找到商品", Toast.LENGTH_SHORT).show();
							}
						} else {
							String errorMsg = serviceResult.getResultMsg();
							
							// A failure without its own message falls back to the generic network
							// error string.
							if (TextUtils.isEmpty(errorMsg)) {
								errorMsg = (getString(R.string.error_net_message));
							}

							Toast.makeText(getApplicationContext(), 
									errorMsg, Toast.LENGTH_SHORT).show();
						}
					}
				} finally {
					// In finally, so the activity closes even if the cast, the navigation or the
					// toast throws.
					finish();
				}
				
				return taskOperation;
			}
		}).execute();
	}	
	

}
