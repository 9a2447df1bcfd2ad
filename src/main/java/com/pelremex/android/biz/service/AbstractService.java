/*
 * Base for HTTP-backed services. It sets up a client configured through supportGzip,
 * supportMainThreadCheck and supportTimeoutAndRetry, stamps each request URI with shared query
 * parameters, and offers helpers that read errno and errmsg from a JSON reply or fail fast when
 * the device has no network. Subclasses call addDefaultParams on their endpoint, send the request
 * through httpClient, then use getErrorNo and getErrorMsg to fill a result.
 */
package com.pelremex.android.biz.service;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.pelremex.android.DuduApplication;
import com.pelremex.android.R;
import com.pelremex.android.biz.AddressDataManager;
import com.pelremex.android.biz.bean.AddressBean;
import com.pelremex.android.biz.exception.ServiceException;
import com.pelremex.android.net.HdHttpClient;
import com.pelremex.android.net.HdHttpRequestException;
import com.pelremex.android.utils.ApkUtils;
import com.pelremex.android.utils.DeviceUtils;
import com.pelremex.android.utils.DuduAccountManager;
import com.pelremex.android.utils.L;
import com.lee.android.app.BaseApplication;
import com.lee.android.service.location.LocationService;
import com.lee.android.utils.Utility;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class AbstractService implements HdService {
    public static final String CLIENT = "android";
    public static final String FORMAT_JSON = "json";
    public static final int ERROR_OBJECT_NULL = -2;

    protected String versionName;
    protected int versionCode;
    protected DuduAccountManager accountManager;
    protected Context context;
    /**
     * Never assigned in this class, so the format parameter is added only if a subclass sets it.
     */
    protected String format;

    protected HdHttpClient httpClient;

    /**
     * A null or empty offset becomes "0"; for example "" returns "0", while "20" is returned
     * unchanged.
     */
    public String processOffset(String offset) {
        return TextUtils.isEmpty(offset) ? "0" : offset;
    }

    public AbstractService(Context context) {
        // Stores the application context, so the service keeps no reference to the caller's own
        // context.
        this.context = context.getApplicationContext();
        accountManager = DuduAccountManager.getInstance();
        // The field starts null for each new instance, so a client is built here every time.
        if (httpClient == null) {
            httpClient = new HdHttpClient().supportGzip().supportMainThreadCheck().supportTimeoutAndRetry();
        }

        this.versionName = ApkUtils.getVersionName(context);
        this.versionCode = ApkUtils.getVersionCode(context);
    }

    @Override
    public HdHttpClient getHttpClient() {
        return httpClient;
    }

    /**
     * 添加参数 utoken uid client device_id
     */
    public String addDefaultParams(String uri, boolean isNew) {
        List<NameValuePair> defaults = new ArrayList<NameValuePair>();
        defaults.add(new BasicNameValuePair("client", CLIENT));
        if (!TextUtils.isEmpty(versionName)) {
            defaults.add(new BasicNameValuePair("version", versionName));
        }
        defaults.add(new BasicNameValuePair("cuid", DeviceUtils.getUID(this.context)));
        defaults.add(new BasicNameValuePair("versioncode", versionCode + ""));
        if (!TextUtils.isEmpty(format)) {
            // The value sent is always "json", whatever format holds.
            defaults.add(new BasicNameValuePair("format", FORMAT_JSON));
        }
        if (accountManager.isLogin()) {
            defaults.add(new BasicNameValuePair("uid", accountManager.getSession("account_uid")));
            defaults.add(new BasicNameValuePair("utoken", accountManager.getSession("account_token")));
        }

        // 默认地址id
        AddressBean defaultAddress = AddressDataManager.getDefaultAddressBean();
        if (defaultAddress != null) {
            String defaultId = defaultAddress.getId();
            if (!TextUtils.isEmpty(defaultId)) {
                defaults.add(new BasicNameValuePair("place", defaultId));
            }
        }

        LocationService locationService = LocationService.getInstance(BaseApplication.getAppContext());
        double latitude = locationService.getLatitude();
        double longitude = locationService.getLongitude();
        Log.d("AbstractService", "LocationService: latitude = " + latitude + ", longitude = " + longitude);
        defaults.add(new BasicNameValuePair("lat", String.valueOf(latitude)));
        defaults.add(new BasicNameValuePair("lon", String.valueOf(longitude)));

        try {
            // The separator depends on whether uri already has a query: "a/list" becomes
            // "a/list?client=...", while "a/list?x=1" becomes "a/list?x=1&client=...".
            if (uri.contains("?")) {
                uri = uri + "&" + httpClient.buildQueryString(defaults);
            } else {
                uri = uri + "?" + httpClient.buildQueryString(defaults);
            }
        } catch (HdHttpRequestException e) {
            L.e(e);
        }
        return uri;
    }

    public String addDefaultParams(String uri) {
        return addDefaultParams(uri, false);
    }


    public int getErrorNo(JSONObject json) {
        // Returns -1 when the key is missing or its value cannot be read as an int.
        int errno = -1;
        if (json.has("errno")) {
            try {
                errno = json.getInt("errno");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return errno;
    }

    public String getErrorMsg(JSONObject json) {
        // Returns an empty string when errmsg is absent or cannot be read.
        String errmsg = "";
        if (json.has("errmsg")) {
            try {
                errmsg = json.getString("errmsg");
            } catch (NumberFormatException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return errmsg;
    }

    /**
     * Throws a ServiceException with code -1 and the localized network error message when the
     * device reports no connection. Call it before a request to fail fast.
     */
    public void checkNetwork() throws ServiceException {
        Context appContext = DuduApplication.getAppContext();
        if (!Utility.isNetworkConnected(appContext)) {
            String error = appContext.getResources().getString(R.string.error_net_message);
            throw new ServiceException(-1, error);
        }
    }
}
