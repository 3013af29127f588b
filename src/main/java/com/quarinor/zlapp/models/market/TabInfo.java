/*
 * Holds a server reply listing tabs, each a name with a URL. It also carries an error code and a
 * tabVersion number that lets a caller tell one tab list from another.
 */
package com.quarinor.zlapp.models.market;

import java.util.List;

public class TabInfo {

    private List<TabData> data;
    private int error;
    private int tabVersion;

    public List<TabData> getData() {
        return data;
    }

    public int getError() {
        return error;
    }

    public int getTabVersion() {
        return tabVersion;
    }

    @Override
    public String toString() {
        return "TabInfo{" +
                "data=" + data +
                ", error=" + error +
                ", tabVersion=" + tabVersion +
                '}';
    }

    /**
     * TabData is an inner, non-static class, so creating one directly in code needs an enclosing
     * TabInfo instance.
     */
    public class TabData {
        private String tabUrl;
        private String tabName;

        public String getTabUrl() {
            return tabUrl;
        }

        public String getTabName() {
            return tabName;
        }

        @Override
        public String toString() {
            return "TabData{" +
                    "tabUrl='" + tabUrl + '\'' +
                    ", tabName='" + tabName + '\'' +
                    '}';
        }
    }
}
