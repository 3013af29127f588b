package com.quarinor.communitynative.viewhelper;

import android.view.View;

/**
 * 抽象viewhelper类,抽出一些基础操作
 *
 */
public abstract class BaseViewHelper {

    protected View contentView;

    /**
     * init content view
     * @param contentView content view
     */
    public void init(View contentView) {
        this.contentView = contentView;
        if (this.contentView != null) {
            initViews();
        }
    }

    /**
     * init views with content view
     */
    protected abstract void initViews();

    /**
     * set visibility of contentView
     * @param visibility visibility
     */
    public void setContentVisible(int visibility) {
        if (this.contentView != null) {
            this.contentView.setVisibility(visibility);
        }
    }

    /**
     * 内容视图是否正在显示
     * @return 内容视图是否可见
     */
    public boolean isVisible() {
        return contentView != null && contentView.getVisibility() == View.VISIBLE;
    }
}
