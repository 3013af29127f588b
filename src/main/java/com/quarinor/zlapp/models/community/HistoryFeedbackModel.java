/*
 * Represents one page of a feedback history listing: paging numbers and neighbour page links
 * around an array of entries, each entry giving a creation time, an id, a status and a title.
 * Nothing in either class assigns its fields, so they hold Java defaults (0 or null) until written
 * from outside. toString prints the paging values and expands the entry array through
 * Arrays.toString.
 */
package com.quarinor.zlapp.models.community;

import java.io.Serializable;
import java.util.Arrays;

public class HistoryFeedbackModel implements Serializable {

    private int current_page;
    /**
     * May be null if never filled; getData returns this same array, so any change a caller makes
     * to its elements is seen by this object.
     */
    private HistoryFeedbackOneModel[] data;
    private int from;
    private int last_page;
    private String next_page_url;
    private int per_page;
    private String prev_page_url;
    private int to;
    private int total;

    public int getCurrent_page() {
        return current_page;
    }

    public HistoryFeedbackOneModel[] getData() {
        return data;
    }

    public int getFrom() {
        return from;
    }

    public int getLast_page() {
        return last_page;
    }

    public String getNext_page_url() {
        return next_page_url;
    }

    public int getPer_page() {
        return per_page;
    }

    public String getPrev_page_url() {
        return prev_page_url;
    }

    public int getTo() {
        return to;
    }

    public int getTotal() {
        return total;
    }

    @Override
    public String toString() {
        // Arrays.toString prints "null" for a null array instead of throwing, so this works on a
        // page whose data was never filled.
        return "HistoryFeedbackModel{" +
                "current_page=" + current_page +
                ", data=" + Arrays.toString(data) +
                ", from=" + from +
                ", last_page=" + last_page +
                ", next_page_url='" + next_page_url + '\'' +
                ", per_page=" + per_page +
                ", prev_page_url='" + prev_page_url + '\'' +
                ", to=" + to +
                ", total=" + total +
                '}';
    }

    public static class HistoryFeedbackOneModel implements Serializable {
        private String created_at;
        private int id;
        /**
         * status is a bare int, and this class defines no named values for it.
         */
        private int status;
        private String title;

        public String getCreated_at() {
            return created_at;
        }

        public int getId() {
            return id;
        }

        public int getStatus() {
            return status;
        }

        public String getTitle() {
            return title;
        }

        @Override
        public String toString() {
            return "HistoryFeedbackOneModel{" +
                    "created_at='" + created_at + '\'' +
                    ", id=" + id +
                    ", status=" + status +
                    ", title='" + title + '\'' +
                    '}';
        }
    }
}
