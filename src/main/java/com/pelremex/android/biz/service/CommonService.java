/*
 * Wraps a group of server calls, each as one blocking method that returns a ResultSupport. Every
 * method builds its URL through addDefaultParams, sends any arguments as name-value pairs through
 * the inherited httpClient.get, turns the reply into a JSONObject, and reads the error number and
 * message with getErrorNo and getErrorMsg. On a zero error number the method marks the result
 * successful and copies reply fields into the result's model, either under the KEY_ constants or
 * under plain string keys. Transport failures are rethrown as ServiceException with their status
 * code, and JSON structure failures as ERROR_JSON_PARSER. areaList and update keep no model data
 * of their own and pass raw reply JSON to the static caches of RegionDataManager and
 * CommonDataManager.
 */
package com.pelremex.android.biz.service;

import android.content.Context;

import com.pelremex.android.biz.CommonDataManager;
import com.pelremex.android.biz.RegionDataManager;
import com.pelremex.android.biz.bean.ChongZhiBean;
import com.pelremex.android.biz.bean.HelpBean;
import com.pelremex.android.biz.bean.HongBaoBean;
import com.pelremex.android.biz.bean.MessageBean;
import com.pelremex.android.biz.bean.OrderPayBean;
import com.pelremex.android.biz.bean.PayInfoBean;
import com.pelremex.android.biz.bean.ProfitBean;
import com.pelremex.android.biz.exception.ServiceException;
import com.pelremex.android.biz.result.ResultSupport;
import com.pelremex.android.net.HdHttpRequestException;
import com.pelremex.android.net.HdHttpResponse;
import com.pelremex.android.net.HdHttpResponseException;
import com.pelremex.android.utils.L;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 杂项功能服务
 */
public class CommonService extends AbstractService {

    /**
     * The KEY_ constants are the model keys that the methods below store parsed values under, and
     * a caller must read each value back with the same constant and cast it to the type that was
     * stored.
     */
    public static final String KEY_AREA_LIST = "key_area_list";

    /**
     * These three keys are filled together by chongzhiPrepay: needpay and orderid as Strings, and
     * the pay types as a List of OrderPayBean.OrderPayType.
     */
    public static final String KEY_NEEDPAY = "key_needpay";
    public static final String KEY_ORDERID = "key_orderid";
    public static final String KEY_PAYTYPE_LIST = "key_paytype_list";
    
	/**
	 * Despite the LIST in its name, chongzhiDopay stores a single PayInfoBean under this key, and
	 * only when the reply has a payInfo object.
	 */
	public static final String KEY_CHONGZHI_DOPAY_LIST = "key_chongzhi_dopay_list";

    /**
     * Holds the ArrayList of ProfitBean built by profitList; it is set on every successful call,
     * as an empty list when the reply has no list array.
     */
    public static final String KEY_PROFIT_LIST = "key_profit_list";
    
    /**
     * Holds the ArrayList of MessageBean built by messageList, empty when the reply has no list
     * array.
     */
    public static final String KEY_MESSAGE_LIST = "key_message_list";

    /**
     * feedback stores the whole reply JSON here as one String, so the caller has to parse it
     * again.
     */
    public static final String KEY_FEEDBACK_LIST = "key_feedback_list";
    
    /**
     * Holds the ArrayList of HelpBean built by helpList.
     */
    public static final String KEY_HELP_LIST = "key_help_list";

    /**
     * about stores an ArrayList of HashMap entries here, each with exactly the keys title and
     * content.
     */
    public static final String KEY_ABOUT_LIST = "key_about_list";
    
    /**
     * about also stores the full reply as a String here, next to the parsed list and only when
     * that list is present.
     */
    public static final String KEY_ABOUT_DATA = "key_about_data";
    
    /**
     * scan stores the reply's product field here as a String, which is empty when the field is
     * missing.
     */
    public static final String KEY_PRODUCT_ID = "key_product_id";

    /**
     * Holds the ArrayList of HongBaoBean built by hongbaoList.
     */
    public static final String KEY_HONGBAO_LIST = "key_hongbao_list";

    /**
     * Holds the ArrayList of ChongZhiBean built by chongzhiList.
     */
    public static final String KEY_CHONGZHI_LIST = "key_chongzhi_list";

    /**
     * The three paging keys (page size as int, hasmore as int, lastid as String) are shared by
     * every list method that reads pageInfo, and they are set only when the reply carries a
     * pageInfo object, so a caller must allow for them being absent.
     */
    public static final String KEY_PAGESIZE = "key_pagesize";

    public static final String KEY_HASMORE = "key_hasmore";
    public static final String KEY_LASTID = "key_lastid";

    /**
     * Passes the context to AbstractService, which supplies httpClient and the helper methods used
     * below, then runs init.
     */
    public CommonService(Context context) {
        super(context);
        init();
    }

    /**
     * init has an empty body, so construction does nothing beyond the superclass constructor.
     */
    private void init() {
    }
    
    /**
     * 检测新版本接口<br>
     * @return ResultSupport
     */
    public ResultSupport checkNewVersion() throws ServiceException {
        // Any fields read below with getInt or getString are required, so a reply that lacks them
        // ends in a ServiceException with ERROR_JSON_PARSER and no partial result.
        try {
            // The list stays empty because this endpoint takes no arguments beyond those that
            // addDefaultParams adds to the URL.
            List<BasicNameValuePair> nameValuePairList = new ArrayList<BasicNameValuePair>();

            String url = addDefaultParams("https://gateway.shop.example/app/common/upgrade", true);
            L.d(url);

            HdHttpResponse res = httpClient.get(url, nameValuePairList);

            ResultSupport taskResult = new ResultSupport();
            JSONObject obj = res.asJSONObject();
            L.d(obj.toString());
            // The code and message are copied into the result before branching, but on a nonzero
            // code the method throws, so callers see them only through the ServiceException.
            int errorNo = getErrorNo(obj);
            String errorMsg = getErrorMsg(obj);
            taskResult.setResultCode(errorNo);
            taskResult.setResultMsg(errorMsg);
            if (0 == errorNo) {
            	taskResult.setSuccess(true);
            	
            	// version, url and updateInfo use the throwing getters, so a missing key or a
            	// value that cannot be converted raises JSONException, which is caught below.
            	taskResult.setModel("version", obj.getInt("version"));
            	taskResult.setModel("url", obj.getString("url"));
            	taskResult.setModel("updateInfo", obj.getString("updateInfo"));
            	// versionName is optional and falls back to an empty string.
            	taskResult.setModel("versionName", obj.optString("versionName", ""));
            	// updateType falls back to 1 when absent or unreadable; org.json's optInt also
            	// converts a numeric string, so "updateType":"2" yields 2.
            	taskResult.setModel("updateType", obj.optInt("updateType", 1));// 默认 1
            } else {
                // The server's own error number becomes the exception code, so callers can tell
                // server-side refusals apart from transport status codes.
                throw new ServiceException(errorNo, getErrorMsg(obj));
            }
            return taskResult;
        } catch (HdHttpRequestException e) {
            L.e(e);
            // Request-side failures keep their status code and cause so the caller can report the
            // underlying problem.
            throw new ServiceException(e.getStatusCode(), e.getMessage(), e);
        } catch (HdHttpResponseException e) {
            L.e(e);
            // Response-side failures are wrapped the same way as request failures, so callers
            // handle one exception type.
            throw new ServiceException(e.getStatusCode(), e.getMessage(), e);
        } catch (JSONException e) {
            L.e(e);
            // Malformed or incomplete JSON is reported under the shared ERROR_JSON_PARSER code
            // rather than a server or HTTP code.
            throw new ServiceException(ERROR_JSON_PARSER, e.getMessage(), e);
        }
    }

    /**
     * 个人中心接口<br>
     * @return ResultSupport
     */
    public ResultSupport personal() throws ServiceException {
        // Reads the unread message count from the account reply and stores it as an int under
        // message_unread.
        try {
            List<BasicNameValuePair> nameValuePairList = new ArrayList<BasicNameValuePair>();

            String url = addDefaultParams("https://gateway.shop.example/app/my/index", true);
            L.d(url);

            HdHttpResponse res = httpClient.get(url, nameValuePairList);

            ResultSupport taskResult = new ResultSupport();
            JSONObject obj = res.asJSONObject();
            L.d(obj.toString());
            int errorNo = getErrorNo(obj);
            String errorMsg = getErrorMsg(obj);
            taskResult.setResultCode(errorNo);
            taskResult.setResultMsg(errorMsg);
            if (0 == errorNo) {
            	taskResult.setSuccess(true);
            	
            	// optString returns an empty string when the key is missing, and a number in the
            	// JSON comes back as its text, so 3 becomes "3".
            	String messageUnread = obj.optString("message_unread");
            	int messageCount = 0;
            	// The count is sent as text, so it is parsed here; "3" gives 3, while "" or "abc"
            	// throws NumberFormatException.
            	try {
            		messageCount = Integer.parseInt(messageUnread);
            	} catch(NumberFormatException e) {
            		// On a parse failure the stack trace is printed and messageCount stays at 0,
            		// so a missing or malformed field reads as no unread messages rather than as
            		// an error.
            		e.printStackTrace();
            	}
            	taskResult.setModel("message_unread", messageCount);
            } else {
                // A nonzero error number ends the call with an exception carrying the server's
                // code and message.
                throw new ServiceException(errorNo, getErrorMsg(obj));
            }
            return taskResult;
        } catch (HdHttpRequestException e) {
            L.e(e);
            throw new ServiceException(e.getStatusCode(), e.getMessage(), e);
        } catch (HdHttpResponseException e) {
            L.e(e);
            throw new ServiceException(e.getStatusCode(), e.getMessage(), e);
        }
    }

    /**
     * 余额查询接口<br>
     *
     * @return ResultSupport
     *
     * @throws ServiceException
     */
    public ResultSupport balance() throws ServiceException {
        // Fetches the balance and returns it as text under the model key balance.
        try {
            List<BasicNameValuePair> nameValuePairList = new ArrayList<BasicNameValuePair>();

            String url = addDefaultParams("https://gateway.shop.example/app/my/balance", true);
            L.d(url);

            HdHttpResponse res = httpClient.get(url, nameValuePairList);

            ResultSupport taskResult = new ResultSupport();
            JSONObject obj = res.asJSONObject();
            L.d(obj.toString());
            // Unlike most methods here, the result code and message are not copied into the
            // result; only success and the balance value are set.
            int errorNo = getErrorNo(obj);
            if (0 == errorNo) {
            	taskResult.setSuccess(true);
            			// The balance is kept as a String with no numeric parsing, so a JSON value
            			// of 12.5 arrives as "12.5" and a missing key as an empty string.
            			String balance = obj.optString("balance");
            			taskResult.setModel("balance", balance);
            		} else {
            			// A nonzero error number is thrown with the server's message, so a
            			// returned result is always a successful one.
            			throw new ServiceException(errorNo, getErrorMsg(obj));
            		}
        
            return taskResult;
        } catch (HdHttpRequestException e) {
            L.e(e);
            throw new ServiceException(e.getStatusCode(), e.getMessage(), e);
        } catch (HdHttpResponseException e) {
            L.e(e);
            throw new ServiceException(e.getStatusCode(), e.getMessage(), e);
        }
    }

    /**
     * 红包列表接口<br>
     * @param isused 是否使用
     * @param offset 起始位置
     * @return ResultSupport
     *
     */
    public ResultSupport hongbaoList(int isused, String offset) throws ServiceException {
        // Fetches one page of hongbao items filtered by isused, starting at offset, with the page
        // size fixed at 30.
        try {
            List<BasicNameValuePair> nameValuePairList = new ArrayList<BasicNameValuePair>();

            String url = addDefaultParams("https://gateway.shop.example/app/my/hongbao", true);
            L.d(url);

            // isused is sent as its decimal text, so 0 is sent as "0" and 1 as "1".
            nameValuePairList.add(new BasicNameValuePair("isused", String.valueOf(isused)));
            // offset is sent exactly as given; the lastid from the previous page's pageInfo,
            // stored under KEY_LASTID, is a String of the same kind.
            nameValuePairList.add(new BasicNameValuePair("offset", offset));
            // The page size is hard-coded to 30 and is not taken from the caller.
            nameValuePairList.add(new BasicNameValuePair("pagesize", "30"));

            HdHttpResponse res = httpClient.get(url, nameValuePairList);

            ResultSupport taskResult = new ResultSupport();
            JSONObject obj = res.asJSONObject();
            L.d(obj.toString());
            int errorNo = getErrorNo(obj);
            String errorMsg = getErrorMsg(obj);
            taskResult.setResultCode(errorNo);
            taskResult.setResultMsg(errorMsg);
            if (0 == errorNo) {
            	taskResult.setSuccess(true);

                // optJSONObject returns null when pageInfo is missing or is not an object, and in
                // that case no paging keys are set at all.
                JSONObject pageInfoObj = obj.optJSONObject("pageInfo");
                if (null != pageInfoObj) {
                	int pageSize = pageInfoObj.optInt("pageSize");
                	// hasmore is read as an int, so a missing value reads as 0, the same as an
                	// explicit 0.
                	int hasmore = pageInfoObj.optInt("hasmore");
                	String lastid = pageInfoObj.optString("lastid");
                	
                	taskResult.setModel(KEY_PAGESIZE, pageSize);
    				taskResult.setModel(KEY_HASMORE, hasmore);
    				taskResult.setModel(KEY_LASTID, lastid);
                }

                // The list is created before the array is checked, so a successful reply without a
                // list array still yields an empty list under KEY_HONGBAO_LIST.
                ArrayList<HongBaoBean> hongbaoList = new ArrayList<HongBaoBean>();
                JSONArray hongbaoListArray = obj.optJSONArray("list");
                if (null != hongbaoListArray) {
                	int count = hongbaoListArray.length();
                    for (int i = 0; i < count; i++) {
                    	HongBaoBean hongbao = new HongBaoBean();

                        // getJSONObject throws if an element is not an object, and that aborts the
                        // whole call with ERROR_JSON_PARSER instead of skipping the element.
                        JSONObject hongbaoObj = hongbaoListArray.getJSONObject(i);
                        String id = hongbaoObj.optString("id");
                        String value = hongbaoObj.optString("value");
                        String desc = hongbaoObj.optString("desc");
                        String expired = hongbaoObj.optString("expired");
                        // Each item's own isused flag is read as an int that defaults to 0,
                        // independent of the filter value that was sent.
                        int retIsused = hongbaoObj.optInt("isused");

                        hongbao.setId(id);
                        hongbao.setValue(value);
                        hongbao.setDesc(desc);
                        hongbao.setExpired(expired);
                        hongbao.setIsused(retIsused);

                        hongbaoList.add(hongbao);
                    }
                }
				// The list keeps the server's order, one bean per array element.
				taskResult.setModel(KEY_HONGBAO_LIST, hongbaoList);
            } else {
                throw new ServiceException(errorNo, getErrorMsg(obj));
            }

            return taskResult;
        } catch (HdHttpRequestException e) {
            L.e(e);
            throw new ServiceException(e.getStatusCode(), e.getMessage(), e);
        } catch (HdHttpResponseException e) {
            L.e(e);
            throw new ServiceException(e.getStatusCode(), e.getMessage(), e);
        } catch (JSONException e) {
            L.e(e);
            throw new ServiceException(ERROR_JSON_PARSER, e.getMessage(), e);
        }
    }

    /**
     * 充值面额列表接口<br>
     * @param offset 起始位置
     * @return ResultSupport
     *
     */
    public ResultSupport chongzhiList(String offset) throws ServiceException {
        // Fetches one page of chongzhi entries, paged like hongbaoList with a fixed page size of
        // 30.
        try {
            List<BasicNameValuePair> nameValuePairList = new ArrayList<BasicNameValuePair>();

            String url = addDefaultParams("https://gateway.shop.example/app/my/chongzhi", true);
            L.d(url);

            nameValuePairList.add(new BasicNameValuePair("offset", offset));
            nameValuePairList.add(new BasicNameValuePair("pagesize", "30"));

            HdHttpResponse res = httpClient.get(url, nameValuePairList);

            ResultSupport taskResult = new ResultSupport();
            JSONObject obj = res.asJSONObject();
            L.d(obj.toString());
            int errorNo = getErrorNo(obj);
            String errorMsg = getErrorMsg(obj);
            taskResult.setResultCode(errorNo);
            taskResult.setResultMsg(errorMsg);
            if (0 == errorNo) {
            	taskResult.setSuccess(true);

                // Paging keys are filled only when pageInfo is present, as in the other list
                // methods.
                JSONObject pageInfoObj = obj.optJSONObject("pageInfo");
                if (null != pageInfoObj) {
                	int pageSize = pageInfoObj.optInt("pageSize");
                	int hasmore = pageInfoObj.optInt("hasmore");
                	String lastid = pageInfoObj.optString("lastid");
                	
                	taskResult.setModel(KEY_PAGESIZE, pageSize);
    				taskResult.setModel(KEY_HASMORE, hasmore);
    				taskResult.setModel(KEY_LASTID, lastid);
                }

                // Always set on success, empty when the reply has no list array.
                ArrayList<ChongZhiBean> chongzhiList = new ArrayList<ChongZhiBean>();
                JSONArray chongzhiListArray = obj.optJSONArray("list");
                if (null != chongzhiListArray) {
                	int count = chongzhiListArray.length();
                    for (int i = 0; i < count; i++) {
                    	ChongZhiBean chongzhi = new ChongZhiBean();

                        // A non-object element throws JSONException and fails the whole page.
                        JSONObject chongzhiObj = chongzhiListArray.getJSONObject(i);
                        String id = chongzhiObj.optString("id");
                        String word = chongzhiObj.optString("word");
                        String value = chongzhiObj.optString("value");
                        // value and price stay Strings, so no numeric conversion or rounding
                        // happens here.
                        String price = chongzhiObj.optString("price");

                        chongzhi.setId(id);
                        chongzhi.setWord(word);
                        chongzhi.setValue(value);
                        chongzhi.setPrice(price);

                        chongzhiList.add(chongzhi);
                    }
                }
				taskResult.setModel(KEY_CHONGZHI_LIST, chongzhiList);
            } else {
                throw new ServiceException(errorNo, getErrorMsg(obj));
            }

            return taskResult;
        } catch (HdHttpRequestException e) {
            L.e(e);
            throw new ServiceException(e.getStatusCode(), e.getMessage(), e);
        } catch (HdHttpResponseException e) {
            L.e(e);
            throw new ServiceException(e.getStatusCode(), e.getMessage(), e);
        } catch (JSONException e) {
            L.e(e);
            throw new ServiceException(ERROR_JSON_PARSER, e.getMessage(), e);
        }
    }

    /**
     * 充值接口-预处理<br>
     * @param id 充值面额的私有ID
     *
     */
    public ResultSupport chongzhiPrepay(String id) throws ServiceException {
        // Sends the selected chongzhi id and reads back the amount to pay, an order id and the
        // available payment ways.
        try {
            List<BasicNameValuePair> nameValuePairList = new ArrayList<BasicNameValuePair>();

            String url = addDefaultParams("https://gateway.shop.example/app/my/chongzhi_prepay", true);
            L.d(url);

            // id is the only argument and is sent under the name id.
            nameValuePairList.add(new BasicNameValuePair("id", id));

            HdHttpResponse res = httpClient.get(url, nameValuePairList);

            ResultSupport taskResult = new ResultSupport();
            JSONObject obj = res.asJSONObject();
            L.d(obj.toString());
            int errorNo = getErrorNo(obj);
            String errorMsg = getErrorMsg(obj);
            taskResult.setResultCode(errorNo);
            taskResult.setResultMsg(errorMsg);
            if (0 == errorNo) {
            	taskResult.setSuccess(true);

            	// needpay and orderid are Strings that default to empty when absent, so callers
            	// must check for an empty order id themselves.
            	String needpay = obj.optString("needpay");
                String orderid = obj.optString("orderid");

                // A missing payway array leaves payTypeList empty, but it is still stored on
                // success.
                JSONArray paywayArray = obj.optJSONArray("payway");
                List<OrderPayBean.OrderPayType> payTypeList = new ArrayList<OrderPayBean.OrderPayType>();
                if (null != paywayArray) {
                	int length = paywayArray.length();
                	for (int i = 0; i < length; i++) {
                		JSONObject paywayObj = paywayArray.getJSONObject(i);
                		// payType and enabled are ints that default to 0 when missing, so an entry
                		// without enabled reads as 0.
                		int payType = paywayObj.optInt("payType");
                		int enabled = paywayObj.optInt("enabled");
                		String payName = paywayObj.optString("payName");
                		String notes = paywayObj.optString("notes");
                		OrderPayBean.OrderPayType orderPayType = new OrderPayBean.OrderPayType();
                		orderPayType.setPayType(payType);
                		orderPayType.setPayEnabled(enabled);
                		orderPayType.setPayName(payName);
                		orderPayType.setPayNotes(notes);
                		// Entries are added in array order, so the list order matches the server's
                		// payway order.
                		payTypeList.add(orderPayType);
                	}
                }

                // All three keys are set on every successful reply, even when their values are
                // empty.
                taskResult.setModel(KEY_NEEDPAY, needpay);
                taskResult.setModel(KEY_ORDERID, orderid);
                taskResult.setModel(KEY_PAYTYPE_LIST, payTypeList);
            } else {
                throw new ServiceException(errorNo, getErrorMsg(obj));
            }

            return taskResult;
        } catch (HdHttpRequestException e) {
            L.e(e);
            throw new ServiceException(e.getStatusCode(), e.getMessage(), e);
        } catch (HdHttpResponseException e) {
            L.e(e);
            throw new ServiceException(e.getStatusCode(), e.getMessage(), e);
        } catch (JSONException e) {
            L.e(e);
            throw new ServiceException(ERROR_JSON_PARSER, e.getMessage(), e);
        }
    }
    
    /**
     * 充值接口-支付<br>
     * @param orderId 订单ID
     * @param payType 支付方式
     * @return ResultSupport
     * @throws ServiceException 异常
     */
    public ResultSupport chongzhiDopay(String orderId, String payType) throws ServiceException {
        // Sends an order id and pay type and returns the payment parameters as a PayInfoBean.
        try {
            List<BasicNameValuePair> nameValuePairList = new ArrayList<BasicNameValuePair>();

            String url = addDefaultParams("https://gateway.shop.example/app/my/chongzhi_dopay", true);
            L.d(url);

            // The order id goes under the name id and the pay type under paytype, both as Strings.
            nameValuePairList.add(new BasicNameValuePair("id", orderId));
            nameValuePairList.add(new BasicNameValuePair("paytype", payType));

            ResultSupport taskResult = new ResultSupport();
            HdHttpResponse response = httpClient.get(url, nameValuePairList);
            JSONObject obj = response.asJSONObject();
            L.d(obj.toString());
            int errorNo = getErrorNo(obj);
            String errorMsg = getErrorMsg(obj);
            taskResult.setResultCode(errorNo);
            taskResult.setResultMsg(errorMsg);
            // There is no else branch: a nonzero error number does not throw here, and the result
            // comes back with the code and message set but setSuccess(true) never called, so the
            // caller must check the result.
            if (0 == errorNo) {
            	taskResult.setSuccess(true);
                // Without a payInfo object, success is set but KEY_CHONGZHI_DOPAY_LIST is not, so
                // a caller must not assume the bean exists.
                JSONObject payInfoObj = obj.optJSONObject("payInfo");
                if (null != payInfoObj) {
                	// The pay type in the reply is read as an int defaulting to 0, separate from
                	// the String payType that was sent.
                	int returnPayType = payInfoObj.optInt("payType");
                	String subject = payInfoObj.optString("subject");
                	String body = payInfoObj.optString("body");
                	// The reply's notify_url and out_trade_no keys map to notifyUrl and tradeNo on
                	// the bean.
                	String notifyUrl = payInfoObj.optString("notify_url");
                	String tradeNo = payInfoObj.optString("out_trade_no");
                	// total_fee is kept as a String, so the amount is passed on exactly as the
                	// server wrote it.
                	String totalFee = payInfoObj.optString("total_fee");
                	
                	PayInfoBean payInfo = new PayInfoBean();
                	payInfo.setPayType(returnPayType);
                	payInfo.setSubject(subject);
                	payInfo.setBody(body);
                	payInfo.setNotifyUrl(notifyUrl);
                	payInfo.setTradeNo(tradeNo);
                	payInfo.setTotalFee(totalFee);
                	
					taskResult.setModel(KEY_CHONGZHI_DOPAY_LIST, payInfo);
                }
            } 
            return taskResult;
        } catch (HdHttpRequestException e) {
            // This method prints stack traces directly instead of using the helper the others
            // call, but it wraps the failure the same way.
            e.printStackTrace();
            throw new ServiceException(e.getStatusCode(), e.getMessage(), e);
        } catch (HdHttpResponseException e) {
            e.printStackTrace();
            throw new ServiceException(e.getStatusCode(), e.getMessage(), e);
        }
    }

    /**
     * 收益列表接口<br>
     * @param offset 起始位置
     * @return ResultSupport
     * @throws ServiceException 异常
     */
    public ResultSupport profitList(String offset) throws ServiceException {
        // Fetches one page of profit records starting at offset, with the page size fixed at 30.
        try {
            List<BasicNameValuePair> nameValuePairList = new ArrayList<BasicNameValuePair>();

            String url = addDefaultParams("https://gateway.shop.example/app/my/profit", true);
            L.d(url);

            nameValuePairList.add(new BasicNameValuePair("offset", offset));
            nameValuePairList.add(new BasicNameValuePair("pagesize", "30"));

            HdHttpResponse res = httpClient.get(url, nameValuePairList);

            ResultSupport taskResult = new ResultSupport();
            JSONObject obj = res.asJSONObject();
            L.d(obj.toString());
            int errorNo = getErrorNo(obj);
            String errorMsg = getErrorMsg(obj);
            taskResult.setResultCode(errorNo);
            taskResult.setResultMsg(errorMsg);
            if (0 == errorNo) {
            	taskResult.setSuccess(true);

                // Paging keys appear only when pageInfo is present in the reply.
                JSONObject pageInfoObj = obj.optJSONObject("pageInfo");
                if (null != pageInfoObj) {
                	int pageSize = pageInfoObj.optInt("pageSize");
                	int hasmore = pageInfoObj.optInt("hasmore");
                	String lastid = pageInfoObj.optString("lastid");
                	
                	taskResult.setModel(KEY_PAGESIZE, pageSize);
    				taskResult.setModel(KEY_HASMORE, hasmore);
    				taskResult.setModel(KEY_LASTID, lastid);
                }

                ArrayList<ProfitBean> profitList = new ArrayList<ProfitBean>();
                JSONArray profitListArray = obj.optJSONArray("list");
                if (null != profitListArray) {
                	int count = profitListArray.length();
                    for (int i = 0; i < count; i++) {
                    	ProfitBean profitBean = new ProfitBean();

                        // A non-object element throws JSONException, which fails the whole call
                        // with ERROR_JSON_PARSER.
                        JSONObject profitObj = profitListArray.getJSONObject(i);
                        String id = profitObj.optString("id");
                        // The reply key orderid, in lowercase, maps to the bean's orderId.
                        String orderId = profitObj.optString("orderid");
                        String date = profitObj.optString("date");
                        String profit = profitObj.optString("profit");
                        String desc = profitObj.optString("desc");
                        // ispayed is an int that defaults to 0 when absent.
                        int ispayed = profitObj.optInt("ispayed");

                        profitBean.setId(id);
                        profitBean.setOrderId(orderId);
                        profitBean.setDate(date);
                        profitBean.setProfit(profit);
                        profitBean.setDesc(desc);
                        profitBean.setIspayed(ispayed);

                        profitList.add(profitBean);
                    }
                }
				// Stored on every successful reply, empty when there is no list array.
				taskResult.setModel(KEY_PROFIT_LIST, profitList);
            } else {
                throw new ServiceException(errorNo, getErrorMsg(obj));
            }

            return taskResult;
        } catch (HdHttpRequestException e) {
            L.e(e);
            throw new ServiceException(e.getStatusCode(), e.getMessage(), e);
        } catch (HdHttpResponseException e) {
            L.e(e);
            throw new ServiceException(e.getStatusCode(), e.getMessage(), e);
        } catch (JSONException e) {
            L.e(e);
            throw new ServiceException(ERROR_JSON_PARSER, e.getMessage(), e);
        }
    }
    
    /**
     * 消息列表接口<br>
     * @param offset 起始位置
     * @return ResultSupport
     *
     */
    public ResultSupport messageList(String offset) throws ServiceException {
        // Fetches one page of messages starting at offset, with the page size fixed at 30.
        try {
            List<BasicNameValuePair> nameValuePairList = new ArrayList<BasicNameValuePair>();

            String url = addDefaultParams("https://gateway.shop.example/app/my/messages", true);
            L.d(url);

            nameValuePairList.add(new BasicNameValuePair("offset", offset));
            nameValuePairList.add(new BasicNameValuePair("pagesize", "30"));

            HdHttpResponse res = httpClient.get(url, nameValuePairList);

            ResultSupport taskResult = new ResultSupport();
            JSONObject obj = res.asJSONObject();
            L.d(obj.toString());
            int errorNo = getErrorNo(obj);
            String errorMsg = getErrorMsg(obj);
            taskResult.setResultCode(errorNo);
            taskResult.setResultMsg(errorMsg);
            if (0 == errorNo) {
            	taskResult.setSuccess(true);

                // Paging keys appear only when pageInfo is present.
                JSONObject pageInfoObj = obj.optJSONObject("pageInfo");
                if (null != pageInfoObj) {
                	int pageSize = pageInfoObj.optInt("pageSize");
                	int hasmore = pageInfoObj.optInt("hasmore");
                	String lastid = pageInfoObj.optString("lastid");
                	
                	taskResult.setModel(KEY_PAGESIZE, pageSize);
    				taskResult.setModel(KEY_HASMORE, hasmore);
    				taskResult.setModel(KEY_LASTID, lastid);
                }

                ArrayList<MessageBean> messageList = new ArrayList<MessageBean>();
                JSONArray messageListArray = obj.optJSONArray("list");
                if (null != messageListArray) {
                	int count = messageListArray.length();
                    for (int i = 0; i < count; i++) {
                    	MessageBean message = new MessageBean();

                        // A non-object element fails the whole page with ERROR_JSON_PARSER.
                        JSONObject messageObj = messageListArray.getJSONObject(i);
                        String id = messageObj.optString("id");
                        String date = messageObj.optString("date");
                        String title = messageObj.optString("title");
                        String content = messageObj.optString("content");
                        // isread is an int that defaults to 0, so a message without the flag reads
                        // the same as an explicit 0.
                        int isread = messageObj.optInt("isread");

                        message.setId(id);
                        message.setDate(date);
                        message.setTitle(title);
                        message.setContent(content);
                        message.setIsRead(isread);

                        messageList.add(message);
                    }
                }
				// Stored on every successful reply, empty when there is no list array.
				taskResult.setModel(KEY_MESSAGE_LIST, messageList);
            } else {
                throw new ServiceException(errorNo, getErrorMsg(obj));
            }

            return taskResult;
        } catch (HdHttpRequestException e) {
            L.e(e);
            throw new ServiceException(e.getStatusCode(), e.getMessage(), e);
        } catch (HdHttpResponseException e) {
            L.e(e);
            throw new ServiceException(e.getStatusCode(), e.getMessage(), e);
        } catch (JSONException e) {
            L.e(e);
            throw new ServiceException(ERROR_JSON_PARSER, e.getMessage(), e);
        }
    }

    /**
     * 删除消息接口<br>
     * @param id 消息的私有ID
     * @return ResultSupport
     *
     */
    public ResultSupport messageDelete(String id) throws ServiceException {
        // Sends one message id for deletion and returns only status information, no model data.
        try {
            List<BasicNameValuePair> nameValuePairList = new ArrayList<BasicNameValuePair>();

            String url = addDefaultParams("https://gateway.shop.example/app/my/message_delete", true);
            L.d(url);

            nameValuePairList.add(new BasicNameValuePair("id", id));

            HdHttpResponse res = httpClient.get(url, nameValuePairList);

            ResultSupport taskResult = new ResultSupport();
            JSONObject obj = res.asJSONObject();
            L.d(obj.toString());
            int errorNo = getErrorNo(obj);
            String errorMsg = getErrorMsg(obj);
            taskResult.setResultCode(errorNo);
            taskResult.setResultMsg(errorMsg);
            // A nonzero error number does not throw here; the result carries the code and message,
            // and success is set only when the code is 0.
            if (0 == errorNo) {
            	taskResult.setSuccess(true);
            }
            return taskResult;
        } catch (HdHttpRequestException e) {
            L.e(e);
            throw new ServiceException(e.getStatusCode(), e.getMessage(), e);
        } catch (HdHttpResponseException e) {
            L.e(e);
            throw new ServiceException(e.getStatusCode(), e.getMessage(), e);
        }
    }

    /**
     * 删除所有消息接口<br>
     * @return ResultSupport
     *
     */
    public ResultSupport messageDeleteAll() throws ServiceException {
        // Takes no arguments beyond the defaults and reports only status.
        try {
            List<BasicNameValuePair> nameValuePairList = new ArrayList<BasicNameValuePair>();

            String url = addDefaultParams("https://gateway.shop.example/app/my/message_deleteall", true);
            L.d(url);

            HdHttpResponse res = httpClient.get(url, nameValuePairList);

            ResultSupport taskResult = new ResultSupport();
            JSONObject obj = res.asJSONObject();
            L.d(obj.toString());
            int errorNo = getErrorNo(obj);
            String errorMsg = getErrorMsg(obj);
            taskResult.setResultCode(errorNo);
            taskResult.setResultMsg(errorMsg);
            // As with single delete, failure is reported through the result's code and success
            // flag rather than by an exception.
            if (0 == errorNo) {
            	taskResult.setSuccess(true);
            }
            return taskResult;
        } catch (HdHttpRequestException e) {
            L.e(e);
            throw new ServiceException(e.getStatusCode(), e.getMessage(), e);
        } catch (HdHttpResponseException e) {
            L.e(e);
            throw new ServiceException(e.getStatusCode(), e.getMessage(), e);
        }
    }

    /**
     * 标记已读所有消息接口<br>
     * @return ResultSupport
     *
     */
    public ResultSupport messageAllRead() throws ServiceException {
        // Status-only call with no arguments beyond the defaults.
        try {
            List<BasicNameValuePair> nameValuePairList = new ArrayList<BasicNameValuePair>();

            String url = addDefaultParams("https://gateway.shop.example/app/my/message_allread", true);
            L.d(url);

            HdHttpResponse res = httpClient.get(url, nameValuePairList);

            ResultSupport taskResult = new ResultSupport();
            JSONObject obj = res.asJSONObject();
            L.d(obj.toString());
            int errorNo = getErrorNo(obj);
            String errorMsg = getErrorMsg(obj);
            taskResult.setResultCode(errorNo);
            taskResult.setResultMsg(errorMsg);
            // A nonzero code is returned rather than thrown, so the caller must test for success.
            if (0 == errorNo) {
            	taskResult.setSuccess(true);
            }
            return taskResult;
        } catch (HdHttpRequestException e) {
            L.e(e);
            throw new ServiceException(e.getStatusCode(), e.getMessage(), e);
        } catch (HdHttpResponseException e) {
            L.e(e);
            throw new ServiceException(e.getStatusCode(), e.getMessage(), e);
        }
    }

    /**
     * 消息详情接口<br>
     * @param msgId 消息的私有ID
     * @return ResultSupport
     *
     */
    public ResultSupport messageDetail(String msgId) throws ServiceException {
        // Fetches one message by id and copies its fields into the model under plain string keys.
        try {
            List<BasicNameValuePair> nameValuePairList = new ArrayList<BasicNameValuePair>();

            String url = addDefaultParams("https://gateway.shop.example/app/my/message_detail", true);
            L.d(url);

            nameValuePairList.add(new BasicNameValuePair("id", msgId));

            HdHttpResponse res = httpClient.get(url, nameValuePairList);

            ResultSupport taskResult = new ResultSupport();
            JSONObject obj = res.asJSONObject();
            L.d(obj.toString());
            int errorNo = getErrorNo(obj);
            String errorMsg = getErrorMsg(obj);
            taskResult.setResultCode(errorNo);
            taskResult.setResultMsg(errorMsg);
            // A nonzero code does not throw here; the result is returned with no detail fields.
            if (0 == errorNo) {
            	taskResult.setSuccess(true);

            	// When detail is missing or not an object, the call still succeeds but none of the
            	// id, date, title or content keys are set.
            	JSONObject detailObj = obj.optJSONObject("detail");
            	if (null != detailObj) {
            		String id = detailObj.optString("id");
            		String date = detailObj.optString("date");
            		String title = detailObj.optString("title");
            		String content = detailObj.optString("content");

            		// These keys are plain literals rather than KEY_ constants, so a reader has to
            		// use the same literal strings.
            		taskResult.setModel("id", id);
            		taskResult.setModel("date", date);
            		taskResult.setModel("title", title);
            		taskResult.setModel("content", content);
            	}
            }
            return taskResult;
        } catch (HdHttpRequestException e) {
            L.e(e);
            throw new ServiceException(e.getStatusCode(), e.getMessage(), e);
        } catch (HdHttpResponseException e) {
            L.e(e);
            throw new ServiceException(e.getStatusCode(), e.getMessage(), e);
        }
    }

    /**
     * 意见、问题反馈接口<br>
     * @return ResultSupport
     *
     */
    public ResultSupport feedbackSubmit(String type, String content, String phone) throws ServiceException {
        // Sends a feedback type, text and phone number and reports only status.
        try {
            List<BasicNameValuePair> nameValuePairList = new ArrayList<BasicNameValuePair>();

            String url = addDefaultParams("https://gateway.shop.example/app/my/feedback_submit", true);
            L.d(url);

            // All three values are passed as given, with no length or format check in this method.
            nameValuePairList.add(new BasicNameValuePair("type", type));
            nameValuePairList.add(new BasicNameValuePair("content", content));
            nameValuePairList.add(new BasicNameValuePair("phone", phone));

            HdHttpResponse res = httpClient.get(url, nameValuePairList);

            ResultSupport taskResult = new ResultSupport();
            JSONObject obj = res.asJSONObject();
            L.d(obj.toString());
            int errorNo = getErrorNo(obj);
            String errorMsg = getErrorMsg(obj);
            taskResult.setResultCode(errorNo);
            taskResult.setResultMsg(errorMsg);
            // A nonzero code is returned in the result rather than thrown.
            if (0 == errorNo) {
            	taskResult.setSuccess(true);
            }
            return taskResult;
        } catch (HdHttpRequestException e) {
            L.e(e);
            throw new ServiceException(e.getStatusCode(), e.getMessage(), e);
        } catch (HdHttpResponseException e) {
            L.e(e);
            throw new ServiceException(e.getStatusCode(), e.getMessage(), e);
        }
    }

    /**
     * 意见、问题反馈 类型接口<br>
     * @return ResultSupport
     *
     */
    public ResultSupport feedback() throws ServiceException {
        // Fetches the feedback type options and hands back the raw reply.
        try {
            List<BasicNameValuePair> nameValuePairList = new ArrayList<BasicNameValuePair>();

            String url = addDefaultParams("https://gateway.shop.example/app/my/feedback", true);
            L.d(url);

            HdHttpResponse res = httpClient.get(url, nameValuePairList);

            ResultSupport taskResult = new ResultSupport();
            JSONObject obj = res.asJSONObject();
            L.d(obj.toString());
            int errorNo = getErrorNo(obj);
            String errorMsg = getErrorMsg(obj);
            taskResult.setResultCode(errorNo);
            taskResult.setResultMsg(errorMsg);
            if (0 == errorNo) {
            	taskResult.setSuccess(true);
				// The whole reply, including its error fields, is stored as one String, so the
				// structure of the type list is left to the caller to parse.
				taskResult.setModel(KEY_FEEDBACK_LIST, obj.toString());
            }
            return taskResult;
        } catch (HdHttpRequestException e) {
            L.e(e);
            throw new ServiceException(e.getStatusCode(), e.getMessage(), e);
        } catch (HdHttpResponseException e) {
            L.e(e);
            throw new ServiceException(e.getStatusCode(), e.getMessage(), e);
        }
    }

    /**
     * 帮助列表接口<br>
     * @param offset 起始位置
     * @return ResultSupport
     *
     */
    public ResultSupport helpList(String offset) throws ServiceException {
        // Fetches one page of help entries starting at offset, with the page size fixed at 30.
        try {
            List<BasicNameValuePair> nameValuePairList = new ArrayList<BasicNameValuePair>();

            String url = addDefaultParams("https://gateway.shop.example/app/my/helps", true);
            L.d(url);

            nameValuePairList.add(new BasicNameValuePair("offset", offset));
            nameValuePairList.add(new BasicNameValuePair("pagesize", "30"));

            HdHttpResponse res = httpClient.get(url, nameValuePairList);

            ResultSupport taskResult = new ResultSupport();
            JSONObject obj = res.asJSONObject();
            L.d(obj.toString());
            int errorNo = getErrorNo(obj);
            String errorMsg = getErrorMsg(obj);
            taskResult.setResultCode(errorNo);
            taskResult.setResultMsg(errorMsg);
            if (0 == errorNo) {
            	taskResult.setSuccess(true);

                // Paging keys appear only when pageInfo is present.
                JSONObject pageInfoObj = obj.optJSONObject("pageInfo");
                if (null != pageInfoObj) {
                	int pageSize = pageInfoObj.optInt("pageSize");
                	int hasmore = pageInfoObj.optInt("hasmore");
                	String lastid = pageInfoObj.optString("lastid");
                	
                	taskResult.setModel(KEY_PAGESIZE, pageSize);
    				taskResult.setModel(KEY_HASMORE, hasmore);
    				taskResult.setModel(KEY_LASTID, lastid);
                }

                ArrayList<HelpBean> helpList = new ArrayList<HelpBean>();
                JSONArray helpListArray = obj.optJSONArray("list");
                if (null != helpListArray) {
                	int count = helpListArray.length();

                    for (int i = 0; i < count; i++) {
                    	HelpBean help = new HelpBean();

                        // A non-object element fails the whole call with ERROR_JSON_PARSER.
                        JSONObject helpObj = helpListArray.getJSONObject(i);
                        String id = helpObj.optString("id");
                        String title = helpObj.optString("title");
                        // The reply key description maps to the bean's description, and url to its
                        // url.
                        String desc = helpObj.optString("description");
                        String helpUrl = helpObj.optString("url");

                        help.setId(id);
                        help.setTitle(title);
                        help.setDescription(desc);
                        help.setUrl(helpUrl);

                        helpList.add(help);
                    }
                }
				// Stored on every successful reply, empty when there is no list array.
				taskResult.setModel(KEY_HELP_LIST, helpList);
            } else {
                throw new ServiceException(errorNo, getErrorMsg(obj));
            }

            return taskResult;
        } catch (HdHttpRequestException e) {
            L.e(e);
            throw new ServiceException(e.getStatusCode(), e.getMessage(), e);
        } catch (HdHttpResponseException e) {
            L.e(e);
            throw new ServiceException(e.getStatusCode(), e.getMessage(), e);
        } catch (JSONException e) {
            L.e(e);
            throw new ServiceException(ERROR_JSON_PARSER, e.getMessage(), e);
        }
    }

    /**
     * 关于列表接口<br>
     * @return ResultSupport
     *
     */
    public ResultSupport about() throws ServiceException {
        // Fetches about entries and returns them as title and content maps, plus the raw reply.
        try {
            List<BasicNameValuePair> nameValuePairList = new ArrayList<BasicNameValuePair>();

            String url = addDefaultParams("https://gateway.shop.example/app/my/about", true);
            L.d(url);

            HdHttpResponse res = httpClient.get(url, nameValuePairList);

            ResultSupport taskResult = new ResultSupport();
            JSONObject obj = res.asJSONObject();
            L.d(obj.toString());
            int errorNo = getErrorNo(obj);
            String errorMsg = getErrorMsg(obj);
            taskResult.setResultCode(errorNo);
            taskResult.setResultMsg(errorMsg);
            if (0 == errorNo) {
            	taskResult.setSuccess(true);

            	// When list is missing, the call still succeeds but neither KEY_ABOUT_LIST nor
            	// KEY_ABOUT_DATA is set.
            	JSONArray aboutListArray = obj.optJSONArray("list");
            	if (null != aboutListArray) {
            		ArrayList<HashMap<String, String>> datas = new ArrayList<HashMap<String, String>>();
            		int count = aboutListArray.length();

            		for (int i = 0; i < count; i++) {
            			HelpBean help = new HelpBean();
            			JSONObject aboutObj = aboutListArray.getJSONObject(i);
            			String title = aboutObj.optString("title");
            			String content = aboutObj.optString("content");
            			help.setTitle(title);
            			help.setDescription(content);
            			
            			// Each map holds exactly the keys title and content, with empty strings
            			// for missing fields, in array order.
            			HashMap<String, String> map = new HashMap<String, String>();
            			map.put("title", title);
            			map.put("content", content);
            			datas.add(map);
            		}
            		taskResult.setModel(KEY_ABOUT_LIST, datas);
            		// The full reply String is stored alongside the parsed maps, so a caller can
            		// use either one.
            		taskResult.setModel(KEY_ABOUT_DATA, obj.toString());
            	}

            } else {
            	// A nonzero error number is thrown, so a returned result is always successful.
            	throw new ServiceException(errorNo, getErrorMsg(obj));
            }

            return taskResult;
        } catch (HdHttpRequestException e) {
            L.e(e);
            throw new ServiceException(e.getStatusCode(), e.getMessage(), e);
        } catch (HdHttpResponseException e) {
            L.e(e);
            throw new ServiceException(e.getStatusCode(), e.getMessage(), e);
        } catch (JSONException e) {
            L.e(e);
            throw new ServiceException(ERROR_JSON_PARSER, e.getMessage(), e);
        }
    }

    /**
     * 区域列表接口<br>
     *
     * @return ResultSupport
     *
     * @throws com.pelremex.android.biz.exception.ServiceException
     */
    public ResultSupport areaList() throws ServiceException {
        // Fetches the area data and caches the raw reply instead of returning it in the model.
        try {
            List<BasicNameValuePair> nameValuePairList = new ArrayList<BasicNameValuePair>();

            String url = addDefaultParams("https://gateway.shop.example/app/common/arealist", true);
            L.d(url);

            HdHttpResponse res = httpClient.get(url, nameValuePairList);

            ResultSupport taskResult = new ResultSupport();
            JSONObject obj = res.asJSONObject();
            L.d(obj.toString());
            int errorNo = getErrorNo(obj);
            String errorMsg = getErrorMsg(obj);
            taskResult.setResultCode(errorNo);
            taskResult.setResultMsg(errorMsg);
            if (0 == errorNo) {
            	taskResult.setSuccess(true);

            	// The entire reply, error fields included, is handed as a String to
            	// RegionDataManager.cacheData, and no model key is set, so callers read areas from
            	// that cache after a successful call.
            	RegionDataManager.cacheData(obj.toString());
            } else {
            	throw new ServiceException(errorNo, getErrorMsg(obj));
            }

            return taskResult;
        } catch (HdHttpRequestException e) {
            L.e(e);
            throw new ServiceException(e.getStatusCode(), e.getMessage(), e);
        } catch (HdHttpResponseException e) {
            L.e(e);
            throw new ServiceException(e.getStatusCode(), e.getMessage(), e);
        }
    }

    /**
     * 扫描二维码接口<br>
     *
     * @return ResultSupport
     *
     * @throws ServiceException
     */
    public ResultSupport scan(String barcode) throws ServiceException {
        // Sends a scanned code and returns the product id it resolves to.
        try {
            List<BasicNameValuePair> nameValuePairList = new ArrayList<BasicNameValuePair>();

            String url = addDefaultParams("https://gateway.shop.example/app/mall/scan", true);
            L.d(url);

            // The barcode argument is sent under the name code.
            nameValuePairList.add(new BasicNameValuePair("code", barcode));

            HdHttpResponse res = httpClient.get(url, nameValuePairList);

            ResultSupport taskResult = new ResultSupport();
            JSONObject obj = res.asJSONObject();
            L.d(obj.toString());
            int errorNo = getErrorNo(obj);
            String errorMsg = getErrorMsg(obj);
            taskResult.setResultCode(errorNo);
            taskResult.setResultMsg(errorMsg);
            if (0 == errorNo) {
            	taskResult.setSuccess(true);

            	// The product id is read as a String and is empty when the reply has no product
            	// field.
            	String productId = obj.optString("product");
            	taskResult.setModel(KEY_PRODUCT_ID, productId);

            } else {
            	throw new ServiceException(errorNo, getErrorMsg(obj));
            }

            return taskResult;
        } catch (HdHttpRequestException e) {
            L.e(e);
            throw new ServiceException(e.getStatusCode(), e.getMessage(), e);
        } catch (HdHttpResponseException e) {
            L.e(e);
            throw new ServiceException(e.getStatusCode(), e.getMessage(), e);
        }
    }

    /**
     * 更新闪屏页与下单页配置接口<br>
     * 
     * @return ResultSupport
     * 
     * @throws ServiceException
     */
    public ResultSupport update() throws ServiceException {
        // Fetches configuration and passes its splash and order sections to CommonDataManager.
        try {
            List<BasicNameValuePair> nameValuePairList = new ArrayList<BasicNameValuePair>();

            String url = addDefaultParams("https://gateway.shop.example/app/common/update", true);
            L.d(url);

            HdHttpResponse res = httpClient.get(url, nameValuePairList);

            ResultSupport taskResult = new ResultSupport();
            JSONObject obj = res.asJSONObject();
            L.d(obj.toString());
            int errorNo = getErrorNo(obj);
            String errorMsg = getErrorMsg(obj);
            taskResult.setResultCode(errorNo);
            taskResult.setResultMsg(errorMsg);
            if (0 == errorNo) {
                taskResult.setSuccess(true);
                
				// Each section is handled on its own: a missing or non-object section means no
				// cache call is made for it, while the other section is still cached.
				JSONObject splashObj = obj.optJSONObject("splash");
				if (splashObj != null) {// 闪屏页
					CommonDataManager.cacheSplashData(splashObj.toString());
				}
				JSONObject orderObj = obj.optJSONObject("order");
				if (orderObj != null) {// 下单页
					CommonDataManager.cacheOrderData(orderObj.toString());
				}
            } else {
                // A nonzero error number throws before either cache call, so no cache is touched
                // on failure.
                throw new ServiceException(errorNo, getErrorMsg(obj));
            }
            return taskResult;
        } catch (HdHttpRequestException e) {
            L.e(e);
            throw new ServiceException(e.getStatusCode(), e.getMessage(), e);
        } catch (HdHttpResponseException e) {
            L.e(e);
            throw new ServiceException(e.getStatusCode(), e.getMessage(), e);
        }
    }
}
