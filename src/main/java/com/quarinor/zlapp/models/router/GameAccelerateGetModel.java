/*
 * Builds the request string for reading the game-acceleration state and holds the types a reply is
 * read into. getRequestParamsString puts one action=get entry into a map and passes it, with the
 * encryption flag, to GsonUtils.buildParamString. The reply object sits under the key held in
 * firstKey and maps onto Response. Response holds a ResponseBean with the device status and, while
 * a game is being accelerated, a GameInfo with the game, region and link figures. Every GameInfo
 * field has a setter, so callers can also build or edit one.
 */
package com.quarinor.zlapp.models.router;

import android.text.TextUtils;

import com.quarinor.zlapp.utils.GsonUtils;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * 空气魔方：游戏加速---加速（可限时）。
 */
public class GameAccelerateGetModel {

    /**
     * Matches the name of the field in Response, so the object under this key lines up with that
     * field.
     */
    public static final String firstKey = "retGameSpeedResult";

    /**
     * A one-entry HashMap is enough here; its unfixed iteration order does not matter because only
     * the action key is sent.
     */
    public static String getRequestParamsString(boolean isEncrypted) {
        Map<String, String> mapParams = new HashMap<>();
        mapParams.put("action", "get");
        return GsonUtils.buildParamString(isEncrypted, mapParams);
    }

    public static class Response {
        private ResponseBean retGameSpeedResult;

        public ResponseBean getRetGameSpeedResult() {
            return retGameSpeedResult;
        }

        @Override
        public String toString() {
            return "Response{"
                    + "retGameSpeedResult=" + retGameSpeedResult
                    + '}';
        }
    }

    /**
     * Serializable together with GameInfo, because serializing a bean also serializes the GameInfo
     * it holds.
     */
    public static class ResponseBean implements Serializable {
        private String ALREADYLOGIN;
        private String mac;
        /**
         * 0:空闲状态。1:更换网络状态。2:供公测游戏加速状态。3:其他游戏加速状态。（更换网络状态和忙状态，不能继续操作）
         */
        private String status;
        private GameInfo gameInfo;

        /**
         * @return 如果是2，3，返回游戏id，否则返回null。
         */
        public String getGameId() {
            // Only the two accelerating states yield an id. For example, status "3" with
            // gameInfo.gameId "101" returns "101", while status "0" or "1" returns null even when
            // gameInfo was sent. Comparing against the literal means a null status does not throw.
            if ("2".equals(status) || "3".equals(status)) {
                return gameInfo == null ? null : gameInfo.getGameId();
            }
            return null;
        }

        public String getALREADYLOGIN() {
            return ALREADYLOGIN;
        }

        public String getMac() {
            return mac;
        }

        public String getStatus() {
            return status;
        }

        public GameInfo getGameInfo() {
            return gameInfo;
        }

        @Override
        public String toString() {
            return "ResponseBean{"
                    + "ALREADYLOGIN='" + ALREADYLOGIN + '\''
                    + ", mac='" + mac + '\''
                    + ", status='" + status + '\''
                    + ", gameInfo=" + gameInfo
                    + '}';
        }
    }

    /**
     * Each field has a setter, so an instance can be built or changed by callers as well as read
     * from a reply.
     */
    public static class GameInfo implements Serializable {
        private String gameId;
        private String regionId;
        private String speedOn;
        private String delay;
        private String packet;
        private String jitter;
        /**
         * A primitive, so a reply that omits it leaves 0 rather than null.
         */
        private int timeout;

        private String gameName;
        private String gameIcon;
        private boolean hot = false;

        public String getGameId() {
            return gameId;
        }

        public void setGameId(String gameId) {
            this.gameId = gameId;
        }

        public String getRegionId() {
            return regionId;
        }

        public void setRegionId(String regionId) {
            this.regionId = regionId;
        }

        public String getSpeedOn() {
            return speedOn;
        }

        public void setSpeedOn(String speedOn) {
            this.speedOn = speedOn;
        }

        public int getTimeout() {
            return timeout;
        }

        public void setTimeout(int timeout) {
            this.timeout = timeout;
        }

        public String getDelay() {
            // An empty or null delay is replaced by "--" and written back into the field, so later
            // reads and toString also show "--".
            if (TextUtils.isEmpty(delay)) {
                delay = "--";
            }
            return delay;
        }

        public void setDelay(String delay) {
            this.delay = delay;
        }

        public String getPacket() {
            // Same placeholder rule as getDelay; jitter has no such fallback and can come back
            // null.
            if (TextUtils.isEmpty(packet)) {
                packet = "--";
            }
            return packet;
        }

        public void setPacket(String packet) {
            this.packet = packet;
        }

        public String getJitter() {
            return jitter;
        }

        public void setJitter(String jitter) {
            this.jitter = jitter;
        }

        public String getGameName() {
            return gameName;
        }

        public void setGameName(String gameName) {
            this.gameName = gameName;
        }

        public String getGameIcon() {
            return gameIcon;
        }

        public void setGameIcon(String gameIcon) {
            this.gameIcon = gameIcon;
        }

        public boolean isHot() {
            return hot;
        }

        public void setHot(boolean hot) {
            this.hot = hot;
        }

        @Override
        public String toString() {
            return "GameInfo{"
                    + "gameId='" + gameId + '\''
                    + ", regionId='" + regionId + '\''
                    + ", speedOn='" + speedOn + '\''
                    + ", delay='" + delay + '\''
                    + ", packet='" + packet + '\''
                    + ", jitter='" + jitter + '\''
                    + ", timeout=" + timeout
                    + ", gameName='" + gameName + '\''
                    + ", gameIcon='" + gameIcon + '\''
                    + ", hot=" + hot + '}';
        }
    }
}
