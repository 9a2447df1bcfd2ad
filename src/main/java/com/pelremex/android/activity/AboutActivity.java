/*
 * Builds the about screen: two rows open the introduction and protocol screens, the title shows
 * the app name and version, and a background request fetches about data. requestDatas runs a
 * three-step task chain: it optionally shows a loading view on the UI thread, calls the service on
 * a worker thread, then on the UI thread hands the returned JSON string to Utility.cache under
 * ABOUT_DATA_FILE. The two static getters open that same file name and scan its "list" array for a
 * matching entry's url.
 */
package com.pelremex.android.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.pelremex.android.R;
import com.pelremex.android.biz.exception.ServiceException;
import com.pelremex.android.biz.result.ResultSupport;
import com.pelremex.android.biz.service.CommonService;
import com.pelremex.android.utils.ApkUtils;
import com.pelremex.android.utils.Utils;
import com.lee.android.app.task.Task;
import com.lee.android.app.task.TaskManager;
import com.lee.android.app.task.TaskOperation;
import com.lee.android.utils.Utility;

import java.io.FileInputStream;
import java.io.FileNotFoundException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AboutActivity extends ActionBarActivity {

    /**
     * The cache write in requestDatas and the openFileInput reads in both getters share this name,
     * so changing it on one side alone breaks the lookup.
     */
    public static final String ABOUT_DATA_FILE = "about_data.json";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.layout_about);

        findViewById(R.id.app_introduction).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AboutActivity.this, AppIntroductionActivity.class);
                Utility.startActivitySafely(AboutActivity.this, intent, false);
            }
        });

        findViewById(R.id.user_protocol).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AboutActivity.this, UserProtocolActivity.class);
                Utility.startActivitySafely(AboutActivity.this, intent, false);
            }
        });

        String appName = ApkUtils.getAppName(this);
        String appVersion = ApkUtils.getVersionName(this);
        TextView appNameView = (TextView)findViewById(R.id.app_name);
        // Joined with one space, so a name "X" and version "1.2" display as "X 1.2".
        appNameView.setText(appName + " " + appVersion);

        // Passing false shows no loading view, so the data is refreshed silently on each onCreate.
        requestDatas(false);
    }

    /**
     * showLoading decides both whether the first step shows the loading view and whether the last
     * step dismisses it. The result reaches the last step only through the TaskOperation params
     * set by the worker step.
     */
    public void requestDatas(final boolean showLoading) {
        final TaskManager taskManager = new TaskManager(Utils.getStandardThreadName("request_about_task"));
        taskManager.next(new Task(Task.RunningStatus.UI_THREAD) {
            @Override
            public TaskOperation onExecute(TaskOperation taskOperation) {
                if(showLoading) {
                    showLoadingView();
                }
                return taskOperation;
            }
        }).next(new Task(Task.RunningStatus.WORK_THREAD) {
            @Override
            public TaskOperation onExecute(TaskOperation taskOperation) {
                // Runs off the UI thread, so the service call may block without freezing the
                // screen. A ServiceException becomes a failed ResultSupport carrying its message,
                // so the next step always receives a result object.
                CommonService service = new CommonService(getApplicationContext());
                ResultSupport resultSupport;
                try {
                    resultSupport = service.about();
                } catch (ServiceException e) {
                    e.printStackTrace();
                    resultSupport = new ResultSupport(false);
                    resultSupport.setResultMsg(e.getMessage());
                }
                // The final step reads the result back as params[0], so this one-element array
                // layout must stay in step with it.
                taskOperation.setTaskParams(new Object[] { resultSupport });
                return taskOperation;
            }
        }).next(new Task(Task.RunningStatus.UI_THREAD) {
            @Override
            public TaskOperation onExecute(TaskOperation taskOperation) {
                if(showLoading) {
                    dismissLoadingView();
                }

                Object[] params = taskOperation.getTaskParams();
                if(params != null && params.length > 0) {
                    ResultSupport result = (ResultSupport)params[0];
                    // Success is not checked here; the "key_about_data" model is cast to String,
                    // and a null or empty value skips caching.
                    String jsonData = (String)result.getModel("key_about_data");

                    if(!TextUtils.isEmpty(jsonData)) {
                        Utility.cache(getApplicationContext(), ABOUT_DATA_FILE, jsonData, Context.MODE_PRIVATE);
                    }
                }
                return taskOperation;
            }
        }).execute();
    }

    /**
     * Reads the cached about JSON and returns the url of the first "list" entry whose title equals
     * the fixed protocol title literal or whose id is "1". It returns null when the file is
     * missing or empty, the JSON does not parse, "list" is absent, no entry matches, or a
     * non-object element comes before a match.
     */
    public static String getUserProtocolUrl(Context context) {
        String userProtocolUrl = null;

        String jsonData = null;
        FileInputStream fis = null;
        try {
            fis = context.openFileInput(ABOUT_DATA_FILE);
            jsonData = Utility.streamToString(fis);
        } catch (FileNotFoundException e) {
            // When the file is absent, jsonData stays null, so parsing is skipped and null is
            // returned.
            e.printStackTrace();
        } finally {
            Utility.closeSafely(fis);
        }
        if(!TextUtils.isEmpty(jsonData)) {
            try {
                JSONObject aboutObj = new JSONObject(jsonData);
                JSONArray aboutListArray = aboutObj.optJSONArray("list");
                if(aboutListArray != null) {
                    int count = aboutListArray.length();
                    for(int i=0; i<count; i++) {
                        JSONObject obj = aboutListArray.getJSONObject(i);
                        String title = obj.optString("title");
                        // optString yields "" for a missing key, so a matching entry without a url
                        // returns "" rather than null.
                        String url = obj.optString("url");
                        String id = obj.optString("id");
                        // Either test is enough: an entry {"id":"1","title":"x","url":"u"} matches
                        // by id alone and returns "u". The break keeps the first match.
                        if(TextUtils.equals(title, "用户协议")
                                || TextUtils.equals("1", id)) {
                            userProtocolUrl = url;
                            break;
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return userProtocolUrl;
    }

    /**
     * Same lookup as getUserProtocolUrl, but matching the introduction title literal or id "0";
     * the same null and "" cases apply.
     */
    public static String getAppIntroductionUrl(Context context) {
        String appIntroductionUrl = null;

        String jsonData = null;
        FileInputStream fis = null;
        try {
            fis = context.openFileInput(ABOUT_DATA_FILE);
            jsonData = Utility.streamToString(fis);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            Utility.closeSafely(fis);
        }
        if(!TextUtils.isEmpty(jsonData)) {
            try {
                JSONObject aboutObj = new JSONObject(jsonData);
                JSONArray aboutListArray = aboutObj.optJSONArray("list");
                if(aboutListArray != null) {
                    int count = aboutListArray.length();
                    for(int i=0; i<count; i++) {
                        JSONObject obj = aboutListArray.getJSONObject(i);
                        String title = obj.optString("title");
                        String url = obj.optString("url");
                        String id = obj.optString("id");
                        if(TextUtils.equals(title, "软件介绍")
                                || TextUtils.equals("0", id)) {
                            appIntroductionUrl = url;
                            break;
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return appIntroductionUrl;
    }
}
