package com.quarinor.phicloud.listener;

public interface ArrowClickListener {
    /**
     * 点击回调
     *
     * @param data  点击的数据
     * @param pos   点击位置
     * @param state 当前状态数据
     */
    void onArrowClick(Object data, int pos, int state);
}
