/*
 * Runs a network speed test as a one-second tick state machine: a Timer posts an empty message
 * each second and the Handler advances whichever TestPoint phase is current. requestServerList
 * fetches candidate servers, startQueryServers pings each one, and selectBestServer picks the
 * lowest mean latency and caches it in preferences; loadCachedServer can restore that choice
 * instead. startTest then runs ping, download and upload in order, each phase starting the next
 * when its window ends. Byte counts and ping replies arrive through the shared TransferListener,
 * and results go to the SpeedTestListener. Replies are matched to the current run by a random
 * "when" token stored on the phase constant.
 */
package com.quarinor.zlapp.utils;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.reflect.TypeToken;
import com.quarinor.cloud.soho.router.R;
import com.quarinor.zlapp.ZLApplication;
import com.quarinor.zlapp.constants.ApiEndpoints;
import com.quarinor.zlapp.models.bussiness.SpeedServerModel;
import com.quarinor.zlapp.net.NetHelper;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.internal.Util;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import okio.BufferedSink;
import okio.Okio;
import okio.Source;

public class SpeedMeasurementTool extends NetHelper {
    /**
     * Separates the four segments of the cached best-server string: timestamp, ping path, download
     * URLs, upload URLs.
     */
    private static final String SEGMENT_SEPARATOR = "@@";
    private static final String ITEM_SEPARATOR = "##";
    /**
     * Static, so shared by all instances; holds only servers with a non-null ping path, and its
     * size is how many distinct hosts onQueryReply waits for.
     */
    public static List<SpeedServerModel.ResponseBean> serverList = new ArrayList<>();
    /**
     * Entries of latencyByHost sorted ascending by mean latency; rebuilt by selectBestServer.
     */
    public static List<Map.Entry<String, Long>> sortedLatencies = new ArrayList<>();
    private static int QUERY_COUNT = 2; // 测速服务器ping次数
    private static int PING_COUNT = 5; // 测速ping次数
    private static int QUERY_SECONDS = 15; // 测速服务器ping时间
    private static int DOWNLOAD_THREADS = 4; // 下载线程数
    private static int DOWNLOAD_SECONDS = 10; // 下载时间
    private static int UPLOAD_THREADS = 32; // 上传线程数
    private static int UPLOAD_SECONDS = 10; // 上传时间
    /**
     * These modes are compared with AppPreferences.getSpeedTestType to choose between
     * server-supplied URLs and the fixed WRONG_* URLs.
     */
    private static int SERVER_MODE_PRIMARY = 50;
    private static int SERVER_MODE_SITE = 51;
    private static int SERVER_MODE_OTHER = 52;
    private static String TEST_SITE_URL = "http://www.abcde.com";
    private static String WRONG_DOWNLOAD_URL = "http://www.wrongdownload.com";
    private static String WRONG_UPLOAD_URL = "http://www.wrongupload.com";
    /**
     * Set when no server list is usable or the first ping window got no reply; with it set,
     * startQueryServers sends no query pings, so the query phase ends only on its timeout.
     */
    public boolean usingFallbackServer = false;
    public Map<String, Long> latencyByHost = new HashMap<>();
    public List<SpeedServerModel.ResponseBean> hostList = new ArrayList<>();
    /**
     * At most one tick task is live; cancelTimer clears it before a new phase schedules another.
     */
    TimerTask timerTask;
    SpeedServerModel.Response response;
    SpeedTestListener listener;
    private TransferListener transferListener;
    /**
     * A TestPoint constant; because enum constants are singletons, its when and time values are
     * shared by every instance of this tool.
     */
    private TestPoint phase;
    /**
     * Starts at -1 and stays at or below zero until a ping reply arrives; the handler decrements
     * it each silent second, so listeners get -2, -3 and so on.
     */
    private long pingDelay = -1;                         // 最优测速延迟时间
    private List<Long> pingSamples = new ArrayList<>();  // ping的延迟采样数据
    /**
     * Random tag attached to download requests so HttpUtils.cancelTag can stop them as a group.
     */
    private int downloadTag;
    /**
     * Per-second byte deltas greater than zero, later averaged into the download result.
     */
    private List<Long> downloadIncrements = new ArrayList<>();
    private List<Long> uploadIncrements = new ArrayList<>();

    /**
     * Query-phase delays per host, keyed by the server string the reply carries.
     */
    private Map<String, List<Long>> serverLatencies = new HashMap<>();
    /**
     * Counts every accepted ping reply, including ones whose delay is 30000 and therefore not
     * sampled; reaching PING_COUNT ends the ping phase early.
     */
    private long pingReceivedCount;
    private List<String> downloadUrls = new ArrayList<>();
    private List<String> uploadUrls = new ArrayList<>();
    private Integer uploadTag;
    private boolean uploadReplaced;
    /**
     * Written by UploadRequestBody.writeTo and by onUploadBytes, read by the handler each tick.
     */
    private volatile int uploadedBytes;
    private long lastUploadedBytes;
    private long downloadedBytes;
    private long lastDownloadedBytes;
    private AsyncTask pingTask;
    private String pingPath;
    /**
     * Each message is one tick; phase decides what the tick does, and listener being null stops
     * all processing.
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (listener == null) {
                return;
            }
            switch (phase) {
                case QUERYSERVER:
                    // time starts at 0 and the first tick fires immediately, so the window closes
                    // on the sixteenth tick, about 15 s in, even if some servers never replied.
                    if (phase.getTime() < QUERY_SECONDS) {
                        phase.setTime(phase.getTime() + 1);
                        listener.onQueryProgress(phase.getTime(), QUERY_SECONDS);
                    } else {
                        cancelTimer();
                        phase = TestPoint.START;
                        selectBestServer();
                    }
                    break;

                case PING:
                    // Ten-tick window for ping replies; while none has arrived, the negative
                    // counter is reported each tick.
                    if (phase.getTime() < 10) {
                        phase.setTime(phase.getTime() + 1);
                        if (pingDelay <= 0) {
                            pingDelay--;
                            listener.onPingDelay(pingDelay);
                            FileLogger.verbose("zj", "pingProgress 11111  delay: " + pingDelay);
                        }
                    } else {
                        // No reply in the window: the first time, switch to the fallback ping URL
                        // and restart the ping phase with a fresh token; a second silent window,
                        // or any window that got a reply, moves on to download.
                        if (pingDelay <= 0) {
                            if (!usingFallbackServer) {
                                usingFallbackServer = true;
                                pingPath = "http://www.qq.com/";    // 测试ping的URL
                                // startPing resets time to 0 right after this.
                                phase.setTime(5);
                                startPing();
                                // Returns without touching the timer, so ticks keep driving the
                                // restarted ping phase.
                                return;
                            }
                            startDownload();
                        } else {
                            startDownload();
                        }
                    }
                    break;
                case DOWNLOAD:
                    if (phase.getTime() < DOWNLOAD_SECONDS) {
                        phase.setTime(phase.getTime() + 1);
                        // Per-tick increment: bytes received since the previous tick.
                        long increment = downloadedBytes - lastDownloadedBytes;
                        lastDownloadedBytes = downloadedBytes;
                        // startDownload sets time to -1, so the first tick moves it to 0 and is
                        // not reported; ticks at 1 to 10 are reported, and the tick that finds
                        // time at 10 ends the phase.
                        if (phase.getTime() > 0) {
                            listener.onDownloadProgress(increment, phase.getTime(), DOWNLOAD_SECONDS);
                            FileLogger.verbose("zj", "Download increment: " + increment);
                        }
                        if (increment > 0) {
                            downloadIncrements.add(increment);
                        }
                        // If nothing has arrived two ticks in, cancel the original requests and
                        // restart DOWNLOAD_THREADS requests on the built-in download URL under a
                        // new tag. time reaches 2 only once per phase, so this runs at most once.
                        if (phase.getTime() == 2 && downloadedBytes <= 0) {
                            FileLogger.verbose("zj", "Download url changed!");
                            HttpUtils.cancelTag(downloadTag);
                            HttpUtils.setMaxRequestsPerHost(40);
                            downloadTag = new Random().nextInt(1000);
                            for (int i = 0; i < DOWNLOAD_THREADS; i++) {
                                HttpUtils.downloadForSpeed(ApiEndpoints.speedtestDownloadUrl, downloadTag, transferListener);
                                UMengUtils.logEvent(ZLApplication.getInstance(), "QUARINOR_SPEED_TEST_SERVER_REPLACED_DOWNLOAD");
                            }
                        }
                    } else {
                        // 下载完毕，上传测试
                        phase = TestPoint.START;
                        // The reported value is the trimmed mean of per-second byte deltas from
                        // averageLatency.
                        listener.onDownloadResult(averageLatency(downloadIncrements));
                        HttpUtils.cancelTag(downloadTag);
                        startUpload();
                    }
                    break;
                case UPLOAD:
                    if (phase.getTime() < UPLOAD_SECONDS) {
                        phase.setTime(phase.getTime() + 1);
                        long increment = uploadedBytes - lastUploadedBytes;
                        lastUploadedBytes = uploadedBytes;
                        if (phase.getTime() > 0) {
                            listener.onUploadProgress(increment, phase.getTime(), UPLOAD_SECONDS);
                        }
                        if (increment > 0) {
                            uploadIncrements.add(increment);
                        }
                        // Same stall check as download, but uploadReplaced limits it to once, and
                        // time is reset to -1 so the replacement gets a full window.
                        if (phase.getTime() == 2 && uploadedBytes <= 0 && !uploadReplaced) {
                            uploadReplaced = true;
                            HttpUtils.cancelTag(uploadTag);
                            phase.setTime(-1);
                            uploadTag = new Random().nextInt(1000);
                            HttpUtils.setMaxRequestsPerHost(8);
                            Request request = null;
                            // Queues UPLOAD_THREADS bodies to the built-in upload endpoint under
                            // the new tag; each body counts its own bytes while phase is UPLOAD.
                            for (int i = 0; i < UPLOAD_THREADS; i++) {
                                try {
                                    request = new Request.Builder()
                                            .url("http://app.speedtest.example/Service/Speed/selfPost")
                                            .post(new UploadRequestBody())
                                            .tag(uploadTag)
                                            .build();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                HttpUtils.enqueueAndDiscard(request);
                                UMengUtils.logEvent(ZLApplication.getInstance(), "QUARINOR_SPEED_TEST_SERVER_REPLACED_UPLOAD");
                            }
                            FileLogger.verbose("zj", "upload url change to : http://app.speedtest.example/Service/Speed/selfPost");
                        }
                    } else {
                        // 上传测试完毕
                        usingFallbackServer = false;
                        phase = TestPoint.START;
                        cancelTimer();
                        listener.onUploadResult(averageLatency(uploadIncrements));
                        HttpUtils.cancelTag(uploadTag);
                    }
                    break;
                default:
                    break;
            }
        }

    };
    Timer timer;

    public SpeedMeasurementTool(SpeedTestListener listener) {
        this.listener = listener;
        this.timer = new Timer();
        // Callbacks are synchronized on this listener object, so concurrent transfer threads do
        // not interleave their updates to the counters.
        this.transferListener = new TransferListener() {

            @Override
            public synchronized void onDownloadBytes(long read, int idx) {
                downloadedBytes += read;
            }

            @Override
            public synchronized void onUploadBytes(long written) {
                uploadedBytes += written;
            }

            @Override
            public synchronized void onPingReply(int when, String server, long delay, int packets) {
                // Drops replies from any other phase or an earlier ping round, since each round
                // draws a new when token.
                if (phase == TestPoint.PING && phase.getWhen() == when) {
                    if (delay != 30000) {
                        pingDelay = delay;
                        pingSamples.add(delay);
                        SpeedMeasurementTool.this.listener.onPingDelay(delay);
                        FileLogger.verbose("zj", "pingProgress 22222  length: " + delay);
                    }
                    pingReceivedCount++;
                    if (pingReceivedCount == PING_COUNT) {
                        startDownload();
                    }
                }
            }

            @Override
            public synchronized void onQueryReply(int when, String server, long delay, int packets) {
                // Ignores replies carrying a token from an earlier query run.
                if (phase.when != when) return;

                boolean enough = true;

                if (serverLatencies.containsKey(server)) {
                    serverLatencies.get(server).add(delay);
                } else {
                    List<Long> latency = new ArrayList<>();
                    latency.add(delay);
                    serverLatencies.put(server, latency);
                }

                Log.e("queryClosestServer", "" + serverLatencies.size() + serverList.size());
                // Waits until every server in serverList has answered at least once before
                // checking counts.
                if (serverLatencies.size() != serverList.size()) return;

                for (String host : serverLatencies.keySet()) {
                    List<Long> latencies = serverLatencies.get(host);
                    // Finishes early only when every host has exactly QUERY_COUNT samples; with 3
                    // servers and QUERY_COUNT 2 that is the sixth reply, well before the 15 s
                    // timeout.
                    if (latencies.size() != QUERY_COUNT) {
                        enough = false;
                        break;
                    }
                }

                if (enough) {
                    //测速服务器延迟测速完毕
                    cancelTimer();
                    phase = TestPoint.START;
                    selectBestServer();
                }
            }

        };

    }

    /**
     * Copies and sorts so the caller's list is untouched; with more than three samples the largest
     * is dropped, then an integer mean is taken. Example: 5, 1, 9, 3 sorts to 1, 3, 5, 9, drops 9,
     * and gives (1+3+5)/3 = 3. Empty input gives 0.
     */
    private long averageLatency(List<Long> increments) {
        List<Long> latencyList = new ArrayList<>();
        latencyList.addAll(increments);
        Collections.sort(latencyList);
        if(latencyList.size() < 1){
            return 0;
        }

        // 数据多于3个时去除最大值
        if(latencyList.size() > 3){
            latencyList.remove(latencyList.size() - 1);
        }
        long sum = 0;
        for(long i : latencyList) {
            sum += i;
        }
        return sum / latencyList.size();
    }

    /**
     * Averages each host's query delays, records them in latencyByHost (never cleared, so earlier
     * hosts remain) and keeps the lowest. The strict comparison means a tie keeps the host seen
     * first in HashMap iteration order.
     */
    private void selectBestServer() {
        long bestLatency = Long.MAX_VALUE;
        String bestServer = "";
        for (String host : serverLatencies.keySet()) {
            List<Long> latencies = serverLatencies.get(host);
            long sum = 0;
            for (int i = 0; i < latencies.size(); i++) {
                sum += latencies.get(i);
            }
            if (latencies.size() > 0) {
                long latency = sum / latencies.size();
                latencyByHost.put(host, latency);
                if (bestLatency > latency) {
                    bestLatency = latency;
                    bestServer = host;
                }
            }
        }

        sortedLatencies = new ArrayList<>(latencyByHost.entrySet());
        sortLatencies();
        // 选择最优测速服务器
        if (TextUtils.isEmpty(bestServer)) {
            if (serverList.size() > 0) {
                pingPath = serverList.get(0).getPingPath();
                if (SERVER_MODE_PRIMARY == AppPreferences.getInstance().getSpeedTestType()) {
                    downloadUrls = serverList.get(0).getDownloadPathList();
                    uploadUrls = serverList.get(0).getUploadPathList();
                } else {
                    downloadUrls = Collections.singletonList(WRONG_DOWNLOAD_URL);
                    uploadUrls = Collections.singletonList(WRONG_UPLOAD_URL);
                }
                listener.onStateChanged(true, -1);
            } else {
                // 测速服务器为空的情况
                usingFallbackServer = true;
                pingPath = "http://www.qq.com/";

                if (SERVER_MODE_PRIMARY == AppPreferences.getInstance().getSpeedTestType()) {
                    String downUrl = ApiEndpoints.speedtestDownloadUrl;
                    downloadUrls = Collections.singletonList(downUrl);
                    String upUrl = "http://app.speedtest.example/Service/Speed/selfPost";
                    uploadUrls = Collections.singletonList(upUrl);
                } else {
                    downloadUrls = Collections.singletonList(WRONG_DOWNLOAD_URL);
                    uploadUrls = Collections.singletonList(WRONG_UPLOAD_URL);
                }
                listener.onStateChanged(true, -1);
            }

        } else {
            // The best host is matched against ping paths, so the server string a query reply
            // carries must equal the item's ping path for its URLs to be used.
            for (SpeedServerModel.ResponseBean item : serverList) {
                if (bestServer.equals(item.getPingPath())) {
                    pingPath = bestServer;
                    if (SERVER_MODE_PRIMARY == AppPreferences.getInstance().getSpeedTestType()) {
                        downloadUrls = item.getDownloadPathList();
                        uploadUrls = item.getUploadPathList();
                    }
                    // The cache string is built from whatever downloadUrls and uploadUrls hold at
                    // this point, timestamped so loadCachedServer can age it out.
                    StringBuilder sb = new StringBuilder(System.currentTimeMillis() + "");
                    sb.append(SEGMENT_SEPARATOR).append(pingPath).append(SEGMENT_SEPARATOR);
                    for (int i = 0; i < downloadUrls.size(); i++) {
                        if (i != 0) {
                            sb.append(ITEM_SEPARATOR);
                        }
                        sb.append(downloadUrls.get(i));
                    }

                    sb.append(SEGMENT_SEPARATOR);
                    for (int i = 0; i < uploadUrls.size(); i++) {
                        if (i != 0) {
                            sb.append(ITEM_SEPARATOR);
                        }
                        sb.append(uploadUrls.get(i));
                    }

                    AppPreferences.getInstance().setBestSpeedServer(sb.toString());
                    // In site mode the real URLs are cached first and only then replaced by the
                    // fixed WRONG_* URLs for this run.
                    if (SERVER_MODE_SITE == AppPreferences.getInstance().getSpeedTestType()) {
                        downloadUrls = Collections.singletonList(WRONG_DOWNLOAD_URL);
                        uploadUrls = Collections.singletonList(WRONG_UPLOAD_URL);

                    }
                }
            }
            listener.onStateChanged(true, -1);
        }
    }

    /**
     * Upload phase: time -1 gives one unreported warm-up tick, as in download.
     */
    private void startUpload() {
        listener.onDownloadStart();
        phase = TestPoint.UPLOAD;

        phase.setTime(-1);
        uploadTag = new Random().nextInt(1000);
        uploadReplaced = false;
        HttpUtils.setMaxRequestsPerHost(8);
        // UPLOAD_THREADS is split across URLs by integer division: 2 URLs get 16 requests each,
        // while more than 32 URLs get none. size must be non-zero.
        int size = uploadUrls.size();
        Request request;
        Log.e("doUpload", "" + uploadUrls);
        for (String item : uploadUrls) {
            for (int i = 0; i < UPLOAD_THREADS / size; i++) {
                request = null;
                try {
                    request = new Request.Builder()
                            .url(item)
                            .post(new UploadRequestBody())
                            .tag(uploadTag)
                            .build();
                } catch (Exception e) {
                    // A URL that Request.Builder rejects is skipped rather than queued as null.
                    continue;
                }
                FileLogger.verbose("zj", "Upload url: " + item);
                HttpUtils.enqueueAndDiscard(request);
            }
        }
    }

    /**
     * Integer mean of the accepted ping delays; 0 when no reply was sampled.
     */
    private void reportPing() {
        if (pingSamples.size() > 0) {
            long sum = 0;
            for (long sample : pingSamples) {
                sum += sample;
            }
            listener.onPingResult(sum / pingSamples.size());
        } else {
            listener.onPingResult(0);
        }
    }

    /**
     * Entered from the handler, from the PING_COUNT-th reply or from pingHost; it first publishes
     * the ping result, then raises the per-host request limit so DOWNLOAD_THREADS requests per URL
     * can run in parallel.
     */
    private void startDownload() {
        reportPing();
        HttpUtils.setMaxRequestsPerHost(40);
        listener.onPingStart();
        phase = TestPoint.DOWNLOAD;

        phase.setTime(-1);
        downloadTag = new Random().nextInt(1000);
        for (String item : downloadUrls) {
            for (int i = 0; i < DOWNLOAD_THREADS; i++) {
                HttpUtils.downloadForSpeed(item, downloadTag, transferListener);
            }
        }
        Log.e("doDownload", "" + downloadUrls);
    }

    /**
     * Query phase: clears previous samples and either pings each listed server QUERY_COUNT times
     * or, with no usable list, sets the built-in URLs up front. The tick task still runs, so
     * without pings the phase ends at its 15 s timeout and selectBestServer falls back again.
     */
    public void startQueryServers() {
        serverLatencies.clear();
        serverList.clear();
        List<SpeedServerModel.ResponseBean> modelData = null;
        if (response != null) {
            modelData = response.getHostList();
            hostList = modelData;
        }
        if (modelData == null || modelData.isEmpty()) {
            UMengUtils.logEvent(ZLApplication.getInstance(), "LOCAL_QUARINOR_SPEED_TEST_SERVER_GET");
            usingFallbackServer = true;
            pingPath = "http://www.qq.com/";    // 测试ping的URL

            if (SERVER_MODE_PRIMARY == AppPreferences.getInstance().getSpeedTestType()) {
                String downUrl = ApiEndpoints.speedtestDownloadUrl;
                downloadUrls = Collections.singletonList(downUrl);
                String upUrl = "http://app.speedtest.example/Service/Speed/selfPost";
                uploadUrls = Collections.singletonList(upUrl);
            } else {
                downloadUrls = Collections.singletonList(WRONG_DOWNLOAD_URL);
                uploadUrls = Collections.singletonList(WRONG_UPLOAD_URL);
            }
            listener.onStateChanged(true, -1);
        }

        cancelTimer();
        phase = TestPoint.QUERYSERVER;
        if (timer == null) {
            timer = new Timer();
        }
        // Ticks start immediately and repeat every 1000 ms; a fresh random token tags this run's
        // replies.
        timer.scheduleAtFixedRate(timerTask = new TimerTask() {
            @Override
            public void run() {
                handler.sendEmptyMessage(0);
            }
        }, 0, 1000);
        phase.setWhen(new Random().nextInt(1000));
        phase.setTime(0);
        if (!usingFallbackServer) {
            UMengUtils.logEvent(ZLApplication.getInstance(), "LOCAL_SPEED_TEST_SERVER_GET");
            // Reaching here with the flag false means modelData was non-empty above, so it is not
            // null.
            int size = modelData.size();
            for (int i = 0; i < size; i++) {
                SpeedServerModel.ResponseBean item = modelData.get(i);
                if (item == null || item.getPingPath() == null) {
                    continue;
                }
                serverList.add(item);
                for (int j = 0; j < QUERY_COUNT; j++) {
                    HttpUtils.pingUrl(item.getPingPath(), System.currentTimeMillis(), phase.when, 1,transferListener);
                }
            }
        }
    }

    /**
     * Fills the URL lists in place with images of increasing size under speedtestBaseUrl, plus one
     * upload endpoint and a latency file for ping.
     */
    private void useDefaultTestUrls() {
        downloadUrls.clear();
        uploadUrls.clear();
        pingPath = ApiEndpoints.speedtestBaseUrl + "latency.txt";
        int[] downloadPics = new int[]{350, 500, 750, 1000, 1500, 2000, 2500, 3000, 3500, 4000};
        for (int item : downloadPics) {
            downloadUrls.add(ApiEndpoints.speedtestBaseUrl + "random" + item + "x" + item + ".jpg");
        }
        uploadUrls.add(ApiEndpoints.speedtestBaseUrl + "upload.php");
    }

    /**
     * Clears earlier samples and draws a new token, so replies to a previous round are ignored.
     */
    private void startPing() {
        pingSamples.clear();
        int when = new Random().nextInt(1000);
        phase = TestPoint.PING;
        phase.setWhen(when);
        phase.setTime(0);
        pingRound(0, when);
    }

    /**
     * Sends one ping per second through the handler until PING_COUNT are sent: with 5 that is at
     * 0, 1, 2, 3 and 4 s, all with the same token.
     */
    private void pingRound(final int round, final int when) {
        if (round < PING_COUNT) {
            FileLogger.verbose("zj", "Ping URL: " + pingPath);
            HttpUtils.pingUrl(pingPath, System.currentTimeMillis(), when, 2, transferListener);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    pingRound(round + 1, when);
                }
            }, 1000L);
        }
    }

    /**
     * Alternative ping using the system ping command on a background task; a still-running earlier
     * task is cancelled first, and completion always starts the download.
     */
    private void pingHost(final String host) {
        if (pingTask != null && pingTask.getStatus() == AsyncTask.Status.RUNNING) {
            pingTask.cancel(true);
        }
        phase = TestPoint.PING;
        pingTask = new AsyncTask<String, Integer, Integer>() {
            @Override
            protected void onPreExecute() {

            }

            @Override
            protected Integer doInBackground(String... params) {
                Integer result = 0;
                try {
                    Process process = Runtime.getRuntime().exec(String.format("ping -c %d -w 10 %s", PING_COUNT, params[0]));
                    BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
                    while (!isCancelled()) {
                        final String line = reader.readLine();
                        if (line == null) break;
                        if (line.contains("avg")) {
                            // For a summary like "rtt min/avg/max/mdev = 10.1/12.3/15.0/1.2 ms",
                            // the first slash at index 20 or later is the one after the min value,
                            // so the text up to the next dot, 12, is published.
                            int i = line.indexOf("/", 20);
                            String avg = line.substring(i + 1, line.indexOf(".", i));
                            result = 10;
                            publishProgress(Integer.valueOf(avg));
                        } else if (line.contains("icmp_seq")) {
                            int start = line.indexOf("time=");
                            int end = line.lastIndexOf(' ');
                            if (start > 0) {
                                publishProgress(Integer.valueOf(line.substring(start + 5, end + 1)));
                            }
                            result = 10;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return result;
            }

            @Override
            protected void onProgressUpdate(Integer... values) {
                if (listener != null) {
                    listener.onPingDelay(values[0]);
                }
            }

            @Override
            protected void onPostExecute(Integer integer) {
                startDownload();
            }
        }.execute(host);
    }

    /**
     * Resets counters and flags, starts the one-second ticks and begins the ping phase. pingPath
     * and the URL lists must already be set by selectBestServer, loadCachedServer or the setters.
     */
    public void startTest() {
        cancelTimer();
        phase = TestPoint.START;

        pingDelay = -1;
        pingReceivedCount = 0;
        downloadedBytes = 0;
        lastDownloadedBytes = 0;
        uploadedBytes = 0;
        lastUploadedBytes = 0;
        usingFallbackServer = false;

        downloadIncrements.clear();
        uploadIncrements.clear();

        if (timer == null) {
            timer = new Timer();
        }
        timer.scheduleAtFixedRate(timerTask = new TimerTask() {
            @Override
            public void run() {
                handler.sendEmptyMessage(0);
            }
        }, 0, 1000);
        listener.onReset();
        startPing();
    }

    /**
     * Stops only the current task; the Timer and its thread stay for reuse, while stopTest also
     * cancels the Timer, which is why the start methods recreate it.
     */
    private void cancelTimer() {
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
    }

    /**
     * Accepts the cached server only when all four segments are non-empty and the timestamp is not
     * in the future and at most 4 h old (14,400,000 ms). String.split drops trailing empty
     * strings, so a value ending in an empty upload segment yields 3 segments and is rejected.
     */
    public boolean loadCachedServer() {
        boolean isLoadSuccess = false;
        String cachedServer = AppPreferences.getInstance().getBestSpeedServer();
        String[] segments = cachedServer.split(SEGMENT_SEPARATOR);
        if (segments.length != 4) {
            isLoadSuccess = false;
        } else if (TextUtils.isEmpty(segments[0]) || TextUtils.isEmpty(segments[1]) || TextUtils.isEmpty(segments[2])
                || TextUtils.isEmpty(segments[3])) {
            isLoadSuccess = false;
        } else {
            long currentTime = System.currentTimeMillis();
            try {
                // A non-numeric timestamp makes parseLong throw, which is treated as a failed
                // load.
                if (currentTime - Long.parseLong(segments[0]) <= 4 * 60 * 60 * 1000L
                        && currentTime >= Long.parseLong(segments[0])) {
                    isLoadSuccess = true;
                }
            } catch (Exception e) {
                isLoadSuccess = false;
                return isLoadSuccess;
            }
        }
        if (isLoadSuccess) {
            pingPath = segments[1];
            if (SERVER_MODE_PRIMARY == AppPreferences.getInstance().getSpeedTestType()) {
                // Arrays.asList returns fixed-size lists.
                downloadUrls = Arrays.asList(segments[2].split(ITEM_SEPARATOR));
                uploadUrls = Arrays.asList(segments[3].split(ITEM_SEPARATOR));
            } else {
                downloadUrls = Collections.singletonList(WRONG_DOWNLOAD_URL);
                uploadUrls = Collections.singletonList(WRONG_UPLOAD_URL);
            }

        }
        return isLoadSuccess;
    }

    /**
     * Cancels ticks, the Timer itself and the requests of whichever transfer phase is running,
     * then lowers the per-host request limit to 5.
     */
    public void stopTest() {
        cancelTimer();
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (phase == TestPoint.DOWNLOAD) {
            HttpUtils.cancelTag(downloadTag);
        } else if (phase == TestPoint.UPLOAD) {
            HttpUtils.cancelTag(uploadTag);
        }
        phase = TestPoint.START;
        HttpUtils.setMaxRequestsPerHost(5);
    }

    /**
     * 获取测速服务器列表
     */
    public void requestServerList() {
        UMengUtils.logEvent(ZLApplication.getInstance(), "SPEED_TEST_SITE_GET");

        String requestUrl = "https://api.router.example/Service/App/getSpeedtestSrv";
        if (SERVER_MODE_SITE == AppPreferences.getInstance().getSpeedTestType()) {
            requestUrl = TEST_SITE_URL;
        }
        String requestParams = SpeedServerModel.getRequestParamsString();
        HttpUtils.getUrlWithQuery(requestUrl, requestParams, new HttpUtils.ResultCallback() {
            @Override
            public void onSuccess(String response) {
                if (response != null && isJsonLegal(response)) {
                    SpeedServerModel.Response responseBean = GsonUtils.fromJson(response, new TypeToken<SpeedServerModel.Response>() {
                    });

                    // Only a parsed response with error code 0 is kept as the server list source.
                    if (responseBean != null && responseBean.getErrCode() == 0) {
                        SpeedMeasurementTool.this.response = responseBean;
                        UMengUtils.logEvent(ZLApplication.getInstance(), "SPEED_TEST_SITE_SUCCESS");
                        startQueryServers();
                        return;
                    }
                }
                UMengUtils.logEvent(ZLApplication.getInstance(), "SPEED_TEST_SITE_FAIL");
                listener.onStateChanged(true, R.string.not_find_speed_station);
                startQueryServers();
            }

            @Override
            public void onFail(String errMsg) {
                UMengUtils.logEvent(ZLApplication.getInstance(), "SPEED_TEST_SITE_FAIL");
                listener.onStateChanged(true, R.string.feedback_network_unavailable);
                startQueryServers();
            }

            @Override
            public void onTimeout() {
                UMengUtils.logEvent(ZLApplication.getInstance(), "SPEED_TEST_SITE_FAIL");
                listener.onStateChanged(true, R.string.net_timeout);
                startQueryServers();
            }
        });
    }

    /**
     * Sorts the shared static list ascending by mean latency.
     */
    public void sortLatencies() {
        Collections.sort(sortedLatencies, new Comparator<Map.Entry<String, Long>>() {
            @Override
            public int compare(Map.Entry<String, Long> map1, Map.Entry<String, Long> map2) {
                return ((map1.getValue()).compareTo(map2.getValue()));
            }
        });
    }

    public void setPingPath(String path) {
        this.pingPath = path;
    }

    public void setUploadUrls(List<String> uploadUrls){
        this.uploadUrls = uploadUrls;
    }

    public void setDownloadUrls(List<String> downloadUrls){
        this.downloadUrls = downloadUrls;
    }

    /**
     * Callbacks from HttpUtils transfers: byte counts for download and upload, and ping replies
     * tagged with the token and round-trip delay.
     */
    public interface TransferListener {

        public void onDownloadBytes(long read, int idx);

        public void onUploadBytes(long written);

        public void onPingReply(int when, String server, long delay, int packets);

        public void onQueryReply(int when, String server, long delay, int packets);

    }

    /**
     * Every callback is a no-op by default, so a subclass overrides only what it shows.
     * onStateChanged receives -1 or a string resource id.
     */
    public abstract static class SpeedTestListener {
        public void onStateChanged(boolean isFailed, int errorMsg) {

        }

        public void onQueryProgress(int time, int remains) {

        }

        public void onPingDelay(long delay) {

        }

        public void onReset() {

        }

        public void onPingResult(long avgDelay) {

        }

        public void onDownloadStart() {

        }

        public void onPingStart() {

        }

        public void onDownloadProgress(long bytes, int time, int total) {

        }

        public void onDownloadResult(long avgSpeed) {

        }

        public void onUploadProgress(long bytes, int time, int total) {

        }

        public void onUploadResult(long avgSpeed) {

        }
    }

    /**
     * Each constant carries a mutable token (when) and a tick counter (time) that the phase
     * methods set on entry and the handler advances.
     */
    enum TestPoint {
        START, QUERYSERVER, PING, DOWNLOAD, UPLOAD;
        private int when;
        private int time;

        TestPoint() {
        }

        TestPoint(int when, int time) {
            this.when = when;
            this.time = time;
        }

        public long getWhen() {
            return when;
        }

        public void setWhen(int when) {
            this.when = when;
        }

        public int getTime() {
            return time;
        }

        public void setTime(int time) {
            this.time = time;
        }
    }

    /**
     * Upload body that streams the same in-memory block repeatedly and adds to uploadedBytes
     * itself, so upload progress needs no callback.
     */
    public class UploadRequestBody extends RequestBody {
        byte[] payload;
        File file;
        private long payloadLength;
        private Source source = null;

        public UploadRequestBody() {
            // Starting from "9" and appending the builder to itself 13 times doubles it to 2^13 =
            // 8192 characters, which is 8192 bytes in UTF-8.
            StringBuilder sb = new StringBuilder(9 + "");
            for (int i = 1; i <= 13; i++) {
                sb.append(sb);
            }
            try {
                payload = sb.toString().getBytes("utf-8");
                payloadLength = payload.length;
            } catch (Exception e) {
                if (payload != null) {
                    payloadLength = payload.length;
                } else {
                    payloadLength = 0;
                }
            }
            // The declared length is the block written 1024 times: 8192 × 1024 = 8,388,608 bytes.
            payloadLength = payloadLength * 1024;
        }

        /**
         * Takes only the length from the file.
         */
        public UploadRequestBody(File file) {
            this.file = file;
            payloadLength = file.length();
        }

        @Override
        public long contentLength() {
            return payloadLength;
        }

        @Override
        public MediaType contentType() {
            return MediaType.parse("application/octet-stream");
        }

        @Override
        public void writeTo(BufferedSink sink) throws IOException {
            try {
                // Writes the block up to 1024 times in 8192-byte reads, stopping early once the
                // phase leaves UPLOAD, so a stopped or finished test ends the body sooner.
                for (int i = 0; i < 1024; i++) {
                    if (phase != TestPoint.UPLOAD) {
                        break;
                    }
                    source = Okio.source(new ByteArrayInputStream(payload));
                    long read;
                    while ((read = source.read(sink.buffer(), 8192)) != -1) {
                        uploadedBytes += read;
                        sink.flush();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                Util.closeQuietly(source);
            }
        }
    }
}
