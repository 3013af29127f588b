/*
 * Holds the detail data for one plate: its message, icon, description, counts, followed flag and
 * show flag. The hot and recent posts come as two PostModel pages. The plate also carries two
 * moderator lists and a sub-node list. getModerators merges the two moderator lists the first time
 * they are both present. Moderator and SubNode are inner classes, not static ones.
 */
package com.quarinor.communitynative.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 圈子详情数据
 */
public class PlateDetailModel {
    private String msg;
    @SerializedName("icon_detail")
    private String iconDetail;
    private String description;
    private int id;
    private String name;
    @SerializedName("thread_count")
    private int threadCount;
    @SerializedName("follower_count")
    private int followerCount;
    private String followed;
    /**
     * hot and recent each reuse the PostModel envelope, so each carries its own data list and
     * nextPageUrl.
     */
    private PostModel hot;
    private PostModel recent;
    /**
     * JSON is_show lands in mPostedShow and is read only through getPostedShow.
     */
    @SerializedName("is_show")
    private int mPostedShow;
    /**
     * Both lists are public and carry no annotation, so their JSON keys must be "moderators" and
     * "praModerators" exactly; getModerators changes them, so reading the fields directly may show
     * the state before or after a merge.
     */
    public List<Moderator> moderators;
    public List<Moderator> praModerators;
    /**
     * No annotation, so the JSON key must be "subNodes"; exposed through getSubNodeList.
     */
    private List<SubNode> subNodes;

    public int getPostedShow() {
        return mPostedShow;
    }

    public String getFollowed() {
        return followed;
    }

    public int getFollowerCount() {
        return followerCount;
    }

    public String getDescription() {
        return description;
    }

    public String getMsg() {
        return msg;
    }

    public String getIconDetail() {
        return iconDetail;
    }

    public int getId() {
        return id;
    }


    public String getName() {
        return name;
    }


    public int getThreadCount() {
        return threadCount;
    }

    public PostModel getHot() {
        return hot;
    }

    public PostModel getRecent() {
        return recent;
    }

    public List<SubNode> getSubNodeList() {
        return subNodes;
    }


    /**
     * If only praModerators is set it returns that list; if both are set it appends praModerators
     * onto moderators and clears praModerators, so a repeat call does not append twice. Example: 2
     * moderators plus 3 praModerators gives a list of 5 on the first call and the same 5 after.
     * With praModerators null it returns moderators, which may itself be null.
     */
    public List<Moderator> getModerators() {
        if (praModerators != null) {
            if (moderators == null) {
                return praModerators;
            } else {
                moderators.addAll(praModerators);
                praModerators = null;
                return moderators;
            }
        }

        return moderators;

    }

    /**
     * Inner (non-static) class; type is reachable only through the private getType and setType.
     */
    public class Moderator {
        private String username;
        private int id;
        @SerializedName("avatar_url")
        private String avatarUrl;

        private int type;

        private int getType() {
            return type;
        }

        private void setType(int type) {
            this.type = type;
        }

        public String getUsername() {
            return username;
        }

        public int getId() {
            return id;
        }

        public String getAvatarUrl() {
            return avatarUrl;
        }


    }

    public class SubNode {
        private int id;
        private String name;


        public String getName() {
            return name;
        }

        public int getId() {
            return id;
        }

    }


}
