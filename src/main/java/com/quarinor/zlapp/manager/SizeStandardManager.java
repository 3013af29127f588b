/*
 * Maps each layout slot to a fixed width and height, returned as a new StandardSize on each call.
 */
package com.quarinor.zlapp.manager;

/**
 * 处理所有像素大小信息
 */
public class SizeStandardManager {

    /**
     * Every constant has its own case, so the 0 by 0 default is reached only by a constant added
     * without one; a null argument makes the switch throw NullPointerException.
     */
    public static StandardSize getStandardSize(SizeStandard sizeStandard) {
        StandardSize standardSize;
        switch (sizeStandard) {
            case Banner:
                // e.g. Banner gives width 1080 and height 608, a ratio of about 1.78.
                standardSize = new StandardSize(1080, 608);
                break;
            case Mall_Left_Big:
                standardSize = new StandardSize(540, 576);
                break;
            case Mall_Left_Small:
                standardSize = new StandardSize(538, 288);
                break;
            case Mall_Right:
                standardSize = new StandardSize(540, 288);
                break;
            case Board_Big:
                standardSize = new StandardSize(495, 302);
                break;
            case Board_Small:
                standardSize = new StandardSize(360, 302);
                break;
            default:
                standardSize = new StandardSize(0, 0);
                break;
        }
        return standardSize;
    }

    public enum SizeStandard {
        Banner,
        Mall_Left_Big,
        Mall_Left_Small,
        Mall_Right,
        Board_Big,
        Board_Small,
    }

    /**
     * Width and height are set only by the constructor and have no setters.
     */
    public static class StandardSize {
        private int width;
        private int height;

        public StandardSize(int width, int height) {
            this.width = width;
            this.height = height;
        }

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }
    }
}
