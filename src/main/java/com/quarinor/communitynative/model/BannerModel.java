/*
 * Holds msg as a single string. Banner matches the fields of each element of the sample msg array
 * and can be built empty or from all four values.
 */
package com.quarinor.communitynative.model;

public class BannerModel {

    /**
     * msg : [{"image":"http://img3.imgtn.bdimg.com/it/u=870305791,3270440102&fm=23&gp=0.jpg","statistic":"0","type":0,"url":"http://m.amap.com/?from=ios"},{"image":"http://img3.imgtn.bdimg.com/it/u=1548964327,1719937158&fm=23&gp=0.jpg","statistic":"0","type":0,"url":"https://www.baidu.com"},{"image":"http://img3.imgtn.bdimg.com/it/u=274139161,1053191605&fm=23&gp=0.jpg","statistic":"01","type":1,"url":"http://m.amap.com/?from=ios"}]
     */

    private String msg;

    public String getMsg() {
        return msg;
    }

    public static class Banner {
        private String image;
        private String statistic;
        /**
         * The no-argument constructor keeps this -1, so a Banner built without a type reads -1
         * instead of 0.
         */
        private int type = -1;
        private String url;

        public String getImage() {
            return image;
        }

        public String getStatistic() {
            return statistic;
        }

        public int getType() {
            return type;
        }

        public String getUrl() {
            return url;
        }

        public Banner() {
        }

        /**
         * Sets all four fields directly, with no checks.
         */
        public Banner(String image, String statistic, int type, String url) {
            this.image = image;
            this.statistic = statistic;
            this.type = type;
            this.url = url;
        }
    }
}
