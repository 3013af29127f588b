/*
 * Shows, retitles and hides a loading indicator; ids are string resources such as
 * R.string.loading.
 */
package com.quarinor.zlapp.presenter.view;

public interface LoadingView {
    void showLoading(int id);

    void updateLoadingTip(int id);

    void hideLoading();
}
