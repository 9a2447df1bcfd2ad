/*
 * Vertical container that inflates the address detail layout into itself and exposes the held
 * address bean through getAddress.
 */
package com.pelremex.android.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.pelremex.android.R;
import com.pelremex.android.biz.bean.AddressBean;

public class AddressView extends LinearLayout {

    private AddressBean mAddress;

    public AddressView(Context context) {
        super(context);
        init();
    }

    public AddressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AddressView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public AddressBean getAddress() {
        return mAddress;
    }

    /**
     * Each of the three constructors calls init, so the layout is inflated whether the view is
     * built in code or from XML.
     */
    private void init() {
        setOrientation(LinearLayout.VERTICAL);
        LayoutInflater.from(getContext()).inflate(R.layout.layout_address_detail_view, this);
    }

}
