/*
 * Lets the user pick a feedback category and submit feedback text with optional contact details.
 * On creation, a background task fetches the category list, writes the raw JSON to a private file
 * and parses it into the shared list field. When that field is still empty, the type picker falls
 * back to the file and then to two built-in entries. The chosen entry's id is kept in the type
 * field. A three-step task chain sends it with the two input texts: it shows a loading view, calls
 * the service on a worker thread and reports the outcome on the UI thread.
 */
package com.pelremex.android.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.pelremex.android.R;
import com.pelremex.android.biz.exception.ServiceException;
import com.pelremex.android.biz.result.ResultSupport;
import com.pelremex.android.biz.service.CommonService;
import com.pelremex.android.utils.Utils;
import com.lee.android.app.ActionBar;
import com.lee.android.app.task.Task;
import com.lee.android.app.task.TaskManager;
import com.lee.android.app.task.TaskOperation;
import com.lee.android.ui.dialog.PickerDialog;
import com.lee.android.ui.menu.MenuItem;
import com.lee.android.utils.Utility;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FeedbackActivity extends ActionBarActivity {

	/**意见反馈类型对应的JSON文件名*/
	private static final String DATA_FILE_NAME = "feedback_type.json";
	/**意见反馈类型*/
	private String mFeedbackType = "0";
	/**意见反馈类型列表*/
	private List<HashMap<String, String>> mFeedbackTypeList;
	
	private TextView mFeedbackTypeView;
	private EditText mFeedbackContentView;
	private EditText mFeedbackContactView;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_feedback);
        
        findViewById(R.id.feedback_type_layout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectFeedbackType();
			}
		});
        
        mFeedbackTypeView = (TextView) findViewById(R.id.feedback_type);
        mFeedbackContentView = (EditText) findViewById(R.id.feedback_content_input);
        mFeedbackContactView = (EditText) findViewById(R.id.feedback_phone_input);
        
        feedback();
    }
	
	@Override
    public void onCreateOptionsMenuItems(ActionBar actionBar) {
    	super.onCreateOptionsMenuItems(actionBar);
		// Item id 0 is the value onOptionsMenuItemSelected checks before starting a submission.
		MenuItem item = new MenuItem(this, 0, "提交", R.drawable.address_save_btn);
		item.setAlwaysShow(true);
		actionBar.addMenuItem(item);
    }
    
    @Override
    public void onOptionsMenuItemSelected(MenuItem item) {
    	final int id = item.getItemId();
    	if (id == 0) {
    		String content = mFeedbackContentView.getText().toString();
    		String phone = mFeedbackContactView.getText().toString();
    		// Only the details text is required; an empty contact field is still sent, as an empty
    		// string.
    		if (TextUtils.isEmpty(content)) {
    			Toast.makeText(this, "意见详情不能为空", Toast.LENGTH_SHORT).show();
    		} else {
    			// The keyboard is hidden before the submit chain opens its loading view.
    			Utility.hideInputMethod(this, getWindow().getDecorView());
    			feedbackSubmit(mFeedbackType, content, phone);
    		}
    	}
    }
	
	/**
	 * 请求意见反馈类型列表
	 */
	private void feedback() {
		new TaskManager(Utils.getStandardThreadName("feedback_task"))
			.next(new Task(Task.RunningStatus.WORK_THREAD) {
				@Override
				public TaskOperation onExecute(TaskOperation operation) {
					ResultSupport result = null;
					try {
						CommonService service = new CommonService(FeedbackActivity.this);
						result = service.feedback();
						if (result != null && result.isSuccess()) {
							String jsonString = (String) result.getModel("key_feedback_list");
							// 缓存数据
							if (jsonString != null) {
								// The raw response is stored under the same name that
								// selectFeedbackType reads back, so a later visit can show
								// categories before a fetch completes or when it fails.
								Utility.cache(getApplication(),
										DATA_FILE_NAME,
										jsonString.getBytes(),
										MODE_PRIVATE);
								// Assigned from a worker thread and read on the UI thread with no
								// synchronisation. If the picker opens before this runs, it loads
								// the cache instead and keeps that list while it is open.
								mFeedbackTypeList = parseJson(jsonString);
							}
						}
					} catch (ServiceException e) {
						// A failed fetch leaves the list field unchanged, so the picker falls back
						// to the cached file or the defaults.
						e.printStackTrace();
					}
					operation.setTaskParams(new Object[]{result});
					return operation;
				}
			}).execute();
	}
	
	/**
	 * 提交意见反馈给服务器
	 */
	private void feedbackSubmit(String type, String content, String phone) {
		new TaskManager(Utils.getStandardThreadName("feedback_submit_task"))
			.next(new Task(Task.RunningStatus.UI_THREAD) {
				@Override
				public TaskOperation onExecute(TaskOperation operation) {
					showLoadingView("正在提交...");
					return operation;
				}
			})
			.next(new Task(Task.RunningStatus.WORK_THREAD) {
				@Override
				public TaskOperation onExecute(TaskOperation operation) {
					ResultSupport result;
					try {
						Utils.delay();
						CommonService service = new CommonService(FeedbackActivity.this);
						result = service.feedbackSubmit(type, content, phone);
					} catch (ServiceException e) {
						e.printStackTrace();
						result = new ResultSupport(false);
						result.setResultMsg(e.getMessage());
					}
					operation.setTaskParams(new Object[]{result});
					return operation;
				}
			})
			.next(new Task(Task.RunningStatus.UI_THREAD) {
				@Override 
				public TaskOperation onExecute(TaskOperation operation) {
					dismissLoadingView();
					
					// Outcomes: a success toasts and closes the screen; a failed result shows its
					// own message; a null result shows a retry message; and with no params the
					// message stays null. Any empty message falls back to the generic network
					// error string.
					boolean succeed = false;
					String message = null;
					Object[] params = operation.getTaskParams();
					if (params != null && params.length > 0) {
						ResultSupport result = (ResultSupport) params[0];
						if (result != null) {
							if (result.isSuccess()) {
								succeed = true;
								message = "提交成功";
							} else {
								succeed = false;
								message = result.getResultMsg();
							}
						} else {
							succeed = false;
							message = "提交失败，请稍后重试";
						}
					}
					
					if (succeed) {
						Toast.makeText(FeedbackActivity.this, message, Toast.LENGTH_SHORT).show();
						finish();
					} else {
						if (TextUtils.isEmpty(message)) {
							message = getString(R.string.error_net_message);
						}
						Toast.makeText(FeedbackActivity.this, message, Toast.LENGTH_SHORT).show();
					}
					
					return operation;
				}
			}).execute();
	}
	
	/**
	 * 选择要反馈的类型
	 */
	private void selectFeedbackType() {
		final List<String> datas = new ArrayList<String>();
		// Loads from the cached file only when the fetch has not yet filled the field. A missing
		// file is logged and leaves the field null.
		if (mFeedbackTypeList == null) {
			FileInputStream fis = null;
			try {
				fis = openFileInput(DATA_FILE_NAME);
				String jsonString = Utility.streamToString(fis);
				mFeedbackTypeList = parseJson(jsonString);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} finally {
				Utility.closeSafely(fis);
			}
		}
		
		// 没有数据加载默认数据
		if (mFeedbackTypeList == null || mFeedbackTypeList.size() == 0) {
			// The defaults are stored in the field, so later opens reuse them until a fetch
			// replaces the list.
			mFeedbackTypeList = new ArrayList<HashMap<String,String>>();
			HashMap<String, String> itemMap = new HashMap<String, String>();
			itemMap.put("id", "0");
			itemMap.put("name", "意见反馈");
			mFeedbackTypeList.add(itemMap);
			
			itemMap = new HashMap<String, String>();
			itemMap.put("id", "1");
			itemMap.put("name", "订单问题");
			mFeedbackTypeList.add(itemMap);
		}
		
		// The dialog keeps the list it shows, even if the background fetch replaces the field.
		final List<HashMap<String, String>> typeList = mFeedbackTypeList;
		// 取出类型名称
		for (int i = 0; i < typeList.size(); i++) {
			String name = typeList.get(i).get("name");
			datas.add(name);
		}
		
		// The picker starts on index 0. Cancel only dismisses it and keeps the previously chosen
		// type.
		new PickerDialog.Builder(this)
			.setDatas(datas, 0)
			.setTitle("反馈类型")
			.setNegativeButton(R.string.cancel_text, null)
			.setPositiveButton(R.string.confirm_text, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					int selPosition = ((PickerDialog) dialog).getSelectedPostion();
					// datas is built in the same order as typeList, so the same index picks both
					// the id and the label.
					if (selPosition >= 0 && selPosition < datas.size()) {
						// 更新反馈类型
						if (typeList != null) {
							HashMap<String, String> itemMap = typeList.get(selPosition);
							// The id, not the label, is what feedbackSubmit sends to the service.
							mFeedbackType = itemMap.get("id");
						} else {
							mFeedbackType = "0";
						}
						
						String type = datas.get(selPosition);
						// 更新显示的值
						mFeedbackTypeView.setText(type);
					}
				}
			}).show();
	}
	
	/**
	 * 解析JSON
	 */
	private List<HashMap<String, String>> parseJson(String jsonString) {
		try {
			// Expects an object with a "list" array of objects carrying id and name. optString
			// turns a missing key into an empty string. Example: {"list":[{"id":"3","name":"A"}]}
			// gives one map with id "3" and name "A".
			JSONObject rootObj = new JSONObject(jsonString);
			JSONArray jsonList = rootObj.optJSONArray("list");
			if (jsonList != null) {
				List<HashMap<String, String>> list = new ArrayList<HashMap<String,String>>();
				int length = jsonList.length();
				for (int i = 0; i < length; i++) {
					JSONObject itemObj = jsonList.getJSONObject(i);
					String id = itemObj.optString("id");
					String name = itemObj.optString("name");
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("id", id);
					map.put("name", name);
					
					list.add(map);
				}
				return list;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Returns null on malformed JSON or when "list" is absent; selectFeedbackType then uses
		// the cached file or its defaults.
		return null;
	}
}
