/*
 * Process-wide holder of the banner list and its load flag; nothing here fetches banners, so
 * callers set both values themselves.
 */
package com.quarinor.zlapp.data;

import com.quarinor.zlapp.models.bussiness.BussinessBannerListGetModel;

import java.util.ArrayList;
import java.util.List;

/**
 * The home page banners of this run: their load state (0 not loaded, 1 loaded) and the list.
 */
public class BannerCache {

    private static BannerCache instance;
    private int state = 0;
    private List<BussinessBannerListGetModel.ResponseBean> banners = new ArrayList<>();

    /**
     * Synchronized, so two threads asking first both get the same instance.
     */
    public static synchronized BannerCache getInstance() {
        if (instance == null) {
            instance = new BannerCache();
        }
        return instance;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public List<BussinessBannerListGetModel.ResponseBean> getBanners() {
        return banners;
    }

    /**
     * Null is stored as an empty list, so getBanners never returns null; a non-null list is kept
     * by reference, not copied.
     */
    public void setBanners(List<BussinessBannerListGetModel.ResponseBean> banners) {
        this.banners = banners == null ? new ArrayList<BussinessBannerListGetModel.ResponseBean>() : banners;
    }
}
