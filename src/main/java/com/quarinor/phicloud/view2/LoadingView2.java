package com.quarinor.phicloud.view2;

public interface LoadingView2 {
    /**
     * Values for the state argument of setLoadingState; the index argument is a separate number.
     */
    int STATE_IDLE = 0;
    int STATE_LOADING = 1;


    /**
     * Display messages
     *
     * @param message message
     */
    void showMessage(String message);

    /**
     * Set the loading state
     *
     * @param index index of the loading object
     * @param state loading state, STATE_IDLE or STATE_LOADING
     */
    void setLoadingState(int index, int state);
}
