/*
 * Builds the request parameter string for a banner list and models the reply, a return code plus a
 * list of banner entries. Both overloads put appid, version and postion into an insertion-ordered
 * map and pass it to GsonUtils.buildParamString. The one-argument form fixes postion at "1" and
 * adds the router's model and firmware version when RouterSession has router info. Each reply
 * entry holds a title, picture fields, timing strings and int flags for link kind, sharing and
 * forum threads.
 */
package com.quarinor.zlapp.models.bussiness;

import com.quarinor.zlapp.configs.RouterSession;
import com.quarinor.zlapp.models.router.SettingRouterInfoGetModel;
import com.quarinor.zlapp.utils.GsonUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class BussinessBannerListGetModel {

    public static final String firstKey = "list";

    /**
     * Sends position "1". The routeType and routeVersion entries are added only when router info
     * exists, so the map holds five keys in that case and three otherwise.
     */
    public static String getRequestParamsString(String version) {
        Map<String, String> map = new LinkedHashMap<String, String>();
        map.put("appid", "YOUR_APP_ID");
        map.put("version", version);
        // The key is spelled "postion", so changing the spelling here changes which key is sent.
        map.put("postion", "1");
        SettingRouterInfoGetModel.ResponseBean routeInfo = RouterSession.getInstance().getRouterInfo();
        if (routeInfo != null) {
            map.put("routeType", routeInfo.getMODEL());
            map.put("routeVersion", routeInfo.getSWVER());
        }
        return GsonUtils.buildParamString(false, map);
    }

    /**
     * Works like the one-argument form but takes the position from the caller, converted with
     * String.valueOf (3 becomes "3"). It never adds router fields, even when router info exists.
     */
    public static String getRequestParamsString(String version, int position) {
        Map<String, String> map = new LinkedHashMap<String, String>();
        map.put("appid", "YOUR_APP_ID");
        map.put("version", version);
        map.put("postion", String.valueOf(position));
        return GsonUtils.buildParamString(false, map);
    }

    public static class Response {
        private int ret;
        /**
         * Starts as an empty list, so getList returns an empty list rather than null when the
         * object is built through its constructor and no list is set.
         */
        private List<ResponseBean> list = new ArrayList<ResponseBean>();

        public List<ResponseBean> getList() {
            return list;
        }

        public int getRet() {
            return ret;
        }

        @Override
        public String toString() {
            return "Response{" +
                    "list=" + list +
                    ", ret=" + ret +
                    '}';
        }
    }

    public static class ResponseBean {
        private int isInternal; //是否内部链接 0：外链，1：内部链接
        private String title;
        private String postion;
        private String pictype;
        private String picaction;
        private String pichost;
        private String pic;

        /**
         * These two default to empty strings, not null, until a value is set.
         */
        private String advTime = "";//广告时长
        private String advDisTime = "";//广告到什么时间
        private String id;
        private int isShare = 0; //点击后是否分享，0：不分享 1：分享key+value
        private int isCommunity = 0; //是否是论坛   0不是，1：是
        /**
         * Defaults to the literal text "threadId", not null or empty, until a value is set.
         */
        private String threadId = "threadId";

        public int getIsInternal() {
            return isInternal;
        }

        public void setIsInternal(int isInternal) {
            this.isInternal = isInternal;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        /**
         * The getter is spelled getPosition, while the field and setter use postion; both work on
         * the same field.
         */
        public String getPosition() {
            return this.postion;
        }

        public String getPictype() {
            return this.pictype;
        }

        public void setPictype(String pictype) {
            this.pictype = pictype;
        }

        public String getPicaction() {
            return this.picaction;
        }

        public void setPicaction(String picaction) {
            this.picaction = picaction;
        }

        public String getPichost() {
            return this.pichost;
        }

        public void setPichost(String pichost) {
            this.pichost = pichost;
        }

        public String getPic() {
            return this.pic;
        }

        public void setPic(String pic) {
            this.pic = pic;
        }

        public void setPostion(String postion) {
            this.postion = postion;
        }

        public String getAdvTime() {
            return advTime;
        }

        public void setAdvTime(String advTime) {
            this.advTime = advTime;
        }

        public String getAdvDisTime() {
            return advDisTime;
        }

        public void setAdvDisTime(String advDisTime) {
            this.advDisTime = advDisTime;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public int getIsShare() {
            return isShare;
        }

        public void setIsShare(int isShare) {
            this.isShare = isShare;
        }

        public int getIsCommunity() {
            return isCommunity;
        }

        public void setIsCommunity(int isCommunity) {
            this.isCommunity = isCommunity;
        }

        public String getThreadId() {
            return threadId;
        }

        public void setThreadId(String threadId) {
            this.threadId = threadId;
        }

        @Override
        public String toString() {
            return "ResponseBean{" +
                    "isInternal=" + isInternal +
                    ", title='" + title + '\'' +
                    ", postion='" + postion + '\'' +
                    ", pictype='" + pictype + '\'' +
                    ", picaction='" + picaction + '\'' +
                    ", pichost='" + pichost + '\'' +
                    ", pic='" + pic + '\'' +
                    ", advTime='" + advTime + '\'' +
                    ", advDisTime='" + advDisTime + '\'' +
                    ", id='" + id + '\'' +
                    ", isShare=" + isShare +
                    ", isCommunity=" + isCommunity +
                    ", threadId='" + threadId + '\'' +
                    '}';
        }
    }
}
