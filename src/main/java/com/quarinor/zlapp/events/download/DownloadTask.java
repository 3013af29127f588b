/*
 * Holds one download as a mutable record that mirrors a row of download_config. Constructors and
 * copyFrom fill the fields, the to...Sql methods turn the current field values into SQL text for a
 * caller to run, and start, pause and cancel hand this object to the DownloadManager singleton.
 * Hashing rests on the (taskType, groupId, taskId) triple and is cached on the first hashCode
 * call; canStart passes that hash to DownloadManager. Progress checks compare tempSize, the amount
 * downloaded so far, with fileSize.
 */
package com.quarinor.zlapp.events.download;

import android.annotation.SuppressLint;
import android.util.Log;
import android.webkit.URLUtil;

import com.quarinor.zlapp.utils.StringUtils2;

import java.io.File;
import java.util.Locale;

/**
 * A download record stored as one row of download_config and identified by the triple (taskType,
 * groupId, taskId). The lint suppression covers the locale-less String.format call below.
 */
@SuppressLint("DefaultLocale")
public class DownloadTask {

    /**
     * Table and column names shared by createTableSql and every SQL builder below, so a rename
     * here changes the schema and all statements together.
     */
    public static final String TABLE_NAME = "download_config";

    public static final String TASK_TYPE = "task_type";
    public static final String GROUP_ID = "group_id";
    public static final String TASK_ID = "task_id";
    public static final String TASK_NAME = "task_name";
    public static final String TASK_URL = "task_url";
    public static final String START_TIME = "start_time";
    public static final String FINISH_TIME = "finish_time";
    public static final String FILE_SIZE = "file_size";
    public static final String FILE_NAME = "file_name";
    public static final String TEMP_SIZE = "temp_size";
    public static final String PARAMS = "params";
    public static final String STATUS = "status";
    public static final String FILE_PATH = "file_path";

    /**
     * taskId, groupId and taskType together form the row key and the input to computeHash.
     */
    private int taskId;
    private int groupId;

    private String taskName;
    private String params;
    private String taskUrl;
    private int taskType;
    private String fileName;
    private String filePath;
    /**
     * Holds one of the DownloadDbHelper state codes that canStart and isCompleted compare against.
     */
    private int state;

    // 文件大小
    private long fileSize;

    // 已下载大小
    private long tempSize;

    private long startTime;

    private long finishTime;

    /**
     * Passed on by the copy constructor but not by copyFrom.
     */
    private DownloadCallback callback;

    /**
     * -1 marks the hash as not yet computed, and hashCode fills it in on the first call.
     */
    private int hashCache = -1;
    private boolean enabled;

    /**
     * The UNIQUE constraint on the key triple is what makes toReplaceSql overwrite an existing row
     * with the same type, group and id instead of adding a second one.
     */
    public static String createTableSql() {
        StringBuffer block = new StringBuffer();
        block.append("create table if not exists ");
        block.append(TABLE_NAME).append(" (");
        block.append(TASK_TYPE).append(" INTEGER,");
        block.append(GROUP_ID).append(" INTEGER,");
        block.append(TASK_ID).append(" INTEGER,");
        block.append(TASK_NAME).append(" VARCHAR,");
        block.append(STATUS).append(" INTEGER,");
        block.append(TASK_URL).append(" VARCHAR,");
        block.append(FILE_NAME).append(" VARCHAR,");
        block.append(FILE_SIZE).append(" INTEGER,");
        block.append(TEMP_SIZE).append(" INTEGER,");
        block.append(FILE_PATH).append(" VARCHAR,");
        block.append(PARAMS).append(" VARCHAR,");
        block.append(START_TIME).append(" VARCHAR,");
        block.append(FINISH_TIME).append(" VARCHAR,");
        block.append("CONSTRAINT table_index UNIQUE (");
        block.append(TASK_TYPE).append(',');
        block.append(GROUP_ID).append(',');
        block.append(TASK_ID);
        block.append("));");
        return block.toString();
    }

    public DownloadTask() {
        super();
        // Each constructor runs initDefaults first, so the name, URL, file name and path start as
        // empty strings rather than null.
        initDefaults();
    }

    public DownloadTask(int taskType, int groupId, int taskId, String url, String filePath) {
        super();
        initDefaults();
        this.taskId = taskId;
        this.taskType = taskType;
        this.groupId = groupId;
        this.taskUrl = url;
        this.filePath = filePath;
    }

    /**
     * Unlike copyFrom alone, this constructor also takes the source task's callback, so the copy
     * reports to the same listener.
     */
    public DownloadTask(DownloadTask newTask) {
        super();
        initDefaults();
        copyFrom(newTask);
        this.callback = newTask.callback;
    }

    /**
     * The start, pause and cancel methods hand this object to the DownloadManager singleton and do
     * no work of their own.
     */
    public void startDownload() {
        DownloadManager.getInstance().start(this);
    }

    public void pauseDownload() {
        DownloadManager.getInstance().pauseTask(this);
    }

    public void cancelDownload() {
        DownloadManager.getInstance().cancelTask(this);
    }

    /**
     * Copies the key, times, sizes, state, URL, file name, path and params, but leaves taskName,
     * callback and enabled as they are on this object.
     */
    public void copyFrom(DownloadTask newTask) {
        this.taskId = newTask.taskId;
        this.groupId = newTask.groupId;
        this.taskType = newTask.taskType;
        this.startTime = newTask.startTime;
        this.finishTime = newTask.finishTime;
        this.fileSize = newTask.fileSize;
        this.tempSize = newTask.tempSize;
        this.state = newTask.state;
        this.taskUrl = newTask.taskUrl;
        this.fileName = newTask.fileName;
        this.filePath = newTask.filePath;
        this.params = newTask.params;
    }

    void initDefaults() {
        taskName = "";
        taskUrl = "";
        fileName = "";
        filePath = "";
    }

    /**
     * Clears only the progress data: the file name, both times and both sizes. The key, URL, path,
     * state and params stay, so the same row can be downloaded again.
     */
    public void reset() {
        fileName = "";
        startTime = 0;
        finishTime = 0;
        fileSize = 0;
        tempSize = 0;
    }

    public boolean isCompleted() {
        return state == DownloadDbHelper.STATE_DELETED;
    }

    public String getParams() {
        return params;
    }

    public void setParams(String params) {
        this.params = params;
    }

    public int getTaskId() {
        return taskId;
    }

    public void setTaskId(int taskId) {
        this.taskId = taskId;
    }

    public int getGroupId() {
        return groupId;
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    public long getFileSize() {
        return fileSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public String getTaskName() {
        return taskName;
    }

    public void setTaskName(String taskName) {
        this.taskName = taskName;
    }

    public int getTaskType() {
        return taskType;
    }

    public void setTaskType(int taskType) {
        this.taskType = taskType;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getFinishTime() {
        return finishTime;
    }

    public void setFinishTime(long finishTime) {
        this.finishTime = finishTime;
    }

    public long getTempSize() {
        return tempSize;
    }

    public void setTempSize(long tempSize) {
        this.tempSize = tempSize;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getTaskUrl() {
        return taskUrl;
    }

    public void setTaskUrl(String url) {
        this.taskUrl = url;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public void setCallback(DownloadCallback callback) {
        this.callback = callback;
    }

    public boolean isUrlValid() {
        return URLUtil.isValidUrl(taskUrl);
    }

    public boolean isFullyDownloaded() {
        // Needs a non-zero size, so a task whose size is not yet known (both values 0) does not
        // count as done.
        return fileSize == tempSize && fileSize != 0;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Returns a percentage from 0 to 100. For example, tempSize 512 and fileSize 2048 give
     * 512/2048*100 = 25.0. If either value is zero or negative, it stays 0 and nothing is divided.
     */
    public float getProgress() {
        float progress = 0f;
        if (tempSize > 0 && fileSize > 0) {
            progress = ((float) tempSize / (float) fileSize) * 100f;
        }
        return progress;
    }

    /**
     * Counts either the finished file or its partial file with the ".temp" suffix in filePath. Any
     * exception while checking is printed and gives false.
     */
    public boolean fileExists() {
        boolean exists = false;
        try {
            if (new File(filePath, fileName).exists()
                    || new File(filePath, fileName + ".temp").exists()) {
                exists = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return exists;
    }

    /**
     * Resuming needs a file name, a known total size and some data already downloaded.
     */
    public boolean canResume() {
        return fileName != null && fileSize != 0 && tempSize != 0;
    }

    /**
     * Only states STATE_INIT, STATE_START and 10006 may start, and DownloadManager must also allow this
     * task's hash.
     */
    public boolean canStart() {
        return (state == DownloadDbHelper.STATE_START
                || state == DownloadDbHelper.STATE_INIT
                || state == 10006)
                && DownloadManager.getInstance().hasRunnable(hashCode());
    }

    public DownloadCallback getCallback() {
        return callback;
    }

    /**
     * Every value is written as a quoted literal, in the same order as the thirteen columns listed
     * above. Text values have each single quote doubled, so it's.apk becomes it''s.apk. The name,
     * file name and path also double their double quotes, while params is passed through
     * StringUtils2.toDbString.
     */
    public String toReplaceSql() {
        StringBuffer block = new StringBuffer();
        block.append("replace into ").append(TABLE_NAME).append(" (");
        block.append(GROUP_ID).append(",");
        block.append(TASK_ID).append(",");
        block.append(TASK_TYPE).append(",");
        block.append(STATUS).append(",");
        block.append(TASK_NAME).append(",");
        block.append(TASK_URL).append(",");
        block.append(START_TIME).append(",");
        block.append(FINISH_TIME).append(",");
        block.append(FILE_SIZE).append(",");
        block.append(FILE_NAME).append(",");
        block.append(TEMP_SIZE).append(",");
        block.append(PARAMS).append(",");
        block.append(FILE_PATH).append(")");
        block.append(" values('");
        block.append(groupId).append("','");
        block.append(taskId).append("','");
        block.append(taskType).append("','");
        block.append(state).append("','");
        if (taskName == null) {
            block.append(taskName).append("','");
        } else {
            block.append(taskName.replaceAll("'", "''").replaceAll("\"", "\"\""))
                    .append("','");
        }
        block.append(taskUrl == null ? null : taskUrl.replaceAll("'", "''")).append("','");
        block.append(startTime).append("','");
        block.append(finishTime).append("','");
        block.append(fileSize).append("','");
        if (fileName == null) {
            block.append(fileName).append("','");
        } else {
            block.append(fileName.replaceAll("'", "''").replaceAll("\"", "\"\""))
                    .append("','");
        }
        block.append(tempSize).append("','");
        if (params == null) {
            block.append("','");
        } else {
            block.append(StringUtils2.toDbString(params)).append("','");
        }
        if (filePath == null) {
            block.append(filePath).append("');");
        } else {
            block.append(filePath.replaceAll("'", "''").replaceAll("\"", "\"\""))
                    .append("');");
        }
        return block.toString();
    }

    /**
     * Like the other update builders, this matches the row by all three key columns and writes its
     * numeric value unquoted.
     */
    public String toUpdateTempSizeSql() {
        StringBuffer block = new StringBuffer();
        block.append("update ").append(TABLE_NAME).append(" set ");
        block.append(TEMP_SIZE).append("=").append(tempSize);
        block.append(" where ");
        block.append(TASK_ID).append('=').append(taskId).append(" and ");
        block.append(GROUP_ID).append('=').append(groupId).append(" and ");
        block.append(TASK_TYPE).append('=').append(taskType).append(";");
        return block.toString();
    }

    /**
     * Only single quotes in the file name are doubled here. The statement is also logged under the
     * check_dl_f tag before it is returned.
     */
    public String toUpdateFileInfoSql() {
        StringBuffer block = new StringBuffer();
        block.append("update ").append(TABLE_NAME).append(" set ");
        block.append(FILE_NAME).append("='")
                .append(fileName == null ? null : fileName.replaceAll("'", "''")).append("' , ");
        block.append(FILE_SIZE).append("=").append(fileSize);
        block.append(" where ");
        block.append(TASK_ID).append('=').append(taskId).append(" and ");
        block.append(GROUP_ID).append('=').append(groupId).append(" and ");
        block.append(TASK_TYPE).append('=').append(taskType).append(";");
        Log.d("check_dl_f", block.toString());
        return block.toString();
    }

    public String toUpdateStatusSql() {
        StringBuffer block = new StringBuffer();
        block.append("update ").append(TABLE_NAME).append(" set ");
        block.append(STATUS).append("=").append(state);
        block.append(" where ");
        block.append(TASK_ID).append('=').append(taskId).append(" and ");
        block.append(GROUP_ID).append('=').append(groupId).append(" and ");
        block.append(TASK_TYPE).append('=').append(taskType).append(";");
        return block.toString();
    }

    public String toUpdateTimeSql() {
        StringBuffer block = new StringBuffer();
        block.append("update ").append(TABLE_NAME).append(" set ");
        block.append(START_TIME).append("=").append(startTime).append(" , ");
        block.append(FINISH_TIME).append("=").append(finishTime);
        block.append(" where ");
        block.append(TASK_ID).append('=').append(taskId).append(" and ");
        block.append(GROUP_ID).append('=').append(groupId).append(" and ");
        block.append(TASK_TYPE).append('=').append(taskType).append(";");
        return block.toString();
    }

    /**
     * Starts from taskId and folds in each character of the decimal string typeGroupId with h =
     * 31*h + c, letting int overflow wrap. For example, (1, 2, 3) gives the string "123", and h
     * goes 3, then 3*31+49 = 142, then 142*31+50 = 4452, then 4452*31+51 = 138063.
     */
    public static int computeHash(int taskType, int groupId, int taskId) {
        int hash = taskId;
        String values = String.format("%d%d%d", taskType, groupId, taskId);
        char chars[] = values.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            hash = 31 * hash + chars[i];
        }
        return hash;
    }

    @Override
    public int hashCode() {
        // Computed once from the fields at the time of the first call. Later calls return the
        // cached value.
        if (hashCache == -1) {
            hashCache = computeHash(taskType, groupId, taskId);
        }
        return hashCache;
    }

    @Override
    public String toString() {
        // Object.toString uses the overridden hashCode, so the text ends in the computeHash value
        // in hex.
        return super.toString();
    }

    @Override
    public boolean equals(Object o) {
        return hashCode() == o.hashCode();
    }

    public String toDeleteSql() {
        // Locale.ROOT keeps the digits ASCII whatever the device locale is. The three key values
        // go into the statement as quoted literals.
        return String.format(Locale.ROOT, "delete from %s where %s='%d' and %s='%d' and %s='%d';", TABLE_NAME,
                GROUP_ID, groupId, TASK_ID, taskId, TASK_TYPE, taskType);
    }
}
