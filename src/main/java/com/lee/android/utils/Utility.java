package com.lee.android.utils;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.lee.android.Configuration;

/**
 * 通用工具方法
 */
public final class Utility {

    /**
     * Logging in this class follows Configuration.DEBUG. The "& true" leaves its value unchanged.
     */
    private static final boolean DEBUG = Configuration.DEBUG & true;
    private static final String TAG = "Utility";

    private Utility() {
    }

    /**
     * Starts the activity and reports whether it could be started. A context that is not an
     * activity, or newTask set, starts it in a new task.
     */
    public static boolean startActivitySafely(Context context, Intent intent, boolean newTask) {
        // Android throws if an activity is started from a context that is not an activity and the
        // intent lacks FLAG_ACTIVITY_NEW_TASK. The flag is added to the caller's own intent, which
        // stays changed afterwards.
        if (newTask || !(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        // A missing target activity or a missing permission returns false instead of crashing. Any
        // other exception still propagates.
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            if (DEBUG) {
                Log.d(TAG, "startActivitySafely", e);
            }
        } catch (SecurityException e) {
            if (DEBUG) {
                Log.d(TAG, "startActivitySafely", e);
            }
        }
        return false;
    }

    /**
     * Same rounding as DensityUtils.dip2px.
     */
    public static int dip2px(Context context, float dipValue) {
        return DensityUtils.dip2px(context, dipValue);
    }

    /**
     * Reads the whole stream as UTF-8; null when reading fails. The stream is not closed.
     */
    public static String streamToString(InputStream is) {
        return streamToString(is, "UTF-8");
    }

    /**
     * Reads the whole stream in the given charset; null when reading fails. The stream is not
     * closed.
     */
    public static String streamToString(InputStream is, String charset) {
        // A null stream gives null, the same result as a failed read.
        if (is == null) {
            return null;
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int count;
            while ((count = is.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            // An unknown charset name throws UnsupportedEncodingException, which is an
            // IOException, so it also yields null.
            return out.toString(charset);
        } catch (IOException e) {
            if (DEBUG) {
                Log.d(TAG, "streamToString", e);
            }
            return null;
        }
    }

    /**
     * Any IOException from close is only logged, never thrown. A null argument is ignored.
     */
    public static void closeSafely(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                if (DEBUG) {
                    Log.d(TAG, "closeSafely", e);
                }
            }
        }
    }

    /**
     * 将数据写入应用私有目录下的文件 (Context.openFileOutput)
     */
    public static void cache(Context context, String fileName, String data, int mode) {
        if (data != null) {
            // getBytes uses the platform default charset. A null string writes nothing and leaves
            // an existing file untouched.
            cache(context, fileName, data.getBytes(), mode);
        }
    }

    /**
     * mode goes to openFileOutput: MODE_PRIVATE replaces the file and MODE_APPEND adds to it.
     * Write errors are only logged. The stream is closed on every path.
     */
    public static void cache(Context context, String fileName, byte[] data, int mode) {
        FileOutputStream fos = null;
        try {
            fos = context.openFileOutput(fileName, mode);
            fos.write(data);
            fos.flush();
        } catch (IOException e) {
            if (DEBUG) {
                Log.d(TAG, "cache", e);
            }
        } finally {
            closeSafely(fos);
        }
    }

    /**
     * For "last updated" labels: 1 March 2015, 08:05 gives "2015-03-01 08:05".
     */
    public static String formatDateTime(long timeMillis) {
        // A new SimpleDateFormat is made on each call because the class is not thread-safe. The
        // time is shown in the device's default time zone.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date(timeMillis));
    }

    public static void hideInputMethod(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Does nothing without a view. The view's window token picks the window whose keyboard is
        // hidden.
        if (imm != null && view != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // False when no network is active or the service is unavailable.
        NetworkInfo info = cm != null ? cm.getActiveNetworkInfo() : null;
        return info != null && info.isConnected();
    }

    /**
     * Names worker threads after their job, so "load_data" gives "lee_thread_load_data".
     */
    public static String getStandardThreadName(String name) {
        return "lee_thread_" + name;
    }
}
