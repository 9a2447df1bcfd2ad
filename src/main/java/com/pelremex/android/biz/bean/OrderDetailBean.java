/*
 * Extends an order with the delivery address, a delivery code and a list of delivery progress
 * entries, each entry a time, id and content triple fixed at construction.
 */
package com.pelremex.android.biz.bean;

import java.util.ArrayList;
import java.util.List;

public class OrderDetailBean extends OrderBean{
    private AddressBean deliverAddress;
    private String deliverCode;
    private List<OrderDeliverDetail> deliverDetails = new ArrayList<OrderDeliverDetail>();

    public AddressBean getDeliverAddress() {
        return deliverAddress;
    }

    public void setDeliverAddress(AddressBean deliverAddress) {
        this.deliverAddress = deliverAddress;
    }

    public String getDeliverCode() {
        return deliverCode;
    }

    public void setDeliverCode(String deliverCode) {
        this.deliverCode = deliverCode;
    }

    public List<OrderDeliverDetail> getDeliverDetails() {
        return deliverDetails;
    }

    /**
     * Appends to the existing list instead of replacing it, so two calls keep both batches; the
     * null guard only recreates the field's own list, and a null argument makes addAll throw
     * NullPointerException.
     */
    public void setDeliverDetails(List<OrderDeliverDetail> deliverDetails) {
        if(this.deliverDetails == null){
            this.deliverDetails = new ArrayList<OrderDeliverDetail>();
        }
        this.deliverDetails.addAll(deliverDetails);
    }

    /**
     * Its fields are set only by the constructor and have no setters, so an entry cannot change
     * after creation.
     */
    public static class OrderDeliverDetail{
        private String time;
        private String id;
        private String content;

        public OrderDeliverDetail(String time, String id, String content) {
            this.time = time;
            this.id = id;
            this.content = content;
        }

        public String getTime() {
            return time;
        }

        public String getId() {
            return id;
        }

        public String getContent() {
            return content;
        }
    }
}
