/*
 * Extends an order with an address type and the list of payment methods offered for it; each
 * method carries an integer type and enabled value plus a name and notes.
 */
package com.pelremex.android.biz.bean;

import java.util.ArrayList;
import java.util.List;

public class OrderPayBean extends OrderBean {
    private String addressType;
    private List<OrderPayType> orderPayTypes = new ArrayList<OrderPayType>();

    public String getAddressType() {
        return addressType;
    }

    public void setAddressType(String addressType) {
        this.addressType = addressType;
    }

    public List<OrderPayType> getOrderPayTypes() {
        return orderPayTypes;
    }

    /**
     * Appends the given methods to the list created with the object instead of replacing it, so
     * repeated calls accumulate entries; a null argument makes addAll throw NullPointerException.
     */
    public void setOrderPayTypes(List<OrderPayType> orderPayTypes) {
        this.orderPayTypes.addAll(orderPayTypes);
    }

    /** 支付方式 **/
    public static class OrderPayType{
        //PayType 支付方式
        //PayEnabled 是否允许使用
        //PayName 支付名称。
        //PayNotes 说明。
        private int payType;
        /**
         * Kept as an int rather than a boolean; this class gives its values no meaning.
         */
        private int payEnabled;
        private String payName;
        private String payNotes;

        public int getPayType() {
            return payType;
        }

        public void setPayType(int payType) {
            this.payType = payType;
        }

        public int getPayEnabled() {
            return payEnabled;
        }

        public void setPayEnabled(int payEnabled) {
            this.payEnabled = payEnabled;
        }

        public String getPayName() {
            return payName;
        }

        public void setPayName(String payName) {
            this.payName = payName;
        }

        public String getPayNotes() {
            return payNotes;
        }

        public void setPayNotes(String payNotes) {
            this.payNotes = payNotes;
        }
    }
}
