/*
 * Keeps the index callback and loading view passed to its constructor in two private fields, and
 * declares no methods of its own.
 */
package com.quarinor.zlapp.presenter;

import com.quarinor.zlapp.presenter.view.IndexCallback;
import com.quarinor.zlapp.presenter.view.LoadingView;

public class SettingsPresenter {
    private IndexCallback settingsView;
    private LoadingView loadingView;

    public SettingsPresenter(IndexCallback settingsView, LoadingView loadingView) {
        this.settingsView = settingsView;
        this.loadingView = loadingView;
    }


}
