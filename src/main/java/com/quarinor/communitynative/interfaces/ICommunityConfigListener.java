package com.quarinor.communitynative.interfaces;

import android.content.Context;

import com.quarinor.communitynative.consts.CommunityConfig;

/**
 * 由上层实现的接口: 获取token等信息, 以及调用其他模块的方法
 */

public interface ICommunityConfigListener {

    /**
     * Supplied by the host app; the community module reads flavor, user name, token and version
     * through these getters.
     */
    String getFlavor();

    String getUsername();

    String getAccessToken();

    String getVersion();

    /**
     * 积分上传
     */
    void addSetNicknamePointUpload();

    /**
     * 获取总积分接口
     */
    void getTotalScore(CommunityConfig.TotalScoresListener onTotalScoresListener);

    /**
     * 去果币页
     *
     * @param context Context
     */
    void goGetFruitPage(Context context);

    /**
     * 展示url资源
     *
     * @param context Context
     * @param url     url地址
     */
    void showUrlResource(Context context, String url);
}
