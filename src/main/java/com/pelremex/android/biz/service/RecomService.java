/*
 * Fetches the home-page data in one GET request and splits the JSON reply into four typed lists
 * stored in a ResultSupport. requsetRecomData sends the request and copies the error number and
 * message into the result. Only when the error number is 0 does it mark success and call
 * parseJson. parseJson hands the banner, address, category and recommendation sections each to a
 * static DataManager parser and stores each list under the same key string the JSON uses. Request,
 * response and JSON exceptions are rethrown as ServiceException rather than returned as a failed
 * result.
 */
package com.pelremex.android.biz.service;

import android.content.Context;

import com.pelremex.android.biz.AddressDataManager;
import com.pelremex.android.biz.BannerDataManager;
import com.pelremex.android.biz.RecomCateDataManager;
import com.pelremex.android.biz.RecomDataManager;
import com.pelremex.android.biz.bean.AddressBean;
import com.pelremex.android.biz.bean.BannerBean;
import com.pelremex.android.biz.bean.CategoryBean;
import com.pelremex.android.biz.bean.RecommendBean;
import com.pelremex.android.biz.exception.ServiceException;
import com.pelremex.android.biz.result.ResultSupport;
import com.pelremex.android.net.HdHttpRequestException;
import com.pelremex.android.net.HdHttpResponse;
import com.pelremex.android.net.HdHttpResponseException;
import com.pelremex.android.utils.L;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class RecomService extends AbstractService {

    /**
     * Each key is both the JSON field read from the reply and the model key callers pass to
     * ResultSupport.getModel to get the parsed list.
     */
    public static final String KEY_RECOM_LIST = "list";
    public static final String KEY_BANNERS = "banners";
    public static final String KEY_ADDRESSES = "addresses";
    public static final String KEY_CATES = "cates";

    public RecomService(Context context) {
        super(context);
    }

    public ResultSupport requsetRecomData() throws ServiceException {

        try {
            // No query parameters are sent beyond those addDefaultParams puts into the URL; this
            // list stays empty.
            List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
            String url = addDefaultParams("https://gateway.shop.example/api/index", true);
            L.d(url);
            ResultSupport result = new ResultSupport();
            HdHttpResponse response = httpClient.get(url, params);
            JSONObject json = response.asJSONObject();
            L.d(json.toString());

            int errNo = getErrorNo(json);
            String errMsg = getErrorMsg(json);

            result.setResultCode(errNo);
            result.setResultMsg(errMsg);

            // A non-zero error number returns the result with its code and message, without
            // calling setSuccess(true) and without storing any model.
            if (errNo == 0) {
                result.setSuccess(true);
                this.parseJson(json, result);
            }

            return result;
        } catch (HdHttpRequestException e) {
            e.printStackTrace();
            throw new ServiceException(e.getStatusCode(), e.getMessage(), e);
        } catch (HdHttpResponseException e) {
            e.printStackTrace();
            throw new ServiceException(e.getStatusCode(), e.getMessage(), e);
        } catch (JSONException e) {
            e.printStackTrace();
            // Malformed or incomplete JSON, including a section missing in parseJson, is reported
            // with the ERROR_JSON_PARSER code instead of an HTTP status.
            throw new ServiceException(ERROR_JSON_PARSER, e.getMessage(), e);
        }
    }

    private void parseJson(JSONObject json, ResultSupport result) throws JSONException {
        // All four sections are read before any is parsed, so a missing or mistyped key throws
        // JSONException before a single model is stored; addresses is read as an object, the
        // others as arrays.
        JSONArray banners = json.getJSONArray(KEY_BANNERS);
        JSONObject addresses = json.getJSONObject(KEY_ADDRESSES);
        JSONArray cats = json.getJSONArray(KEY_CATES);
        JSONArray recoms = json.getJSONArray(KEY_RECOM_LIST);

        this.parseBanners(banners, result, KEY_BANNERS);
        this.parseAddresses(addresses, result, KEY_ADDRESSES);
        this.parseCates(cats, result, KEY_CATES);
        this.parseRecomList(recoms, result, KEY_RECOM_LIST);

    }

    private void parseBanners(JSONArray jsonArray, ResultSupport parentResult, String key) {
        List<BannerBean> banners = BannerDataManager.parseBanners(jsonArray);
        parentResult.setModel(key, banners);
    }

    private void parseAddresses(JSONObject jsonObject, ResultSupport parentResult, String key) {
        List<AddressBean> addresses = AddressDataManager.parseAddresses(jsonObject);
        parentResult.setModel(key, addresses);
    }

    private void parseCates(JSONArray jsonArray, ResultSupport parentResult, String key) {
        List<CategoryBean> categories = RecomCateDataManager.parseCategories(jsonArray);
        parentResult.setModel(key, categories);
    }

    private void parseRecomList(JSONArray jsonArray, ResultSupport parentResult, String key) {
        List<RecommendBean> recommends = RecomDataManager.parseRecommends(jsonArray);
        parentResult.setModel(key, recommends);
    }
}
