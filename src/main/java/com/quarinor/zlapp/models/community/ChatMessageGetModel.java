/*
 * Response holds an array of letters. Each letter has sender and recipient ids, a conversation
 * key, its text and its creation time, plus nested User objects that carry the name and avatar of
 * the sender and recipient. All of the types are plain holders with getters only.
 */
package com.quarinor.zlapp.models.community;

/**
 * Private letters fetched from the community server. Ids come as strings.
 */
public class ChatMessageGetModel {

    public static class Response {
        private ChatMessage[] data;

        public ChatMessage[] getData() {
            return data;
        }
    }

    /**
     * One letter between two users; from_to identifies the conversation.
     */
    public static class ChatMessage {
        private String id;
        private String from_user_id;
        private String to_user_id;
        private String from_to;
        private String message;
        /**
         * Kept as the server's text; nothing here parses it.
         */
        private String created_at;
        /**
         * from and to give display data, a username and an avatar URL, for the two ids above.
         */
        private User from;
        private User to;

        public String getId() {
            return id;
        }

        public String getFrom_user_id() {
            return from_user_id;
        }

        public String getTo_user_id() {
            return to_user_id;
        }

        public String getFrom_to() {
            return from_to;
        }

        public String getMessage() {
            return message;
        }

        public String getCreated_at() {
            return created_at;
        }

        public User getFrom() {
            return from;
        }

        public User getTo() {
            return to;
        }
    }

    public static class User {
        private String username;
        private String avatar_url;

        public String getUsername() {
            return username;
        }

        public String getAvatar_url() {
            return avatar_url;
        }
    }
}
