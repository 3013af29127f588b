/*
 * Serializable record for a page of income details: a more-data indicator, a timestamp and a list
 * of entries, each holding four text fields. Setters store what they are given without checks.
 * toString prints the list through each entry's own toString.
 */
package com.quarinor.zlapp.beans;

import java.io.Serializable;
import java.util.List;

/**
 * 零钱收入详情
 */

public class LooseChangeBean extends BaseBean implements Serializable {

    /**
     * A fixed version id keeps Java serialization of stored instances compatible when fields
     * change.
     */
    private static final long serialVersionUID = 1340255486815991506L;

    private int has_more_data;
    private long timestamp;

    private List<Response> income_details;

    public int getHas_more_data() {
        return has_more_data;
    }

    public void setHas_more_data(int has_more_data) {
        this.has_more_data = has_more_data;
    }

    public long getTimestamp() {
        return timestamp;
    }

    /**
     * Takes an int that is widened into the long field, so only values up to 2147483647 can pass
     * through this setter.
     */
    public void setTimestamp(int timestamp) {
        this.timestamp = timestamp;
    }

    public List<Response> getIncome_details() {
        return income_details;
    }

    public void setIncome_details(List<Response> income_details) {
        this.income_details = income_details;
    }

    @Override
    public String toString() {
        // A null list prints as null; otherwise each entry appears in its Response form.
        return "LooseChangeBean{" +
                "has_more_data=" + has_more_data +
                ", timestamp=" + timestamp +
                ", income_details=" + income_details +
                '}';
    }

    public static class Response implements Serializable{

        private static final long serialVersionUID = -6182221995345301301L;
        private String action_name;
        private String time;
        /**
         * Cost and time are kept as text, so no numeric format is enforced here.
         */
        private String cost;
        private String router_name;

        public String getAction_name() {
            return action_name;
        }

        public void setAction_name(String action_name) {
            this.action_name = action_name;
        }

        public String getCost() {
            return cost;
        }

        public void setCost(String cost) {
            this.cost = cost;
        }

        public String getTime() {
            return time;
        }

        public void setTime(String time) {
            this.time = time;
        }

        public String getRouter_name() {
            return router_name;
        }

        public void setRouter_name(String router_name) {
            this.router_name = router_name;
        }

        @Override
        public String toString() {
            return "Response{" +
                    "action_name='" + action_name + '\'' +
                    ", time='" + time + '\'' +
                    ", cost='" + cost + '\'' +
                    ", router_name='" + router_name + '\'' +
                    '}';
        }
    }

}
