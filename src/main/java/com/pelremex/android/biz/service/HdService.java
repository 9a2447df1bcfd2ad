/*
 * Declares shared negative error codes for service failures and requires each service to expose
 * its HdHttpClient.
 */
package com.pelremex.android.biz.service;

import com.pelremex.android.net.HdHttpClient;

public interface HdService {
    public static final int ERROR_JSON_PARSER = -100; // json解析异常
    public static final int ERROR_SERVICE_UNKNOW = -101; // 未知异常
    public static final int ERROR_ACCOUNT_NOTEXIST = -102; // 账户不存在

    public HdHttpClient getHttpClient();

}
