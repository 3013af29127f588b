/*
 * Holds one SMB transfer: its net and local paths, start and length, type, state, owning router
 * MAC and an id generated for each instance. TransferManager matches queued tasks by that id, by
 * net URL or by local path, and filters stored tasks by router MAC. TaskComparator places
 * unfinished tasks before finished ones.
 */
package com.quarinor.zlapp.backup;

import com.quarinor.zlapp.utils.SmbUtils;

import java.util.Comparator;

public class TransferTask {
    /**
     * TransferManager routes any type other than TYPE_DOWNLOAD as an upload, TYPE_UNKNOWN
     * included.
     */
    public static final int TYPE_DOWNLOAD = 0;
    public static final int TYPE_UPLOAD = 1;
    public static final int TYPE_UNKNOWN = 2;
    /**
     * State codes run from 10 to 16, and TaskComparator depends on STATE_DONE being the largest.
     */
    public static final int STATE_PENDING = 10;
    public static final int STATE_CANCELLED = 11;
    public static final int STATE_QUEUED = 12;
    public static final int STATE_ABORTED = 13;
    public static final int STATE_REMOVED = 14;
    public static final int STATE_FAILED = 15;
    public static final int STATE_DONE = 16;
    private String netUrl;
    private String localUrl;
    private long start;
    private long length;
    private String sortKey;
    /**
     * New tasks default to a queued download.
     */
    private int type = TYPE_DOWNLOAD;
    private int state = STATE_QUEUED;
    private String extraInfo = "";
    private int fileType = 8;
    private boolean removable = false;
    /**
     * Compared with the session router MAC whenever stored tasks are filtered.
     */
    private String routerMac = "";
    /**
     * Generated at construction, so two tasks for the same file still differ unless setUniqueId
     * makes them equal.
     */
    private String uniqueId = SmbUtils.generateUuid();
    private boolean selected;

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public String getRouterMac() {
        return routerMac;
    }

    public void setRouterMac(String routerMac) {
        this.routerMac = routerMac;
    }

    public String getExtraInfo() {
        return this.extraInfo;
    }

    public void setExtraInfo(String extraInfo) {
        this.extraInfo = extraInfo;
    }

    public int getType() {
        return this.type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getState() {
        return this.state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getUniqueId() {
        return this.uniqueId;
    }

    public void setUniqueId(String uniqueId) {
        this.uniqueId = uniqueId;
    }

    public String getNetUrl() {
        return this.netUrl;
    }

    public void setNetUrl(String netUrl) {
        this.netUrl = netUrl;
    }

    public String getLocalUrl() {
        return this.localUrl;
    }

    public void setLocalUrl(String localUrl) {
        this.localUrl = localUrl;
    }

    public long getStart() {
        return this.start;
    }

    public void setStart(long start) {
        this.start = start;
    }

    public long getLength() {
        return this.length;
    }

    public void setLength(long len) {
        this.length = len;
    }

    public String getSortKey() {
        return this.sortKey;
    }

    public void setSortKey(String sortKey) {
        this.sortKey = sortKey;
    }

    public int getFileType() {
        return this.fileType;
    }

    public void setFileType(int fileType) {
        this.fileType = fileType;
    }

    public boolean isRemovable() {
        return this.removable;
    }

    public void setRemovable(boolean removable) {
        this.removable = removable;
    }

    public String toString() {
        return "TransformTask{state=" + this.state + ", type=" + this.type + ", netUrl='" + this.netUrl + '\'' + ", localUrl='" + this
                .localUrl + '\'' + ", start=" + this.start + ", len=" + this.length + ", fileType=" + this.fileType + ", RouterMac='" + this
                .routerMac + '\'' + '}';
    }

    /**
     * Two done tasks with keys 'a' and 'b' order as 'b' then 'a'. A done task against a queued one
     * gives 16 - 12 = 4, which places the done task last. Two unfinished tasks order by ascending
     * sortKey.
     */
    public static class TaskComparator implements Comparator {
        public int compare(Object lhs, Object rhs) {
            TransferTask task1 = (TransferTask) lhs;
            TransferTask task2 = (TransferTask) rhs;
            if (task1.getState() == TransferTask.STATE_DONE && task2.getState() == TransferTask.STATE_DONE) {
                return task2.getSortKey().compareTo(task1.getSortKey());
            }
            if (task1.getState() == TransferTask.STATE_DONE ||
                    task2.getState() == TransferTask.STATE_DONE) {
                return task1.getState() - task2.getState();
            }
            return task1.getSortKey().compareTo(task2.getSortKey());
        }
    }
}
