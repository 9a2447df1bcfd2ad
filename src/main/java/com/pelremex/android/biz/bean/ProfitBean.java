/*
 * Holds one profit record: its id, linked order id, date, amount text, description and paid flag.
 */
package com.pelremex.android.biz.bean;

/**
 * 收益记录：ispayed为1表示已支付
 */
public class ProfitBean {

    private String id;
    /**
     * Links the record to the order that produced it.
     */
    private String orderId;
    private String date;
    /**
     * An amount string kept as given, never summed or parsed here.
     */
    private String profit;
    private String desc;
    /**
     * Raw int flag; the class comment gives 1 as paid, and no boolean accessor turns it into a
     * true or false.
     */
    private int ispayed;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getProfit() {
        return profit;
    }

    public void setProfit(String profit) {
        this.profit = profit;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public int getIspayed() {
        return ispayed;
    }

    public void setIspayed(int ispayed) {
        this.ispayed = ispayed;
    }
}
