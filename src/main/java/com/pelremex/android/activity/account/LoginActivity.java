/*
 * Offers two ways to sign in: a tap on the phone-number entry opens SmsLoginActivity, and a tap on
 * the Weixin entry runs an OAuth check through the social SDK, fetches the user's platform profile
 * and submits it to LoginService. The submit is a two-step task chain: the service call runs on a
 * work thread, the result is handled on the UI thread, and the result passes between them as the
 * task params. A successful result stores the token and user fields in AppContext, notifies login
 * listeners and closes the screen. The screen also listens on the event bus for a LoginObject, so
 * it closes when the SMS screen reports success.
 */
package com.pelremex.android.activity.account;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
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
import com.lee.android.app.event.Subscribe;
import com.lee.android.app.task.Task;
import com.lee.android.app.task.TaskManager;
import com.lee.android.app.task.TaskOperation;
import com.lee.android.utils.Utility;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.exception.SocializeException;
import com.umeng.socialize.weixin.controller.UMWXHandler;

import java.util.Map;

public class LoginActivity extends ActionBarActivity {
	
	/**
	 * Created in onCreate and used from the work-thread task in loginSubmit, so it must be set
	 * before either login path can run.
	 */
	private LoginService mLoginService;     
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_login_main);
		
		mLoginService = new LoginService(this);
		
		findViewById(R.id.login_phone_number).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				smsLogin();
				
			}
		});
		
		findViewById(R.id.login_weixin).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				weixinLogin();
				
			}
		});
		
		// Lets onEventMainThread receive the LoginObject that SmsLoginActivity posts after a
		// successful login; the unregister in onDestroy pairs with it so the bus drops this
		// activity once it is destroyed.
		EventBusWrapper.register(this);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();

		EventBusWrapper.unregister(this);
	}
	
	/**
	 * Closes this screen only when the posted object reports success; a LoginObject(false) leaves
	 * it open.
	 */
	@Subscribe
    public void onEventMainThread (LoginObject object) {
		if (object.mLoginSucceed) {
			finish();
		}
    }
	
	private void smsLogin() {
		Intent intent = new Intent(this, SmsLoginActivity.class);
		Utility.startActivitySafely(this, intent, false);
	}
	
	private void weixinLogin() {
		// Final so the auth callback below can reuse the same controller to fetch the profile once
		// OAuth completes.
		final UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.login");
		UMWXHandler wxHandler = new UMWXHandler(this,"YOUR_WEIXIN_APP_ID","YOUR_WEIXIN_APP_SECRET");
		// The handler is added to the SDK before doOauthVerify so the WEIXIN platform is available
		// for the check.
		wxHandler.addToSocialSDK();
		mController.doOauthVerify(this, SHARE_MEDIA.WEIXIN,
				new SocializeListeners.UMAuthListener() {

					@Override
					public void onCancel(SHARE_MEDIA platform) {
						Toast.makeText(LoginActivity.this, "授权取消", Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onComplete(Bundle value,
							SHARE_MEDIA platform) {
						Toast.makeText(LoginActivity.this, "授权完成", Toast.LENGTH_SHORT).show();
						// Profile data is only requested after authorization completes, and this
						// profile callback, not the auth callback, starts the server login.
						mController.getPlatformInfo(LoginActivity.this, SHARE_MEDIA.WEIXIN, new SocializeListeners.UMDataListener() {

							@Override
							public void onStart() {
								Toast.makeText(LoginActivity.this, "获取平台数据开始...", Toast.LENGTH_SHORT).show();
							}

							@Override
							public void onComplete(final int status, final Map<String, Object> info) {

								// Only a 200 status with a profile map submits the login; any
								// other status ends the flow with no message.
								if(status == 200 && info != null){
									loginSubmit(info);
								}
							}
						});
						
					}

					@Override
					public void onError(SocializeException e,
							SHARE_MEDIA platform) {
						Toast.makeText(LoginActivity.this, "授权错误", Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onStart(SHARE_MEDIA platform) {
						Toast.makeText(LoginActivity.this, "授权开始", Toast.LENGTH_SHORT).show();
					}
				});

	}
	
	private void loginSubmit(final Map<String, Object> info) {
		
		final TaskManager taskManager = new TaskManager(Utils.getStandardThreadName("login_submit"));
		taskManager
		.next(new Task(Task.RunningStatus.WORK_THREAD) {

			@Override
			public TaskOperation onExecute(TaskOperation operation) {
				try {
					String openid = (String) info.get("openid");
					String nickname = (String) info.get("nickname");
					// The numeric sex is sent to the service as text, so a value of 1 is passed as
					// "1".
					int sex = (Integer) info.get("sex");
					String headimageurl = (String) info.get("headimgurl");
					
					ResultSupport result = mLoginService.weixinLogin(openid, nickname, sex+"", headimageurl);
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
				// Acts only when the work step stored a result; both branches of that step store
				// exactly one.
				if (params != null && params.length > 0) {
					ResultSupport result = (ResultSupport) params[0];

					handerLoginSubmitResult(result);

				}
				return operation;
			}
		}).execute();
    }
	
	/**
	 * Result code 0 means success, yet a success with an empty token is still shown as a failed
	 * login; any other code shows the result message as a toast.
	 */
	private void handerLoginSubmitResult(ResultSupport result) {
		if (result != null) {
			int errorNo = result.getResultCode();
			String errorMsg = result.getResultMsg();
			if (errorNo == 0) {
				String token = (String) result.getModel("token");
				String uid = (String) result.getModel("uid");
				String username = (String) result.getModel("username");
				String phone = (String) result.getModel("phone");
				if (TextUtils.isEmpty(token)) {
					Toast.makeText(this, R.string.login_failed_text, Toast.LENGTH_SHORT).show();
				} else {
					// Read before AppContext is updated so listeners see the old and the new
					// state; the new state is always true here because the token is non-empty.
					boolean preLoginStatus = DuduAccountManager.getInstance().isLogin();
					boolean curLoginStatus = !TextUtils.isEmpty(token);
					
					AppContext appContext = AppContext.getInstance();
					appContext.setToken(token);
					appContext.setUserId(uid);
					appContext.setUserName(username);
					appContext.setPhone(phone);
					DuduAccountManager.getInstance().notifyAllLoginStatusChangedListeners(
							preLoginStatus, curLoginStatus);
					
			        // Posting to the decor view runs the result report, finish and event on a
			        // later pass of the UI thread, after the listeners above have run.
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

	@Override
	public void finish() {
		super.finish();
	}

	/**
	 * Sent over the bus when a login finishes; onEventMainThread reads mLoginSucceed to decide
	 * whether to close.
	 */
	public static class LoginObject{

		private boolean mLoginSucceed;

		public LoginObject(boolean loginSucceed) {
			mLoginSucceed = loginSucceed;
		}
	}
}
