/*
 * Calls the address endpoints to list, add, update, delete and set the default delivery address,
 * and to look up block lists for a province, city and district. Each call appends the shared
 * default parameters, sends a GET with its own parameters, and copies errno and errmsg into a
 * ResultSupport. It throws ServiceException on a nonzero errno or on any request or response
 * failure. On success it marks the result successful and stores parsed beans under one of the KEY_
 * constants. Add and update share one helper, as do delete and set-default.
 */
package com.pelremex.android.biz.service;

import android.content.Context;
import android.text.TextUtils;

import com.pelremex.android.biz.AddressDataManager;
import com.pelremex.android.biz.bean.AddressBean;
import com.pelremex.android.biz.bean.BlockBean;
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
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddressService extends AbstractService {
    /**
     * Model keys under which results store the parsed address list, single address or block list.
     */
    public static final String KEY_ADDRESS_LIST = "key_address_list";
    public static final String KEY_ADDRESS = "key_address";
    public static final String KEY_BLOCK_LIST = "key_block_list";

    public AddressService(Context context) {
        super(context);
    }

    /**
     * Fetches the user's addresses. When the addresses object is present, AddressDataManager turns
     * it into a list stored under KEY_ADDRESS_LIST. params stays empty, so only the default query
     * parameters go out.
     */
    public ResultSupport addressList() throws ServiceException {
        String uri = "https://gateway.pelremex.com/dudu/address/list";

        try {
            List<NameValuePair> params = new ArrayList<NameValuePair>();

            uri = addDefaultParams(uri, true);

            L.d(uri);

            ResultSupport result = new ResultSupport();
            int errno = 0;
            String errmsg = "";

            HdHttpResponse response = this.httpClient.get(uri, params);
            JSONObject jsonBody = response.asJSONObject();

            L.d(jsonBody.toString());

            errno = getErrorNo(jsonBody);
            errmsg = getErrorMsg(jsonBody);

            result.setResultCode(errno);
            result.setResultMsg(errmsg);

            // A nonzero errno aborts with the server message, so in that case the codes set on
            // result above never reach the caller.
            if (errno != 0) {
                throw new ServiceException(errno, getErrorMsg(jsonBody));
            }
            result.setSuccess(true);

            // optJSONObject gives null when addresses is missing or is not an object.
            JSONObject data = jsonBody.optJSONObject("addresses");
            // Without addresses the result is still successful but holds no list model.
            if (data != null) {
                List<AddressBean> addressList = AddressDataManager.parseAddresses(data);
                result.setModel(KEY_ADDRESS_LIST, addressList);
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
     * Add and update both pass their endpoint to addressAddOrUpdate, which compares it with the
     * exact update URI to decide whether to send the id.
     */
    public ResultSupport addressAdd(AddressBean address) throws ServiceException {
        String uri = "https://gateway.pelremex.com/dudu/address/add";

        return addressAddOrUpdate(uri, address);
    }

    public ResultSupport addressUpdate(AddressBean address) throws ServiceException {
        String uri = "https://gateway.pelremex.com/dudu/address/update";
        return addressAddOrUpdate(uri, address);
    }

    /**
     * Delete and set-default send only the address id, through addressDeleteOrDefault.
     */
    public ResultSupport addressDelete(String id) throws ServiceException {
        String uri = "https://gateway.pelremex.com/dudu/address/del";
        return addressDeleteOrDefault(uri, id);
    }

    public ResultSupport addressSetDefault(String id) throws ServiceException {
        String uri = "https://gateway.pelremex.com/dudu/address/default";
        return addressDeleteOrDefault(uri, id);
    }

    /**
     * 获取区域块列表
     * @param province  省
     * @param city  市
     * @param district  区
     */
    public ResultSupport blockList(String province, String city, String district, String q) throws ServiceException {
        String uri = "https://gateway.pelremex.com/dudu/common/blocklist";

        try {
            List<NameValuePair> params = new ArrayList<NameValuePair>();

            uri = addDefaultParams(uri, true);

            L.d(uri);
            params.add(new BasicNameValuePair("province", province));
            params.add(new BasicNameValuePair("city", city));
            params.add(new BasicNameValuePair("district", district));
            params.add(new BasicNameValuePair("q", q));

            HdHttpResponse response = this.httpClient.get(uri, params);

            ResultSupport result = new ResultSupport();
            int errno = 0;
            String errmsg = "";

            JSONObject jsonBody = response.asJSONObject();

            L.d(jsonBody.toString());

            errno = getErrorNo(jsonBody);
            errmsg = getErrorMsg(jsonBody);

            result.setResultCode(errno);
            result.setResultMsg(errmsg);

            if (errno != 0) {
                throw new ServiceException(errno, getErrorMsg(jsonBody));
            }
            result.setSuccess(true);
            JSONArray data = jsonBody.optJSONArray("list");

            // For example, a list of two entries yields two BlockBeans in the same order;
            // optString gives "" for a missing id or name.
            if (data != null && data.length() > 0) {
                int len = data.length();
                List<BlockBean> blockList = new ArrayList<BlockBean>();
                for (int i = 0; i < len; i++) {
                    // getJSONObject throws JSONException when an entry is not an object, which
                    // ends the whole call.
                    JSONObject item = data.getJSONObject(i);
                    String blockId = item.optString("id");
                    String name = item.optString("name");
                    BlockBean blockBean = new BlockBean();
                    blockBean.setId(blockId);
                    blockBean.setName(name);
                    blockList.add(blockBean);
                }
                result.setModel(KEY_BLOCK_LIST, blockList);
            }

            return result;
        } catch (HdHttpRequestException e) {
            L.e(e);
            throw new ServiceException(e.getStatusCode(), e.getMessage(), e);
        } catch (HdHttpResponseException e) {
            L.e(e);
            throw new ServiceException(e.getStatusCode(), e.getMessage(), e);
        } catch (JSONException e) {
            e.printStackTrace();
            throw new ServiceException(ERROR_JSON_PARSER, e.getMessage(), e);
        }
    }

    private ResultSupport addressAddOrUpdate(String uri, AddressBean address) throws ServiceException {
        // The original uri is kept because the comparison below needs it, and addressUri gains a
        // query string that would no longer match.
        String addressUri = uri;
        try {
            List<NameValuePair> params = new ArrayList<NameValuePair>();

            addressUri = addDefaultParams(addressUri, true);

            // Only the update endpoint sends the id. The comparison is against the exact string,
            // so any other URI is treated as an add.
            if (TextUtils.equals(uri, "https://gateway.pelremex.com/dudu/address/update")) {
                params.add(new BasicNameValuePair("id", address.getId()));
            }

            params.add(new BasicNameValuePair("pname", address.getName()));
            params.add(new BasicNameValuePair("pphone", address.getPhoneNumber()));
            params.add(new BasicNameValuePair("addr_province", address.getProvince()));
            params.add(new BasicNameValuePair("addr_city", address.getCity()));
            params.add(new BasicNameValuePair("addr_district", address.getDistrict()));
            params.add(new BasicNameValuePair("addr_block", address.getBlockId()));
            params.add(new BasicNameValuePair("addr_block_text", address.getBlock()));
            params.add(new BasicNameValuePair("addr_home", address.getHome()));
            // The boolean is sent as 1 or 0.
            params.add(new BasicNameValuePair("from_location", String.valueOf(address.isFromLocation()?1:0)));

            L.d(addressUri);

            ResultSupport result = new ResultSupport();
            JSONObject jsonBody = this.httpClient.get(addressUri, params)
                    .asJSONObject();

            L.d(jsonBody.toString());

            int errno = 0;
            String errmsg = "";

            errno = getErrorNo(jsonBody);
            errmsg = getErrorMsg(jsonBody);

            result.setResultCode(errno);
            result.setResultMsg(errmsg);

            if (errno != 0) {
                throw new ServiceException(errno, getErrorMsg(jsonBody));
            }
            result.setSuccess(true);
            // The saved address comes back under address and is rebuilt into a new AddressBean.
            // candeliver of 1 sets delivered; any other value, or a missing key (optInt gives 0),
            // clears it.
            JSONObject data = jsonBody.optJSONObject("address");
            if (data != null) {
                String id = data.optString("id");
                String name = data.optString("pname");
                String phone = data.optString("pphone");
                String province = data.optString("addr_province");
                String city = data.optString("addr_city");
                String district = data.optString("addr_district");
                String blockId = data.optString("addr_block");
                String block = data.optString("addr_block_text");
                String home = data.optString("addr_home");
                String addressText = data.optString("addr");
                int deliver = data.optInt("candeliver");

                AddressBean addressBean = new AddressBean();
                addressBean.setId(id).setName(name).setPhoneNumber(phone)
                        .setProvince(province).setCity(city).setDistrict(district)
                        .setBlock(block).setBlockId(blockId)
                        .setHome(home).setAddress(addressText)
                        .setDelivered(deliver == 1);

                result.setModel(KEY_ADDRESS, addressBean);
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
     * Sends id to the given endpoint and, when errno is 0, returns a successful result with no
     * model.
     */
    private ResultSupport addressDeleteOrDefault(String uri, String id) throws ServiceException {
        try {
            List<NameValuePair> params = new ArrayList<NameValuePair>();

            uri = addDefaultParams(uri, true);

            params.add(new BasicNameValuePair("id", id));
            L.d(uri);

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

            if (errno != 0) {
                throw new ServiceException(errno, getErrorMsg(jsonBody));
            }
            result.setSuccess(true);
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
