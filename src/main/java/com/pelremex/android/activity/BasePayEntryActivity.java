/*
 * Checks a payment's result by polling a server after a pay flow, then closes the screen.
 * checkPayResultTask(tradeNo, apiUrl) sets up the PayService and a background looper thread on
 * first use, then queues the first check. Each check runs on that thread and either re-queues
 * itself ten seconds later or hands a success or timeout outcome to handleResult. handleResult
 * moves to the main thread, shows a toast, sets mCanFinished and calls finish(). finish() acts
 * only when that flag is set and posts a ProductPayActivity.EventObject when it does.
 */
package com.pelremex.android.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;
import android.widget.Toast;

import com.pelremex.android.DuduApplication;
import com.pelremex.android.biz.exception.ServiceException;
import com.pelremex.android.biz.result.ResultSupport;
import com.pelremex.android.biz.service.PayService;
import com.pelremex.android.utils.Utils;
import com.lee.android.app.BaseActivity;
import com.lee.android.app.event.EventBusWrapper;

public abstract class BasePayEntryActivity extends BaseActivity {
	
	private Handler mHandler = null;
	private HandlerThread mHandlerThread = null;
	private PayService mPayService = null;
	
	private boolean mHasInited = false;
	private boolean mCanFinished = false;
	/**
	 * Failed-poll counter shared across the activity. It starts at 1 and allows retries while it
	 * is at most 6, so one immediate check plus up to six retries ten seconds apart run before a
	 * timeout result.
	 */
	private int mCheckPayResultTimes = 1;
	
	/**
	 * Default endpoint, used unless a caller passes a non-empty apiUrl.
	 */
	private String mAPIUrl = "https://gateway.shop.example/api/order/ispayed";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Disable the transition animation
		overridePendingTransition(0, 0);
	}
	
	public void checkPayResultTask(String tradeNo, String apiUrl) {
		
		// With no trade number there is nothing to poll, so the flag is set first; without it the
		// finish() override below would ignore the call.
		if (TextUtils.isEmpty(tradeNo)) {
			
			Toast.makeText(this, "\u652f\u4ed8\u5931\u8d25", Toast.LENGTH_SHORT).show();
			mCanFinished = true;
			finish();
			
		} else {
		
			// Only the first call builds the service and thread; later calls reuse them and keep
			// the retry counter where it was.
			if(mHasInited == false) {
				
				mPayService = new PayService(this);
				
				mHandlerThread = new HandlerThread(
						Utils.getStandardThreadName("check_pay_result_task"));
				mHandlerThread.start();
				mHandler = new Handler(mHandlerThread.getLooper());
				mHasInited = true;
			}

			if (!TextUtils.isEmpty(apiUrl)) {
				
				mAPIUrl = apiUrl;
			}
			
			showLoadingView("\u6b63\u5728\u786e\u8ba4\u652f\u4ed8\u7ed3\u679c...");
			
			checkPayResultTask(tradeNo, 0L);
		}
	}
	
	
	@Override
	protected void onDestroy() {
	
		super.onDestroy();
		
		if (mHandlerThread != null) {
			
			mHandlerThread.quit();
		}
	}

	@Override
	public void finish() {
		
		// Every finish, including ones from framework code, is ignored until a result has set
		// mCanFinished. Once set, each finish through here posts the payment event.
		if (mCanFinished) {
		
			super.finish();
			// Disable the transition animation
			overridePendingTransition(0, 0);
			EventBusWrapper.post(new ProductPayActivity.EventObject(true));
		}
	}
	
	/**
	 * Closes without waiting for a result and without posting the payment event, because it calls
	 * the base finish() directly.
	 */
	public void forceFinish() {
		
		mCanFinished = true;
		super.finish();
		overridePendingTransition(0, 0);
	}
	
	
	/**
	 * Called from the polling thread; the toast and finish() are posted to the main thread.
	 */
	private void handleResult(final boolean succeed) {
		
		DuduApplication.getMainHandler().post(new Runnable() {
			
			@Override
			public void run() {

				if (succeed) {
					Toast.makeText(getApplicationContext(), "\u652f\u4ed8\u6210\u529f", Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(getApplicationContext(), "\u652f\u4ed8\u8d85\u65f6", Toast.LENGTH_SHORT).show();
				}
				
				mCanFinished = true;
				finish();
			}
		});
	}
	
	private void checkPayResultTask(final String tradeNo, long delayMillis) {
		
		Runnable checkPayResultTask = new Runnable() {
			
			@Override
			public void run() {
				
				try {
					
					ResultSupport result = mPayService.checkPayResult(mAPIUrl, tradeNo);
					
					if (result != null) {
						
						if (result.isSuccess()) {
							
							// A successful check waits one second on the polling thread before
							// reporting.
							Utils.sleep(1000L);
							handleResult(true);
							
						} else {
							
							// Counter 1 through 6 schedules another poll. On the seventh failed
							// check the counter is 7, so a timeout is reported.
							if (mCheckPayResultTimes <= 6) {
									
								// Poll again in 10 seconds
								mCheckPayResultTimes++;
								checkPayResultTask(tradeNo, 10000L);
							} else {
								
								handleResult(false);
							}
						}
						
					} else {
						
						handleResult(false);
					}
					
				} catch (ServiceException e) {
					e.printStackTrace();
					handleResult(false);
				}
			}
		};
		
		// Builds the thread if the private entry point runs before the public one has set it up.
		if (mHandlerThread == null) {
			
			mHandlerThread = new HandlerThread(
					Utils.getStandardThreadName("check_pay_result_task"));
			mHandlerThread.start();
			mHandler = new Handler(mHandlerThread.getLooper());
		}
		
		if (delayMillis == 0L) {
			
			mHandler.post(checkPayResultTask);
		} else {
			
			mHandler.postDelayed(checkPayResultTask, delayMillis);
		}
	}
}
