package com.pelremex.android.biz;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.pelremex.android.DuduApplication;
import com.pelremex.android.activity.home.HomeCartTabState;
import com.pelremex.android.activity.home.HomeRecomTabState;
import com.pelremex.android.activity.home.HomeViewState;
import com.pelremex.android.biz.bean.ProductBean;
import com.lee.android.app.event.EventBusWrapper;
import com.lee.android.utils.Utility;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Manager and holder of data for products in cart(购物车).
 *
 */
public class ProductDataManager {

    /**
     * Both loadData and saveData use this file name, so renaming it means carts saved earlier are
     * never read back.
     */
    private static final String DATA_NAME = "cart_product_data.json";

    private static ProductDataManager sInstance = null;

    /**
     * The list keeps the cart order and the map looks items up by id. Every add, remove and clear
     * must change both, or isInCart and the cart contents will stop agreeing.
     */
    private List<ProductBean> mCartProducts = new ArrayList<ProductBean>();
    private HashMap<String, ProductBean> mCartProductsMap = new HashMap<String, ProductBean>();

    private boolean mHasLoadDataFromCache = false;

    /**
     * Lazy singleton. Only getInstance and release are synchronized; the cart list and map
     * themselves have no locking.
     */
    public static synchronized ProductDataManager getInstance() {
        if (sInstance == null) {
            sInstance = new ProductDataManager();
        }
        return sInstance;
    }

    /**
     * After release, the next getInstance builds an empty manager whose load flag is false, so
     * loadData reads the file again.
     */
    public static synchronized void release() {
        sInstance = null;
    }

    public int getProductInCartCount() {
        return mCartProducts.size();
    }

    /**
     * Returns the live list, not a copy. Changes a caller makes skip the id map and post no
     * events.
     */
    public List<ProductBean> getProductsInCart() {
        return mCartProducts;
    }

    /**
     * Writes every product that produces a JSON object, replacing the whole file. An empty cart is
     * written as "[]", not left out, so a later loadData gets an empty cart.
     */
    public void saveData() {
        JSONArray jsonArray = new JSONArray();
        if (mCartProducts != null && mCartProducts.size() > 0) {
            for (ProductBean product : mCartProducts) {
                JSONObject jsonObj = product.toJsonObject();
                if (jsonObj != null) {
                    jsonArray.put(jsonObj);
                }
            }
        }
        String jsonString = jsonArray.toString();
        Log.d("ProductDataManager", "save cart data, json string = "+jsonString);
        Utility.cache(DuduApplication.getAppContext(), DATA_NAME, jsonString, Context.MODE_PRIVATE);
    }

    /**
     * Reads the file only on the first call. Later calls just post the current count again.
     */
    public void loadData() {
        if (mHasLoadDataFromCache) {
            // data has already loaded from cache
            // just posting notification for data count
            EventBusWrapper.post(new HomeViewState.EventObject("tag_cart", mCartProducts.size()));
        }
        else {
            // The flag is set before the read, so a missing or broken file is never tried a second
            // time in this instance.
            mHasLoadDataFromCache = true;

            Context context = DuduApplication.getAppContext();
            InputStream is = null;
            try {
                is = context.openFileInput(DATA_NAME);
                String jsonString = Utility.streamToString(is);
                Log.d("ProductDataManager", "load cart data, json string = "+jsonString);
                // An empty file leaves the cart empty and raises no error.
                if (!TextUtils.isEmpty(jsonString)) {
                    JSONArray jsonArray = new JSONArray(jsonString);
                    if (jsonArray.length() > 0) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObj = jsonArray.getJSONObject(i);
                            ProductBean product = ProductBean.parseFromJson(jsonObj);
                            if (product != null) {
                                // Products are appended without checking ids, so a file that
                                // repeats an id gives duplicate list entries while the map keeps
                                // only the last one.
                                mCartProducts.add(product);
                                mCartProductsMap.put(product.getId(), product);
                            }
                        }
                    }
                }
            } catch (FileNotFoundException e) {
                // A missing file is the normal state before the first save; the cart simply stays
                // empty.
                e.printStackTrace();
            } catch (JSONException e) {
                // A parse error stops the loop, but products added before the bad entry stay in
                // the cart.
                e.printStackTrace();
            } finally {
                Utility.closeSafely(is);
            }
            // posting a event to notify cart product count changed
            if (mCartProducts.size() > 0) {
                EventBusWrapper.post(new HomeViewState.EventObject("tag_cart", mCartProducts.size()));
                // posting a event to notify recommend tab fragment
                EventBusWrapper.post((new HomeRecomTabState.EventObject(null)).setProductChanged(true));
                // posting a event to notify cart tab fragment
                EventBusWrapper.post(new HomeCartTabState.EventObject().setProductChanged(true));
            }
        }
    }

    /**
     * Returns null when the id is null or empty, or when it is not in the cart.
     */
    public ProductBean findProductById(String productId) {
        ProductBean result = null;
        if (!TextUtils.isEmpty(productId)) {
            result = mCartProductsMap.get(productId);
        }
        return result;
    }

    /**
     * Check if the product is in cart
     * @param productId
     * @return
     */
    public boolean isInCart(String productId) {
        return (findProductById(productId) != null);
    }

    /**
     * Add the product to cart or update the count of product.
     * @param newProduct
     */
    public void addProductToCart(ProductBean newProduct) {
        // contains() uses ProductBean.equals. When that matches, no data changes and only the
        // refresh events are posted.
        if (!mCartProducts.contains(newProduct)) {
            boolean findExistProduct = false;
            // check if the product has already in cart
            boolean notifyDataChanged = false;
            for(ProductBean product : mCartProducts) {
                // When the ids match, the incoming count replaces the stored one; counts are not
                // added together. The stored object is kept, so the map still points at it.
                if (TextUtils.equals(newProduct.getId(), product.getId())) {
                    findExistProduct = true;
                    // update count
                    int oldCount = product.getCount();
                    int newCount = newProduct.getCount();
                    product.setCount(newCount);
                    if (oldCount != newCount) {
                        // notify cart data to be changed
                        notifyDataChanged = true;
                    }
                    break;
                }
            }
            if (!findExistProduct) {
                // just add a new product
                notifyDataChanged = true;

                // Only a brand new id changes the cart size, so only this path posts the count
                // event.
                mCartProducts.add(newProduct);
                mCartProductsMap.put(newProduct.getId(), newProduct);
                // posting a event to notify cart product count added
                EventBusWrapper.post(new HomeViewState.EventObject("tag_cart", mCartProducts.size()));
            }
            if (notifyDataChanged) {
                // posting a event to notify recommend tab fragment
                EventBusWrapper.post((new HomeRecomTabState.EventObject(null)).setProductChanged(true));
                // posting a event to notify cart tab fragment
                EventBusWrapper.post(new HomeCartTabState.EventObject().setProductChanged(true));
            }
        }
        else {
            // posting a event to notify recommend tab fragment
            EventBusWrapper.post((new HomeRecomTabState.EventObject(null)).setProductChanged(true));
            // posting a event to notify cart tab fragment
            EventBusWrapper.post(new HomeCartTabState.EventObject().setProductChanged(true));
        }
    }

    /**
     * remove the product from cart by product id
     * @param productId
     * @return
     */
    public boolean removeProductFromCart(String productId) {
        // An empty id makes no change and returns false.
        if (!TextUtils.isEmpty(productId)) {
            // find the product
            ProductBean removeProduct = null;
            for(ProductBean product : mCartProducts) {
                if (TextUtils.equals(productId, product.getId())) {
                    removeProduct = product;
                    break;
                }
            }
            boolean succeed = false;
            if (removeProduct != null) {
                // This removes only the first entry with the id. If the list holds duplicates, the
                // map key is gone while a copy stays in the list.
                mCartProducts.remove(removeProduct);
                succeed = true;
            }
            if (mCartProductsMap.containsKey(productId)) {
                mCartProductsMap.remove(productId);
                succeed = true;
            }
            // Unlike add, removal does not post the cart tab event.
            if (succeed) {
                // posting a event to notify cart product count removed
                EventBusWrapper.post(new HomeViewState.EventObject("tag_cart", mCartProducts.size()));
                // posting a event to notify recommend tab fragment
                EventBusWrapper.post((new HomeRecomTabState.EventObject(null)).setProductChanged(true));
            }
            return succeed;
        }
        return false;
    }

    /**
     * clear products in cart, reset all product count to 1
     */
    public void clearProducts() {
        // Counts are reset before the lists are cleared, because the same objects may still be
        // held by other screens.
        for(ProductBean product : mCartProducts) {
            product.setCount(1);
        }
        mCartProducts.clear();
        mCartProductsMap.clear();

        // posting a event to notify cart product count cleared
        EventBusWrapper.post(new HomeViewState.EventObject("tag_cart", -1));
        // posting a event to notify recommend tab fragment
        EventBusWrapper.post((new HomeRecomTabState.EventObject(null)).setProductChanged(true));
    }

}
