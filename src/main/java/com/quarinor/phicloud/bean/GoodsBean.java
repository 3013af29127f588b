/*
 * Plain holder for one package entry, with id, title and price all kept as text as received. Being
 * Serializable, it can be passed whole in an Intent extra.
 */
package com.quarinor.phicloud.bean;

/**
 * A VIP package on sale.
 */
public class GoodsBean implements java.io.Serializable {
    private String id;
    private String title;
    /**
     * A String, so any sum or comparison of prices needs parsing first.
     */
    private String price;

    public GoodsBean() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }


}
