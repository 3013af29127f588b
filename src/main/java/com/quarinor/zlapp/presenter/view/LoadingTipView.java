package com.quarinor.zlapp.presenter.view;

/**
 * A screen that shows a loading tip while its presenters work.
 */
public interface LoadingTipView extends LoadingView {
}
