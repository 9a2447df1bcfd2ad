/*
 * Checks a remote service for a newer app build and, when one exists, offers to download and
 * install it. checkNewVersion runs the service call in a worker-thread task and hands the result,
 * as the first task parameter, to a UI-thread task that calls handleCheckResult. handleCheckResult
 * reports to the listener and may show a confirm dialog. Confirming calls doDownloadNewVersion,
 * which reads the version name, download URL and update type that handleCheckResult stored. Those
 * fields only hold server values after a successful check. With the strict type the APK downloads
 * in the foreground behind a non-cancelable progress dialog; any other type is handed to
 * UpdateApkService.
 */
package com.pelremex.android.upgrade;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import com.pelremex.android.R;
import com.pelremex.android.biz.exception.ServiceException;
import com.pelremex.android.biz.result.ResultSupport;
import com.pelremex.android.biz.service.CommonService;
import com.pelremex.android.service.UpdateApkService;
import com.pelremex.android.utils.ApkUtils;
import com.pelremex.android.utils.FileDownloader;
import com.pelremex.android.utils.Utils;
import com.lee.android.app.task.Task;
import com.lee.android.app.task.TaskManager;
import com.lee.android.app.task.TaskOperation;
import com.lee.android.ui.dialog.AlertDialog;

import java.io.File;

public class UpgradeAgent {
    /**
     * Values matched against the server's "updateType". Only STRICT changes the download path
     * here; any other value is passed on unchanged to UpdateApkService.
     */
    public static final int UPDATE_STRATEGY_EASY = 1;
    public static final int UPDATE_STRATEGY_OPTIONAL = 2;
    public static final int UPDATE_STRATEGY_STRICT = 3;

    private CommonService mService;
    private OnCheckNewVersionListener mListener;
    private Context mContext;
    private UpgradeDialog mProgressingDialog;

    /**
     * Set when the worker task starts and cleared at the end of the UI task, so it stays true
     * across both steps of one check.
     */
    private boolean isChecking;
    private String mApkName;
    private String mApkVersion;
    /**
     * Keeps the easy type until a successful check overwrites it with the server's value.
     */
    private int mUpdateType = UPDATE_STRATEGY_EASY;

    private String mDownloadURL;

    public UpgradeAgent(Context context) {
        mService = new CommonService(context);
        mContext = context;
        mApkName = "pelremex-release";
    }

    public synchronized boolean isChecking() {
        return isChecking;
    }

    /**
     * Each call replaces the previous listener, so only the latest caller hears about a check.
     */
    public void checkNewVersion(OnCheckNewVersionListener listener) {
        this.mListener = listener;
        new TaskManager(Utils.getStandardThreadName("check_new_version_task")).
                next(new Task(Task.RunningStatus.WORK_THREAD) {

                    @Override
                    public TaskOperation onExecute(TaskOperation operation) {
                        isChecking = true;

                        ResultSupport result;
                        try {
                            result = mService.checkNewVersion();
                        } catch (ServiceException e) {
                            e.printStackTrace();
                            // A ServiceException becomes a failed result carrying the exception
                            // message, so the failure reaches the listener through onError instead
                            // of escaping the worker task.
                            result = new ResultSupport(false);
                            result.setResultMsg(e.getMessage());
                        }
                        operation.setTaskParams(new Object[]{result});

                        return operation;
                    }
                }).next(new Task(Task.RunningStatus.UI_THREAD) {

            @Override
            public TaskOperation onExecute(TaskOperation operation) {
                Object[] params = operation.getTaskParams();
                // With no parameters the handler is skipped entirely and the listener gets no
                // callback, but the checking flag is still cleared.
                if (params != null && params.length > 0) {
                    ResultSupport result = (ResultSupport) operation.getTaskParams()[0];
                    handleCheckResult(result);
                }

                isChecking = false;
                return operation;
            }
        }).execute();
    }

    /**
     * A new version exists only when the server's version code is strictly greater than the
     * installed one. For example, server 12 against installed 11 reports true and shows the
     * dialog, while 11 against 11 reports false and shows nothing. The listener is told before the
     * dialog appears.
     */
    private void handleCheckResult(ResultSupport result) {
        boolean hasNewVersion = false;
        if (result != null && result.isSuccess()) {
            int version = (Integer) result.getModel("version");
            String updateInfo = (String) result.getModel("updateInfo");
            mApkVersion = (String) result.getModel("versionName");
            mDownloadURL = (String) result.getModel("url");
            mUpdateType = (Integer) result.getModel("updateType");
            if (version > ApkUtils.getVersionCode(mContext)) {
                hasNewVersion = true;
            }

            if (mListener != null) {
                mListener.onCheckFinished(hasNewVersion);
            }

            if (hasNewVersion) {
                showUpdateDialog(updateInfo);
            }

        } else {
            if (mListener != null) {
                // A null result or an empty message falls back to the generic network error
                // string, so onError never receives an empty text.
                String msg = result != null ? result.getResultMsg() : null;
                if (TextUtils.isEmpty(msg)) {
                    msg = mContext.getString(R.string.error_net_message);
                }
                mListener.onError(msg);
            }
        }
    }

    /**
     * The title is fixed text and the message is the server's update notes. Cancel only closes the
     * dialog; confirm starts the download.
     */
    private void showUpdateDialog(String updateInfo) {
        new AlertDialog.Builder(mContext)
                .setTitle("版本更新")
                .setMessage(updateInfo)
                .setNegativeButton(R.string.cancel_text, null)
                .setPositiveButton(R.string.confirm_text, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        doDownloadNewVersion();
                    }
                })
                .show();
    }

    private void doDownloadNewVersion() {
        // Strict updates download in-process and block the screen with a dialog that cannot be
        // cancelled until the download succeeds or fails.
        if (mUpdateType == UPDATE_STRATEGY_STRICT) {
            mProgressingDialog = new UpgradeDialog(mContext, UpgradeDialog.DIALOG_STYLE_PROGRESSING);
            mProgressingDialog.setCancelable(false);
            mProgressingDialog.setMessage("开始下载");
            mProgressingDialog.show();

            final FileDownloader fileDownloader = new FileDownloader(mContext, mDownloadURL, mApkName, mApkVersion);
            fileDownloader.setOnDownloadListener(new FileDownloader.OnDownloadListener() {
                @Override
                public void onDownloading(int progress) {
                    // The progress value is shown as a percentage, e.g. 42 becomes "已下载:42%".
                    mProgressingDialog.setMessage("已下载:" + progress + "%");
                }

                @Override
                public void onDownloaded(File saveFile) {
                    mProgressingDialog.dismiss();
                    // 安装apk文件
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    // The file is taken from the downloader rather than from the callback
                    // argument.
                    File file = fileDownloader.getSaveFile();
                    intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
                    // FLAG_ACTIVITY_NEW_TASK lets the installer start even when mContext is not an
                    // Activity.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mContext.startActivity(intent);
                }

                @Override
                public void onFailed(File saveFile) {
                    mProgressingDialog.dismiss();
                    Toast.makeText(mContext, "下载失败", Toast.LENGTH_SHORT).show();
                }
            });
            fileDownloader.startDownload();

        } else {
            // Non-strict types pass the same name, version and URL, plus the type itself, to the
            // background update service.
            UpdateApkService.startUpdateService(mContext, mApkName, mApkVersion, mDownloadURL, mUpdateType);
        }
    }

    /**
     * onCheckFinished is called only after a successful check and onError only after a failed one,
     * both from the UI-thread task.
     */
    public interface OnCheckNewVersionListener {
        void onCheckFinished(boolean hasNewVersion);

        void onError(String message);
    }
}
