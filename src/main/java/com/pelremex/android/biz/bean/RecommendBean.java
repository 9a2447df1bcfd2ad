/*
 * Groups a list of recommended products under a category id and name, with chainable setters.
 */
package com.pelremex.android.biz.bean;

import java.util.List;

public class RecommendBean {
    private String cateId;
    private String cateName;
    private List<ProductBean> products;

    public String getCateName() {
        return cateName;
    }

    public RecommendBean setCateName(String cateName) {
        this.cateName = cateName;
        return this;
    }

    public String getCateId() {
        return cateId;
    }

    public RecommendBean setCateId(String cateId) {
        this.cateId = cateId;
        return this;
    }

    public List<ProductBean> getProducts() {
        return products;
    }

    /**
     * Stores the given list reference itself, and products stays null until this is called.
     */
    public RecommendBean setProducts(List<ProductBean> beans) {
        this.products = beans;
        return this;
    }
}
