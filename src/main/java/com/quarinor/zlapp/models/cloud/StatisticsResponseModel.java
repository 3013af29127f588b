package com.quarinor.zlapp.models.cloud;

public class StatisticsResponseModel {


    /**
     * The inner class of response.
     */
    public static class Response {


        private int error;


        /**
         * get the error code.
         *
         * @return error
         */
        public int getError() {
            return error;
        }

    }

}
