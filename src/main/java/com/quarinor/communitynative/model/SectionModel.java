/*
 * Describes a tree of sections as Gson parses it: sections hold Nodes, and each Node may hold
 * SubNodes read from sub_nodes. Only SubNode implements Serializable, so its objects can travel
 * inside a SectionBean through Java serialization, while Section and Node cannot. Each level's
 * toString prints its children, so printing one Section prints the whole subtree below it.
 */
package com.quarinor.communitynative.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class SectionModel {
    /**
     * Top-level list from the sections key. It stays null when the key is missing, and it is
     * filled only by reflection.
     */
    private List<Section> sections;

    public static class Section {
        private int id;
        private String name;
        private List<Node> nodes;

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        /**
         * Returns the parsed list itself, so edits by the caller change this Section.
         */
        public List<Node> getNodes() {
            return nodes;
        }

        @Override
        public String toString() {
            return "Section{" +
                    "id=" + id +
                    ", name='" + name + '\'' +
                    ", nodes=" + nodes +
                    '}';
        }
    }

    public static class Node {
        private int id;
        private String name;
        /**
         * icon, iconDetail and iconList are three independent strings from the icon, icon_detail
         * and icon_list keys; nothing here relates them.
         */
        private String icon;
        private String description;
        /**
         * Declared as a String even though it names a count, so callers must parse it before doing
         * arithmetic; SubNode does the same.
         */
        @SerializedName(value = "thread_count")
        private String threadCount;
        @SerializedName(value = "icon_detail")
        private String iconDetail;
        @SerializedName(value = "icon_list")
        private String iconList;
        private String prompt;
        /**
         * A String flag paired with prompt. No accepted values are checked here.
         */
        @SerializedName(value = "is_prompt")
        private String isPrompt;
        /**
         * Null when sub_nodes is absent, so a Node with no children may return null rather than an
         * empty list.
         */
        @SerializedName(value = "sub_nodes")
        private List<SubNode> subNodes;
        /**
         * An int here, while ThreadDetailModel.Node reads the same is_show key into a String.
         */
        @SerializedName(value = "is_show")
        private int isShow;

        public int getIsShow() {
            return isShow;
        }

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getIcon() {
            return icon;
        }

        public String getDescription() {
            return description;
        }

        public String getThreadCount() {
            return threadCount;
        }

        public String getIconDetail() {
            return iconDetail;
        }

        public String getIconList() {
            return iconList;
        }

        public String getPrompt() {
            return prompt;
        }

        public String getIsPrompt() {
            return isPrompt;
        }

        public List<SubNode> getSubNodes() {
            return subNodes;
        }

        /**
         * Leaves out isShow but includes subNodes, whose elements print through SubNode.toString.
         */
        @Override
        public String toString() {
            return "Node{" +
                    "id=" + id +
                    ", name='" + name + '\'' +
                    ", icon='" + icon + '\'' +
                    ", description='" + description + '\'' +
                    ", threadCount='" + threadCount + '\'' +
                    ", iconDetail='" + iconDetail + '\'' +
                    ", iconList='" + iconList + '\'' +
                    ", prompt='" + prompt + '\'' +
                    ", isPrompt='" + isPrompt + '\'' +
                    ", subNodes=" + subNodes +
                    '}';
        }
    }

    /**
     * Leaf of the tree. Implementing Serializable, with only int and String fields, lets its
     * objects be carried inside a SectionBean.
     */
    public static class SubNode implements Serializable{
        private int id;
        private String name;
        private String prompt;
        @SerializedName(value = "is_prompt")
        private String isPrompt;
        private String description;
        @SerializedName(value = "thread_count")
        private String threadCount;

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getPrompt() {
            return prompt;
        }

        public String getIsPrompt() {
            return isPrompt;
        }

        public String getDescription() {
            return description;
        }

        public String getThreadCount() {
            return threadCount;
        }

        @Override
        public String toString() {
            return "SubNode{" +
                    "id=" + id +
                    ", name='" + name + '\'' +
                    ", prompt='" + prompt + '\'' +
                    ", isPrompt='" + isPrompt + '\'' +
                    ", description='" + description + '\'' +
                    ", threadCount='" + threadCount + '\'' +
                    '}';
        }
    }
}
