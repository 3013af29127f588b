/*
 * Defines the analytics event keys used by the community screens and forwards record calls to
 * whatever listener CommunityConfig currently returns. Each key's string value is identical to its
 * constant name, so an event can be searched by either form. The class keeps no state of its own.
 * Both record overloads do nothing when no listener is registered, so events fired before one is
 * set are dropped, not queued.
 */
package com.quarinor.communitynative.utils;

import com.quarinor.communitynative.consts.CommunityConfig;

import java.util.HashMap;

/**
 * 友盟统计工具类
 */

public class CommunityUmengUtil {

    /**
     * H5的相关统计
     */
    // 分享广告的分享链接点击
    public static final String H5_SHARE_AD_SHARE_CLICK = "H5_SHARE_AD_SHARE_CLICK";
    // 分享广告的分享成功
    public static final String H5_SHARE_AD_SHARE_SUCCESS = "H5_SHARE_AD_SHARE_SUCCESS";

    /**
     * 友盟统计
     */
    // 论坛tab的点击统计
    public static final String FORUM_TAB_CLICK = "FORUM_TAB_CLICK";

    // 论坛的页面
    // 进入论坛的版块列表页面
    public static final String FORUM_NODES_VISIT = "FORUM_NODES_VISIT";
    // 进入论坛的版块的帖子列表
    public static final String FORUM_THREADS_VISIT = "FORUM_THREADS_VISIT";

    // 论坛的分享
    // 论坛的分享点击的统计
    public static final String FORUM_SHARE_CLICK = "FORUM_SHARE_CLICK";
    // 论坛的分享成功后的统计
    public static final String FORUM_SHARE_SUCCESS = "FORUM_SHARE_SUCCESS";

    // 论坛的回复框显示统计
    public static final String FORUM_REPLYWINDOW_SHOW = "FORUM_REPLYWINDOW_SHOW";
    // 论坛的回复前的回复框的提交按钮点击统计
    public static final String FORUM_REPLYWINDOW_SUBMIT_CLICK = "FORUM_REPLYWINDOW_SUBMIT_CLICK";
    // 论坛的回复前的回复框的提交成功统计
    public static final String FORUM_REPLYWINDOW_SUBMIT_SUCCESS = "FORUM_REPLYWINDOW_SUBMIT_SUCCESS";

    // 论坛的昵称弹出框显示统计
    public static final String FORUM_NICKNAME_SHOW = "FORUM_NICKNAME_SHOW";
    // 论坛的昵称弹出框的绑定昵称按钮点击统计
    public static final String FORUM_NICKNAME_SUBMIT_CLICK = "FORUM_NICKNAME_SUBMIT_CLICK";
    // 论坛的昵称弹出框的绑定昵称按钮成功统计
    public static final String FORUM_NICKNAME_SUBMIT_SUCCESS = "FORUM_NICKNAME_SUBMIT_SUCCESS";

    // 论坛的搜索窗口点击统计
    public static final String FORUM_SEARCH_ICON_CLICK = "FORUM_SEARCH_ICON_CLICK";
    // 论坛的搜索框的取消按钮点击统计
    public static final String FORUM_SEARCHPAGE_CANCEL_CLICK = "FORUM_SEARCHPAGE_CANCEL_CLICK";
    // 论坛的搜索框的搜索按钮点击统计
    public static final String FORUM_SEARCHPAGE_SEARCH_CLICK = "FORUM_SEARCHPAGE_SEARCH_CLICK";

    // 论坛的发帖界面进入统计
    public static final String FORUM_POSTPAGE_SHOW = "FORUM_POSTPAGE_SHOW";
    // 论坛的发帖界面提交统计
    public static final String FORUM_POSTPAGE_SUBMIT_CLICK = "FORUM_POSTPAGE_SUBMIT_CLICK";
    // 论坛的发帖界面提交成功统计
    public static final String FORUM_POSTPAGE_SUBMIT_SUCCESS = "FORUM_POSTPAGE_SUBMIT_SUCCESS";

    // 论坛的问答
    // 论坛的问答的发现页面进入
    public static final String FORUM_QA_VISIT_FIRSTPAGE = "FORUM_QA_VISIT_FIRSTPAGE";
    // 论坛的问答的我的关注页面进入
    public static final String FORUM_QA_VISIT_ATTENPAGE = "FORUM_QA_VISIT_ATTENPAGE";
    // 论坛的问答的精选文章点击
    public static final String FORUM_QA_FEATURED_ARTICLE_CLICK = "FORUM_QA_FEATURED_ARTICLE_CLICK";
    // 论坛的问答的问答榜的点击
    public static final String FORUM_QA_RANK_CLICK = "FORUM_QA_RANK_CLICK";
    // 论坛的问答的提问的点击
    public static final String FORUM_QA_ASK_CLICK = "FORUM_QA_ASK_CLICK";
    // 论坛的问答的答案的点击
    public static final String FORUM_QA_ANSWER_CLICK = "FORUM_QA_ANSWER_CLICK";
    // 论坛的问答的提问的成功统计
    public static final String FORUM_QA_ASK_SUCCESS = "FORUM_QA_ASK_SUCCESS";
    // 论坛的问答的回答的成功统计
    public static final String FORUM_QA_ANSWER_SUCCESS = "FORUM_QA_ANSWER_SUCCESS";
    // 论坛的问答的回答回复成功统计
    public static final String FORUM_QA_ANSWER_REPLY_SUCCESS = "FORUM_QA_ANSWER_REPLY_SUCCESS";
    // 论坛的问答的问题关注成功统计
    public static final String FORUM_QA_QUESTION_ATTEN = "FORUM_QA_QUESTION_ATTEN";
    // 论坛的问答的提问悬赏自定义统计
    public static final String FORUM_QA_ASK_REWARD_CUSTOM = "FORUM_QA_ASK_REWARD_CUSTOM";
    // 论坛的问答的发现点击统计
    public static final String FORUM_QA_INVENT_CLICK = "FORUM_QA_INVENT_CLICK";
    // 论坛的问答的提问页面出现统计
    public static final String FORUM_QA_QUESTIONPAGE_SHOW = "FORUM_QA_QUESTIONPAGE_SHOW";
    // 论坛的问答的回答的采纳统计
    public static final String FORUM_QA_ANSWER_ACCEPT = "FORUM_QA_ANSWER_ACCEPT";

    // 论坛的发现的搜索的页面访问统计
    public static final String FORUM_QA_INVENT_SEARCH = "FORUM_QA_INVENT_SEARCH";
    // 论坛的发现的搜索的成功查询统计
    public static final String FORUM_QA_INVENT_SUCCESS = "FORUM_QA_INVENT_SUCCESS";


    /**
     * 友盟统计
     */
    public static void record(String key) {
        // The listener is looked up again on every call rather than cached, so a listener
        // registered or replaced later takes effect on the next event. When the getter returns
        // null, the key is discarded with no error and no buffering.
        if (CommunityConfig.getCommunityUmengListener() != null) {
            // The key is passed through unchanged and is not checked against the constants above,
            // so any string given here reaches the listener.
            CommunityConfig.getCommunityUmengListener().record(key);
        }
    }

    /**
     * 友盟统计
     */
    public static void record(String key, HashMap<String, String> map) {
        // Same null guard as the single-key overload: without a listener, both the key and its
        // attribute map are discarded.
        if (CommunityConfig.getCommunityUmengListener() != null) {
            // The map reference goes to the listener as it is; this method neither copies nor
            // checks it, and a null map is forwarded unchanged.
            CommunityConfig.getCommunityUmengListener().record(key, map);
        }
    }
}
