package com.quarinor.zlapp.presenter;

import com.quarinor.zlapp.presenter.view.ConfirmView;
import com.quarinor.zlapp.presenter.view.LoadingView2;

/**
 * Presenter views.
 */
public class PresenterViews {
    private ConfirmView primaryView;
    private LoadingView2 loadingView;

    /**
     * PresenterViews.
     *
     * @param view ConfirmView
     * @param loadingView LoadingView2
     */
    public PresenterViews(ConfirmView view, LoadingView2 loadingView) {
        // Holds the confirm view and the loading view together in one object.
        primaryView = view;
        this.loadingView = loadingView;
    }
}
