/*
 * Immutable record of one on-screen view's position, size and resource ID. All values are set once
 * by the constructor and read back through getters; there are no setters.
 */
package com.quarinor.zlapp.models.guidehelper;

public class ViewInfo {

    /**
     * Coordinates and size are plain ints with no unit or range check, so callers must agree on
     * the unit and the origin.
     */
    private int xCoordinate;
    private int yCoordinate;
    private int width;
    private int height;
    private int resId;

    public ViewInfo(int xCoordinate, int yCoordinate,
                    int width, int height, int resId) {
        this.xCoordinate = xCoordinate;
        this.yCoordinate = yCoordinate;
        this.width = width;
        this.height = height;
        this.resId = resId;
    }

    public int getxCoordinate() {
        return xCoordinate;
    }

    public int getyCoordinate() {
        return yCoordinate;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getResId() {
        return resId;
    }
}
