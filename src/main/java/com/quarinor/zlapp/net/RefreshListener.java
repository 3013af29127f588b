/*
 * Declares one no-argument callback, onRefresh5, for implementers to handle refreshes.
 */
package com.quarinor.zlapp.net;

/**
 * 刷新监听接口
 */
public interface RefreshListener {
    void onRefresh5();
}
