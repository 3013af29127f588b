/*
 * Builds the request strings that stop or start game acceleration on a device and holds the reply
 * types. Each builder fills an ordered LinkedHashMap with mac, action=set and enable, adds the
 * user and game fields when starting, and passes it with the encryption flag to
 * GsonUtils.buildParamString. The two start builders differ only in their last key, freeTime or
 * deadTime. The reply is read through Response, whose field is named after firstKey, into a
 * ResponseBean with the start result and a reboot timeout.
 */
package com.quarinor.zlapp.models.router;

import com.quarinor.zlapp.utils.GsonUtils;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 空气魔方：游戏加速---加速。
 */
public class GameAccelerateSetModel {

    public static final String firstKey = "retGameSpeedResult";

    /**
     * 游戏停止加速。
     *
     * @param devMac      mDevMac
     * @param isEncrpited mIsEncrpited
     * @return Params string.
     */
    public static String getGameStopParams(String devMac, boolean isEncrpited) {
        // LinkedHashMap keeps entries in put order, so the string is built from mac, action and
        // enable in that sequence.
        Map<String, String> mapParams = new LinkedHashMap<>();
        mapParams.put("mac", devMac);
        mapParams.put("action", "set");
        // "0" turns acceleration off; the start builders send "1".
        mapParams.put("enable", "0");
        return GsonUtils.buildParamString(isEncrpited, mapParams);
    }


    /**
     * 游戏开始加速（限时）。
     * 限时params拼装。
     *
     * @param devMac      mDevMac
     * @param isEncrpited mIsEncrpited
     * @param uId         userid
     * @param token       token
     * @param gameId      游戏id
     * @param regionId    游戏区域id
     * @param freeTime    还剩余的免费时长
     * @return Params string.
     */
    public static String getGameStartParamsWithFreeTime(String devMac, boolean isEncrpited, String uId,
                                                        String token, String gameId, String regionId,
                                                        String freeTime) {
        Map<String, String> mapParams = new LinkedHashMap<>();
        mapParams.put("mac", devMac);
        mapParams.put("action", "set");
        mapParams.put("enable", "1");
        mapParams.put("uid", uId);
        // The token argument is sent under the key "password"; no separate password is taken.
        mapParams.put("password", token);
        mapParams.put("gameId", gameId);
        mapParams.put("regionId", regionId);
        // Only this key carries the time limit, and freeTime is passed through as given, with no
        // check or conversion.
        mapParams.put("freeTime", freeTime);
        return GsonUtils.buildParamString(isEncrpited, mapParams);
    }

    /**
     * 游戏开始加速（截止时间）。
     * 截止时间params拼装。
     *
     * @param devMac      mDevMac
     * @param isEncrpited mIsEncrpited
     * @param uId         userid
     * @param token       token
     * @param gameId      游戏id
     * @param regionId    游戏区域id
     * @param deadTime    截止时间
     * @return Params string.
     */
    public static String getGameStartParamsWithDeadTime(String devMac, boolean isEncrpited, String uId,
                                                        String token, String gameId, String regionId,
                                                        String deadTime) {
        Map<String, String> mapParams = new LinkedHashMap<>();
        mapParams.put("mac", devMac);
        mapParams.put("action", "set");
        mapParams.put("enable", "1");
        mapParams.put("uid", uId);
        mapParams.put("password", token);
        mapParams.put("gameId", gameId);
        mapParams.put("regionId", regionId);
        // Takes the place of freeTime in the other builder; these methods give no way to send both
        // kinds of limit in one request.
        mapParams.put("deadTime", deadTime);
        return GsonUtils.buildParamString(isEncrpited, mapParams);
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
     * Unlike the get model's bean, this one is not Serializable, and every field is a String,
     * rebootTimeout included.
     */
    public static class ResponseBean {
        private String ALREADYLOGIN;
        /**
         * 启动游戏加速的结果
         */
        private String gameSpeedResult;

        private String rebootTimeout;

        public String getALREADYLOGIN() {
            return ALREADYLOGIN;
        }

        public String getGameSpeedResult() {
            return gameSpeedResult;
        }

        public String getRebootTimeout() {
            return rebootTimeout;
        }

        @Override
        public String toString() {
            return "ResponseBean{"
                    + "ALREADYLOGIN='" + ALREADYLOGIN + '\''
                    + ", gameSpeedResult='" + gameSpeedResult + '\''
                    + ", rebootTimeout='" + rebootTimeout + '\''
                    + '}';
        }
    }

}
