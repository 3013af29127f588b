package com.quarinor.zlapp.presenter.view;

/**
 * A screen whose requests to the router or the cloud show a loading state until they answer.
 * These screens show one loading message, so a new tip shows as a new loading message.
 */
public interface NetworkStatusView extends LoadingView {
    @Override
    default void updateLoadingTip(int id) {
        showLoading(id);
    }
}
