package com.quarinor.zlapp.utils;

import android.content.Context;
import android.util.Log;

import com.quarinor.zlapp.ZLApplication;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The app's log: every line goes to logcat; debug, log and record lines are also appended to
 * files/log/zlapp.log in the app's storage, which starts over once it passes MAX_SIZE.
 */
public class FileLogger {

    private static final String DEFAULT_TAG = "ZLApp";
    private static final long MAX_SIZE = 1024 * 1024;

    public static void verbose(String tag, String msg) {
        Log.v(tag(tag), String.valueOf(msg));
    }

    public static void v(String tag, String msg) {
        verbose(tag, msg);
    }

    public static void debug(String tag, String msg) {
        Log.d(tag(tag), String.valueOf(msg));
        write("D", tag, msg);
    }

    public static void log(String tag, String msg) {
        Log.i(tag(tag), String.valueOf(msg));
        write("I", tag, msg);
    }

    /** A line that must stay in the log file (for feedback and tracing reconnects). */
    public static void record(String tag, String msg) {
        Log.w(tag(tag), String.valueOf(msg));
        write("R", tag, msg);
    }

    private static String tag(String tag) {
        return tag == null || tag.isEmpty() ? DEFAULT_TAG : tag;
    }

    /** The log file, or null before the application is up. */
    public static File getLogFile() {
        Context context = ZLApplication.getInstance();
        if (context == null) {
            return null;
        }
        File dir = new File(context.getFilesDir(), "log");
        if (!dir.isDirectory() && !dir.mkdirs()) {
            return null;
        }
        return new File(dir, "zlapp.log");
    }

    private static synchronized void write(String level, String tag, String msg) {
        File file = getLogFile();
        if (file == null) {
            return;
        }
        boolean append = file.length() < MAX_SIZE;
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date());
        try (FileWriter writer = new FileWriter(file, append)) {
            writer.write(time + " " + level + "/" + tag(tag) + ": " + msg + "\n");
        } catch (IOException e) {
            Log.w(DEFAULT_TAG, "log file: " + e);
        }
    }
}
