/*
 * Shows, hides and relabels a loading indicator, with tips passed as int values.
 */
package com.quarinor.communitynative.presenters.interfaces;

/**
 * loading
 *
 */

public interface ILoadingView {
    void showLoading(int tip);

    void hideLoading();

    void updateLoadingTip(int tip);
}
