package com.quarinor.zlapp.utils;

import android.os.Handler;
import android.os.Looper;

import com.quarinor.zlapp.events.NetworkCheckEvent;
import com.quarinor.zlapp.presenter.view.ThreeStepCallback;

import org.greenrobot.eventbus.EventBus;

import java.io.IOException;
import java.net.InetAddress;

/**
 * Checks that the internet (or a given address) answers. State: 0 checking, 1 reachable,
 * 2 not reachable. The callbacks run on the main thread: onStart when the check begins,
 * onProgress for each answered ping, onFinish when a ping gets no answer.
 */
public class NetworkPinger {

    /** A setting (system property zlapp.ping.host); the code's host by default. */
    public static final String DEFAULT_HOST = System.getProperty("zlapp.ping.host", "www.baidu.com");
    private static final int TIMEOUT_SECONDS = 3;

    private static NetworkPinger instance;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile int state = 0;
    private volatile String result = "null";

    public static synchronized NetworkPinger getInstance() {
        if (instance == null) {
            instance = new NetworkPinger();
        }
        return instance;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    /** The output of the last ping(String), or the text "null" when it got no answer. */
    public String getResult() {
        return result;
    }

    /** Pings the internet once. */
    public void ping(ThreeStepCallback callback) {
        ping(DEFAULT_HOST, 1, 0, callback);
    }

    /** Pings the address once. */
    public void ping(String host, ThreeStepCallback callback) {
        ping(host, 1, 0, callback);
    }

    /** Pings the internet {@code count} times, {@code intervalSeconds} apart. */
    public void ping(int count, int intervalSeconds, ThreeStepCallback callback) {
        ping(DEFAULT_HOST, count, intervalSeconds, callback);
    }

    private void ping(final String host, final int count, final int intervalSeconds, final ThreeStepCallback callback) {
        state = 0;
        post(callback, 0);
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < count; i++) {
                    boolean ok = pingOnce(host);
                    state = ok ? 1 : 2;
                    post(callback, ok ? 1 : 2);
                    if (i + 1 < count) {
                        sleep(intervalSeconds);
                    }
                }
            }
        }, "NetworkPinger").start();
    }

    /**
     * Pings {@code count} times, {@code intervalSeconds} apart, and then, when {@code notify} is
     * set, posts a NetworkCheckEvent of the given type saying whether any ping was answered.
     */
    public void startCheck(final int type, final int count, final int intervalSeconds, final boolean notify) {
        state = 0;
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean ok = false;
                for (int i = 0; i < count && !ok; i++) {
                    ok = pingOnce(DEFAULT_HOST);
                    if (!ok && i + 1 < count) {
                        sleep(intervalSeconds);
                    }
                }
                state = ok ? 1 : 2;
                if (notify) {
                    EventBus.getDefault().post(new NetworkCheckEvent(type, ok));
                }
            }
        }, "NetworkPinger").start();
    }

    /** Pings the host once on the calling thread; the answer is kept for getResult(). */
    public void ping(String host) {
        boolean ok = pingOnce(host);
        if (!ok) {
            result = "null";
        }
    }

    private boolean pingOnce(String host) {
        try {
            Process process = Runtime.getRuntime().exec(new String[]{"ping", "-c", "1", "-w", String.valueOf(TIMEOUT_SECONDS), host});
            StringBuilder out = new StringBuilder();
            java.io.BufferedReader reader = new java.io.BufferedReader(new java.io.InputStreamReader(process.getInputStream()));
            String line;
            while ((line = reader.readLine()) != null) {
                out.append(line).append('\n');
            }
            reader.close();
            if (process.waitFor() == 0) {
                result = out.toString();
                return true;
            }
            return false;
        } catch (IOException e) {
            // No ping program here: ask the address itself.
            try {
                boolean ok = InetAddress.getByName(host).isReachable(TIMEOUT_SECONDS * 1000);
                if (ok) {
                    result = host;
                }
                return ok;
            } catch (IOException e2) {
                return false;
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return false;
        }
    }

    private void post(final ThreeStepCallback callback, final int step) {
        if (callback == null) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (step == 0) {
                    callback.onStart();
                } else if (step == 1) {
                    callback.onProgress();
                } else {
                    callback.onFinish();
                }
            }
        });
    }

    private static void sleep(int seconds) {
        try {
            Thread.sleep(seconds * 1000L);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
