/*
 * Fetches product search results, category listings and single product details, and turns the JSON
 * into ProductBean models stored in a ResultSupport under the KEY_PRODUCT_* keys. Both public
 * search methods funnel into searchProduct, which picks the endpoint and query parameter name from
 * a private type tag and always requests 30 items from the given offset. parseProducts then stores
 * paging info, category id and name, and the product list. Network and response exceptions are
 * rethrown as ServiceException, while an error number other than 0 yields an unsuccessful result
 * without models.
 */
package com.pelremex.android.biz.service;

import android.content.Context;
import android.text.TextUtils;

import com.pelremex.android.biz.bean.ProductBean;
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

/**
 * 商品服务类
 * 
 */
public final class ProductService extends AbstractService {

	/**
	 * Model key for the parsed List of ProductBean; the keys below hold the paging and category
	 * values read from the same response.
	 */
	public static final String KEY_PRODUCT_LIST = "product_search";
	public static final String KEY_PRODUCT_LASTID = "product_search_lastid";
	public static final String KEY_PRODUCT_HASMORE = "product_search_hasmore";
	public static final String KEY_PRODUCT_PAGESIZE = "product_search_pagesize";
	public static final String KEY_PRODUCT_CATEID = "product_search_cateid";
	public static final String KEY_PRODUCT_CATENAME = "product_search_catename";
	public static final String KEY_PRODUCT_DETAIL = "product_detail";

	/**
	 * Private tags telling searchProduct which endpoint and parameter name to use.
	 */
	private static final String TYPE_CATEGORY = "type_category";
	private static final String TYPE_SEARCH = "type_search";

	/**
	 * Mutable holder for one paged listing: paging flags, last id, category name and products.
	 */
	public static class DataHolder {
		public int hasmore;
		public int pagesize;
		public String lastid;
		public String cateName;
		public List<ProductBean> products;

		/**
		 * Restores the initial paging state; lastid goes back to the string "0" rather than null,
		 * while name and products become null.
		 */
		public void reset() {
			hasmore = 0;
			pagesize = 0;
			lastid = "0";
			cateName = null;
			products = null;
		}
	}

	public ProductService(Context context) {
		super(context);
	}

	/**
	 * 根据分类查询商品
	 * 
	 * @param cateId
	 * @param offset
	 * @return
	 */
	public ResultSupport searchProductByCateId(String cateId, String offset)
			throws ServiceException {
		// For example, category "12" with offset "0" sends cate=12, offset=0 and pagesize=30 to
		// the product list endpoint.
		return searchProduct(cateId, offset, TYPE_CATEGORY);
	}

	/**
	 * 根据查询词查询商品
	 * 
	 * @param query
	 * @param offset
	 * @return
	 */
	public ResultSupport searchProductByQuery(String query, String offset)
			throws ServiceException {
		return searchProduct(query, offset, TYPE_SEARCH);
	}

	/**
	 * Loads one product by id and, on error number 0 with a detail object present, stores a
	 * ProductBean under KEY_PRODUCT_DETAIL.
	 */
	public ResultSupport requsetProductDetail(String productId)
			throws ServiceException {
		try {
			ArrayList<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
			String url = "https://gateway.shop.example/dudu/product/detail";
			url = addDefaultParams(url, true);

			params.add(new BasicNameValuePair("id", productId));
			L.d(url);
			ResultSupport taskResult = new ResultSupport();

			HdHttpResponse res = httpClient.get(url, params);
			JSONObject object = res.asJSONObject();
			L.d(object.toString());

			int errorNo = getErrorNo(object);
			String errorMsg = getErrorMsg(object);
			taskResult.setResultCode(errorNo);
			taskResult.setResultMsg(errorMsg);

			if (errorNo == 0) {
				taskResult.setSuccess(true);
				JSONObject detailObj = object.optJSONObject("detail");
				if (detailObj != null) {
					String id = detailObj.optString("id");
					String name = detailObj.optString("name");
					String price = detailObj.optString("price");
					// The detail URL is taken from the "pic" field and the image URL from
					// "pic_small"; both are stored exactly as received.
					String detailUrl = detailObj.optString("pic");
					String description = detailObj.optString("desc");
					String shop = detailObj.optString("seller");
					String imageUrl = detailObj.optString("pic_small");

					ProductBean productBean = new ProductBean();
					productBean.setId(id);
					productBean.setName(name);
					productBean.setPrice(price);
					productBean.setDescription(description);
					productBean.setShop(shop);
					productBean.setDetailUrl(detailUrl);
					productBean.setImageUrl(imageUrl);

					taskResult.setModel(KEY_PRODUCT_DETAIL, productBean);
				}
			}
			return taskResult;
		} catch (HdHttpRequestException ex) {
			ex.printStackTrace();
			throw new ServiceException(ex.getStatusCode(), ex.getMessage(), ex);
		} catch (HdHttpResponseException ex) {
			ex.printStackTrace();
			throw new ServiceException(ex.getStatusCode(), ex.getMessage(), ex);
		}
	}

	/**
	 * 搜索商品
	 * 
	 * @param searchKey
	 * @param offset
	 * @param type
	 * @return
	 * @throws ServiceException
	 */
	private ResultSupport searchProduct(String searchKey, String offset,
			String type) throws ServiceException {
		try {
			String url;
			String key;
			// searchProduct returns null only for an unknown type, which the two public callers
			// never pass, since they use the private tags.
			if (TextUtils.equals(type, TYPE_SEARCH)) {
				url = "https://gateway.shop.example/dudu/mall/search";
				key = "q";
			} else if (TextUtils.equals(type, TYPE_CATEGORY)) {
				url = "https://gateway.shop.example/dudu/product/list";
				key = "cate";
			} else {
				return null;
			}

			ArrayList<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
			url = addDefaultParams(url, true);
			// The search term goes under "q" for queries and "cate" for categories, so one method
			// serves both endpoints.
			params.add(new BasicNameValuePair(key, searchKey));
			params.add(new BasicNameValuePair("offset", offset));
			params.add(new BasicNameValuePair("pagesize", "30"));
			L.d(url);
			ResultSupport taskResult = new ResultSupport();

			HdHttpResponse res = httpClient.get(url, params);
			JSONObject object = res.asJSONObject();
			L.d(object.toString());

			int errorNo = getErrorNo(object);
			String errorMsg = getErrorMsg(object);
			taskResult.setResultCode(errorNo);
			taskResult.setResultMsg(errorMsg);

			if (errorNo == 0) {
				taskResult.setSuccess(true);
				// Parsing happens only on error number 0, so a failed search carries code and
				// message but no product models.
				parseProducts(taskResult, object);
			}
			return taskResult;
		} catch (HdHttpRequestException ex) {
			ex.printStackTrace();
			throw new ServiceException(ex.getStatusCode(), ex.getMessage(), ex);
		} catch (HdHttpResponseException ex) {
			ex.printStackTrace();
			throw new ServiceException(ex.getStatusCode(), ex.getMessage(), ex);
		}
	}

	/**
	 * Fills the result in place; nothing is returned.
	 */
	private void parseProducts(ResultSupport taskResult, JSONObject object) {
		JSONObject pageObj = object.optJSONObject("pageInfo");
		// Without a pageInfo object, the page size, hasmore and lastid models are not stored at
		// all, so readers must expect them to be missing.
		if (pageObj != null) {
			int pageSize = pageObj.optInt("pageSize");
			int hasMore = pageObj.optInt("hasmore");
			String lastId = pageObj.optString("lastid");
			taskResult.setModel(KEY_PRODUCT_PAGESIZE, pageSize);
			taskResult.setModel(KEY_PRODUCT_HASMORE, hasMore);
			taskResult.setModel(KEY_PRODUCT_LASTID, lastId);
		}

		// Category id and name are always stored, as empty strings when the fields are absent.
		String cateId = object.optString("cid");
		String cateName = object.optString("cname");
		taskResult.setModel(KEY_PRODUCT_CATEID, cateId);
		taskResult.setModel(KEY_PRODUCT_CATENAME, cateName);

		JSONArray productArray = object.optJSONArray("list");
		if (productArray != null) {
			int length = productArray.length();
			List<ProductBean> productList = new ArrayList<ProductBean>();
			for (int i = 0; i < length; i++) {
				JSONObject obj;
				// The try sits inside the loop, so an element that is not a JSON object is skipped
				// and the rest of the list is still parsed.
				try {
					obj = productArray.getJSONObject(i);
					String productId = obj.optString("id");
					String imageUrl = obj.optString("pic");
					String price = obj.optString("price");
					String name = obj.optString("name");
					String shop = obj.optString("shop");
					ProductBean productBean = new ProductBean();
					productBean.setId(productId);
					productBean.setName(name);
					productBean.setImageUrl(imageUrl);
					productBean.setPrice(price);
					productBean.setShop(shop);
					productList.add(productBean);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			// The list is stored only when a "list" array exists. An empty array still stores an
			// empty list, which differs from a missing key.
			taskResult.setModel(KEY_PRODUCT_LIST, productList);
		}
	}
}
