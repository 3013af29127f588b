package com.quarinor.zlapp.models.share;

/**
 * One target of the share board: its icon and its name, both resource ids.
 */
public class SharePlatModule {
    private int imgRes;
    private int nameRes;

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
