/*
 * Runs a network speed test screen: it fetches a list of test servers, then measures latency,
 * download and upload, and shows the results on a gauge and three result views. A
 * SpeedMeasurementTool created in bindViews does the measuring and reports each stage back through
 * speedTestListener, which updates the views and the shared state. The start button's tag, the
 * idle flag and testStarted decide what a click on the start button does. The gauge slides up by
 * translationOffset once results are shown, and it slides back down before a new run. A
 * HostSelectEvent received over EventBus retargets the tool to another server.
 */
package com.quarinor.zlapp.fragments;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quarinor.cloud.soho.router.R;
import com.quarinor.zlapp.ZLApplication;
import com.quarinor.zlapp.base.BaseFragment;
import com.quarinor.zlapp.configs.RouterSession;
import com.quarinor.zlapp.events.HostSelectEvent;
import com.quarinor.zlapp.manager.DialogManager;
import com.quarinor.zlapp.models.bussiness.SpeedServerModel;
import com.quarinor.zlapp.models.custom.BundleObj;
import com.quarinor.zlapp.models.scores.ModuleInfo;
import com.quarinor.zlapp.utils.DeviceUtils;
import com.quarinor.zlapp.utils.FileLogger;
import com.quarinor.zlapp.utils.FragmentStackUtils;
import com.quarinor.zlapp.utils.NetworkHelper;
import com.quarinor.zlapp.utils.PointUploader;
import com.quarinor.zlapp.utils.SpeedMeasurementTool;
import com.quarinor.zlapp.utils.UMengUtils;
import com.quarinor.zlapp.views.ConfirmDialog2;
import com.quarinor.zlapp.views.SettingBar;
import com.quarinor.zlapp.views.SpeedInstrumentView;
import com.quarinor.zlapp.views.TestSpeedView;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Fragment implementation for speed measurement test.
 */
public class SpeedMeasurementFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Bytes per second divided by this value give megabits per second, since 131072 = 1024 * 1024
     * / 8; for example, 1310720 B/s becomes 10.0.
     */
    private static final int BYTES_PER_MEGABIT = 131072;
    /**
     * whether the current test run succeeded
     */
    public static boolean speedTestSuccess = true;
    private SettingBar hostSelectBar;
    private LinearLayout speedTipLayout;
    private BundleObj bundleObj;
    /**
     * Ping path from the last HostSelectEvent, handed to speedTool.setPingPath.
     */
    private String selectedHost;
    /**
     * Filled from the event's download URL list and passed to setDownloadUrls, despite the name.
     */
    private List<String> pingAddresses;
    private List<String> uploadAddresses;
    /**
     * True from a start click until a cancel; animation end callbacks check it so that a cancel
     * during the 500 ms slide stops the test from starting or the host bar from showing.
     */
    private boolean testStarted;
    TestSpeedView latencyView;
    TestSpeedView uploadView;
    TestSpeedView downloadView;
    SpeedInstrumentView speedInstrument;
    RelativeLayout actionBar;
    TextView networkSpeedText;
    TextView tipText;
    TextView percentageText;
    ProgressBar progressBar;
    Button startButton;
    Button cancelButton;
    View testParamsView;

    /**
     * speed test helper class.
     */
    private SpeedMeasurementTool speedTool;
    /**
     * Length in milliseconds of every gauge slide animation.
     */
    private final int animationDuration = 500;
    /**
     * Vertical shift of the gauge, in pixels, while results are on show; the slides run between 0
     * and this value.
     */
    private final float translationOffset = -35;
    /**
     * Last measured download rate in bytes per second; onUploadResult reads it to build the
     * bandwidth text, so it must be set before that callback runs.
     */
    long downloadSpeed = 0;
    /**
     * False until the first upload result arrives; it chooses between first-run and repeat-run
     * analytics event names.
     */
    private boolean hasCompletedTest = false;
    /**
     * Server number shown in the host bar and passed to SelectHostFragment under the key
     * "hostSelect".
     */
    private int selectedHostIndex = 1;
    private List<Map.Entry<String, Long>> pingResults = new ArrayList<>();
    private List<SpeedServerModel.ResponseBean> serverList = new ArrayList<>();
    /**
     * Non-null only after a completed test has created it; the cancel branch uses that to decide
     * whether to re-raise the gauge.
     */
    private ObjectAnimator instrumentAnimator;
    /**
     * Receives every stage of a run from speedTool. Only onStateChanged, onPingStart and
     * onPingDelay post their work to the UI thread; the other callbacks touch views directly, so
     * they must arrive on the main thread.
     */
    SpeedMeasurementTool.SpeedTestListener speedTestListener = new SpeedMeasurementTool.SpeedTestListener() {

        @Override
        public void onStateChanged(final boolean success, final int errCode) {
            // The tool can report after the fragment has left its activity; the check skips the UI
            // update in that case.
            if (null != getActivity()) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        tipText.setVisibility(View.GONE);
                        percentageText.setVisibility(View.GONE);
                        progressBar.setVisibility(View.GONE);
                        // Tag 1 makes the next start click run the test, and tag 2 makes it fetch
                        // the server list again (see the ts_start_test branch of onClick).
                        if (success) {
                            cancelButton.setVisibility(View.GONE);
                            startButton.setVisibility(View.VISIBLE);
                            startButton.setText(R.string.start_test);
                            startButton.setTag(1);
                        } else {
                            DeviceUtils.showToast(getActivity(), errCode);
                            cancelButton.setVisibility(View.GONE);
                            startButton.setVisibility(View.VISIBLE);
                            startButton.setText(R.string.try_find);
                            startButton.setTag(2);
                        }
                    }
                });
            }
        }

        @Override
        public void onQueryProgress(int progress, int total) {
            // Progress is capped at total, and total must be positive because it is the divisor;
            // for example, progress 3 of total 4 shows "75%".
            progressBar.setMax(total);
            int current = progress > total ? total : progress;
            progressBar.setProgress(current);
            percentageText.setText((100 * current / total) + "%");

        }

        @Override
        public void onReset() {
            tipText.setVisibility(View.GONE);
            cancelButton.setVisibility(View.VISIBLE);
            startButton.setVisibility(View.GONE);
            cancelButton.setVisibility(View.VISIBLE);
            testParamsView.setVisibility(View.VISIBLE);
            latencyView.startLoading();
        }

        @Override
        public void onDownloadStart() {
            uploadView.startLoading();
        }

        @Override
        public void onPingStart() {
            // Ping has ended, so the latency view stops loading, the download view starts, and the
            // gauge goes back to zero.
            if (null != getActivity()) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        latencyView.finishMeasure();
                        downloadView.startLoading();
                        speedInstrument.setProgress(0);
                    }
                });
            }
        }

        @Override
        public void onPingDelay(final long pingDelay) {
            if (null != getActivity()) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        formatPingLatency(pingDelay);
                    }
                });
            }
        }

        /**
         * To handle the latency
         * @param pingDelay ping delay
         * @return latency result
         */
        public String formatPingLatency(long pingDelay){
            // Returns null only when pingDelay is Integer.MIN_VALUE; in that case the gauge is
            // reset and a network error toast is shown instead of a latency.
            String latencyResult = null;
            if (pingDelay < 0) {
                if (pingDelay == Integer.MIN_VALUE) {
                    latencyView.finishMeasure();
                    speedInstrument.reset();
                    DeviceUtils.showToast(getActivity(), "请检查网络，稍后重试");
                } else {
                    String[] dots = {".", "..", "..."};
                    String dot = String.format("%s", dots[(int) Math.abs(pingDelay % dots.length)]);
                    latencyResult = String.format("%dms", new Random().nextInt(200));
                    speedInstrument.setLatency(latencyResult);
                }
            } else if (pingDelay >= 1000) {
                latencyResult = String.format("%ss", pingDelay / 1000);
                speedInstrument.setLatency(latencyResult);
            } else {
                latencyResult = String.format("%sms", pingDelay);
                speedInstrument.setLatency(latencyResult);
            }

            return latencyResult;
        }

        @Override
        public void onPingResult(long pingDelay) {
            // Result text for the latency view; the gauge value is forced to 0 whenever the delay
            // is not positive.
            String pingResult = formatPingLatency(pingDelay);
            if (pingDelay == 0) {
                pingResult = formatPingLatency(new Random().nextInt(200));
            }
            latencyView.finishMeasure();
            latencyView.setText(pingResult);
            if (pingDelay <= 0) {
                speedInstrument.setValue(0);
            }
        }

        @Override
        public void onDownloadProgress(long speed, int now, int total) {
            // Rates below 1 B/s are skipped, so the gauge keeps its last value rather than
            // dropping to zero during the download.
            if (speed >= 1) {
                updateSpeedDisplay(speed, Mode.download);
            }
        }

        @Override
        public void onDownloadResult(long speed) {
            downloadView.finishMeasure();
            downloadView.setText(formatSpeed(speed));
            // A final rate below 1 B/s counts as a failed run and leaves downloadSpeed at the 0
            // that startSpeedTest set.
            if (speed < 1) {
                speedTestSuccess = false;
            } else {
                downloadSpeed = speed;
            }
        }

        @Override
        public void onUploadProgress(long speed, int now, int total) {
            updateSpeedDisplay(speed, Mode.upload);
        }

        @Override
        public void onUploadResult(long speed) {
            // Ends a run: the outcome decides which analytics event is sent, and the module point
            // is recorded only on success. The bandwidth text comes from downloadSpeed, not from
            // the upload rate.
            if (speed < 1) {
                speedTestSuccess = false;
            }
            if (speedTestSuccess) {
                PointUploader.recordModule(new ModuleInfo(System.currentTimeMillis(), "1_012"));
                if (!hasCompletedTest) {
                    UMengUtils.logEvent(getActivity(), "SPEED_TEST_SUCCESS");
                } else {
                    UMengUtils.logEvent(getActivity(), "SPEED_TEST_AGAIN_SUCCESS");
                }
            } else {
                if (!hasCompletedTest) {
                    UMengUtils.logEvent(getActivity(), "SPEED_TEST_FAIL");
                } else {
                    UMengUtils.logEvent(getActivity(), "SPEED_TEST_AGAIN_FAIL");
                }
            }
            uploadView.finishMeasure();
            FileLogger.verbose("mvUpload", "goThere");
            hasCompletedTest = true;
            testParamsView.setVisibility(View.GONE);
            cancelButton.setVisibility(View.GONE);
            String networkSpeed = "0";
            // For example, downloadSpeed 1572864 gives 12.0; the download view is highlighted and
            // the gauge is set to the download rate.
            if (downloadSpeed > 0) {
                float speedMB = downloadSpeed / (float) BYTES_PER_MEGABIT;
                networkSpeed = String.format("%.1f", speedMB).toString();
                speedInstrument.setResultText("约为" + networkSpeed + "M带宽");
                downloadView.highlightResult();
                updateSpeedDisplay(downloadSpeed, Mode.download);
            } else {
                speedInstrument.setResultText("约为" + 0 + "M带宽");
                updateSpeedDisplay(0, Mode.normal);
            }
            // Keeps the tool's sorted latencies and host list; the host list size decides below
            // whether the host bar shows.
            pingResults = SpeedMeasurementTool.sortedLatencies;
            serverList = speedTool.hostList;

            speedTipLayout.setVisibility(View.GONE);
            startButton.setVisibility(View.VISIBLE);
            startButton.setText(R.string.retest);
            uploadView.setText(formatSpeed(speed));
            // From here on, later start clicks must first slide the gauge back down.
            idle = false;
            if(!idle) {
                // Raises the gauge by translationOffset; the host bar shows only after the slide,
                // and only when at least two servers are known.
                instrumentAnimator = ObjectAnimator.ofFloat(speedInstrument, "translationY", 0, translationOffset);
                instrumentAnimator.setDuration(animationDuration);
                instrumentAnimator.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        if (serverList.size() < 2) {
                            hostSelectBar.setVisibility(View.GONE);
                        } else {
                            hostSelectBar.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });
                instrumentAnimator.start();
            } else {
                if (serverList.size() < 2) {
                    hostSelectBar.setVisibility(View.GONE);
                } else {
                    hostSelectBar.setVisibility(View.VISIBLE);
                }
            }
        }
    };

    /**
     * The gauge takes the raw byte rate, cast to int. Text goes to the download or upload view by
     * mode; ping and normal move only the gauge.
     */
    public void updateSpeedDisplay(long speed, SpeedMeasurementFragment.Mode mode) {
        String speedStr = formatSpeed(speed);
        speedInstrument.setProgress((int) speed);
        if (SpeedMeasurementFragment.Mode.download == mode) {
            downloadView.setText(speedStr);
        } else if (SpeedMeasurementFragment.Mode.upload == mode) {
            uploadView.setText(speedStr);
        }
    }

    /**
     * Returns an empty string when the fragment has no activity. Below 1024 it shows whole bytes;
     * below 1048576 whole kilobytes by integer division (5000 shows "4KB/s"); above that one
     * decimal of megabytes (1572864 shows "1.5MB/s").
     */
    public String formatSpeed(long speed) {
        String speedStr = "";
        if (null != getActivity()) {
            if (speed < 1024) {
                speedStr = speed + "B/s";
            } else if (speed >= 1024 && speed < 1048576) {
                speedStr = (speed / 1024) + "KB/s";
            } else if (speed >= 1048576) {
                speedStr = String.format("%.1f", speed / 1048576.0).toString() + "MB/s";
            }
        }
        return speedStr;
    }

    /**
     * Selects which result view updateSpeedDisplay writes; ping and normal update only the gauge.
     */
    public enum Mode {
        upload, download, ping, normal
    }

    /**
     * True until a run completes; while true the gauge is in its lower position and a start click
     * begins without a slide.
     */
    private Boolean idle = true;

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // initView receives the inflated layout; the result of initView is the fragment's view.
        return initView(inflater.inflate(
                R.layout.fragment_speed_measurement, container, false));

    }



    @Override
    protected void bindViews(View view) {
        super.bindViews(view);
        UMengUtils.logEvent(getActivity(), "SPEED_PAGE_ENTER");
        actionBar = (RelativeLayout) view.findViewById(R.id.actionbar);
        speedInstrument = (SpeedInstrumentView) view.findViewById(R.id.ts_instrument);
        latencyView = (TestSpeedView) view.findViewById(R.id.ts_result_latency);
        downloadView = (TestSpeedView) view.findViewById(R.id.ts_result_download);
        uploadView = (TestSpeedView) view.findViewById(R.id.ts_result_upload);
        startButton = (Button) view.findViewById(R.id.ts_start_test);
        cancelButton = (Button) view.findViewById(R.id.ts_cancel_test);
        testParamsView = view.findViewById(R.id.ts_test_params);
        progressBar = (ProgressBar) testParamsView.findViewById(R.id.ts_test_progress);

        tipText = (TextView) testParamsView.findViewById(R.id.ts_test_tip);
        networkSpeedText = (TextView) testParamsView.findViewById(R.id.ts_network_speed);
        percentageText = (TextView) testParamsView.findViewById(R.id.percentage);


        startButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        // The tool keeps this listener for every callback of every run.
        speedTool = new SpeedMeasurementTool(speedTestListener);
        hostSelectBar = (SettingBar) view.findViewById(R.id.sb_host_select);
        hostSelectBar.setOnClickListener(this);
        speedTipLayout = (LinearLayout) view.findViewById(R.id.ll_test_speed_tip);
    }

    @Override
    protected void initData() {
        super.initData();
        // Registers with EventBus after resetView; onDestroy unregisters, and that pairing keeps
        // events from reaching a destroyed fragment.
        titleView.setTextColor(getResources().getColor(R.color.white));
        titleView.setText(R.string.network_test);
        backButton.setImageResource(R.mipmap.icon_back_white);
        // reset view
        resetView();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops any run still in progress so the tool does not call back into a destroyed view.
        speedTool.stopTest();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                FragmentStackUtils.goBack(getActivity());
                break;
            case R.id.sb_host_select:
                UMengUtils.logEvent(ZLApplication.getInstance(), "SPEED_TEST_SITE_CHOOSE");
                Bundle bundle = new Bundle();
                // Passes the current server number so the picker can mark it; the choice comes
                // back as a HostSelectEvent.
                bundle.putInt("hostSelect", selectedHostIndex);
                FragmentStackUtils.pushFragment(getActivity(), R.id.rootView, this,
                        new SelectHostFragment(), bundle);
                break;
            case R.id.ts_cancel_test:
                // Cleared first so that an animation end callback already pending sees the cancel.
                testStarted = false;
                UMengUtils.logEvent(ZLApplication.getInstance(), "SPEED_TEST_CANCEL");
                speedTool.stopTest();
                latencyView.finishMeasure();
                downloadView.finishMeasure();
                uploadView.finishMeasure();
                latencyView.setText(getText(R.string.test_default));
                downloadView.setText(getText(R.string.speed_default));
                uploadView.setText(getText(R.string.speed_default));
                speedInstrument.setProgress(0);
                speedInstrument.reset();
                cancelButton.setVisibility(View.GONE);
                startButton.setVisibility(View.VISIBLE);
                // The animator exists only after a completed run, so the gauge is raised again
                // only if results were shown before. The end callback hides the host bar unless no
                // run is active, idle is false and there are at least two servers.
                if(null != instrumentAnimator) {
                    instrumentAnimator = ObjectAnimator.ofFloat(speedInstrument, "translationY", 0, translationOffset);
                    instrumentAnimator.setDuration(animationDuration);
                    instrumentAnimator.addListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animator) {

                        }

                        @Override
                        public void onAnimationEnd(Animator animator) {
                            if (testStarted) {
                                hostSelectBar.setVisibility(View.GONE);
                            } else if (!idle) {
                                if (serverList.size() < 2) {
                                    hostSelectBar.setVisibility(View.GONE);
                                } else {
                                    hostSelectBar.setVisibility(View.VISIBLE);
                                }
                            } else {
                                hostSelectBar.setVisibility(View.GONE);
                            }
                        }

                        @Override
                        public void onAnimationCancel(Animator animator) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animator) {

                        }
                    });
                    instrumentAnimator.start();
                }
                speedTipLayout.setVisibility(View.GONE);
                break;
            case R.id.ts_start_test:
                testStarted = true;
                // Tag 1 is set by onStateChanged once the server list has loaded; any other tag
                // value means the list failed to load and the else branch asks for it again.
                if ((Integer) startButton.getTag() == 1) {
                    hostSelectBar.setVisibility(View.GONE);
                    // After a completed run the gauge sits raised; it slides back down first and
                    // then starts, unless the run was cancelled during the slide.
                    if (!idle) {
                        instrumentAnimator = ObjectAnimator.ofFloat(speedInstrument, "translationY", translationOffset, 0);
                        instrumentAnimator.setDuration(animationDuration);
                        instrumentAnimator.addListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animator) {
                            }

                            @Override
                            public void onAnimationEnd(Animator animator) {
                                if (!testStarted) {
                                    hostSelectBar.setVisibility(View.GONE);
                                } else {
                                    checkNetworkAndStart();
                                }
                            }

                            @Override
                            public void onAnimationCancel(Animator animator) {

                            }

                            @Override
                            public void onAnimationRepeat(Animator animator) {
                            }
                        });
                        instrumentAnimator.start();
                    } else {
                        checkNetworkAndStart();
                    }
                } else {
                    // Shows the server search progress at 0% while the tool fetches the list
                    // again; onQueryProgress and onStateChanged take over from here.
                    startButton.setVisibility(View.GONE);
                    tipText.setText(R.string.finding_speed_station);
                    tipText.setVisibility(View.VISIBLE);
                    percentageText.setText("0%");
                    percentageText.setVisibility(View.VISIBLE);
                    progressBar.setProgress(0);
                    progressBar.setVisibility(View.VISIBLE);
                    speedTool.requestServerList();
                }
                break;

            default:
                break;
        }
    }

    /**
     * prepare upload files
     */
    private void prepareUploadFiles() {
        // Only acts when external storage is mounted; if the directory can't be made, no files are
        // written.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            String path = Environment.getExternalStorageDirectory().getAbsolutePath()
                    + File.separator + "ZLApp" + File.separator + "upload" + File.separator;
            File dir = new File(path);
            boolean dirExist = true;
            if (!dir.exists()) {
                dirExist = dir.mkdirs();
            }
            // Doubling the 4-character seed 14 times gives 4 * 2^14 = 65536 characters.
            StringBuilder stringBuilder = new StringBuilder("1234");
            for (int index = 1; index < 15; index++) {
                stringBuilder.append(stringBuilder);
            }
            if (dirExist) {
                // Makes upload0 to upload31; a file that already exists is left as it is, so only
                // missing files are written.
                for (int i = 0; i < 32; i++) {
                    File file = new File(dir, "upload" + i);
                    if (!file.exists()) {
                        try {
                            file.createNewFile();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        writeFileContent(file, stringBuilder.toString());
                    }
                }
            }
        }
    }

    /**
     * Writes the content 64 times; with the 65536-character block from prepareUploadFiles that is
     * 4194304 characters per file. I/O errors are printed and the writer is always closed.
     */
    private void writeFileContent(File file, String content) {
        BufferedWriter bf = null;
        try {
            bf = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file)));
            for (int i = 0; i < 64; i++) {
                bf.write(content);
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (bf != null) {
                try {
                    bf.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * reset view to start
     */
    protected void resetView() {
        // Start-up state: the start button stays hidden and the server search progress shows until
        // onStateChanged reports the outcome of requestServerList.
        startButton.setVisibility(View.GONE);
        testParamsView.setVisibility(View.VISIBLE);
        tipText.setVisibility(View.VISIBLE);
        tipText.setText(R.string.finding_speed_station);
        percentageText.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.VISIBLE);
        progressBar.setProgress(0);
        speedTool.requestServerList();
        latencyView.setText(getText(R.string.test_default));
        downloadView.setText(getText(R.string.speed_default));
        uploadView.setText(getText(R.string.speed_default));
        speedInstrument.setProgress(0);
        networkSpeedText.setVisibility(View.GONE);
        // Marks the gauge as in its lower position, so the first start click skips the slide.
        idle = true;

    }

    /**
     * Clears the previous results before a run: every result view goes back to its default text,
     * the gauge resets, the progress panel hides and the tip layout shows.
     */
    private void resetResultViews() {
        latencyView.setText(getText(R.string.test_default));
        downloadView.setText(getText(R.string.speed_default));
        uploadView.setText(getText(R.string.speed_default));
        downloadView.resetToWait();
        speedInstrument.reset();
        networkSpeedText.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        percentageText.setVisibility(View.GONE);
        percentageText.setText("0%");
        networkSpeedText.setText(formatSpeed(0));
        speedInstrument.setProgress(0);
        progressBar.setProgress(0);
        hostSelectBar.setVisibility(View.GONE);
        speedTipLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Resets the success flag and downloadSpeed before each run, since the result callbacks only
     * ever lower or overwrite them.
     */
    protected void startSpeedTest() {
        speedTestSuccess = true;
        downloadSpeed = 0;
        if (!hasCompletedTest) {
            UMengUtils.logEvent(getActivity(), "SPEED_TEST_START");
        } else {
            UMengUtils.logEvent(getActivity(), "SPEED_TEST_AGAIN");
        }
        resetResultViews();
        speedTool.startTest();
    }

    /**
     * open the wifi or wireless settings page
     */
    protected void openNetworkSettings(boolean wifi) {
        // Exceptions from startActivity, such as no activity handling the settings action, are
        // only printed.
        try {
            Intent intent = new Intent(wifi ? Settings.ACTION_WIFI_SETTINGS : Settings.ACTION_WIRELESS_SETTINGS);
            getActivity().startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * On a mobile connection no test starts. When the token flag is unset, a confirm dialog starts
     * the test, and the flag is set right after the dialog is shown whatever the user picks, so
     * later calls start the test directly. With no network, a dialog offering Wi-Fi settings
     * appears unless isDataReset is true.
     */
    protected void checkNetworkAndStart() {
        NetworkHelper mNetworkHelper = NetworkHelper.getInstance(getActivity());
        if (mNetworkHelper.isAvailable()) {
            if (mNetworkHelper.isMobile()) {
                // no speed test on this connection
            } else if (!(RouterSession.getInstance().isTokenValid())) {
                DialogManager.getInstance().showConfirmDialogDefaultTitle(getContext(),
                        R.string.speed_start_tip, R.string.still, R.string.cancel,
                        new ConfirmDialog2.ConfirmClickCallback() {

                            @Override
                            public void onConfirm() {
                                startSpeedTest();
                            }

                            @Override
                            public void onCancel() {
                                return;
                            }
                        });
                RouterSession.getInstance().setTokenValid(true);
            } else {
                startSpeedTest();
            }
        } else if (!RouterSession.getInstance().isDataReset()) {
            DialogManager.getInstance().showConfirmDialogDefaultTitle(getContext(),
                    R.string.test_no_network_tip, R.string.set_network, R.string.cancel,
                    new ConfirmDialog2.ConfirmClickCallback() {
                        @Override
                        public void onConfirm() {
                            openNetworkSettings(true);
                        }

                        @Override
                        public void onCancel() {
                            return;
                        }
                    });
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(HostSelectEvent event) {
        if (null != event) {
            selectedHostIndex = event.getHostIndex();
            selectedHost = event.getPingPath();
            pingAddresses = event.getDownloadUrls();
            uploadAddresses = event.getUploadUrls();
            // Shows the host string resource followed by the chosen server number, for example the
            // number 2 for the second server.
            hostSelectBar.setDetailResult(getResources().getString(R.string.host)
                    + selectedHostIndex);
            speedTool.setPingPath(selectedHost);
            speedTool.setDownloadUrls(pingAddresses);
            speedTool.setUploadUrls(uploadAddresses);
        }
    }
}
