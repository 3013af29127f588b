/*
 * Builds the parameter string for fetching popup messages and describes the reply to that request.
 * getRequestParams puts the app id, route type and version, app version, last update timestamp and
 * popup id string into an insertion-ordered map and passes it to GsonUtils.buildParamString.
 * Response holds the reply's status fields and a list of ResponseBean entries, one per popup. Each
 * entry carries that popup's button, click action, frequency, display and weight settings. The
 * reply classes share no state; Response only refers to its ResponseBean list.
 */
package com.quarinor.zlapp.models.bussiness;

import com.quarinor.zlapp.utils.GsonUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * PopupList获取Model
 *
 */

public class PopupListGetModel {

    /**
     * The map, not the parameter list, fixes the key order in the output: version is the first
     * argument but goes in as the fourth key, after appId, routeType and routeVersion. Each
     * argument is stored as given, with no null or empty check here.
     */
    public static String getRequestParams(String version, String routeType, String routeVersion, String updateTimeStamp, String popIdsStr) {
        // LinkedHashMap keeps insertion order, so the keys reach buildParamString in the order
        // they are put below; a HashMap would give no fixed order.
        Map<String, String> paramMap = new LinkedHashMap<>();

        // The app id is a fixed literal and does not come from any argument.
        paramMap.put("appId", "YOUR_APP_ID");
        paramMap.put("routeType", routeType);
        paramMap.put("routeVersion", routeVersion);
        paramMap.put("version", version);
        paramMap.put("updateTimeStamp", updateTimeStamp);
        paramMap.put("popIdsStr", popIdsStr);

        // Passes false, as SpeedServerModel does, while the cloud models in this package pass
        // true; what the flag selects is decided inside GsonUtils.
        return GsonUtils.buildParamString(false, paramMap);
    }

    /**
     * 返回结果Bean
     */
    public static class Response {
        /**
         * Response has getters only, so nothing in this class writes these fields after
         * construction.
         */
        private int error;// 返回错误码
        private int hasNewPops;
        private String message;// 错误信息
        /**
         * Starts as an empty list, so on a Response made with new, getPopupsList returns an empty
         * list rather than null until the field is replaced.
         */
        private List<ResponseBean> popupsList = new ArrayList<>();
        /**
         * Has the same String type as the updateTimeStamp argument of getRequestParams, so it can
         * be passed back without conversion.
         */
        private String updateTimeStamp;
        private String appVersion;
        private String routeType;// 路由器类型
        private String routeVersion;// 路由器版本

        public int getError() {
            return error;
        }

        public int getHasNewPops() {
            return hasNewPops;
        }

        public String getMessage() {
            return message;
        }

        /**
         * Returns the field itself, not a copy, so changes a caller makes to the list show up in
         * this Response.
         */
        public List<ResponseBean> getPopupsList() {
            return popupsList;
        }

        public String getUpdateTimeStamp() {
            return updateTimeStamp;
        }

        public String getAppVersion() {
            return appVersion;
        }

        public String getRouteType() {
            return routeType;
        }

        public String getRouteVersion() {
            return routeVersion;
        }

        @Override
        public String toString() {
            // Prints every field. popupsList is printed through List.toString, which calls
            // ResponseBean.toString on each entry, so the output grows with the number of popups.
            return "Response{" +
                    "error=" + error +
                    ", hasNewPops=" + hasNewPops +
                    ", message='" + message + '\'' +
                    ", popupsList=" + popupsList +
                    ", updateTimeStamp='" + updateTimeStamp + '\'' +
                    ", appVersion='" + appVersion + '\'' +
                    ", routeType='" + routeType + '\'' +
                    ", routeVersion='" + routeVersion + '\'' +
                    '}';
        }
    }

    /**
     * One popup entry. Unlike Response, it has a setter for each of its fields, so callers can
     * change an entry after it is built.
     */
    public static class ResponseBean {
        /**
         * id is an int while popId is a String; they are separate fields, and neither is derived
         * from the other.
         */
        private int id;
        private String buttonWords;// 按钮名称
        private String clickActionFuncId;
        private int clickActionType;// 点击行为类型
        private String clickActionUrl;// 点击跳转地址
        private String content; // 正文
        private int needAdminRight;
        private int popFrequencyInterval;// 弹窗频率间隔
        private int popFrequencyType;// 弹窗频率类型
        private String popIconUrl;// icon url 地址
        private String popId;// 弹窗ID
        private String title;// 标题
        private int titleDisplayStatus;// 标题显示类型
        private String urlTitle;
        private int weight;// 弹窗优先级权重
        private int showTemplate;
        /**
         * Stored as a String and never parsed in this class.
         */
        private String lastShowTime;
        /**
         * isShare and isCommunity default to 0 and threadId to the literal "threadId", so an entry
         * that never sets them still returns these values.
         */
        private int isShare = 0;
        private int isCommunity = 0;
        private String threadId = "threadId";

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getButtonWords() {
            return buttonWords;
        }

        public void setButtonWords(String buttonWords) {
            this.buttonWords = buttonWords;
        }

        public String getClickActionFuncId() {
            return clickActionFuncId;
        }

        public void setClickActionFuncId(String clickActionFuncId) {
            this.clickActionFuncId = clickActionFuncId;
        }

        public int getClickActionType() {
            return clickActionType;
        }

        public void setClickActionType(int clickActionType) {
            this.clickActionType = clickActionType;
        }

        public String getClickActionUrl() {
            return clickActionUrl;
        }

        public void setClickActionUrl(String clickActionUrl) {
            this.clickActionUrl = clickActionUrl;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public int getNeedAdminRight() {
            return needAdminRight;
        }

        public void setNeedAdminRight(int needAdminRight) {
            this.needAdminRight = needAdminRight;
        }

        public int getPopFrequencyInterval() {
            return popFrequencyInterval;
        }

        public void setPopFrequencyInterval(int popFrequencyInterval) {
            this.popFrequencyInterval = popFrequencyInterval;
        }

        public int getPopFrequencyType() {
            return popFrequencyType;
        }

        public void setPopFrequencyType(int popFrequencyType) {
            this.popFrequencyType = popFrequencyType;
        }

        public String getPopIconUrl() {
            return popIconUrl;
        }

        public void setPopIconUrl(String popIconUrl) {
            this.popIconUrl = popIconUrl;
        }

        public String getPopId() {
            return popId;
        }

        public void setPopId(String popId) {
            this.popId = popId;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public int getTitleDisplayStatus() {
            return titleDisplayStatus;
        }

        public void setTitleDisplayStatus(int titleDisplayStatus) {
            this.titleDisplayStatus = titleDisplayStatus;
        }

        public String getUrlTitle() {
            return urlTitle;
        }

        public void setUrlTitle(String urlTitle) {
            this.urlTitle = urlTitle;
        }

        public int getWeight() {
            return weight;
        }

        public void setWeight(int weight) {
            this.weight = weight;
        }

        public int getShowTemplate() {
            return showTemplate;
        }

        public void setShowTemplate(int showTemplate) {
            this.showTemplate = showTemplate;
        }

        public String getLastShowTime() {
            return lastShowTime;
        }

        public void setLastShowTime(String lastShowTime) {
            this.lastShowTime = lastShowTime;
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
            // Lists all twenty fields in declaration order and wraps string fields in single
            // quotes, so a null string prints as 'null'.
            return "ResponseBean{" +
                    "id=" + id +
                    ", buttonWords='" + buttonWords + '\'' +
                    ", clickActionFuncId='" + clickActionFuncId + '\'' +
                    ", clickActionType=" + clickActionType +
                    ", clickActionUrl='" + clickActionUrl + '\'' +
                    ", content='" + content + '\'' +
                    ", needAdminRight=" + needAdminRight +
                    ", popFrequencyInterval=" + popFrequencyInterval +
                    ", popFrequencyType=" + popFrequencyType +
                    ", popIconUrl='" + popIconUrl + '\'' +
                    ", popId='" + popId + '\'' +
                    ", title='" + title + '\'' +
                    ", titleDisplayStatus=" + titleDisplayStatus +
                    ", urlTitle='" + urlTitle + '\'' +
                    ", weight=" + weight +
                    ", showTemplate=" + showTemplate +
                    ", lastShowTime='" + lastShowTime + '\'' +
                    ", isShare=" + isShare +
                    ", isCommunity=" + isCommunity +
                    ", threadId='" + threadId + '\'' +
                    '}';
        }
    }

}
