/*
 * Holds one delivery address as a mutable bean whose setters mostly return the same instance so
 * calls can be chained; setShowType and setFromLocation return nothing. Setting the default flag
 * through setDefault also sets showType to the same value. copyFrom moves the address data from
 * another bean, and a static helper joins the region parts into one display line.
 */
package com.pelremex.android.biz.bean;

import android.text.TextUtils;

public class AddressBean {

    private String id;
    private String userName;
    private String phoneNumber;
    private String blockId;
    private String province;
    private String city;
    private String district;
    private String block;
    private String address;
    private String home;
    /**
     * Written by setDefault and copyFrom; setDefault also copies it into showType, but a later
     * setShowType call alone can make the two differ.
     */
    private boolean isDefault;
    private boolean showType;
    private boolean deliver;
    private boolean fromLocation;

    public String getName() {
        return userName;
    }

    public AddressBean setName(String name) {
        this.userName = name;
        return this;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public AddressBean setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
        return this;
    }

    public String getProvince() {
        return province;
    }

    public AddressBean setProvince(String province) {
        this.province = province;
        return this;
    }

    public String getCity() {
        return city;
    }

    public AddressBean setCity(String city) {
        this.city = city;
        return this;
    }

    public String getDistrict() {
        return district;
    }

    public AddressBean setDistrict(String district) {
        this.district = district;
        return this;
    }

    public String getBlock() {
        return block;
    }

    public AddressBean setBlock(String block) {
        this.block = block;
        return this;
    }

    public String getBlockId() {
        // Null or empty is replaced by the empty string and stored back, so this getter never
        // returns null and later reads see the stored empty string.
        if(TextUtils.isEmpty(blockId)){
            blockId = "";
        }
        return blockId;
    }

    public AddressBean setBlockId(String blockId) {
        this.blockId = blockId;
        return this;
    }

    public String getHome() {
        return home;
    }

    public AddressBean setHome(String home) {
        this.home = home;
        return this;
    }

    public boolean isDefault() {
        return isDefault;
    }

    public AddressBean setDefault(boolean isDefault) {
        this.isDefault = isDefault;
        // Keeps showType in step with the default flag each time the flag is set through this
        // method.
        this.setShowType(isDefault);
        return this;
    }

    public boolean canDelivered() {
        return deliver;
    }

    public AddressBean setDelivered(boolean deliver) {
        this.deliver = deliver;
        return this;
    }

    public AddressBean setId(String id) {
        this.id = id;
        return this;
    }

    public String getId() {
        return id;
    }

    public AddressBean setAddress(String address) {
        this.address = address;
        return this;
    }

    public String getAddress() {
        return address;
    }

    public boolean isShowType() {
        return showType;
    }

    public void setShowType(boolean showType) {
        this.showType = showType;
    }

    /**
     * Copies field by field from another bean and does nothing when the argument is null. showType
     * and fromLocation are not copied, so they keep this object's values.
     */
    public void copyFrom(final AddressBean address) {
        if (address != null) {
            this.id = address.id;
            this.userName = address.userName;
            this.phoneNumber = address.phoneNumber;
            this.province = address.province;
            this.city = address.city;
            this.district = address.district;
            this.block = address.block;
            this.blockId = address.blockId;
            this.home = address.home;
            this.isDefault = address.isDefault;
            this.deliver = address.deliver;
            this.address = address.address;
        }
    }

    /**
     * Joins province, city, block and home with two spaces, skipping only a null or empty
     * province; district and phone are left out. Example: province empty, city "A", block "B",
     * home "C" gives "A  B  C". A null city, block or home is appended as the text "null" by
     * StringBuilder.
     */
    public static String formatAddressDetailInfo(final AddressBean addressBean) {
        StringBuilder sb = new StringBuilder();
        if (!TextUtils.isEmpty(addressBean.getProvince())) {
            sb.append(addressBean.getProvince()).append("  ");
        }
        sb.append(addressBean.getCity()).append("  ").append(addressBean.getBlock()).append("  ").append(addressBean.getHome());
        return sb.toString();
    }

    public boolean isFromLocation() {
        return fromLocation;
    }

    public void setFromLocation(boolean fromLocation) {
        this.fromLocation = fromLocation;
    }
}
