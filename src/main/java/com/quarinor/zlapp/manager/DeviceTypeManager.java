/*
 * Keeps one shared page index: setCurrentPage writes it, and each is…Page check compares it with
 * one constant. The single instance comes from the synchronized lazy getter, so every caller reads
 * and writes the same value.
 */
package com.quarinor.zlapp.manager;

/**
 * 首页底部导航当前所在页：MainActivity 在切换页面时记录，各页面据此判断自己是否可见。
 * The positions are those of MainActivity's pager: home, tools, discovery, community and the
 * account center.
 */
public class DeviceTypeManager {
    public static final int PAGE_HOME = 0;
    public static final int PAGE_TOOLS = 1;
    public static final int PAGE_DISCOVERY = 2;
    public static final int PAGE_COMMUNITY = 3;
    public static final int PAGE_ACCOUNT_CENTER = 4;

    private static DeviceTypeManager instance;
    /**
     * Volatile, so a page set on one thread is seen by checks on others. It starts at the home
     * page. Any int is accepted, so a value outside 0 to 4 makes every check return false.
     */
    private volatile int currentPage = PAGE_HOME;

    private DeviceTypeManager() {
    }

    public static synchronized DeviceTypeManager getInstance() {
        if (instance == null) {
            instance = new DeviceTypeManager();
        }
        return instance;
    }

    public void setCurrentPage(int page) {
        currentPage = page;
    }

    public boolean isHomePage() {
        return currentPage == PAGE_HOME;
    }

    public boolean isToolsPage() {
        return currentPage == PAGE_TOOLS;
    }

    public boolean isDiscoveryPage() {
        return currentPage == PAGE_DISCOVERY;
    }

    public boolean isAccountCenterPage() {
        return currentPage == PAGE_ACCOUNT_CENTER;
    }
}
