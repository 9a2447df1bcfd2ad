/*
 * List row showing one saved address: name, phone, full address, a type label, and a warning when
 * the address cannot be delivered to. setAddress binds a bean and its position in the list and
 * sets each part's visibility from them. getAddress returns the last bound bean, or null before
 * any binding.
 */
package com.pelremex.android.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelremex.android.R;
import com.pelremex.android.biz.bean.AddressBean;

public class AddressItemView extends LinearLayout {

    private TextView mAddressType;
    private TextView mAddressName;
    private TextView mAddressPhone;
    private TextView mAddressDetailAddr;
    private TextView mAddressDeliver;

    private View mAddressTypeDivider;
    private View mAddressBottomHolder;
    private View mAddressBottomDivider;

    private AddressBean mAddress;

    public AddressItemView(Context context) {
        super(context);
        init();
    }

    public AddressItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AddressItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        setOrientation(LinearLayout.VERTICAL);
        LayoutInflater.from(getContext()).inflate(R.layout.layout_address_item_view, this);

        mAddressType = (TextView) findViewById(R.id.address_type);
        mAddressName = (TextView) findViewById(R.id.address_name);
        mAddressPhone = (TextView) findViewById(R.id.address_phone);
        mAddressDetailAddr = (TextView) findViewById(R.id.address_detail_addr);
        mAddressDeliver = (TextView) findViewById(R.id.address_detail_can_deliver);

        mAddressBottomHolder = findViewById(R.id.address_bottom_place_holder);
        mAddressBottomDivider = findViewById(R.id.address_bottom_divider);
        mAddressTypeDivider = findViewById(R.id.middle_divider);
    }

    public AddressBean getAddress() {
        return mAddress;
    }

    public void setAddress(AddressBean address, int orderInList) {
        mAddress = address;
        // address must not be null, since its getters are called right away.
        final String name = address.getName();
        final String phoneNo = address.getPhoneNumber();
        final String detailAddress = address.getAddress();
        final boolean canDeliver = address.canDelivered();
        final boolean isDefault = address.isDefault();
        // The type label shows for the default address and for the item at position 1: a default
        // at 0 shows the default label, a non-default at 1 shows the others label, and a
        // non-default at 2 shows none.
        boolean isShowType = isDefault || orderInList == 1;

        mAddressName.setText(name);
        mAddressPhone.setText(phoneNo);
        mAddressDetailAddr.setText(detailAddress);

        mAddressType.setText(isDefault ? R.string.address_default : R.string.address_others);
        mAddressType.setVisibility((isShowType) ? View.VISIBLE : View.GONE);
        mAddressTypeDivider.setVisibility((isShowType) ? View.VISIBLE : View.GONE);
        if (isShowType) {
            int drawableId = isDefault ? R.drawable.address_default_icon : R.drawable.address_other_icon;
            Drawable addrIcon = getResources().getDrawable(drawableId);
            // setCompoundDrawables draws nothing without bounds, so they are set to the drawable's
            // intrinsic size.
            addrIcon.setBounds(0, 0, addrIcon.getIntrinsicWidth(), addrIcon.getIntrinsicHeight());
            mAddressType.setCompoundDrawables(addrIcon, null, null, null);
        }

        // The delivery warning shows only when canDelivered() is false.
        mAddressDeliver.setVisibility(canDeliver ? View.GONE : View.VISIBLE);

        mAddressBottomHolder.setVisibility(isDefault ? View.VISIBLE : View.GONE);
        // The divider copies the holder's visibility, so both show only for the default address.
        mAddressBottomDivider.setVisibility(mAddressBottomHolder.getVisibility());
    }

}
