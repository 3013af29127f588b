package com.quarinor.communitynative.model.share;

/**
 * A share target on the share board: its icon and name.
 */
public class SharePlatModule {
    private final int imgRes;
    private final int nameRes;

    public SharePlatModule(int imgRes, int nameRes) {
        this.imgRes = imgRes;
        this.nameRes = nameRes;
    }

    public int getImgRes() {
        return imgRes;
    }

    public int getNameRes() {
        return nameRes;
    }
}
