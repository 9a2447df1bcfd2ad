/*
 * Holds what a payment step needs: the payment type, the order subject and body, the notify URL,
 * the trade number, the fee, a has-phone flag and the balance. It is filled by setters and read by
 * getters.
 */
package com.pelremex.android.biz.bean;

/**
 * 支付信息：payType 1微信 2支付宝 3货到付款，其余字段交给支付SDK或货到付款页
 */
public class PayInfoBean {

    private int payType;
    private String subject;
    private String body;
    private String notifyUrl;
    private String tradeNo;
    /**
     * The fee and balance are strings, passed on without being parsed here.
     */
    private String totalFee;
    /**
     * A flag from the server; nothing here sets it from any phone field.
     */
    private boolean hasPhone;
    private String balance;

    public int getPayType() {
        return payType;
    }

    public void setPayType(int payType) {
        this.payType = payType;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public String getNotifyUrl() {
        return notifyUrl;
    }

    public void setNotifyUrl(String notifyUrl) {
        this.notifyUrl = notifyUrl;
    }

    /**
     * Getter for the value stored by setTradeNo; the two names differ.
     */
    public String getOutTradeNo() {
        return tradeNo;
    }

    public void setTradeNo(String tradeNo) {
        this.tradeNo = tradeNo;
    }

    public String getTotalFee() {
        return totalFee;
    }

    public void setTotalFee(String totalFee) {
        this.totalFee = totalFee;
    }

    public boolean hasPhone() {
        return hasPhone;
    }

    public void setHasPhone(boolean hasPhone) {
        this.hasPhone = hasPhone;
    }

    public String getBalance() {
        return balance;
    }

    public void setBalance(String balance) {
        this.balance = balance;
    }
}
