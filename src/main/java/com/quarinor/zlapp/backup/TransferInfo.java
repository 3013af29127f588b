/*
 * Holds one transfer item's name, local path, remote URL, size, numeric state, pause flag and
 * message. Each field has a plain getter and setter with no checks or behaviour of its own.
 */
package com.quarinor.zlapp.backup;

public class TransferInfo {

    /**
     * New instances start in state 8 and unpaused, with an empty message rather than null.
     */
    private int state = 8;

    private String name;

    private String path;

    private String url;

    private long size;

    private boolean paused = false;

    private String message = "";

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public boolean isPaused() {
        return paused;
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }
}
