/*
 * Models a region tree where each node has a name, a level type of province, city or block, and
 * child regions; a new node is a province unless setType changes it.
 */
package com.pelremex.android.biz.bean;

import java.util.ArrayList;
import java.util.List;

public class RegionBean {
    public static final int TYPE_PROVINCE = 0;
    public static final int TYPE_CITY = 1;
    public static final int TYPE_BLOCK = 2;

    private String name;
    private int type = TYPE_PROVINCE;
    private List<RegionBean> subRegions = new ArrayList<RegionBean>();

    public RegionBean() {
    }

    public RegionBean(String name) {
        this.name = name;
    }

    public int getType() {
        return type;
    }

    public RegionBean setType(int type) {
        this.type = type;
        return this;
    }

    public String getName() {
        return name;
    }

    public RegionBean setName(String name) {
        this.name = name;
        return this;
    }

    public List<RegionBean> getSubRegions() {
        return subRegions;
    }

    /**
     * Appends to the existing children instead of replacing them, so repeated calls with the same
     * list add duplicates.
     */
    public RegionBean setSubRegions(List<RegionBean> list){
        this.subRegions.addAll(list);
        return this;
    }

    public RegionBean addSubRegion(RegionBean region){
        // Unlike addSubCategory in the category bean there is no null check, so a null region is
        // stored as a child.
        this.subRegions.add(region);
        return this;
    }
}
