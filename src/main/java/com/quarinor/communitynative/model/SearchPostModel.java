/*
 * Holds one page of post search results as Gson parses it: a msg, the next page's URL and a list
 * of PostData. Each PostData nests its author (User), the node it sits in (Node) and a Search
 * object with its own title and body, separate from the post's top-level title. Fields are filled
 * by reflection and read through getters; the one exception is user, which is also public.
 */
package com.quarinor.communitynative.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class SearchPostModel {
    private String msg;
    /**
     * Read as a String from next_page_url; it is null when the key is absent or sent as JSON null.
     */
    @SerializedName("next_page_url")
    private String nextPageUrl;
    /**
     * Stays null, not empty, when the response lacks a data key, so loops over getData must check
     * first.
     */
    private List<PostData> data;

    public String getMsg() {
        return msg;
    }

    public String getNextPageUrl() {
        return nextPageUrl;
    }

    public List<PostData> getData() {
        return data;
    }

    public static class PostData {
        private int id;
        @SerializedName("like_count")
        private int likeCount;
        private Node node;
        @SerializedName("reply_count")
        private int replyCount;
        /**
         * Parsed from the search key; its title and body are independent of the top-level title
         * field below.
         */
        private Search search;
        private String title;
        /**
         * Both timestamps stay raw strings. No date parsing happens in this class, so readers must
         * parse them before comparing.
         */
        @SerializedName("updated_at")
        private String updatedAt;
        @SerializedName("created_at")
        private String createdAt;
        /**
         * Public as well as returned by getUser, so code can replace the author object directly,
         * bypassing any getter.
         */
        public User user;
        /**
         * Taken from the top-level user_id key, separate from the nested user object's id. Nothing
         * here keeps the two equal.
         */
        @SerializedName("user_id")
        private int userId;
        @SerializedName("view_count")
        private int viewCount;
        /**
         * Declared as one String, so Gson would throw on a JSON array under thumbnails rather than
         * collect its items.
         */
        private String thumbnails;

        public int getId() {
            return id;
        }

        public int getLikeCount() {
            return likeCount;
        }

        public Node getNode() {
            return node;
        }

        public int getReplyCount() {
            return replyCount;
        }

        public Search getSearch() {
            return search;
        }

        public String getTitle() {
            return title;
        }

        public String getUpdatedAt() {
            return updatedAt;
        }

        public String getCreatedAt() {
            return createdAt;
        }

        public User getUser() {
            return user;
        }

        public int getUserId() {
            return userId;
        }

        public int getViewCount() {
            return viewCount;
        }

        public String getThumbnails() {
            return thumbnails;
        }

        public static class User {
            @SerializedName("avatar_url")
            private String avatarUrl;
            private int id;
            private String role;
            private String username;

            public String getAvatarUrl() {
                return avatarUrl;
            }

            public int getId() {
                return id;
            }

            public String getRole() {
                return role;
            }

            public String getUsername() {
                return username;
            }
        }

        public static class Search {
            private String body;
            private String title;

            public String getBody() {
                return body;
            }

            public String getTitle() {
                return title;
            }
        }

        public static class Node {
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
}
