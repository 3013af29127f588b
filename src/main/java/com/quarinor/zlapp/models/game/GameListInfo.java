/*
 * Models a game list response: error, message and total arrive as strings, and data holds the Game
 * entries. Game mixes parsed fields with client-side flags (checked, accelerating and countdown
 * visibility), which start false and change only through setters. GameRegion, BriefIp and DetectIp
 * are read-only nested models for a region and its address lists, with no link to the outer class
 * beyond being nested in it.
 */
package com.quarinor.zlapp.models.game;

import java.util.List;

public class GameListInfo {

    private String error;
    private String message;
    /**
     * Kept as a string, so parse it before comparing it with data.size().
     */
    private String total;
    private List<Game> data;

    public String getError() {
        return error;
    }

    public String getMessage() {
        return message;
    }

    public String getTotal() {
        return total;
    }

    public List<Game> getData() {
        return data;
    }


    public static class Game {
        private boolean checked = false;//默认是没有选中的

        private boolean accelerating = false;//默认是未加速的

        /**
         * Sets only the id, name and icon URL; hot, sort_id and timeout stay null until they are
         * set.
         */
        public Game(String game_id, String game_name, String game_icon_url) {
            this.game_id = game_id;
            this.game_name = game_name;
            this.game_icon_url = game_icon_url;
        }

        private String hot;

        private boolean isShowCountDown = false;//默认不要显示CountDown

        private String game_id;

        private String game_name;

        private String game_icon_url;

        public String getHot() {
            return hot;
        }

        private String sort_id;

        private String timeout;//这个时间为本游戏的倒计时时间

        public String getSort_id() {
            return sort_id;
        }

        /**
         * Only the exact string "1" counts as hot. Null, "0" and " 1" all return false, because
         * calling equals on the constant handles a null argument.
         */
        public boolean isHot() {
            return "1".equals(hot);
        }

        public void setHot(String hot) {
            this.hot = hot;
        }

        public String getGame_id() {
            return game_id;
        }

        public void setGame_id(String game_id) {
            this.game_id = game_id;
        }

        public String getGame_name() {
            return game_name;
        }

        public void setGame_name(String game_name) {
            this.game_name = game_name;
        }

        public String getGame_icon_url() {
            return game_icon_url;
        }

        public void setGame_icon_url(String game_icon_url) {
            this.game_icon_url = game_icon_url;
        }

        public boolean isChecked() {
            return checked;
        }

        public void setChecked(boolean checked) {
            this.checked = checked;
        }


        public boolean isAccelerating() {
            return accelerating;
        }

        public void setAccelerating(boolean isAccelerating) {
            this.accelerating = isAccelerating;
        }

        public boolean isShowCountDown() {
            return isShowCountDown;
        }

        public void setShowCountDown(boolean showCountDown) {
            isShowCountDown = showCountDown;
        }

        public String getTimeout() {
            return timeout;
        }

        /**
         * The timeout is stored as given; nothing here parses it or counts it down.
         */
        public void setTimeout(String timeout) {
            this.timeout = timeout;
        }
    }

    /**
     * One region with its ispname and two address lists; each list stays null when its key is
     * absent, so check it before iterating.
     */
    public static class GameRegion {

        private String ispname;
        private String region_id;
        private String region_name;
        private List<BriefIp> brief_ip_list;
        private List<DetectIp> detect_ip_list;

        public String getIspname() {
            return ispname;
        }

        public String getRegion_id() {
            return region_id;
        }

        public String getRegion_name() {
            return region_name;
        }

        public List<BriefIp> getBrief_ip_list() {
            return brief_ip_list;
        }

        public List<DetectIp> getDetect_ip_list() {
            return detect_ip_list;
        }
    }

    /**
     * An address with its mask, both kept as strings.
     */
    public static class BriefIp {

        private String brief_ip;
        private String brief_mask;

        public String getBrief_ip() {
            return brief_ip;
        }

        public String getBrief_mask() {
            return brief_mask;
        }
    }

    /**
     * Each entry pairs an address and mask with a port, all stored as strings, so any numeric use
     * needs parsing first.
     */
    public static class DetectIp {

        private String detect_ip;
        private String detect_mask;
        private String detect_port;

        public String getDetect_ip() {
            return detect_ip;
        }

        public String getDetect_mask() {
            return detect_mask;
        }

        public String getDetect_port() {
            return detect_port;
        }
    }
}
