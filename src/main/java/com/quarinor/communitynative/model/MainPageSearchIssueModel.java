/*
 * Holds a page of search results as Gson reads it from JSON. Each Data is a question with a title,
 * counts, timestamps, a User author, an IssueModel.Tag list and a Search block, and it may nest an
 * Answer with its own Search block. The outer object adds msg and next_page_url. Only Tag and User
 * implement Serializable here, so Data, Answer and Search are not Java-serializable.
 */
package com.quarinor.communitynative.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class MainPageSearchIssueModel {

    @SerializedName(value = "next_page_url")
    private String nextPageUrl;
    private String msg;
    private List<Data> data;

    public List<Data> getData() {
        return data;
    }

    public String getNextPageUrl() {
        return nextPageUrl;
    }

    public String getMsg() {
        return msg;
    }

    public static class Data {


        /**
         * answer_count is the number read from JSON. Nothing ties it to whether answer is set.
         */
        @SerializedName(value = "answer_count")
        private int answerCount;
        @SerializedName(value = "created_at")
        private String createdAt;
        @SerializedName(value = "edit_time")
        private String editTime;

        private int id;

        /**
         * Public as well as exposed through getAnswer(); null when the JSON has no answer object.
         */
        public Answer answer;

        @SerializedName(value = "last_answer_time")
        private String lastAnswerTime;


        private int score;

        /**
         * Null when the JSON omits search.
         */
        private Search search;

        private int status;

        /**
         * Typed as IssueModel.Tag, not the Tag declared below.
         */
        private List<IssueModel.Tag> tags;


        private String title;

        /**
         * view_count, like the other snake_case keys, needs the annotation to reach its camelCase
         * field.
         */
        @SerializedName(value = "view_count")
        private int viewCount;
        private User user;

        public int getScore() {
            return score;
        }

        public int getStatus() {
            return status;
        }

        public String getTitle() {
            return title;
        }

        public String getCreatedAt() {
            return createdAt;
        }

        public int getViewCount() {
            return viewCount;
        }

        public String getLastAnswerTime() {
            return lastAnswerTime;
        }


        public String getEditTime() {
            return editTime;
        }

        public int getAnswerCount() {
            return answerCount;
        }


        public int getId() {
            return id;
        }


        public List<IssueModel.Tag> getTags() {
            return tags;
        }

        public Search getSearch() {
            return search;
        }

        public Answer getAnswer() {
            return answer;
        }

        public User getUser() {
            return user;
        }
    }

    /**
     * Answer id, last answer time and its own Search block with a title and body.
     */
    public static class Answer {
        private Search search;
        private int id;

        @SerializedName(value = "last_answer_time")
        private String lastAnswerTime;

        public int getId() {
            return id;
        }

        public Search getSearch() {
            return search;
        }

        public String getLastAnswerTime() {
            return lastAnswerTime;
        }
    }


    /**
     * Same id and name shape as IssueModel.Tag; Data uses that type instead.
     */
    public static class Tag implements Serializable {

        private int id;
        private String name;


        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }
    }

    /**
     * Title and body under a search key, used by both Data and Answer.
     */
    public static class Search {
        private String body;
        private String title;

        public String getTitle() {
            return title;
        }

        public String getBody() {
            return body;
        }
    }

    /**
     * Author summary with avatar URL, id, username and score.
     */
    public static class User implements Serializable {

        @SerializedName(value = "avatar_url")
        private String avatarUrl;
        private int id;
        private String username;
        private int score;

        public String getAvatarUrl() {
            return avatarUrl;
        }

        public int getId() {
            return id;
        }

        public String getUsername() {
            return username;
        }

        public int getScore() {
            return score;
        }
    }
}
