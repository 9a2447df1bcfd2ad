/*
 * Downloads a URL into a file in the app's external downloads directory on a worker thread and
 * reports progress and the outcome on the main thread. startDownload chains two tasks: the worker
 * task runs download() and passes its boolean in the operation's params to a UI-thread task, which
 * calls onDownloaded or onFailed. download() streams the body in 8 KB chunks and posts progress
 * through mUiHandler whenever the whole percent changes. The listener is read only when each
 * callback is delivered, so it can be set after startDownload.
 */
package com.pelremex.android.utils;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import com.lee.android.app.task.Task;
import com.lee.android.app.task.TaskManager;
import com.lee.android.app.task.TaskOperation;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载安装包：保存为 应用私有下载目录/名字-版本.apk，进度和结果都在主线程通知
 */
public class FileDownloader {

	private static final int BUFFER_SIZE = 8 * 1024;
	private static final int TIMEOUT = 30 * 1000;

	private final String mUrl;
	/**
	 * Fixed at construction and used to write, delete and report, e.g. name "app" and version
	 * "1.2" give app-1.2.apk; an existing file of that name is overwritten.
	 */
	private final File mSaveFile;
	private final Handler mUiHandler = new Handler(Looper.getMainLooper());
	private OnDownloadListener mListener;

	public FileDownloader(Context context, String url, String apkName, String apkVersion) {
		mUrl = url;
		File dir = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
		mSaveFile = new File(dir, apkName + "-" + apkVersion + ".apk");
	}

	public void setOnDownloadListener(OnDownloadListener listener) {
		mListener = listener;
	}

	public File getSaveFile() {
		return mSaveFile;
	}

	/**
	 * 在工作线程下载，返回时下载刚开始
	 */
	public void startDownload() {
		new TaskManager(Utils.getStandardThreadName("file_download_task"))
				.next(new Task(Task.RunningStatus.WORK_THREAD) {
					@Override
					public TaskOperation onExecute(TaskOperation operation) {
						// The result is boxed into index 0 of the params, which the next task
						// unboxes.
						operation.setTaskParams(new Object[]{download()});
						return operation;
					}
				}).next(new Task(Task.RunningStatus.UI_THREAD) {
					@Override
					public TaskOperation onExecute(TaskOperation operation) {
						if (mListener != null) {
							if ((Boolean) operation.getTaskParams()[0]) {
								mListener.onDownloaded(mSaveFile);
							} else {
								mListener.onFailed(mSaveFile);
							}
						}
						return operation;
					}
				}).execute();
	}

	/**
	 * 只有HTTP 200且读完全部内容才算成功；失败时删掉下了一半的文件
	 */
	private boolean download() {
		HttpURLConnection conn = null;
		InputStream in = null;
		OutputStream out = null;
		boolean success = false;
		try {
			mSaveFile.getParentFile().mkdirs();
			conn = (HttpURLConnection) new URL(mUrl).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			// Returning here still runs the finally block, so the connection is closed and the
			// file removed; any status other than 200 counts as failure.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return false;
			}
			final long total = conn.getContentLength();
			in = conn.getInputStream();
			out = new FileOutputStream(mSaveFile);
			byte[] buffer = new byte[BUFFER_SIZE];
			long loaded = 0;
			int lastProgress = -1;
			int count;
			while ((count = in.read(buffer)) != -1) {
				out.write(buffer, 0, count);
				loaded += count;
				// 长度未知时不报进度；进度每变一个百分点报一次
				if (total > 0) {
					// total is a long, so loaded * 100 cannot overflow int; e.g. total 2,000,000
					// and loaded 20,480 gives 1.
					int progress = (int) (loaded * 100 / total);
					if (progress != lastProgress) {
						lastProgress = progress;
						notifyProgress(progress);
					}
				}
			}
			// Reached only when read returns -1; any IOException leaves success false.
			success = true;
		} catch (IOException e) {
			L.e(e);
		} finally {
			close(in);
			close(out);
			if (conn != null) {
				conn.disconnect();
			}
			if (!success) {
				// The streams are closed first so the file is no longer held open when it is
				// removed.
				mSaveFile.delete();
			}
		}
		return success;
	}

	private void notifyProgress(final int progress) {
		mUiHandler.post(new Runnable() {
			@Override
			public void run() {
				if (mListener != null) {
					mListener.onDownloading(progress);
				}
			}
		});
	}

	private static void close(Closeable closeable) {
		if (closeable != null) {
			try {
				closeable.close();
			} catch (IOException e) {
				L.e(e);
			}
		}
	}

	/**
	 * All three callbacks run on the main thread, onDownloading through mUiHandler and the others
	 * from the UI_THREAD task.
	 */
	public interface OnDownloadListener {
		void onDownloading(int progress);

		void onDownloaded(File saveFile);

		void onFailed(File saveFile);
	}
}
