/*
 * Drives phone-number and weixin login: sendSms requests a verification code, loginSubmit
 * exchanges the phone and code for session values, and weixinLogin submits weixin profile data.
 * Each call appends the default query parameters, sends a GET, and copies errno and errmsg into a
 * ResultSupport. Unlike AddressService, a nonzero errno does not throw, and setSuccess is never
 * called, so isSuccess stays false; callers must check getResultCode. Only request and response
 * failures become ServiceException.
 */
package com.pelremex.android.biz.service;

import android.content.Context;

import com.pelremex.android.biz.exception.ServiceException;
import com.pelremex.android.biz.result.ResultSupport;
import com.pelremex.android.net.HdHttpRequestException;
import com.pelremex.android.net.HdHttpResponse;
import com.pelremex.android.net.HdHttpResponseException;
import com.pelremex.android.utils.L;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class LoginService extends AbstractService {
    // token
    public static final String KEY_TOKEN = "token";

    // uid
    public static final String KEY_UID = "uid";

    public static final String KEY_USERNAME = "username";

    public static final String KEY_PHONE = "phone";

    public LoginService(Context context) {
        super(context);
    }

    /**
     * Sends mobile and smscode. When errno is 0, the reply's token, uid, username and phone are
     * stored under the KEY_ constants. optString stores "" for any missing field, so a model can
     * be empty but not null.
     */
    public ResultSupport loginSubmit(String phoneNumber, String verifyCode) throws ServiceException {
        String uri = "https://gateway.pelremex.com/dudu/user/login_submit";

        try {
            List<NameValuePair> params = new ArrayList<NameValuePair>();

            uri = addDefaultParams(uri, true);

            L.d(uri);
            params.add(new BasicNameValuePair("mobile", phoneNumber));
            params.add(new BasicNameValuePair("smscode", verifyCode));

            ResultSupport result = new ResultSupport();
            int errno = 0;
            String errmsg = "";

            HdHttpResponse response = this.httpClient.get(uri, params);
            JSONObject jsonBody = response.asJSONObject();

            errno = getErrorNo(jsonBody);
            errmsg = getErrorMsg(jsonBody);

            result.setResultCode(errno);
            result.setResultMsg(errmsg);

            // On a nonzero errno no models are stored, and the result carries only the code and
            // message.
            if (errno == 0) {
                String token = jsonBody.optString("token");
                String uid = jsonBody.optString("uid");
                String username = jsonBody.optString("username");
                String phone = jsonBody.optString("phone");

                result.setModel(KEY_TOKEN, token);
                result.setModel(KEY_UID, uid);
                result.setModel(KEY_USERNAME, username);
                result.setModel(KEY_PHONE, phone);
            }

            return result;
        } catch (HdHttpRequestException e) {
            e.printStackTrace();
            throw new ServiceException(e.getStatusCode(), e.getMessage(), e);
        } catch (HdHttpResponseException e) {
            e.printStackTrace();
            throw new ServiceException(e.getStatusCode(), e.getMessage(), e);
        }
    }

    /**
     * Uses the login SMS endpoint; the two-argument overload lets a caller send the same request
     * to another URI.
     */
    public ResultSupport sendSms(String phoneNumber) throws ServiceException {
        String uri = "https://gateway.pelremex.com/dudu/user/login_sms";
        return sendSms(uri, phoneNumber);
    }

    /**
     * Sends only mobile and returns the server's code and message. No models are set, so getModels
     * stays empty.
     */
    public ResultSupport sendSms(String uri, String phoneNumber) throws ServiceException {
        try {
            List<NameValuePair> params = new ArrayList<NameValuePair>();

            uri = addDefaultParams(uri, true);

            L.d(uri);
            params.add(new BasicNameValuePair("mobile", phoneNumber));

            ResultSupport result = new ResultSupport();
            HdHttpResponse response = this.httpClient.get(uri, params);

            JSONObject jsonBody = response.asJSONObject();

            L.d(jsonBody.toString());

            int errno = 0;
            String errmsg = "";

            errno = getErrorNo(jsonBody);
            errmsg = getErrorMsg(jsonBody);

            result.setResultCode(errno);
            result.setResultMsg(errmsg);

            return result;
        } catch (HdHttpRequestException e) {
            e.printStackTrace();
            throw new ServiceException(e.getStatusCode(), e.getMessage(), e);
        } catch (HdHttpResponseException e) {
            e.printStackTrace();
            throw new ServiceException(e.getStatusCode(), e.getMessage(), e);
        }
    }

    /**
     * 微信登录
     * @param openid
     * @param nickname
     * @param sex
     * @param headimageurl
     */
    public ResultSupport weixinLogin(String openid, String nickname, String sex, String headimageurl) throws ServiceException {
        String uri = "https://gateway.pelremex.com/dudu/user/weixin_submit";

        try {
            List<NameValuePair> params = new ArrayList<NameValuePair>();

            uri = addDefaultParams(uri, true);

            L.d(uri);
            params.add(new BasicNameValuePair("openid", openid));
            params.add(new BasicNameValuePair("nickname", nickname));
            params.add(new BasicNameValuePair("sex", sex));
            params.add(new BasicNameValuePair("headimageurl", headimageurl));

            ResultSupport result = new ResultSupport();
            int errno = 0;
            String errmsg = "";

            HdHttpResponse response = this.httpClient.get(uri, params);
            JSONObject jsonBody = response.asJSONObject();

            errno = getErrorNo(jsonBody);
            errmsg = getErrorMsg(jsonBody);

            result.setResultCode(errno);
            result.setResultMsg(errmsg);

            // The reply is read exactly as in loginSubmit, so both login paths fill the same model
            // keys.
            if (errno == 0) {
                String token = jsonBody.optString("token");
                String uid = jsonBody.optString("uid");
                String username = jsonBody.optString("username");
                String phone = jsonBody.optString("phone");

                result.setModel(KEY_TOKEN, token);
                result.setModel(KEY_UID, uid);
                result.setModel(KEY_USERNAME, username);
                result.setModel(KEY_PHONE, phone);
            }

            return result;
        } catch (HdHttpRequestException e) {
            e.printStackTrace();
            throw new ServiceException(e.getStatusCode(), e.getMessage(), e);
        } catch (HdHttpResponseException e) {
            e.printStackTrace();
            throw new ServiceException(e.getStatusCode(), e.getMessage(), e);
        }
    }
}
