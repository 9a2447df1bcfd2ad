/*
 * Loads product categories from the private file "categories.json" and turns its JSON array into a
 * two-level list of CategoryBean, each top-level category holding optional sub-categories.
 * parseCategories both returns its new list and replaces the shared static list handed out by
 * getCategoriesDataFromCache, so parsing anywhere also refreshes that in-memory cache. When the
 * file is missing, unparsable or yields no usable entry, loadCategoriesData returns a built-in
 * list of six categories instead, but that fallback is not copied into the shared list.
 * saveCategoriesData writes the raw text that the next load reads back.
 */
package com.pelremex.android.biz;

import android.content.Context;
import android.text.TextUtils;

import com.pelremex.android.DuduApplication;
import com.pelremex.android.R;
import com.pelremex.android.biz.bean.CategoryBean;
import com.lee.android.utils.Utility;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecomCateDataManager {

    /**
     * load categories data from cache
     * @return
     */
    public static List<CategoryBean> loadCategoriesData() {
        // The returned list is never null: it ends up holding either parsed categories or the
        // built-in defaults.
        List<CategoryBean> categoriesList = new ArrayList<CategoryBean>();
        Context context = DuduApplication.getAppContext();
        FileInputStream fis = null;
        try {
            // Before anything has been saved, for example on first launch, this throws
            // FileNotFoundException, which skips parsing and leads to the defaults.
            fis = context.openFileInput("categories.json");
            String jsonString = Utility.streamToString(fis);
            // Text that is not a JSON array throws JSONException here; it is logged and also ends
            // in the defaults.
            JSONArray jsonArray = new JSONArray(jsonString);
            // Besides returning the list, this call replaces the static cached list as a side
            // effect.
            List<CategoryBean> categories = parseCategories(jsonArray);
            if (categories != null) {
                categoriesList.addAll(categories);
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
        finally {
            // Runs on success and on both caught exceptions, so the file handle is released in
            // every case.
            Utility.closeSafely(fis);
        }
        // This also covers a file that parsed but had no entry with both id and name, such as
        // [{"id":""}], which yields an empty list.
        if (categoriesList.isEmpty()) {
            // no available data, just load default data
            categoriesList.addAll(loadDefaultCategoriesData());
        }
        return categoriesList;
    }

    /**
     * Parse JSON string to get the list of category data
     *
     * @param jsonArray
     * @return
     */
    public static List<CategoryBean> parseCategories(JSONArray jsonArray) {
        // A null array returns null and leaves the shared cache untouched.
        if (jsonArray != null) {
            List<CategoryBean> categoriesList = new ArrayList<CategoryBean>();
            int count = jsonArray.length();
            // The try wraps the whole loop, so a JSONException from a non-object element ends
            // parsing at that index while categories built before it are kept and cached. For
            // example, [valid, 5, valid] yields one category.
            try {
                for (int i = 0; i < count; i++) {
                    // get category top info
                    JSONObject cateJsonObj = jsonArray.getJSONObject(i);
                    // optString gives an empty string for a missing key, so the check below treats
                    // absent and empty values alike; the icon is not checked and may stay empty.
                    String id = cateJsonObj.optString("id");
                    String name = cateJsonObj.optString("name");
                    String icon = cateJsonObj.optString("icon");
                    // adding to the list
                    if (!TextUtils.isEmpty(id) && !TextUtils.isEmpty(name)) {
                        CategoryBean category = new CategoryBean()
                                .setId(id)
                                .setName(name)
                                .setIcon(icon);
                        // getting sub category
                        JSONArray childrenCatesArray = cateJsonObj.optJSONArray("children");
                        // adding sub category to current category
                        if (childrenCatesArray != null) {
                            // Children get only id and name; any icon or deeper children they
                            // carry are ignored, so the tree never goes past two levels.
                            for (int j = 0; j < childrenCatesArray.length(); j++) {
                                // A non-object child throws here and leaves through the outer
                                // catch, which also stops all later top-level categories.
                                JSONObject childCateJsonObj = childrenCatesArray.getJSONObject(j);
                                String childId = childCateJsonObj.optString("id");
                                String childName = childCateJsonObj.optString("name");

                                if (!TextUtils.isEmpty(childId) && !TextUtils.isEmpty(childName)) {
                                    CategoryBean childCategory = new CategoryBean()
                                            .setId(childId)
                                            .setName(childName);

                                    category.addSubCategory(childCategory);
                                }
                            }
                        }
                        // add category to list
                        categoriesList.add(category);
                    }
                    else {
                        // A top-level entry with no id or name is skipped, as children are.
                        continue;
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Clearing and refilling keeps the same list object, so any reference already taken
            // from getCategoriesDataFromCache sees the new content.
            if (categoriesList != null) {
                // keep category data in cache
                sCategoriesList.clear();
                sCategoriesList.addAll(categoriesList);
            }

            return categoriesList;
        }
        return null;
    }

    /**
     * Get categories data from cache
     * @return
     */
    public static List<CategoryBean> getCategoriesDataFromCache() {
        // Returns the live shared list, not a copy; it is empty until parseCategories has run, and
        // again after clear().
        return sCategoriesList;
    }

    private static List<CategoryBean> sCategoriesList = new ArrayList<CategoryBean>();

    /**
     * Six top-level categories with ids "1" to "6", each carrying a drawable resource id instead
     * of an icon url; only the first gets a sub-category, with id "11". New objects are built on
     * every call.
     */
    private static List<CategoryBean> loadDefaultCategoriesData() {
        List<CategoryBean> categories = new ArrayList<CategoryBean>();

        CategoryBean categoryFood = new CategoryBean()
                .setId("1")
                .setResId(R.drawable.cate_food)
                .setName("粮油生鲜/零食");
        CategoryBean categoryCare = new CategoryBean()
                .setId("2")
                .setResId(R.drawable.cate_care)
                .setName("医疗/营养保健");
        CategoryBean categoryDrink = new CategoryBean()
                .setId("3")
                .setResId(R.drawable.cate_drink)
                .setName("酒水饮料/乳品");
        CategoryBean categoryBath = new CategoryBean()
                .setId("4")
                .setResId(R.drawable.cate_bath)
                .setName("护肤美妆/洗护");
        CategoryBean categoryTissue = new CategoryBean()
                .setId("5")
                .setResId(R.drawable.cate_tissue)
                .setName("厨卫清洁/纸品");
        CategoryBean categoryToy = new CategoryBean()
                .setId("6")
                .setResId(R.drawable.cate_toy)
                .setName("母婴用品/玩具");

        CategoryBean subCategory = new CategoryBean();
        subCategory.setId("11").setName("生鲜食品");

        categoryFood.addSubCategory(subCategory);

        categories.add(categoryFood);
        categories.add(categoryCare);
        categories.add(categoryDrink);
        categories.add(categoryBath);
        categories.add(categoryTissue);
        categories.add(categoryToy);

        return categories;
    }

    /**
     * Save categories data to cache
     * @param jsonString
     */
    public static void saveCategoriesData(String jsonString) {
        Context context = DuduApplication.getAppContext();
        // The text is stored as given, without validation; it is only parsed on the next
        // loadCategoriesData.
        Utility.cache(context, "categories.json", jsonString, Context.MODE_PRIVATE);
    }

    /**
     * remove all categories data
     */
    public static synchronized void clear() {
        // Empties the shared list in place, so lists already returned by
        // getCategoriesDataFromCache become empty too.
        sCategoriesList.clear();
    }

}
