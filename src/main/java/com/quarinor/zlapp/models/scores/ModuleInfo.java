package com.quarinor.zlapp.models.scores;

import com.quarinor.zlapp.configs.RouterSession;
import com.quarinor.zlapp.utils.AppPreferences;

import java.io.Serializable;

/**
 * One scored use of an app module (the moduleId codes such as "1_005"), stamped with the time, the
 * cloud user and the router it happened on. Without a given uid or MAC, the logged-in user's uid
 * and the current router's MAC are taken.
 */
public class ModuleInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    private long date;
    private String moduleId;
    private String uid;
    private String mac;

    public ModuleInfo() {
    }

    public ModuleInfo(long date, String moduleId) {
        this(date, moduleId, AppPreferences.getInstance().getUid());
    }

    public ModuleInfo(long date, String moduleId, String uid) {
        this.date = date;
        this.moduleId = moduleId;
        this.uid = uid;
        this.mac = RouterSession.getInstance().getRouterMac();
    }

    public ModuleInfo(String mac, long date, String moduleId) {
        this(date, moduleId);
        this.mac = mac;
    }

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public String getModuleId() {
        return moduleId;
    }

    public void setModuleId(String moduleId) {
        this.moduleId = moduleId;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    @Override
    public String toString() {
        return "ModuleInfo{" +
                "date=" + date +
                ", moduleId='" + moduleId + '\'' +
                ", uid='" + uid + '\'' +
                ", mac='" + mac + '\'' +
                '}';
    }
}
