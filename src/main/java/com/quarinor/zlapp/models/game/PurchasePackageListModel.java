/*
 * The nested Response class groups the package list and the payment method list, which arrive
 * together with error, message, start date and token status. The outer class has no fields of its
 * own and only acts as a namespace for Response.
 */
package com.quarinor.zlapp.models.game;

import java.util.List;

/**
 * 通过http接口得到的所有的套餐类型列表以及支付类型列表
 */

public class PurchasePackageListModel {

    public static class Response {

        private String error;
        private String message;
        private String startDate;
        /**
         * tokenStatus is an int and reads 0 when absent, while error is a string and stays null.
         */
        private int tokenStatus;
        /**
         * Both lists stay null when their keys are absent, so check them before iterating.
         */
        private List<GamePackage> packageList;
        private List<PayWay> payWayList;

        public String getError() {
            return error;
        }

        public String getMessage() {
            return message;
        }

        public String getStartDate() {
            return startDate;
        }

        public List<GamePackage> getPackageList() {
            return packageList;
        }

        public List<PayWay> getPayWayList() {
            return payWayList;
        }

        public int getTokenStatus() {
            return tokenStatus;
        }

        @Override
        public String toString() {
            return "Response{" +
                    "error='" + error + '\'' +
                    ", message='" + message + '\'' +
                    ", startData='" + startDate + '\'' +
                    ", tokenStatus=" + tokenStatus +
                    ", packageList=" + packageList +
                    ", payWayList=" + payWayList +
                    '}';
        }
    }

}
