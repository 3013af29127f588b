/*
 * Holds a ConfirmView and a LoadingView handed to the constructor in private fields.
 */
package com.quarinor.zlapp.presenter;

import com.quarinor.zlapp.presenter.view.ConfirmView;
import com.quarinor.zlapp.presenter.view.LoadingView;

/**
 * Presenter views.
 */
public class PresenterViews {
    private ConfirmView primaryView;
    private LoadingView loadingView;

    /**
     * PresenterViews.
     *
     * @param view ConfirmView
     * @param loadingView LoadingView
     */
    public PresenterViews(ConfirmView view, LoadingView loadingView) {
        // The confirm view is stored as primaryView and the loading view under its own name.
        primaryView = view;
        this.loadingView = loadingView;
    }
}
