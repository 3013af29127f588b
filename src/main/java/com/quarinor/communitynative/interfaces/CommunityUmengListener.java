package com.quarinor.communitynative.interfaces;

import java.util.HashMap;

/**
 * Umeng统计
 */
public interface CommunityUmengListener {
    /**
     * 不带参数
     *
     * @param id 事件ID
     */
    void record(String id);

    /**
     * 带参数
     *
     * @param id       事件ID
     * @param valueMap 参数
     */
    void record(String id, HashMap<String, String> valueMap);
}
