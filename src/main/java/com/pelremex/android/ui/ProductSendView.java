/*
 * Compound view that lets the user pick a delivery type in a picker dialog and, for home delivery,
 * shows and edits the default address. The choice is kept in the string mDeliverType. updateUI
 * turns that string into the label text and the address row's visibility, and updateDefaultAddress
 * refreshes the address text only while that row is visible. The dialog's confirm handler stores
 * the new type, redraws, and calls the listener only when the value really changed. Callers read
 * the choice back with getDeliverType and getDeliverAddressId, and reset returns the view to the
 * unchosen state.
 */
package com.pelremex.android.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.pelremex.android.R;
import com.pelremex.android.activity.AddressCreateOrEditActivity;
import com.pelremex.android.biz.AddressDataManager;
import com.pelremex.android.biz.bean.AddressBean;
import com.lee.android.ui.dialog.PickerDialog;

import java.util.ArrayList;
import java.util.List;

public class ProductSendView extends FrameLayout {
    // "-1": not chosen, "1": self pickup, "0": home delivery
    private String mDeliverType = "-1";

    /**
     * Label for the current type, written only by updateUI.
     */
    private TextView mProductSendType;

    /**
     * Address container whose visibility also guards updateDefaultAddress, so updateUI must show
     * it before calling that method.
     */
    private View mProductAddressLayout;

    private TextView mProductAddress;

    /**
     * Single listener, replaced by each setter call; it may be null, so every use checks it first.
     */
    private OnDeliverTypeChangedListener mChangedListener;

    public ProductSendView(Context context) {
        super(context);

        init(context);
    }

    public ProductSendView(Context context, AttributeSet attrs) {
        super(context, attrs);

        init(context);
    }

    public ProductSendView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        init(context);
    }

    /**
     * Goes through updateUI, so the label falls back to the prompt text and the address row hides;
     * the change listener is not called.
     */
    public void reset() {
        mDeliverType = "-1";

        updateUI();
    }

    public String getDeliverType() {
        return mDeliverType;
    }

    /**
     * Returns an id only for home delivery ("0") when a default address exists, and an empty
     * string otherwise. The address is read fresh from AddressDataManager at call time, not taken
     * from the text shown.
     */
    public String getDeliverAddressId() {
        String addressId = "";
        if (TextUtils.equals(mDeliverType, "0")) {
            AddressBean address = AddressDataManager.getDefaultAddressBean();
            if (address != null) {
                addressId = address.getId();
            }
        }
        return addressId;
    }

    /**
     * A null or empty message hides the line; the view is looked up again on each call.
     */
    public void setPayMessage(String payMsg) {
        TextView payMsgView = (TextView) findViewById(R.id.cart_product_free_send);
        if (!TextUtils.isEmpty(payMsg)) {
            payMsgView.setText(payMsg);
            payMsgView.setVisibility(View.VISIBLE);
        } else {
            payMsgView.setVisibility(View.GONE);
        }
    }

    /**
     * The views must be cached before the closing updateUI call, which uses them to show the
     * initial "-1" prompt state.
     */
    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.layout_product_send, this);

        mProductAddressLayout = findViewById(R.id.product_send_address_container);
        mProductAddress = (TextView) findViewById(R.id.cart_product_send_detail_address_text);

        mProductSendType = (TextView) findViewById(R.id.cart_product_send_text);
        findViewById(R.id.cart_product_send_type_layout).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showDeliverTypeDialog();
            }
        });

        findViewById(R.id.product_send_address_layout).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                //use default address
                AddressBean address = AddressDataManager.getDefaultAddressBean();
                // With no default address the editor opens in create mode with a null bean;
                // otherwise it edits that bean.
                boolean isNew = address == null;
                AddressCreateOrEditActivity.updateAddress(getContext(), isNew, address);
            }
        });
        updateUI();
    }

    /**
     * The order of the options matters: index 0 stands for type "1" and index 1 for type "0", and
     * the confirm handler below maps them back the same way.
     */
    private void showDeliverTypeDialog() {
        List<String> datas = new ArrayList<String>();
        datas.add("门店自提");
        datas.add("送货上门");

        // Preselects the current choice: "1" gives 0, "0" gives 1, and the unchosen "-1" also
        // starts at 0.
        int position;
        if (TextUtils.equals(mDeliverType, "1")) {
            position = 0;
        } else if (TextUtils.equals(mDeliverType, "0")) {
            position = 1;
        } else {
            position = 0;
        }

        PickerDialog.Builder pickerBuilder = new PickerDialog.Builder(getContext());
        pickerBuilder.setDatas(datas, position)
                .setCancelable(true)
                .setTitle(R.string.cart_product_send_type_text)
                .setNegativeButton(R.string.cancel_text, null)
                .setPositiveButton(R.string.confirm_text, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The chosen index is read from the dialog itself, so this needs the dialog to be
                // a PickerDialog.
                if (dialog instanceof PickerDialog) {
                    int position = ((PickerDialog) dialog).getSelectedPostion();
                    String deliverType;
                    if (position == 0) {
                        deliverType = "1";
                    } else {
                        deliverType = "0";
                    }
                    // hasChanged is taken before the field is overwritten. For example, with the
                    // current type "1" and index 0 confirmed, the new type is "1" again, so
                    // updateUI still runs but the listener is not called.
                    boolean hasChanged = !TextUtils.equals(mDeliverType, deliverType);
                    mDeliverType = deliverType;
                    updateUI();
                    if (hasChanged && mChangedListener != null) {
                        mChangedListener.onDeliverTypeChanged();
                    }
                }
            }
        }).show();
    }

    public void setDeliverTypeChangedListener(OnDeliverTypeChangedListener l) {
        mChangedListener = l;
    }

    /**
     * Builds "name, two spaces, phone, newline, address", or sets null text when no default
     * address exists. Nothing happens while the row is hidden, which is the case for any type
     * other than "0".
     */
    public void updateDefaultAddress() {
        if (mProductAddressLayout.getVisibility() == View.VISIBLE) {
            AddressBean address = AddressDataManager.getDefaultAddressBean();
            String addressText = null;
            if (address != null) {
                StringBuilder builder = new StringBuilder();
                builder.append(address.getName())
                        .append("  ")
                        .append(address.getPhoneNumber())
                        .append("\n");
                builder.append(address.getAddress());
                addressText = builder.toString();
            }
            mProductAddress.setText(addressText);
        }
    }

    public void setProductSendType(boolean isSelf) {
    }

    /**
     * Three cases: "1" shows the self-pickup label and hides the address, "0" shows the delivery
     * label, shows the address and refreshes it, and any other value shows the prompt and hides
     * the address.
     */
    public void updateUI() {
        if (TextUtils.equals(mDeliverType, "1")) {
            mProductSendType.setText(R.string.cart_product_send_type_self);
            mProductAddressLayout.setVisibility(GONE);
        } else if (TextUtils.equals(mDeliverType, "0")) {
            mProductSendType.setText(R.string.cart_product_send_type_by_sent);
            mProductAddressLayout.setVisibility(VISIBLE);
            updateDefaultAddress();
        } else {
            mProductSendType.setText("请选择取货方式");
            mProductAddressLayout.setVisibility(GONE);
        }
    }

    public interface OnDeliverTypeChangedListener {
        public void onDeliverTypeChanged();
    }
}
