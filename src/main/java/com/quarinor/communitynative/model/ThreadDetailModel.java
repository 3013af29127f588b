/*
 * Holds a thread's full detail as Gson parses it: the post itself (body, counters, flags,
 * timestamps), its author User, its Node, and poll data in the vote fields and a VoteOption list.
 * Fields and getters are interleaved, but Gson maps by field, so declaration order has no effect
 * on parsing. Each VoteOption adds a client-side isSelected flag to its parsed data, and
 * VoteCompator orders options by ascending id. ReceiveChatModel reuses User for chat senders and
 * recipients.
 */
package com.quarinor.communitynative.model;

import com.google.gson.annotations.SerializedName;

import java.util.Comparator;
import java.util.List;

public class ThreadDetailModel {
    /**
     * The thread-wide vote total from vote_count, separate from each VoteOption's own voteCount;
     * nothing here checks that they add up.
     */
    @SerializedName(value = "vote_count")
    private int voteCount;

    public int getNodeOrder() {
        return nodeOrder;
    }

    /**
     * Read from node_order, distinct from the plain order field declared further down.
     */
    @SerializedName(value = "node_order")
    private int nodeOrder;

    public int getViewVoteFinish() {
        return viewVoteFinish;
    }

    public int getViewVoting() {
        return viewVoting;
    }

    /**
     * Both are ints from the JSON, while the related view_vote key below is read as a boolean.
     */
    @SerializedName(value = "view_vote_finish")
    private int viewVoteFinish;
    @SerializedName(value = "view_voting")
    private int viewVoting;
    private int status;
    /**
     * The raw time string the server sends. Comparing it with voteStart or voteEnd needs parsing
     * first, since all three stay Strings.
     */
    private String now;

    public String getNow() {
        return now;
    }

    public int getIsVote() {
        return isVote;
    }

    public int getOptionMax() {
        return optionMax;
    }

    public List<VoteOption> getOptions() {
        return options;
    }

    public boolean isViewVote() {
        return viewVote;
    }

    public int getVoteCount() {
        return voteCount;
    }

    public String getVoteEnd() {
        return voteEnd;
    }

    public int getVoteLevel() {
        return voteLevel;
    }

    public String getVoteStart() {
        return voteStart;
    }

    public boolean isVoted() {
        return voted;
    }


    /**
     * An int flag, unlike voted below, which is a boolean; the two come from different keys,
     * is_vote and voted.
     */
    @SerializedName(value = "is_vote")
    private int isVote;
    /**
     * Only a parsed number. No code in this class enforces it against options or their isSelected
     * flags.
     */
    @SerializedName(value = "option_max")
    private int optionMax;
    /**
     * Null when the JSON has no options key. VoteCompator can sort it by id.
     */
    private List<VoteOption> options;
    @SerializedName(value = "view_vote")
    private boolean viewVote;
    @SerializedName(value = "vote_end")
    private String voteEnd;
    @SerializedName(value = "vote_level")
    private int voteLevel;
    @SerializedName(value = "vote_start")
    private String voteStart;
    private boolean voted;


    public int getStatus() {
        return status;
    }

    private String body;
    private int channel;
    @SerializedName(value = "created_at")
    private String createdAt;
    private String excerpt;
    /**
     * The boolean favorite and the count favoriteCount come from separate keys and are not kept in
     * step here.
     */
    private boolean favorite;
    @SerializedName(value = "favorite_count")
    private int favoriteCount;

    public String getFollowed() {
        return followed;
    }

    /**
     * A String, matching QuestionDetailModel.User.followed rather than QuestionDetailModel's
     * boolean follow flag.
     */
    private String followed;
    private int id;
    @SerializedName(value = "is_excellent")
    private int isExcellent;
    @SerializedName(value = "last_reply_user_id")
    private int lastReplyUserId;
    @SerializedName(value = "like_count")
    private int likeCount;
    /**
     * Whether the thread is liked, kept apart from likeCount; neither changes the other.
     */
    private boolean liked;

    @SerializedName(value = "node_id")
    private int nodeId;
    private int order;
    @SerializedName(value = "reply_count")
    private int replyCount;
    private boolean reported;
    /**
     * sub_node_id sits beside node_id and the nested node object, and this class does not check
     * that they agree.
     */
    @SerializedName(value = "sub_node_id")
    private int subNodeId;
    private String thumbnails;
    private String title;
    @SerializedName(value = "updated_at")
    private String updatedAt;
    /**
     * Comes from user_id, separate from the nested user object's id.
     */
    @SerializedName(value = "user_id")
    private int userId;
    @SerializedName(value = "view_count")
    private int viewCount;

    public User getUser() {
        return user;
    }

    private User user;

    public Node getNode() {
        return node;
    }

    private Node node;

    public String getBody() {
        return body;
    }

    public int getChannel() {
        return channel;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public String getExcerpt() {
        return excerpt;
    }

    public boolean isFavorite() {
        return favorite;
    }

    public int getFavoriteCount() {
        return favoriteCount;
    }

    public int getId() {
        return id;
    }

    public int getIsExcellent() {
        return isExcellent;
    }

    public int getLastReplyUserId() {
        return lastReplyUserId;
    }

    public int getLikeCount() {
        return likeCount;
    }

    public boolean isLiked() {
        return liked;
    }

    public int getNodeId() {
        return nodeId;
    }

    public int getOrder() {
        return order;
    }

    public int getReplyCount() {
        return replyCount;
    }

    public boolean isReported() {
        return reported;
    }

    public int getSubNodeId() {
        return subNodeId;
    }

    public String getThumbnails() {
        return thumbnails;
    }

    public String getTitle() {
        return title;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }

    public int getUserId() {
        return userId;
    }

    public int getViewCount() {
        return viewCount;
    }

    /**
     * An explicit no-arg constructor, which Gson calls before setting fields, so field
     * initializers in this class would run.
     */
    public ThreadDetailModel() {
    }

    /**
     * Prints only the poll fields and now. Post fields such as id, title and body do not appear.
     */
    @Override
    public String toString() {
        return "ThreadDetailModel{" +
                "isVote=" + isVote +
                ", optionMax=" + optionMax +
                ", options=" + options +
                ", viewVote=" + viewVote +
                ", voteCount=" + voteCount +
                ", voteEnd='" + voteEnd + '\'' +
                ", voteLevel=" + voteLevel +
                ", voteStart='" + voteStart + '\'' +
                ", voted=" + voted +
                ", viewVoteFinish=" + viewVoteFinish +
                ", viewVoting=" + viewVoting +
                ", now='" + now + '\'' +
                '}';
    }

    /**
     * One poll choice: its parsed data plus an isSelected flag that holds selection state on the
     * client side.
     */
    public static class VoteOption {

        public boolean isSelected() {
            return isSelected;
        }

        public void setSelected(boolean selected) {
            isSelected = selected;
        }

        /**
         * Starts false through the initializer, which runs because Gson uses the implicit no-arg
         * constructor. During parsing, only a JSON key literally named isSelected would overwrite
         * it.
         */
        private boolean isSelected = false;
        private String content;
        @SerializedName(value = "created_at")
        private String createdAt;
        private int id;
        private int order;
        @SerializedName(value = "thread_id")
        private int threadId;
        @SerializedName(value = "updated_at")
        private String updatedAt;
        @SerializedName(value = "vote_count")
        private int voteCount;
        /**
         * The per-option voted flag from the JSON, independent of isSelected, which only
         * setSelected changes after parsing.
         */
        private boolean voted;

        public String getContent() {
            return content;
        }

        public String getCreatedAt() {
            return createdAt;
        }

        public int getId() {
            return id;
        }

        public int getOrder() {
            return order;
        }

        public int getThreadId() {
            return threadId;
        }

        public String getUpdatedAt() {
            return updatedAt;
        }

        public int getVoteCount() {
            return voteCount;
        }

        public boolean isVoted() {
            return voted;
        }

        /**
         * Includes isSelected, so the output mixes parsed data with local selection state.
         */
        @Override
        public String toString() {
            return "VoteOption{" +
                    "content='" + content + '\'' +
                    ", createdAt='" + createdAt + '\'' +
                    ", id=" + id +
                    ", order=" + order +
                    ", threadId=" + threadId +
                    ", updatedAt='" + updatedAt + '\'' +
                    ", voteCount=" + voteCount +
                    ", voted=" + voted +
                    ", isSelected=" + isSelected +
                    '}';
        }
    }

    /**
     * Author record with per-category notification counters; ReceiveChatModel reuses it for chat
     * parties.
     */
    public static class User {
        @SerializedName(value = "avatar_url")
        private String avatarUrl;
        private int id;
        @SerializedName(value = "notification_at_count")
        private int notificationAtCount;
        @SerializedName(value = "notification_chat_count")
        private int notificationChatCount;
        @SerializedName(value = "notification_follow_count")
        private int notificationFollowCount;
        @SerializedName(value = "notification_reply_count")
        private int notificationReplyCount;
        @SerializedName(value = "notification_system_count")
        private int notificationSystemCount;
        private String role;
        private int score;
        /**
         * An int here, while both Node classes read their thread_count key into a String.
         */
        @SerializedName(value = "thread_count")
        private int threadCount;
        private String username;

        public String getAvatarUrl() {
            return avatarUrl;
        }

        public int getId() {
            return id;
        }

        public int getNotificationAtCount() {
            return notificationAtCount;
        }

        public int getNotificationChatCount() {
            return notificationChatCount;
        }

        public int getNotificationFollowCount() {
            return notificationFollowCount;
        }

        public int getNotificationReplyCount() {
            return notificationReplyCount;
        }

        public int getNotificationSystemCount() {
            return notificationSystemCount;
        }

        public String getRole() {
            return role;
        }

        public int getScore() {
            return score;
        }

        public int getThreadCount() {
            return threadCount;
        }

        public String getUsername() {
            return username;
        }
    }

    /**
     * Takes the same keys as SectionModel.Node except sub_nodes, but is_show is read as a String
     * here rather than an int.
     */
    public static class Node {
        private int id;
        private String name;
        private String icon;
        private String description;
        @SerializedName(value = "thread_count")
        private String threadCount;
        @SerializedName(value = "icon_detail")
        private String iconDetail;
        @SerializedName(value = "icon_list")
        private String iconList;
        private String prompt;
        @SerializedName(value = "is_prompt")
        private String isPrompt;
        @SerializedName(value = "is_show")
        private String isShow;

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

        public String getIsShow() {
            return isShow;
        }
    }

    /**
     * A raw Comparator that sorts VoteOption objects by ascending id. For example, ids 3 and 7
     * give 3 - 7 = -4, so the option with id 3 comes first.
     */
    public static class VoteCompator implements Comparator {
        @Override
        public int compare(Object o, Object t1) {
            // Both arguments are cast without a check, so a collection holding anything but
            // VoteOption makes compare throw ClassCastException.
            VoteOption m1 = (VoteOption) o;
            VoteOption m2 = (VoteOption) t1;
            return (m1.getId() - m2.getId());
        }
    }
}
