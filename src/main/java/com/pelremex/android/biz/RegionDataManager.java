/*
 * Builds a three-level RegionBean tree of provinces, cities and blocks from the private file
 * "region_list.json", and falls back to a built-in single-province list when the file is missing,
 * unparsable or yields nothing. The expected shape is {"list":{"P":{"C":["B1","B2"]}}}: province
 * and city names come from object keys, so their order follows the JSONObject's key iteration, and
 * block names come from string arrays. cacheData writes a non-empty string to that file, and
 * parseRegion, called by loadRegionsData, writes the text it was given back to the same file
 * before parsing.
 */
package com.pelremex.android.biz;

import android.content.Context;
import android.text.TextUtils;

import com.pelremex.android.DuduApplication;
import com.pelremex.android.biz.bean.RegionBean;
import com.lee.android.utils.Utility;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Utility to manage region data
 */
public class RegionDataManager {

    /**
     * A null or empty string is ignored, so an existing cache file is never overwritten with
     * nothing.
     */
    public static void cacheData(String jsonStr) {
        if (!TextUtils.isEmpty(jsonStr)) {
            Utility.cache(DuduApplication.getAppContext(), "region_list.json", jsonStr, Context.MODE_PRIVATE);
        }
    }

    /**
     * Parse JSON string
     * @param jsonStr
     * @return
     */
    private static List<RegionBean> parseRegion(String jsonStr) {
        // Null or empty text returns null, which loadRegionsData turns into the defaults.
        if (TextUtils.isEmpty(jsonStr)) {
            return null;
        }

        // When called from loadRegionsData this rewrites the file with the same text that was just
        // read from it.
        Utility.cache(DuduApplication.getAppContext(), "region_list.json", jsonStr, Context.MODE_PRIVATE);

        // Stays null unless parsing gets past the "list" lookup; the catch below also resets it to
        // null.
        List<RegionBean> list = null;
        try {
            JSONObject obj = new JSONObject(jsonStr);
            // A missing "list" object throws a JSONException here, so the caller falls back to
            // the defaults.
            JSONObject listObj = obj.getJSONObject("list");
            RegionBean province = null;
            RegionBean city = null;

            list = new ArrayList<RegionBean>();
            Iterator<String> listIter = listObj.keys();
            // provinces
            if (listIter != null) {
                while (listIter.hasNext()) {
                    String provinceName = listIter.next();
                    // Only the key name is used for a province; its value object is walked for
                    // cities below.
                    province = new RegionBean(provinceName);
                    province.setType(RegionBean.TYPE_PROVINCE);

                    list.add(province);
                    JSONObject provinceObj = listObj.optJSONObject(provinceName);
                    // cities
                    Iterator<String> provinceIter = provinceObj.keys();
                    if (provinceIter != null) {
                        while (provinceIter.hasNext()) {
                            String cityName = provinceIter.next();
                            city = new RegionBean(cityName);
                            city.setType(RegionBean.TYPE_CITY);

                            province.addSubRegion(city);

                            // A city whose value is not an array keeps no blocks.
                            JSONArray blockArray = provinceObj.optJSONArray(cityName);
                            // blocks
                            if (blockArray != null) {
                                // The array length is read once, before the loop starts.
                                for (int i = 0, length = blockArray.length(); i < length; i++) {
                                    String blockName = (String) blockArray.get(i);
                                    RegionBean block = new RegionBean(blockName);
                                    block.setType(RegionBean.TYPE_BLOCK);

                                    city.addSubRegion(block);
                                }
                            }
                        }
                    }
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
            // Discards any partly built tree, so a failure midway gives the defaults rather than
            // half a list.
            list = null;
        }

        return list;
    }

    /**
     * Load region data from cache
     * @return
     */
    public static List<RegionBean> loadRegionsData() {
        List<RegionBean> list = null;
        InputStream is = null;
        try {
            is = DuduApplication.getAppContext().openFileInput("region_list.json");
            // Decoded explicitly as UTF-8 so that non-ASCII region names read back intact.
            String jsonStr = Utility.streamToString(is, "UTF-8");

            list = parseRegion(jsonStr);

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            Utility.closeSafely(is);
        }
        // The size check also covers {"list":{}}, which parses into an empty list.
        if (list == null || list.size() <=0) {
            // in this case, just load default data
            list = loadDefaultRegionsData();
        }
        return list;
    }

    /**
     * One province and one city with the same name, the city holding 19 blocks. Unlike parsed
     * regions, none of these beans gets a type set through setType.
     */
    public static List<RegionBean> loadDefaultRegionsData() {
        List<RegionBean> regions = new ArrayList<RegionBean>();
        RegionBean beijingProvince = new RegionBean("北京市");
        RegionBean beijingCity = new RegionBean("北京市");
        beijingProvince.addSubRegion(beijingCity);
        beijingCity.addSubRegion(new RegionBean("海淀区"));
        beijingCity.addSubRegion(new RegionBean("昌平区"));
        beijingCity.addSubRegion(new RegionBean("朝阳区"));
        beijingCity.addSubRegion(new RegionBean("崇文区"));
        beijingCity.addSubRegion(new RegionBean("大兴区"));
        beijingCity.addSubRegion(new RegionBean("东城区"));
        beijingCity.addSubRegion(new RegionBean("房山区"));
        beijingCity.addSubRegion(new RegionBean("丰台区"));
        beijingCity.addSubRegion(new RegionBean("怀柔区"));
        beijingCity.addSubRegion(new RegionBean("门头沟区"));
        beijingCity.addSubRegion(new RegionBean("密云县"));
        beijingCity.addSubRegion(new RegionBean("平谷区"));
        beijingCity.addSubRegion(new RegionBean("石景山区"));
        beijingCity.addSubRegion(new RegionBean("顺义区"));
        beijingCity.addSubRegion(new RegionBean("通州区"));
        beijingCity.addSubRegion(new RegionBean("西城区"));
        beijingCity.addSubRegion(new RegionBean("宣武区"));
        beijingCity.addSubRegion(new RegionBean("延庆县"));
        beijingCity.addSubRegion(new RegionBean("其他"));

        regions.add(beijingProvince);
        return regions;
    }

}
