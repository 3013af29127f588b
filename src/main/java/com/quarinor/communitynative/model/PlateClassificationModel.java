/*
 * Models one classification group: its message, id and name, plus the nodes that belong to it.
 * Gson parses the data into two levels, from Node down to SubNode. Every field is read-only once
 * parsed.
 */
package com.quarinor.communitynative.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 圈子页面的分类数据
 */
public class PlateClassificationModel {

    private String msg;
    private int id;
    private String name;
    /**
     * nodes has no annotation, so the JSON key must be "nodes"; a missing key leaves it null
     * rather than empty.
     */
    private List<Node> nodes;

    public String getMsg() {
        return msg;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public List<Node> getNodes() {
        return nodes;
    }

    public static class Node {
        private String description;

        @SerializedName("detail_url")
        private String detailUrl;

        @SerializedName("icon_list")
        private String iconList;

        private int id;

        /**
         * is_show is returned by getIsShow as the raw int; no boolean conversion is done here,
         * unlike PostModel.Data.isVotePost.
         */
        @SerializedName("is_show")
        private int isShow;

        private String name;

        /**
         * Bound to JSON sub_nodes; PlateDetailModel binds its sub-node list without an annotation,
         * so the two lists use different keys.
         */
        @SerializedName("sub_nodes")
        private List<SubNode> subNodes;

        /**
         * followed is a String and, unlike in the follow models, has no setter here.
         */
        private String followed;

        public String getFollowed() {
            return followed;
        }

        public int getIsShow() {
            return isShow;
        }

        public String getDescription() {
            return description;
        }

        public String getDetailUrl() {
            return detailUrl;
        }

        public String getIconList() {
            return iconList;
        }

        public int getId() {
            return id;
        }


        public String getName() {

            return name;
        }

        public List<SubNode> getSubNodes() {

            return subNodes;
        }


    }

    /**
     * This SubNode binds only id and name and is separate from the SubNode types in
     * PlateDetailModel and PostModel, so each type can follow its own JSON shape.
     */
    public static class SubNode {
        private int id;
        private String name;

        public int getId() {
            return id;
        }


        public String getName() {
            return name;
        }

    }


}
