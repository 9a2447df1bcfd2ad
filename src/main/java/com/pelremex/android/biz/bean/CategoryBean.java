/*
 * Models a category node that can hold child categories, forming a tree built with chained
 * addSubCategory calls.
 */
package com.pelremex.android.biz.bean;

import java.util.ArrayList;
import java.util.List;

public class CategoryBean {

    private String name;
    private String icon;
    private String id;
    private int resId;
    /**
     * Starts as an empty list, so the size and getter calls never see null; the getter hands out
     * the live list, so callers that change it change this category.
     */
    private List<CategoryBean> subCategories = new ArrayList<CategoryBean>();

    public String getIcon() {
        return icon;
    }

    public CategoryBean setIcon(String icon) {
        this.icon = icon;
        return this;
    }

    public String getName() {
        return name;
    }

    public CategoryBean setName(String name) {
        this.name = name;
        return this;
    }

    public String getId() {
        return id;
    }

    public CategoryBean setId(String id) {
        this.id = id;
        return this;
    }

    public int getSubCategoriesSize(){
        return subCategories.size();
    }

    public List<CategoryBean> getSubCategories(){
        return subCategories;
    }

    /**
     * Null is ignored, so this method never adds a null child; duplicates are not checked.
     */
    public CategoryBean addSubCategory(CategoryBean category){
        if(category != null){
            this.subCategories.add(category);
        }
        return this;
    }

    public int getResId() {
        return resId;
    }

    public CategoryBean setResId(int resId) {
        this.resId = resId;
        return this;
    }
}
