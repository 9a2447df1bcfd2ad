/*
 * Represents a product with its display text, prices and cart state, and turns it to and from a
 * flat JSON object. Prices are kept as strings for display, while a parallel float realPrice feeds
 * getTotalPrice. setPrice keeps the two in step, but parseFromJson fills them from separate keys.
 * toJsonObject and parseFromJson use the same key names, so an object written by one can be read
 * by the other.
 */
package com.pelremex.android.biz.bean;

import android.text.TextUtils;

import com.pelremex.android.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class ProductBean {

    private String id;
    private String name;
    private String description;
    private String weight;
    private String imageUrl;
    private String shop;  //店铺
    private String oriPrice;
    private String price;
    private String detailUrl;
    private boolean isSale;
    private boolean isInCart;
    /**
     * A new product starts with a quantity of one, but parseFromJson uses zero when the count key
     * is missing.
     */
    private int count = 1;
    /**
     * Numeric form of price used only for totals; it stays 0 until setPrice or parseFromJson sets
     * it.
     */
    private float realPrice = 0;

    public boolean isSale() {
        return isSale;
    }

    public void setSale(boolean isSale) {
        this.isSale = isSale;
    }

    public boolean isInCart() {
        return isInCart;
    }

    public void setInCart(boolean isInCart) {
        this.isInCart = isInCart;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getWeight() {
        return weight;
    }

    public void setWeight(String weight) {
        this.weight = weight;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getPrice() {
        return price;
    }

    public String getFormatPrice(){
        return Utils.foramtPriceText(price);
    }

    public void setPrice(String price) {
        this.price = price;
        // Parses at once, so a string that is not a number, or null, throws here after price has
        // already been updated, leaving realPrice at its old value.
        this.realPrice = Float.valueOf(price);
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getShop() {
        return shop;
    }

    public void setShop(String shop) {
        this.shop = shop;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getOriPrice() {
        return oriPrice;
    }

    public void setOriPrice(String oriPrice) {
        this.oriPrice = oriPrice;
    }

    public String getDetailUrl() {
        return detailUrl;
    }

    public void setDetailUrl(String detailUrl) {
        this.detailUrl = detailUrl;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getCount() {
        return count;
    }

    public float getTotalPrice(){
        // Multiplies the parsed unit price by the quantity in float arithmetic; for example price
        // "2.5" with count 3 gives 7.5.
        return realPrice * count;
    }

    public JSONObject toJsonObject(){
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("isSale", isSale);
            jsonObj.put("isInCart", isInCart);
            jsonObj.put("id", id);
            jsonObj.put("name", name);
            jsonObj.put("description", description);
            jsonObj.put("weight", weight);
            jsonObj.put("imageUrl", imageUrl);
            jsonObj.put("shop", shop);
            jsonObj.put("oriPrice", oriPrice);
            jsonObj.put("price", price);
            jsonObj.put("detailUrl", detailUrl);
            jsonObj.put("count", count);
            // Written as a string so parseFromJson can read it back with optString and parse it; a
            // null string field is dropped by put and comes back as an empty string.
            jsonObj.put("realPrice", String.valueOf(realPrice));
        } catch (JSONException e) {
            // A JSONException only prints its stack trace, so the method still returns the object
            // with whatever keys were put before the failure.
            e.printStackTrace();
        }
        return jsonObj;
    }

    public static ProductBean parseFromJson(JSONObject jsonObj){
        // A null argument gives null rather than an empty product.
        ProductBean productBean = null;
        if(jsonObj != null){
            productBean = new ProductBean();
            productBean.isSale = jsonObj.optBoolean("isSale", false);
            productBean.isInCart = jsonObj.optBoolean("isInCart", false);
            productBean.id = jsonObj.optString("id", "");
            productBean.name = jsonObj.optString("name", "");
            productBean.description = jsonObj.optString("description", "");
            productBean.weight = jsonObj.optString("weight", "");
            productBean.imageUrl = jsonObj.optString("imageUrl", "");
            productBean.shop = jsonObj.optString("shop", "");
            productBean.oriPrice = jsonObj.optString("oriPrice", "");
            // Assigns the field directly, bypassing setPrice, so realPrice is not derived from it
            // here and comes only from the realPrice key below.
            productBean.price = jsonObj.optString("price", "");
            productBean.detailUrl = jsonObj.optString("detailUrl", "");
            productBean.count = jsonObj.optInt("count", 0);
            String realPrice = jsonObj.optString("realPrice", "");
            // A missing or empty realPrice leaves the field at 0, and a string that does not parse
            // is logged and also leaves 0, so getTotalPrice then returns 0.
            if(!TextUtils.isEmpty(realPrice)){
                try {
                    productBean.realPrice = Float.parseFloat(realPrice);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return productBean;
    }
}
