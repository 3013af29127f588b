package com.quarinor.zlapp.presenter.view;

/**
 * A screen whose requests to the router or the cloud show a loading state until they answer.
 */
public interface NetworkStatusView extends LoadingView {
}
