package com.quarinor.zlapp.net;

/**
 * Command Result Listener
 */
public interface CommandResultListener {
    /**
     * The single method receives a command together with its result string.
     */
    void onResult(String command, String result);

}
