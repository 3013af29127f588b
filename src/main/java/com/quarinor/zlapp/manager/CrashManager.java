/*
 * Keeps the app running after uncaught exceptions by handing them to one callback. install posts a
 * runnable that runs a nested Looper.loop on the main thread inside a catch loop, and replaces the
 * process-wide default handler for other threads. uninstall restores the saved handler and posts a
 * QuitCockroachException that ends the nested loop. The installed flag and synchronized methods
 * make repeated calls do nothing.
 */
package com.quarinor.zlapp.manager;

import android.os.Handler;
import android.os.Looper;

/**
 * 崩溃管理<br>
 * Crash管理
 */
public final class CrashManager {
    private static boolean installed;
    private static Thread.UncaughtExceptionHandler defaultHandler;
    private static CrashCallback callback;

    private CrashManager() {
    }

    public static synchronized void install(CrashCallback crashCallback) {
        if (!installed) {
            installed = true;
            callback = crashCallback;
            final Handler crashHandler = new Handler(Looper.getMainLooper());
            crashHandler.post(() -> {
                while (true) {
                    try {
                        Looper.loop();
                    } catch (Throwable e) {
                        // Only the exception posted by uninstall leaves the catch loop, handing
                        // the main thread back to its outer Looper.loop; every other throwable is
                        // reported and the loop restarts.
                        if (e instanceof QuitCockroachException) {
                            return;
                        }

                        if (callback != null) {
                            callback.onCrash(Looper.getMainLooper().getThread(), e);
                        }
                    }
                }
            });

            // The previous handler is saved so uninstall can put it back; while installed, other
            // threads' exceptions reach only the callback.
            defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler((t, e) -> {
                if (callback != null) {
                    callback.onCrash(t, e);
                }
            });

        }
    }

    public static synchronized void uninstall() {
        if (installed) {
            installed = false;
            callback = null;
            Thread.setDefaultUncaughtExceptionHandler(defaultHandler);
            Handler crashHandler = new Handler(Looper.getMainLooper());
            crashHandler.post(() -> {
                throw new QuitCockroachException("Quit Cockroach.....");
            });
        }
    }

    public interface CrashCallback {
        void onCrash(Thread t, Throwable e);
    }

    static final class QuitCockroachException extends RuntimeException {
        public QuitCockroachException(String message) {
            super(message);
        }
    }
}
