/*
 * Reads recommendation groups from the private file "recommends.json" and turns them into
 * RecommendBean objects, each a category id and name with a list of products. While parsing, each
 * product's count is copied from the matching product in the ProductDataManager singleton's cart,
 * so the counts reflect whatever the cart holds at that moment. parseRecommends also replaces the
 * shared static list returned by getRecommendDataFromCache. Unlike the category loader, a missing
 * or unreadable file gives null rather than defaults.
 */
package com.pelremex.android.biz;

import android.content.Context;
import android.text.TextUtils;

import com.pelremex.android.DuduApplication;
import com.pelremex.android.biz.bean.ProductBean;
import com.pelremex.android.biz.bean.RecommendBean;
import com.lee.android.utils.Utility;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Utility methods for recommends data.
 */
public final class RecomDataManager {

    /**
     * load recommends data from cache
     * @return
     */
    public static List<RecommendBean> loadRecommendData() {
        Context context = DuduApplication.getAppContext();
        FileInputStream fis = null;
        try {
            // Throws FileNotFoundException before anything has been saved; it is caught below and
            // the method returns null.
            fis = context.openFileInput("recommends.json");
            String jsonString = Utility.streamToString(fis);
            JSONArray jsonArray = new JSONArray(jsonString);
            // Returning from inside the try still runs the finally block, so the stream is closed
            // on this path too.
            return parseRecommends(jsonArray);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
        finally {
            Utility.closeSafely(fis);
        }
        // Reached only after a caught exception, so callers must handle null; a file holding a
        // JSON array always gives a non-null list, possibly empty.
        return null;
    }

    /**
     * Parse JSON string to get the list of recommend data
     *
     * @param jsonArray
     * @return
     */
    public static List<RecommendBean> parseRecommends(JSONArray jsonArray) {
        if (jsonArray != null) {
            List<RecommendBean> recommendList = new ArrayList<RecommendBean>();
            int count = jsonArray.length();
            for (int i = 0; i < count; i++) {
                // The try sits inside the loop, so a JSONException drops only the current group
                // and parsing goes on with the next; [valid, "x", valid] yields two groups. A
                // non-object product also throws out to this catch and drops its whole group.
                try {
                    JSONObject listObj = jsonArray.getJSONObject(i);
                    // The group id and name are not checked and become empty strings when missing.
                    String cid = listObj.optString("cid");
                    String cname = listObj.optString("cname");
                    JSONArray productListArray = listObj.optJSONArray("list");
                    // A group with no product list, or an empty one, is skipped.
                    if (productListArray != null && productListArray.length()!=0) {
                        List<ProductBean> products = new ArrayList<ProductBean>();
                        int productCount = productListArray.length();
                        for (int j = 0; j < productCount; j++) {
                            JSONObject productObj = productListArray.getJSONObject(j);
                            String productId = productObj.optString("id");
                            String productName = productObj.optString("name");
                            // The price stays as text and is only required to be non-empty; it is
                            // never parsed as a number.
                            String productPrice = productObj.optString("price");
                            String productPicUrl = productObj.optString("pic");
                            // The picture url and shop may be empty, but id, name and price are
                            // required. A product missing one is skipped.
                            if (!TextUtils.isEmpty(productId)
                                    && !TextUtils.isEmpty(productName)
                                    && !TextUtils.isEmpty(productPrice)) {
                                ProductBean productBean = new ProductBean();
                                productBean.setId(productId);
                                productBean.setName(productName);
                                productBean.setPrice(productPrice);
                                productBean.setImageUrl(productPicUrl);
                                productBean.setShop(productObj.optString("shop"));
                                // check if it has already in cart
                                ProductBean cartProduct = ProductDataManager.getInstance().findProductById(productId);
                                if (cartProduct != null) {
                                    // set the product count to exist count in cart
                                    productBean.setCount(cartProduct.getCount());
                                }
                                products.add(productBean);
                            }
                            else {
                                continue;
                            }
                        }
                        // A group whose products all failed the required-field check is left out,
                        // so every returned group holds at least one product.
                        if (products.size() > 0) {
                            RecommendBean recommend = new RecommendBean()
                                    .setCateId(cid)
                                    .setCateName(cname)
                                    .setProducts(products);
                            recommendList.add(recommend);
                        }
                    }
                    else {
                        continue;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // Clearing and refilling keeps the same list object, so earlier references from
            // getRecommendDataFromCache see the new groups.
            if (recommendList != null) {
                sRecommendList.clear();
                sRecommendList.addAll(recommendList);
            }

            return recommendList;
        }
        return null;
    }

    /**
     * Get recommend data from cache
     * @return
     */
    public static List<RecommendBean> getRecommendDataFromCache() {
        // Returns the live shared list, not a copy; it is empty until parseRecommends has run or
        // after clear().
        return sRecommendList;
    }

    private static List<RecommendBean> sRecommendList = new ArrayList<RecommendBean>();

    /**
     * Save recommends data to cache
     * @param jsonString
     */
    public static void saveRecommendData(String jsonString) {
        Context context = DuduApplication.getAppContext();
        // Stored as given, without validation; it is parsed only on the next loadRecommendData.
        Utility.cache(context, "recommends.json", jsonString, Context.MODE_PRIVATE);
    }

    /**
     * remove all recommends data
     */
    public static synchronized void clear() {
        // Empties the shared list in place, which also empties lists already handed out by
        // getRecommendDataFromCache.
        sRecommendList.clear();
    }

}
