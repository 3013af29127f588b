/*
 * Receives channel events: initialisation, a selected position, a min–max range and a level index.
 */
package com.quarinor.zlapp.presenter.view;

public interface ChannelView {
    void onInit();

    void onChannelSelected(int progress);

    void onRangeChanged(int channelMin, int channelMax);

    void onLevelChanged(int levelIndex);
}
