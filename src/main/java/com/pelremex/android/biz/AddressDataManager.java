/*
 * Keeps the user's addresses in a static in-memory list and in a private file. parseAddresses
 * turns a JSON object into that list, with the "current" address placed first as the default. The
 * create, update, delete and set-default methods then edit the same list in place and raise a
 * shared changed flag, which callers read and reset through isDataChanged and setDataChanged.
 * loadAddressesData reads the file back and rebuilds the list, and saveAddressesDatas writes
 * whatever JSON text it is given.
 */
package com.pelremex.android.biz;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.pelremex.android.DuduApplication;
import com.pelremex.android.biz.bean.AddressBean;
import com.lee.android.utils.Utility;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddressDataManager {
	
	/**
	 * Set to true by the edit methods and cleared only through setDataChanged; parsing does not
	 * touch it.
	 */
	private static boolean sDataChanged = false;
	private static boolean sRequestData = false;
	
	/**
	 * 缓存oldDefaultAddress数据
	 */
	private static AddressBean sOldDefaultAddress = null;
	/**
	 * 内存缓存数据
	 */
	private static List<AddressBean> sAddressesList = new ArrayList<AddressBean>();
	
	/**
	 * 从本地文件读取AddressBean的数据
	 * 
	 * @return List<AddressBean>
	 */
	public static List<AddressBean> loadAddressesData() {
		// Returns null when the file is missing or is not valid JSON; on success parseAddresses
		// also replaces the in-memory list.
		Context context = DuduApplication.getAppContext();
		FileInputStream fis = null;
		try {
			fis = context.openFileInput("addresses.json");
			String json = Utility.streamToString(fis);
			JSONObject jsonObject = new JSONObject(json);
			return parseAddresses(jsonObject);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		} finally {
			Utility.closeSafely(fis);
		}
		return null;
	}
	
	/**
	 * 判断传递进来的addressId是否与sAddressesList中默认的一致
	 * 
	 * @param addressId
	 * @return true=是；false=否
	 */
	public static boolean isDefaultAddress(String addressId) {
		boolean isDefault = false;
		// A null or empty id is never reported as the default, even if the default address itself
		// has an empty id.
		if (!TextUtils.isEmpty(addressId)) {
			AddressBean addressBean = getDefaultAddressBean();
			if (addressBean != null && TextUtils.equals(addressId, addressBean.getId())) {
				isDefault = true;
			} 
		}
		return isDefault;
	}
	
	/**
	 * 从内存中获取默认地址
	 * 
	 * @return null or AddressBean
	 */
	public static AddressBean getDefaultAddressBean() {
		// Returns the first address flagged as default; parseAddresses and doSetDefaultAddress
		// leave at most one flagged, but doCreateAddress keeps whatever flag the copied bean
		// carried.
		for (AddressBean addressBean : sAddressesList) {
			if (addressBean.isDefault()) {
				return addressBean;
			}
		}
		return null;
	}
	
	/**
	 * 创建地址，并添加到内存缓存列表中
	 */
	public static boolean doCreateAddress(AddressBean createdAddress) {
		boolean result = true;
		if (createdAddress != null) {
			// Stores a copy, so later changes to the caller's bean do not reach the cache; the
			// result is false only for a null argument.
			AddressBean addressBean = new AddressBean();
			addressBean.copyFrom(createdAddress);
			sAddressesList.add(addressBean);
			//设置dataChanged为true
			sDataChanged = true;
		} else {
			result = false;
		}
		return result;
	}
	
	/**
	 * 更新内存缓存列表中的地址
	 */
	public static boolean doUpdateAddress(AddressBean updatedAddress) {
		// The result is true only when an address with the same id is found; sDataChanged is set
		// even when no id matches. updatedAddress must not be null.
		boolean result = false;
		for (AddressBean address : sAddressesList) {
			if (TextUtils.equals(address.getId(), updatedAddress.getId())) {
				address.copyFrom(updatedAddress);
				result = true;
				break;
			}
		}
		//设置dataChanged为true
		sDataChanged = true;
		return result;
	}
	
	/**
	 * 从内存缓存列表中，删除对应addressId的地址
	 */
	public static boolean doDeleteAddress(String addressId) {
		// sDataChanged is raised even when no address matches, in which case the list is unchanged
		// and the result is false.
		boolean result = true;
		AddressBean deletedAddress = null;
		for (AddressBean address : sAddressesList) {
			if (TextUtils.equals(address.getId(), addressId)) {
				deletedAddress = address;
				break;
			}
		}
		//设置dataChanged为true
		sDataChanged = true;
		if (deletedAddress != null) {
			sAddressesList.remove(deletedAddress);
		} else {
			result = false;
		}
		return result;
	}
	
	/**
	 * 从内存缓存列表中，设置默认的地址
	 */
	public static boolean doSetDefaultAddress(String addressId) {
		boolean result = true;
		AddressBean targetAddress = null;
		// The previous default is recorded before anything changes, so it is stored even when the
		// target id turns out not to exist.
		sOldDefaultAddress = getDefaultAddressBean();
		for (AddressBean address : sAddressesList) {
			// An empty id matches nothing, so the call returns false without changing any flags.
			if (!TextUtils.isEmpty(addressId) && TextUtils.equals(address.getId(), addressId)) {
				targetAddress = address;
				break;
			}
		}
		if (targetAddress != null) {
			// Clears every flag so that only the target ends up default, then moves it to index 0;
			// for example, ids [a*, b, c] with b chosen become [b*, a, c].
			for (AddressBean address : sAddressesList) {
				address.setDefault(false);
			}
			targetAddress.setDefault(true);
			//设置dataChanged为true
			sDataChanged = true;
			sAddressesList.remove(targetAddress);
			sAddressesList.add(0, targetAddress);
		} else {
			result = false;
		}
		return result;
	}
	
	/**
	 * 获取内存中缓存的addressesList
	 * 
	 * @return List<AddressBean>
	 */
	public static List<AddressBean> getAddressesDataFromCache() {
		// Returns the live static list itself, so anything a caller changes in it changes the
		// cache.
		return sAddressesList;
	}
	
	/**
	 * 获取旧的默认地址
	 * 
	 * @return AddressBean
	 */
	public static AddressBean getOldDefaultAddress() {
		return sOldDefaultAddress;
	}
	
	/**
	 * 将AddressBean的数据缓存到本地文件中
	 */
	public static void saveAddressesDatas(String localData) {
		Context context = DuduApplication.getAppContext();
		// Writes the given text as is, under the same file name that loadAddressesData reads; the
		// text is not built from the in-memory list.
		Utility.cache(context, "addresses.json", localData, Context.MODE_PRIVATE);
	}
	
	/**
	 * 解析获取到的JSONObject,将其转换为List<AddressBean>
	 * 
	 * @param jsonObject
	 * @return List<AddressBean>
	 */
	public static List<AddressBean> parseAddresses(JSONObject jsonObject) {
		if (jsonObject == null) {
			return null;
		}
		List<AddressBean> addressesList = new ArrayList<AddressBean>();
		
		// A missing "current" or "list" field yields null, and both are then treated as absent.
		JSONObject currentObj = jsonObject.optJSONObject("current");
		JSONArray listArray = jsonObject.optJSONArray("list");
		
		//从current字段中获取AddressBean
		AddressBean currentAddress = parseAddress(currentObj);
		//默认地址的id用来在list中进行比较
		String id = "";
		if (currentAddress != null) {
			//需要设置为默认地址
			currentAddress.setDefault(true);
			id = currentAddress.getId();
			// The current address is added first, so the default sits at index 0.
			addressesList.add(currentAddress);
		}
		
		//从list字段中获取AddressBean
		if (listArray != null) {
			try {
				for (int i = 0; i < listArray.length(); i++) {
					// A JSONException here ends the loop, keeping the entries parsed before it.
					JSONObject jsonObj = listArray.getJSONObject(i);
					AddressBean addressBean = parseAddress(jsonObj);
					// When there is no current address, id stays empty and every list entry is
					// kept, none of them as the default.
					if (addressBean != null && (TextUtils.isEmpty(id) || !TextUtils.equals(id, addressBean.getId()))) {
						//不需要设置默认地址
						addressBean.setDefault(false);
						addressesList.add(addressBean);
					}					
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		//更新内存缓存
		if (addressesList != null) {
			// The cache is replaced by the parsed result on every call, even when that result is
			// empty.
			sAddressesList.clear();
			sAddressesList.addAll(addressesList);
		}
		
		return addressesList;
	}
	
	private static AddressBean parseAddress(JSONObject jsonObject) {
		if (jsonObject == null) {
			return null;
		}
		Log.d("AddressDataManager", "parseAddress json = " + jsonObject.toString());
		String id = jsonObject.optString("id");
		String pname = jsonObject.optString("pname");
		String pphone = jsonObject.optString("pphone");
		String addr_province = jsonObject.optString("addr_province");
		String addr_city = jsonObject.optString("addr_city");
		String addr_district = jsonObject.optString("addr_district");
		String addr_block_id = jsonObject.optString("addr_block_id");
		String addr_block = jsonObject.optString("addr_block");
		String addr_home = jsonObject.optString("addr_home");
		String addr = jsonObject.optString("addr");
		int candeliver = jsonObject.optInt("candeliver");
		
		AddressBean addressBean = null;
		
		// An entry without a name or a phone number becomes null and is dropped; other missing
		// fields become empty strings, and delivery is true only when candeliver equals 1.
		if (!TextUtils.isEmpty(pname) && !TextUtils.isEmpty(pphone)) {
			addressBean = new AddressBean();
			addressBean.setId(id).setName(pname).setPhoneNumber(pphone)
					.setProvince(addr_province).setCity(addr_city).setDistrict(addr_district)
					.setBlockId(addr_block_id).setBlock(addr_block).setHome(addr_home)
					.setAddress(addr).setDelivered(candeliver == 1);
		}
		return addressBean;
	}
	
	/**
	 * Empties only the list; the flags and the recorded old default stay as they are.
	 */
	public static synchronized void clear() {
		sAddressesList.clear();
	}
	public static boolean isDataChanged() {
		return sDataChanged;
	}
	public static void setDataChanged(boolean dataChanged) {
		AddressDataManager.sDataChanged = dataChanged;
	}
	public static boolean isRequestData() {
		return sRequestData;
	}
	public static void setRequestData(boolean requestData) {
		AddressDataManager.sRequestData = requestData;
	}
	
}
