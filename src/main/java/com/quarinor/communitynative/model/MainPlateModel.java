/*
 * Only msg is read at the top level. Plate entries use the static nested Plate type, which Gson
 * can fill from JSON or code can build directly.
 */
package com.quarinor.communitynative.model;

import com.google.gson.annotations.SerializedName;

/**
 * 首页板块
 */
public class MainPlateModel {
    private String msg;

    public String getMsg() {
        return msg;
    }

    public static class Plate {
        /**
         * No-argument constructor; every field starts at 0 or null.
         */
        public Plate() {
        }

        /**
         * Builds a plate from icon, detail URL, id and name. The description, iconDetail,
         * iconList, isPrompt, prompt and threadCount fields stay null or 0.
         */
        public Plate(String icon, String detailUrl, int id, String name) {
            this.icon = icon;
            this.detailUrl = detailUrl;
            this.id = id;
            this.name = name;
        }

        private String description;
        private String icon;
        @SerializedName(value = "icon_detail")
        private String iconDetail;
        @SerializedName(value = "icon_list")
        private String iconList;
        private int id;
        /**
         * A String, not a boolean, so callers compare its text.
         */
        @SerializedName(value = "is_prompt")
        private String isPrompt;
        private String name;
        private String prompt;
        @SerializedName(value = "thread_count")
        private int threadCount;

        @SerializedName(value = "detail_url")
        private String detailUrl;

        public String getDetailUrl() {
            return detailUrl;
        }

        public String getDescription() {
            return description;
        }

        public String getIcon() {
            return icon;
        }

        public String getIconDetail() {
            return iconDetail;
        }

        public String getIconList() {
            return iconList;
        }

        public int getId() {
            return id;
        }

        public String getIsPrompt() {
            return isPrompt;
        }

        public String getName() {
            return name;
        }

        public String getPrompt() {
            return prompt;
        }

        public int getThreadCount() {
            return threadCount;
        }
    }
}
