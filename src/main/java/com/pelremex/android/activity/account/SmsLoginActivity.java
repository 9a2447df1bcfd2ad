/*
 * Signs a user in with a phone number and an SMS verification code. Tapping the fetch button
 * starts a 60-second countdown that disables the button, then requests the code from LoginService
 * on a work thread and shows any error. Tapping confirm checks that both fields are non-empty and
 * submits them the same way. The countdown state lives in mLastSeconds and is driven by a runnable
 * posted on the button, which re-posts itself each second until stopCountDownTimer resets it. A
 * successful login stores the session in AppContext, reports the result, closes this screen and
 * posts a LoginObject so LoginActivity, which opened it, closes as well.
 */
package com.pelremex.android.activity.account;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.pelremex.android.AppContext;
import com.pelremex.android.R;
import com.pelremex.android.activity.ActionBarActivity;
import com.pelremex.android.biz.exception.ServiceException;
import com.pelremex.android.biz.result.ResultSupport;
import com.pelremex.android.biz.service.LoginService;
import com.pelremex.android.utils.DuduAccountManager;
import com.pelremex.android.utils.Utils;
import com.lee.android.app.event.EventBusWrapper;
import com.lee.android.app.task.Task;
import com.lee.android.app.task.TaskManager;
import com.lee.android.app.task.TaskOperation;
import com.lee.android.utils.PhoneNumberUtils;

public class SmsLoginActivity extends ActionBarActivity {

	/**
	 * Seconds the fetch button stays disabled; stopCountDownTimer puts mLastSeconds back to this
	 * value.
	 */
	private static final int COUNT_DOWN_TIME = 60;

	/**
	 * Button text colours for the clickable state here and the counting-down state below.
	 */
	private static final int TEXT_COLOR_ENABLE = Color
			.parseColor("#2d353a");

	private static final int TEXT_COLOR_DISABLE = Color
			.parseColor("#a8b0b5");

	private EditText mPhoneNumEditText;
	private EditText mVerifyCodeEditText;

	private TextView mVerifyCodeTextView;
	private TextView mLoginConfirmView;

	private LoginService mLoginService;

	/**
	 * Counts down from COUNT_DOWN_TIME to 0.
	 */
	private int mLastSeconds = COUNT_DOWN_TIME;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_login_sms);
		mPhoneNumEditText = (EditText) findViewById(R.id.phone_number);
		mVerifyCodeEditText = (EditText) findViewById(R.id.verify_code);
		mVerifyCodeTextView = (TextView) findViewById(R.id.fetch_verify_code);
		mLoginConfirmView = (TextView) findViewById(R.id.login_confirm);

		mVerifyCodeTextView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onSendSms();
			}

		});

		mLoginConfirmView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onLoginSubmit();

			}
		});
		// Prefills the phone field with the number PhoneNumberUtils reads, when it finds one.
		String phoneNumber = PhoneNumberUtils.getPhoneNumber(this);
		if (!TextUtils.isEmpty(phoneNumber)) {
			mPhoneNumEditText.setText(phoneNumber);
		}

		mLoginService = new LoginService(this);
	}

	@Override
	protected void onDestroy() {
		// Stopping before super removes any pending tick, so the runnable does not keep touching
		// the button after the screen is gone.
		stopCountDownTimer();
		super.onDestroy();
	}

	// Ticks once a second until the countdown runs out
	private Runnable mCountDownTimerRunable = new Runnable() {

		@Override
		public void run() {
			// Trace: the button first shows 60, and each tick lowers the value and shows it again,
			// so 59 down to 0 appear one second apart; the tick after 0 resets to 60 and
			// re-enables the button, about 61 seconds in all.
			if (mLastSeconds <= 0) {
				stopCountDownTimer();
			} else {
				--mLastSeconds;
				startCountDownTimer();
			}
		}

	};

	@Override
	public void onBackPressed() {
        super.onBackPressed();
        // -2 reports a cancelled login
        DuduAccountManager.handleLoginResult(-2);

	}

	private void onSendSms() {
		// Only emptiness is checked after trimming; no format check is made here.
		String phoneNumber = mPhoneNumEditText.getText().toString().trim();

		if (TextUtils.isEmpty(phoneNumber)) {
			Toast.makeText(this, R.string.login_phone_number_empty_hint_text,
					Toast.LENGTH_SHORT).show();
		} else {
			sendSms(phoneNumber);
		}

	}

	private void onLoginSubmit() {
		String phoneNumber = mPhoneNumEditText.getText().toString().trim();
		String verifyCode = mVerifyCodeEditText.getText().toString().trim();

		// The phone field is checked first, so with both fields empty only the phone hint appears.
		if (TextUtils.isEmpty(phoneNumber)) {
			Toast.makeText(this, R.string.login_phone_number_empty_hint_text,
					Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(verifyCode)) {
			Toast.makeText(this, R.string.login_verify_code_empty_hint_text,
					Toast.LENGTH_SHORT).show();
		} else {
			loginSubmit(phoneNumber, verifyCode);
		}
	}

	private void startCountDownTimer() {
		// A disabled button takes no clicks, which keeps a second request and a second tick chain
		// from starting while a countdown runs.
		mVerifyCodeTextView.setEnabled(false);
		String format = getString(R.string.login_refetch_verify_code_text);
		mVerifyCodeTextView.setText(String.format(format, mLastSeconds));
		mVerifyCodeTextView.setTextColor(TEXT_COLOR_DISABLE);
		// Each call posts one tick, and the runnable calls back into this method to schedule the
		// next.
		mVerifyCodeTextView.postDelayed(mCountDownTimerRunable, 1000);
	}

	private void stopCountDownTimer() {
		mLastSeconds = COUNT_DOWN_TIME;
		mVerifyCodeTextView.setEnabled(true);
		mVerifyCodeTextView.setText(R.string.login_fetch_verify_code_text);
		mVerifyCodeTextView.setTextColor(TEXT_COLOR_ENABLE);
		// Removing the callback cancels a tick still queued, so a reset in the middle of the
		// countdown does not resume it.
		mVerifyCodeTextView.removeCallbacks(mCountDownTimerRunable);
	}

	private void sendSms(final String phoneNumber) {
		final TaskManager taskManager = new TaskManager(
				Utils.getStandardThreadName("send_verify_code_sms"));
		// The countdown starts on the UI thread before the request is sent, and the last step only
		// shows a toast on failure; the countdown is not stopped whatever the result.
		taskManager
				.next(new Task(Task.RunningStatus.UI_THREAD) {

					@Override
					public TaskOperation onExecute(TaskOperation operation) {
						startCountDownTimer();
						return operation;
					}
				})
				.next(new Task(Task.RunningStatus.WORK_THREAD) {

					@Override
					public TaskOperation onExecute(TaskOperation operation) {
						try {
							ResultSupport result = mLoginService
									.sendSms(phoneNumber);
							operation.setTaskParams(new Object[] { result });
						} catch (ServiceException e) {
							e.printStackTrace();
							// A thrown ServiceException becomes a result with code -1 and the
							// exception's message, so the next step shows it like a server error.
							ResultSupport result = new ResultSupport(false);
							result.setResultCode(-1);
							result.setResultMsg(e.getMessage());
							operation.setTaskParams(new Object[] { result });
						}
						return operation;
					}
				})
				.next(new Task(Task.RunningStatus.UI_THREAD) {

					@Override
					public TaskOperation onExecute(TaskOperation operation) {
						Object[] params = operation.getTaskParams();
						if (params != null && params.length > 0) {
							ResultSupport result = (ResultSupport) params[0];
							if (result != null) {
								int errorNo = result.getResultCode();
								String errorMsg = result.getResultMsg();
								// A success shows nothing; the user waits for the SMS while the
								// countdown runs.
								if (errorNo != 0) {
									Toast.makeText(SmsLoginActivity.this,
											errorMsg, Toast.LENGTH_SHORT)
											.show();
								}
							}
						}
						return operation;
					}
				}).execute();
	}

	private void loginSubmit(final String phoneNumber, final String verifyCode) {
		final TaskManager taskManager = new TaskManager(Utils.getStandardThreadName("login_submit"));
		taskManager
		.next(new Task(Task.RunningStatus.WORK_THREAD) {

			@Override
			public TaskOperation onExecute(TaskOperation operation) {
				try {
					// The result, whether from the server or built from the exception, travels to
					// the UI step as the single task param.
					ResultSupport result = mLoginService.loginSubmit(phoneNumber, verifyCode);
					operation.setTaskParams(new Object[] { result });
				} catch (ServiceException e) {
					e.printStackTrace();
					// A failed request is handed on as a failed result, so its message is shown.
					ResultSupport result = new ResultSupport(false);
					result.setResultCode(-1);
					result.setResultMsg(e.getMessage());
					operation.setTaskParams(new Object[] { result });
				}
				return operation;
			}
		})
		.next(new Task(Task.RunningStatus.UI_THREAD) {
			@Override
			public TaskOperation onExecute(TaskOperation operation) {
				Object[] params = operation.getTaskParams();
				if (params != null && params.length > 0) {
					ResultSupport result = (ResultSupport) params[0];

					handerLoginSubmitResult(result);

				}
				return operation;
			}
		}).execute();
    }

	private void handerLoginSubmitResult(ResultSupport result) {
		if (result != null) {
			int errorNo = result.getResultCode();
			String errorMsg = result.getResultMsg();
			// Code 0 with an empty token is still treated as a failed login.
			if (errorNo == 0) {
				String token = (String) result.getModel("token");
				String uid = (String) result.getModel("uid");
				String username = (String) result.getModel("username");
				String phone = (String) result.getModel("phone");
				if (TextUtils.isEmpty(token)) {
					Toast.makeText(this, R.string.login_failed_text, Toast.LENGTH_SHORT).show();
				} else {
					// Read before AppContext changes so listeners get the old and the new state;
					// the new one is always true here since the token was checked non-empty.
					boolean preLoginStatus = DuduAccountManager.getInstance().isLogin();
					boolean curLoginStatus = !TextUtils.isEmpty(token);
					
					AppContext appContext = AppContext.getInstance();
					appContext.setToken(token);
					appContext.setUserId(uid);
					appContext.setUserName(username);
					appContext.setPhone(phone);
					DuduAccountManager.getInstance().notifyAllLoginStatusChangedListeners(
							preLoginStatus, curLoginStatus);
					
			        // Posted so handleLoginResult, finish and the event run on a later pass of the
			        // UI thread; the LoginObject makes the registered LoginActivity close too.
			        getWindow().getDecorView().post(new Runnable() {
					
			        	@Override
			        	public void run() {
					
							// 0 reports a successful login
							DuduAccountManager.handleLoginResult(0);
							finish();

							EventBusWrapper.post(new LoginActivity.LoginObject(true));
			        	}
					});
				}
			} else {
				Toast.makeText(this, errorMsg, Toast.LENGTH_SHORT).show();
			}
		}
    }

}
