/*
 * Holds one order as received: numbers, seller, price texts, status, times, delivery type, a
 * delete flag and the product list. Every field is a plain value with accessors, and nothing is
 * derived or checked here.
 */
package com.pelremex.android.biz.bean;

import java.util.List;

/**
 * 订单：价格都是服务器给的文本，status是状态码，statusText是给用户看的状态
 */
public class OrderBean {

    private String id;
    private String orderNo;
    private String seller;
    /**
     * Product, delivery and payment amounts are kept as display strings; nothing here adds them
     * up, so totalPay is not computed from the other two.
     */
    private String productPrice;
    private String deliverPrice;
    private String totalPay;
    private String needPay;
    /**
     * The code drives logic, while statusText is what the user reads.
     */
    private int status;
    private String statusText;
    private String orderTime;
    private String deliverTime;
    private String deliverType;
    /**
     * Set from the server; nothing here works it out from status.
     */
    private boolean canDeleted;
    /**
     * Null until setProducts is called, so callers should expect null as well as an empty list.
     */
    private List<ProductBean> products;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public String getSeller() {
        return seller;
    }

    public void setSeller(String seller) {
        this.seller = seller;
    }

    public String getProductPrice() {
        return productPrice;
    }

    public void setProductPrice(String productPrice) {
        this.productPrice = productPrice;
    }

    public String getDeliverPrice() {
        return deliverPrice;
    }

    public void setDeliverPrice(String deliverPrice) {
        this.deliverPrice = deliverPrice;
    }

    public String getTotalPay() {
        return totalPay;
    }

    public void setTotalPay(String totalPay) {
        this.totalPay = totalPay;
    }

    public void setNeedPay(String needPay) {
        this.needPay = needPay;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getStatusText() {
        return statusText;
    }

    public void setStatusText(String statusText) {
        this.statusText = statusText;
    }

    public String getOrderTime() {
        return orderTime;
    }

    public void setOrderTime(String orderTime) {
        this.orderTime = orderTime;
    }

    public String getDeliverTime() {
        return deliverTime;
    }

    public void setDeliverTime(String deliverTime) {
        this.deliverTime = deliverTime;
    }

    public String getDeliverType() {
        return deliverType;
    }

    public void setDeliverType(String deliverType) {
        this.deliverType = deliverType;
    }

    /**
     * Reports the stored flag exactly as it was set.
     */
    public boolean canDeleted() {
        return canDeleted;
    }

    public void setCanDeleted(boolean canDeleted) {
        this.canDeleted = canDeleted;
    }

    public List<ProductBean> getProducts() {
        return products;
    }

    /**
     * The list is stored by reference, so later changes to it show through getProducts.
     */
    public void setProducts(List<ProductBean> products) {
        this.products = products;
    }
}
