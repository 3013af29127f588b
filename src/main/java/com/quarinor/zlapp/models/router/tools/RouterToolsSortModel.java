/*
 * Serializable holder for a router MAC, a user name and an ordered list of integer IDs, written
 * through setters and read through getters, with no logic of its own.
 */
package com.quarinor.zlapp.models.router.tools;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * *************************************************
 * <p>
 * 联网排序工具类
 *
 * ***************************************************
 */

public class RouterToolsSortModel implements Serializable {
        String routerMac;
        String userName;
        /**
         * Starts as an empty list, so getSortIDs is non-null until setSortIDs replaces it;
         * setSortIDs keeps the caller's list itself, and passing null makes the getter return
         * null.
         */
        ArrayList<Integer> sortIDs = new ArrayList<>();


        public void setRouterMac(String routerMac) {
                this.routerMac = routerMac;
        }

        public void setUserName(String userName) {
                this.userName = userName;
        }

        public void setSortIDs(ArrayList<Integer> sortIDs) {
                this.sortIDs = sortIDs;
        }

        public String getRouterMac() {
                return routerMac;
        }

        public String getUserName() {
                return userName;
        }

        public ArrayList<Integer> getSortIDs() {
                return sortIDs;
        }

}
