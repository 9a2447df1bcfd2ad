/*
 * Holds one top-up option as server text, with a getter and setter for each field.
 */
package com.pelremex.android.biz.bean;

/**
 * 充值面额：word是说明文字，value是到账金额，price是要付的钱
 */
public class ChongZhiBean {

    /**
     * The id tells the options apart.
     */
    private String id;
    /**
     * All three amounts are strings, used as given; nothing here parses or sums them.
     */
    private String word;
    private String value;
    private String price;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getWord() {
        return word;
    }

    public void setWord(String word) {
        this.word = word;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }
}
