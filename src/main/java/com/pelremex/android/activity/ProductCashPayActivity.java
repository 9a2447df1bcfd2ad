/*
 * Collects a phone number and an SMS verification code and submits a cash payment for an order
 * passed in through intent extras. Tapping the verify-code button starts a countdown on the UI
 * thread before the SMS request runs. The countdown runnable re-posts itself on the button once a
 * second until it resets. The SMS send and the payment each run as a UI, work, UI task chain that
 * passes one ResultSupport between steps. A successful payment closes this screen and posts a
 * finishing event, which OrderDetailActivity listens for to close itself.
 */
package com.pelremex.android.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.pelremex.android.R;
import com.pelremex.android.biz.exception.ServiceException;
import com.pelremex.android.biz.result.ResultSupport;
import com.pelremex.android.biz.service.LoginService;
import com.pelremex.android.biz.service.PayService;
import com.pelremex.android.utils.DuduAccountManager;
import com.pelremex.android.utils.Utils;
import com.lee.android.app.event.EventBusWrapper;
import com.lee.android.app.task.Task;
import com.lee.android.app.task.TaskManager;
import com.lee.android.app.task.TaskOperation;
import com.lee.android.utils.PhoneNumberUtils;
import com.lee.android.utils.Utility;

public class ProductCashPayActivity extends ActionBarActivity {
	private String mOrderId;
	private String mTotalPrice;
	
	private EditText mPhoneNumEditText;
	private EditText mVerifyCodeEditText;
	private TextView mVerifyCodeTextView;
	/**
	 * mLastSeconds counts down from this value and is reset to it by stopCountDownTimer, so each
	 * new countdown starts from the full 60.
	 */
	private static final int COUNT_DOWN_TIME = 60;
	private int mLastSeconds = COUNT_DOWN_TIME;
	
	private static final int TEXT_COLOR_ENABLE = Color.parseColor("#2d353a");
	private static final int TEXT_COLOR_DISABLE = Color.parseColor("#a8b0b5");
	/**
	 * One tick per second. From 60 it shows 59, 58 and so on down to 0. The next tick sees 0 and
	 * stops, so the button comes back about 61 seconds after the tap.
	 */
	private Runnable mCountDownTimerRunable = new Runnable() {
		
		@Override
		public void run() {
			if(mLastSeconds <= 0) {
				stopCountDownTimer();
			} else {
				mLastSeconds--;
				startCountDownTimer();
			}
		}
	};

	/**
	 * The extra keys must match those read in onCreate. aOrderNo and aBalanceText are only
	 * displayed, while aOrderId is what the payment request uses.
	 */
	public static void startProductCashPayActivity(Context context, String aOrderId, String aOrderNo, String aTotalPrice, boolean isTelLogin, String aBalanceText) {
		Intent intent = new Intent(context, ProductCashPayActivity.class);
		intent.putExtra("key_orderId", aOrderId);
		intent.putExtra("key_orderNo", aOrderNo);
		intent.putExtra("key_totalPrice", aTotalPrice);
		intent.putExtra("key_hasPhone", isTelLogin);
		intent.putExtra("key_balance", aBalanceText);
		
		Utility.startActivitySafely(context, intent, false);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.layout_cash_pay);
		
		mOrderId = getIntent().getStringExtra("key_orderId");
		mTotalPrice = getIntent().getStringExtra("key_totalPrice");
		String aOrderNo = getIntent().getStringExtra("key_orderNo");
		String aBalanceText = getIntent().getStringExtra("key_balance");
		boolean hasPhone = getIntent().getBooleanExtra("key_hasPhone", false);
		
		TextView orderTextView = (TextView) findViewById(R.id.order_id_text);
		TextView priceTextView = (TextView) findViewById(R.id.total_price_text);
		orderTextView.setText(aOrderNo);
		priceTextView.setText(Utils.foramtPriceText(mTotalPrice));
		// A missing balance is shown as "0.00" rather than passing null to the formatter.
		if(TextUtils.isEmpty(aBalanceText)) {
			aBalanceText = "0.00";
		}
		((TextView) findViewById(R.id.balance_text)).setText(Utils.foramtPriceText(aBalanceText));
		
		mPhoneNumEditText = (EditText) findViewById(R.id.phone_number);
		mVerifyCodeEditText = (EditText) findViewById(R.id.verify_code);
		mVerifyCodeTextView = (TextView) findViewById(R.id.fetch_verify_code);
		
		mVerifyCodeTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onSendSms();
			}
		});
		
		findViewById(R.id.confirm_pay).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doPay();
			}
		});
		
		// For a phone login the session's account number fills the field before it is hidden, so
		// onSendSms and doPay still read a number the user cannot edit. Otherwise the device
		// number is pre-filled when one is available and the field stays visible.
		if(hasPhone) {
			final String phoneNumber = DuduAccountManager.getInstance().getSession("account_username");
			mPhoneNumEditText.setText(phoneNumber);
			
			findViewById(R.id.login_phone_number_ic).setVisibility(View.GONE);
			findViewById(R.id.divider1).setVisibility(View.GONE);
			findViewById(R.id.phone_number).setVisibility(View.GONE);
		    findViewById(R.id.divider2).setVisibility(View.GONE);
		} else {
			final String phoneNumber = PhoneNumberUtils.getPhoneNumber(this);
			if(!TextUtils.isEmpty(phoneNumber)) {
				mPhoneNumEditText.setText(phoneNumber);
			}
			findViewById(R.id.login_phone_number_ic).setVisibility(View.VISIBLE);
			findViewById(R.id.divider1).setVisibility(View.VISIBLE);
			findViewById(R.id.phone_number).setVisibility(View.VISIBLE);
		    findViewById(R.id.divider2).setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onDestroy() {
		// Stopping before super removes any pending tick, so the runnable cannot touch the button
		// after the activity is destroyed.
		stopCountDownTimer();
		
		super.onDestroy();
	}
	
	/**
	 * The only check is that the trimmed number is non-empty; its format is not validated here.
	 */
	private void onSendSms() {
		String phoneNumber = mPhoneNumEditText.getText().toString().trim();
		
		if(TextUtils.isEmpty(phoneNumber)) {
			Toast.makeText(this, R.string.login_phone_number_empty_hint_text, Toast.LENGTH_SHORT).show();
			return ;
		}
		
		sendSms(phoneNumber);
	}
	
	private void doPay() {
		//do check
		final String phoneNumber = mPhoneNumEditText.getText().toString().trim();
		final String verifyCode = mVerifyCodeEditText.getText().toString().trim();
		
		// Both fields are checked before any network work; a missing value shows a toast and
		// returns without starting the task chain.
		if(TextUtils.isEmpty(phoneNumber)) {
			Toast.makeText(this, R.string.login_phone_number_empty_hint_text, Toast.LENGTH_SHORT).show();
			return ;
		}
		
		if(TextUtils.isEmpty(verifyCode)) {
			Toast.makeText(this, R.string.login_verify_code_empty_hint_text, Toast.LENGTH_SHORT).show();
			return ;
		}
		
		new TaskManager(Utils.getStandardThreadName("do_cash_pay_task"))
		.next(new Task(Task.RunningStatus.UI_THREAD) {
			@Override
			public TaskOperation onExecute(TaskOperation preTaskOperation) {
				showLoadingView("正在支付...");
				return preTaskOperation;
			}})
		
		.next(new Task(Task.RunningStatus.WORK_THREAD) {
			@Override
			public TaskOperation onExecute(TaskOperation preTaskOperation) {
				// A ServiceException becomes an unsuccessful result carrying its message, so the
				// final step shows it after dismissing loading.
				try {
					PayService payService = new PayService(getApplicationContext());
					ResultSupport result = payService.doCashPay(mOrderId, phoneNumber, verifyCode);
					preTaskOperation.setTaskParams(new Object[]{result});
				} catch (ServiceException e) {
					e.printStackTrace();
					ResultSupport result = new ResultSupport(false);
					result.setResultMsg(e.getMessage());
					preTaskOperation.setTaskParams(new Object[]{result});
				}
				return preTaskOperation;
			}})
		
		.next(new Task(Task.RunningStatus.UI_THREAD) {
			@Override
			public TaskOperation onExecute(TaskOperation preTaskOperation) {
				dismissLoadingView();
				
				Object[] objs = preTaskOperation.getTaskParams();
				if (objs != null && objs.length > 0) {
					//获取返回执行结果
					ResultSupport result = (ResultSupport) objs[0];
					// The activity finishes and posts the finishing event before the toast. The
					// toast uses the application context because this activity is already
					// finishing.
					if(null != result && result.isSuccess()) {
						finish();
						EventBusWrapper.post(new ProductPayActivity.EventObject(true));
						Toast.makeText(getApplicationContext(), "支付成功", Toast.LENGTH_SHORT).show();
					} else {
						// A null result or an empty message falls back to the generic network
						// error string.
						String resultMsg = null != result ? result.getResultMsg() : null;
						if(TextUtils.isEmpty(resultMsg)) {
							resultMsg = getString(R.string.error_net_message);
				        }
						Toast.makeText(getApplicationContext(), resultMsg, Toast.LENGTH_SHORT).show();
					}
				}
				return preTaskOperation;
			}})
			
		.execute();
	}
	
	private void sendSms(final String phoneNumber) {
		new TaskManager(Utils.getStandardThreadName("send_verify_code_sms"))
		.next(new Task(Task.RunningStatus.UI_THREAD) {
			@Override
			public TaskOperation onExecute(TaskOperation preTaskOperation) {
				// The countdown starts before the request, so the button is disabled at once and
				// keeps counting down even if the send fails.
				startCountDownTimer();
				return preTaskOperation;
			}})
			
		.next(new Task(Task.RunningStatus.WORK_THREAD) {
			@Override
			public TaskOperation onExecute(TaskOperation preTaskOperation) {
				try {
					LoginService loginService = new LoginService(getApplicationContext());
					ResultSupport result = loginService.sendSms("https://gateway.shop.example/mall/order/cash_pay_sms", phoneNumber);
					preTaskOperation.setTaskParams(new Object[]{result});
				} catch (ServiceException e) {
					e.printStackTrace();
					ResultSupport result = new ResultSupport(false);
					// Result code -1 makes the final step's nonzero check treat the exception as a
					// failure and toast its message.
					result.setResultCode(-1);
					result.setResultMsg(e.getMessage());
					preTaskOperation.setTaskParams(new Object[]{result});
				}
				return preTaskOperation;
			}})
			
		.next(new Task(Task.RunningStatus.UI_THREAD) {
			@Override
			public TaskOperation onExecute(TaskOperation preTaskOperation) {
				Object[] objs = preTaskOperation.getTaskParams();
				if (objs != null && objs.length > 0) {
					//获取返回执行结果
					ResultSupport result = (ResultSupport) objs[0];
					if(null != result) {
						int errNo = result.getResultCode();
						String errMsg = result.getResultMsg();
						// A nonzero code shows the message; a successful send stays silent while
						// the countdown continues.
						if(errNo != 0) {
							Toast.makeText(getApplicationContext(), errMsg, Toast.LENGTH_SHORT).show();
						}
					}
				}
				return preTaskOperation;
			}})
			
		.execute();
	}
	
	/**
	 * Each call disables the button, shows the remaining seconds through the format string and
	 * schedules exactly one next tick. The runnable calls it again after decrementing, which keeps
	 * the chain going.
	 */
	private void startCountDownTimer() {
		mVerifyCodeTextView.setEnabled(false);
		String verifyCodeBtnStr = getString(R.string.login_refetch_verify_code_text);
		mVerifyCodeTextView.setText(String.format(verifyCodeBtnStr, mLastSeconds));
		mVerifyCodeTextView.setTextColor(TEXT_COLOR_DISABLE);
		mVerifyCodeTextView.postDelayed(mCountDownTimerRunable, 1000);
	}

	/**
	 * Resets the counter, re-enables the button and drops any pending tick. This is harmless when
	 * no countdown is running, as in onDestroy.
	 */
	private void stopCountDownTimer() {
		mLastSeconds = COUNT_DOWN_TIME;
		mVerifyCodeTextView.setEnabled(true);
		mVerifyCodeTextView.setText(R.string.login_fetch_verify_code_text);
		mVerifyCodeTextView.setTextColor(TEXT_COLOR_ENABLE);
		mVerifyCodeTextView.removeCallbacks(mCountDownTimerRunable);
	}
}
