/*
 * Immutable bundle of the chosen host's index, ping path and URL lists, handed to every subscriber
 * of the host choice.
 */
package com.quarinor.zlapp.events;

import java.util.List;

/**
 * The speed-test host picked in SelectHostFragment, with its download and upload URLs.
 */
public class HostSelectEvent {
    private final int hostIndex;
    private final String pingPath;
    private final List<String> downloadUrls;
    private final List<String> uploadUrls;

    /**
     * The lists are stored by reference, so changes made to them after posting show in
     * subscribers; none is checked for null or emptiness.
     */
    public HostSelectEvent(int hostIndex, String pingPath, List<String> downloadUrls, List<String> uploadUrls) {
        this.hostIndex = hostIndex;
        this.pingPath = pingPath;
        this.downloadUrls = downloadUrls;
        this.uploadUrls = uploadUrls;
    }

    public int getHostIndex() {
        return hostIndex;
    }

    public String getPingPath() {
        return pingPath;
    }

    public List<String> getDownloadUrls() {
        return downloadUrls;
    }

    public List<String> getUploadUrls() {
        return uploadUrls;
    }
}
