/*
 * Wraps android.util.Log so that each call, when enabled, both prints to logcat and appends an
 * entry to a daily file in the Reboot/Logs folder on external storage. Whether anything is logged
 * is decided once, when the class loads, from RebootManager.packageName. Each level method then
 * goes through writeLogFile, which adds the time and the caller chain from getCallerInfo and
 * writes with FileUtils.appendText.
 */
package com.quarinor.rebootsdk.wifi;

import android.os.Environment;
import android.util.Log;

import com.quarinor.rebootsdk.control.RebootManager;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * App调试日志类
 * 封装了Log类,仅当包名含有"qa"时输出日志并写入日志文件
 *
 */
public class LogUtils {

    /**
     * Computed once at class load; every log file is written into this folder.
     */
    private static final String LOG_DIR = Environment.getExternalStorageDirectory().getAbsolutePath()
            + File.separator + "Reboot" + File.separator + "Logs" + File.separator;

    private static boolean DEBUG_ENABLED;

    static {
        // Fixed for the life of the process; a later change to packageName has no effect here.
        DEBUG_ENABLED = RebootManager.packageName.contains("qa");
    }

    /**
     * Error消息打印
     * 执行Log.e()函数并写入日志文件
     */
    public static void error(String tag, String message) {
        // Concatenating with "" turns a null message into the text "null", so null never reaches
        // Log or the file.
        String msg = "" + message;
        if (DEBUG_ENABLED) {
            Log.e(tag, msg);
            writeLogFile(tag, msg, "E");
        }
    }

    /**
     * Debug消息打印
     * 执行Log.d()函数并写入日志文件
     */
    public static void debug(String tag, String message) {
        String msg = "" + message;
        if (DEBUG_ENABLED) {
            Log.d(tag, msg);
            writeLogFile(tag, msg, "D");
        }
    }

    /**
     * Information消息打印
     * 执行Log.i()函数并写入日志文件
     */
    public static void info(String tag, String message) {
        String msg = "" + message;
        if (DEBUG_ENABLED) {
            Log.i(tag, msg);
            writeLogFile(tag, msg, "I");
        }

    }

    /**
     * Warning消息打印
     * 执行Log.w()函数并写入日志文件
     */
    public static void warn(String tag, String message) {
        String msg = "" + message;
        if (DEBUG_ENABLED) {
            Log.w(tag, msg);
            writeLogFile(tag, msg, "W");
        }

    }

    /**
     * Verbose消息打印
     * 执行Log.v()函数并写入日志文件
     */
    public static void verbose(String tag, String message) {
        String msg = "" + message;
        if (DEBUG_ENABLED) {
            Log.v(tag, msg);
            writeLogFile(tag, msg, "V");
        }
    }

    private static void writeLogFile(String tag, String message, String level) {
        File dir = new File(LOG_DIR);
        // The folder is created on demand because FileUtils.appendText does not create parent
        // folders.
        if (!dir.exists()) {
            dir.mkdirs();
        }
        String date = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date());
        // One file per day, named yyyy-MM-dd.log. Since the caller info ends in a space, an entry
        // looks like "14:03:22 MainActivity onCreate 42  D/Net:connected" followed by a blank
        // line.
        FileUtils.appendText(String.format("%s%s.log", LOG_DIR, date),
                String.format("%s %s %s/%s:%s\n\n", new SimpleDateFormat("HH:mm:ss", Locale.getDefault())
                        .format(new Date()), getCallerInfo(), level, tag, message));
    }

    /**
     * 从调用栈中收集调用者的类名、方法名和行号.
     *
     * @return 调用者信息
     */
    private static String getCallerInfo() {
        StackTraceElement[] stackTraceElements = Thread.currentThread().getStackTrace();
        StringBuffer sb = new StringBuffer();
        for (StackTraceElement stackTraceElement : stackTraceElements) {
            String className = stackTraceElement.getClassName();
            // Only frames from com.quarinor.zlapp classes are kept. Every matching frame is
            // appended, so the result lists the whole matching call chain, and it is empty if none
            // match.
            if (className.startsWith("com.quarinor.zlapp")) {
                int lastIndexOf = className.lastIndexOf(".");
                // Only the simple class name after the last dot is kept, so
                // "com.quarinor.zlapp.ui.MainActivity" becomes "MainActivity"; frames whose simple
                // name is LogUtils are then dropped.
                String substring = className.substring(lastIndexOf + 1);
                if (!substring.equalsIgnoreCase("LogUtils")) {
                    sb.append(substring).append(" ").append(stackTraceElement.getMethodName()).append(" ").append(stackTraceElement.getLineNumber()).append(" ");
                }
            }
        }
        return sb.toString();
    }
}
