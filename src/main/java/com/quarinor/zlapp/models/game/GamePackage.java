/*
 * Immutable holder for a package: it is set only through its constructor and read through getters.
 * It is Serializable so that Java serialization can carry it.
 */
package com.quarinor.zlapp.models.game;

import java.io.Serializable;

/**
 * One game-acceleration package offered for sale. price and discountPercent are decimal strings;
 * the payable amount is their product.
 */
public class GamePackage implements Serializable {
    /**
     * Fixed serialVersionUID, so serialized packages stay readable while the field set is
     * unchanged.
     */
    private static final long serialVersionUID = 1L;

    private int id;
    private String name;
    private String packageType;
    /**
     * Price stays text, and so does discountPercent. For example, price "30.00" with
     * discountPercent "0.8" gives a payable 24.00; the parsing happens outside this class.
     */
    private String price;
    private String discountDesc;
    private String discountPercent;
    private String itemBgImgUrl;

    /**
     * Five String parameters follow one another, from name to discountPercent. Swapping any two of
     * them compiles without warning.
     */
    public GamePackage(int id, String name, String packageType, String price, String discountDesc,
                       String discountPercent, String itemBgImgUrl) {
        this.id = id;
        this.name = name;
        this.packageType = packageType;
        this.price = price;
        this.discountDesc = discountDesc;
        this.discountPercent = discountPercent;
        this.itemBgImgUrl = itemBgImgUrl;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPackageType() {
        return packageType;
    }

    public String getPrice() {
        return price;
    }

    public String getDiscountDesc() {
        return discountDesc;
    }

    public String getDiscountPercent() {
        return discountPercent;
    }

    public String getItemBgImgUrl() {
        return itemBgImgUrl;
    }
}
