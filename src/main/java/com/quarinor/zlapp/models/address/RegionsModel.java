/*
 * Carries a region reply: a list of provinces and a version number. Both are read only through
 * getters, and toString prints both for logging.
 */
package com.quarinor.zlapp.models.address;

import java.util.List;

/**
 * 类名：RegionsModel 用于保存请求的json
 */

public class RegionsModel {

    List<ProvinceModel> regions;
    int version;

    public List<ProvinceModel> getRegions() {
        return regions;
    }

    public int getVersion() {
        return version;
    }

    @Override
    public String toString() {
        return "RegionsModel{" +
                "regions=" + regions +
                ", version=" + version +
                '}';
    }
}
