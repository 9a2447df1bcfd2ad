/*
 * Shows a no-title dialog offering a top-up, with its description and price and two pay buttons.
 * setDatas supplies the order and the text to display. Either button dismisses the dialog and then
 * passes the stored order id and a pay type code to PayService.doPay, together with fixed pay and
 * status endpoints. setDatas should run before any button is tapped, so that the order id is set.
 */
package com.pelremex.android.ui;

import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.pelremex.android.R;
import com.pelremex.android.biz.bean.OrderPayBean;
import com.pelremex.android.biz.service.PayService;
import com.pelremex.android.utils.Utils;
import com.lee.android.app.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class ChongZhiPayDialog extends Dialog {

    private View mRootView;
    private String mOrderId = null;
    private String mTotalFee = null;
    private String mInput = null;
    private String mValue = null;
    private List<OrderPayBean.OrderPayType> mOrderTypeList = new ArrayList<OrderPayBean.OrderPayType>();

    private PayService mPayService = null;

    private TextView mDescValueView;
    private TextView mPriceView;

    private final BaseActivity mActivity;

    /**
     * Create the {@link ChongZhiPayDialog} instance.
     */
    public ChongZhiPayDialog(BaseActivity activity) {
        super(activity, R.style.NoTitleDialog);

        mActivity = activity;

        mPayService = new PayService(getContext());

        // Inflated with no parent and then set as the dialog's content at the end of the
        // constructor.
        mRootView = LayoutInflater.from(activity).inflate(
                R.layout.layout_chongzhi_pay_dialog, null);

        mDescValueView = (TextView)mRootView.findViewById(R.id.chongzhi_text);
        mPriceView = (TextView)mRootView.findViewById(R.id.chongzhi_price);

        mRootView.findViewById(R.id.chongzhi_weixin_pay)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        weixinPay();
                    }
                });
        mRootView.findViewById(R.id.chongzhi_alipay_pay)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        aliPay();
                    }
                });
        setContentView(mRootView);
    }

    public void setDatas(String orderId, String totalFee, String input, String value,
                List<OrderPayBean.OrderPayType> orderTypeList) {

        mOrderId = orderId;
        mTotalFee = totalFee;
        mInput = input;
        mValue = value;
        // Appends to the list, so calling setDatas again adds to the types already stored.
        mOrderTypeList.addAll(orderTypeList);

        // Shows the input amount and the amount received in one line, using the fixed template.
        mDescValueView.setText(String.format("充%s得%s", mInput, mValue));
        mPriceView.setText(Utils.foramtPriceText(mTotalFee));
    }

    private void weixinPay() {
        dismiss();

        // Pay type 1 is sent for the WeChat button and 2 for the Alipay button.
        doPay(1);
    }

    private void aliPay() {
        dismiss();

        doPay(2);
    }

    private void doPay(int payType) {
        // Only the activity, the two endpoints, the order id and the pay type are passed. Every
        // other argument is null.
        mPayService.doPay(mActivity,
                "https://gateway.shop.example/app/my/chongzhi_dopay",
                "https://gateway.shop.example/app/my/chongzhi_ispayed",
                mOrderId, null, payType, null, null);
    }
}
