package com.quarinor.zlapp.models.router;

/**
 * One row of the rename list: the shown name of a router (main or satellite) and its MAC.
 */
public class SatRouterInfo {
    private String name;
    private String mac;

    public SatRouterInfo(String name, String mac) {
        this.name = name;
        this.mac = mac;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMac() {
        return mac;
    }
}
