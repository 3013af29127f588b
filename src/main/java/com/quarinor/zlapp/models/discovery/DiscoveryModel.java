package com.quarinor.zlapp.models.discovery;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The discovery page's content: blocks by position ("one" for the board, "two" for the mall),
 * each with its modules. error and tokenStatus 0 mean the reply is valid. Kept as Java
 * serialization between runs, so every part is Serializable.
 */
public class DiscoveryModel implements Serializable {
    private static final long serialVersionUID = 1L;

    private int error;
    private String message;
    private int tokenStatus;
    private List<BlocksBean> blocks;

    /**
     * The query of the discovery request: the app version, such as "V3.2.1".
     */
    public static Map<String, String> getRequestParamsString(String version) {
        Map<String, String> params = new LinkedHashMap<String, String>();
        params.put("version", version);
        return params;
    }

    public int getError() {
        return error;
    }

    public String getMessage() {
        return message;
    }

    public int getTokenStatus() {
        return tokenStatus;
    }

    public List<BlocksBean> getBlocks() {
        return blocks;
    }

    public static class BlocksBean implements Serializable {
        private static final long serialVersionUID = 1L;

        private String blockPosition;
        private List<ModulesBean> modules;

        public String getBlockPosition() {
            return blockPosition;
        }

        public List<ModulesBean> getModules() {
            return modules;
        }

        /**
         * One tile: its name, its image and the page or goods it opens.
         */
        public static class ModulesBean implements Serializable {
            private static final long serialVersionUID = 1L;

            private String name;
            private String imgUrl;
            private String targetUrl;

            public String getName() {
                return name;
            }

            public String getImgUrl() {
                return imgUrl;
            }

            public String getTargetUrl() {
                return targetUrl;
            }
        }
    }
}
