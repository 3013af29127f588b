/*
 * Holds one chat message as Gson reads it from JSON. The nested ChatData type carries the ids,
 * text, timestamps and the sending and receiving users, and the outer class has no fields of its
 * own.
 */
package com.quarinor.communitynative.model;

import com.google.gson.annotations.SerializedName;

public class ChatListModel {

    public static class ChatData {
        private int id;
        @SerializedName(value = "from_user_id")
        private int fromUserId;
        @SerializedName(value = "to_user_id")
        private int toUserId;
        /**
         * A long, unlike the int user ids beside it.
         */
        @SerializedName(value = "from_to")
        private long fromTo;
        private String message;
        @SerializedName(value = "created_at")
        private String createdAt;
        @SerializedName(value = "updated_at")
        private String updatedAt;

        private ThreadDetailModel.User from;
        private ThreadDetailModel.User to;

        public int getId() {
            return id;
        }

        public int getFromUserId() {
            return fromUserId;
        }

        public int getToUserId() {
            return toUserId;
        }

        public long getFromTo() {
            return fromTo;
        }

        public String getMessage() {
            return message;
        }

        public String getCreatedAt() {
            return createdAt;
        }

        public String getUpdatedAt() {
            return updatedAt;
        }

        public ThreadDetailModel.User getFrom() {
            return from;
        }

        public ThreadDetailModel.User getTo() {
            return to;
        }

        /**
         * Prints only the message text, so two messages with equal text log the same.
         */
        @Override
        public String toString() {
            return "ChatData{" +
                    "message='" + message + '\'' +
                    '}';
        }
    }
}
