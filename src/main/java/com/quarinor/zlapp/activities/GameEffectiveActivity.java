/*
 * Shows a two-phase progress screen while game acceleration is turned on or off, then reports the
 * outcome through an EventBus IndexEvent and closes. initData reads the mode and expected duration
 * from the intent and starts phase one: a main-thread runnable fills the bar over roughly that
 * time, then asks the presenter for the status once. The presenter's callbacks choose the next
 * step. A confirmed result in phase one closes the screen at once, while an unconfirmed one starts
 * phase two, which restarts the bar over maxWaitSeconds and polls every checkIntervalSeconds from
 * a background HandlerThread. In phase two a confirmation sets rebootOk so the bar races to the
 * end and finishes; a bar that runs out unconfirmed, or a failed request, shows the failure panel.
 */
package com.quarinor.zlapp.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quarinor.cloud.soho.router.R;
import com.quarinor.zlapp.base.BaseActivity;
import com.quarinor.zlapp.configs.RouterSession;
import com.quarinor.zlapp.events.CloseButtonEvent;
import com.quarinor.zlapp.events.EmptyEvent;
import com.quarinor.zlapp.events.IndexEvent;
import com.quarinor.zlapp.presenter.GameAcceler05Presenter;
import com.quarinor.zlapp.presenter.view.GameStatusView;
import com.quarinor.zlapp.manager.DialogManager;
import com.quarinor.zlapp.models.router.GameAccelerateGetModel;
import com.quarinor.zlapp.models.scores.ModuleInfo;
import com.quarinor.zlapp.utils.AppPreferences;
import com.quarinor.zlapp.utils.FileLogger;
import com.quarinor.zlapp.utils.ImageLoader2;
import com.quarinor.zlapp.utils.PointUploader;
import com.quarinor.zlapp.utils.StatusBarUtils;
import com.quarinor.zlapp.utils.UMengUtils;
import com.quarinor.zlapp.views.TipDialog2;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class GameEffectiveActivity extends BaseActivity implements View.OnClickListener, GameStatusView {
    /**
     * Message value handled by checkHandler; sending and removing by this value lets the stop
     * paths cancel only pending checks.
     */
    public static final int CHECK_GAME_STATUS = 1;

    /**
     * START and STOP double as the intent's "type" extra, while OK, STOP and FAIL are the results
     * finishWithResult passes to IndexEvent, with STOP meaning a stop that succeeded.
     */
    public static final int ACCELERATE_START = 10;
    public static final int ACCELERATE_STOP = 11;
    public static final int ACCELERATE_OK = 12;
    public static final int ACCELERATE_FAIL = 13;

    private int accelerateType = ACCELERATE_START; //加速类型（开启加速，关闭加速）

    /**
     * 第二阶段进度条的最长等待时间（秒）
     **/
    private int maxWaitSeconds = 60;

    /**
     * 轮询加速状态的间隔（秒）
     **/
    private int checkIntervalSeconds = 20;

    /**
     * 平均完成需要的时间
     **/
    private int rebootSeconds = 20;

    /**
     * 记录校验的次数
     **/
    private int checkCount = 0;

    private ImageView bgImage;
    private TextView closeText;
    private TextView descText;
    private ImageView progressBgImage;
    private ProgressBar progressBar;
    private TextView progressNumberText;
    private LinearLayout failLayout;
    private Button backButton;
    private ImageView failImage;
    private TextView failText;

    private GameAcceler05Presenter gamePresenter;

    private Handler checkHandler;
    private HandlerThread statusThread;
    private StatusCheckThread statusCheckThread;
    private String pendingMessage = "";

    /**
     * Holds the current phase's runnable; each phase replaces it and the callbacks repost it, so
     * removeCallbacks always cancels the one that is ticking.
     */
    private Runnable progressRunnable;
    /**
     * Read back from the ProgressBar on each tick, so resetting the bar with setProgress(0)
     * restarts the count.
     */
    private int progressValue = 0;
    /**
     * Progress ticks change views directly, so they run on the UI thread.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    private int stepCount = 3;
    private boolean isFinished = false;

    /**
     * 从后台拿到加速状态后并不会立即更新UI。
     * 该属性用于UI判断是否真正完成加速
     **/
    private boolean rebootOk = false;

    /**
     * 是否处于进度条第一阶段
     **/
    private boolean inFirstPhase = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game_effective);
        initPage();
    }

    @Override
    protected void initView() {
        bgImage = (ImageView) findViewById(R.id.iv_bg);
        closeText = (TextView) findViewById(R.id.tv_close);
        descText = (TextView) findViewById(R.id.tv_desc);
        progressBgImage = (ImageView) findViewById(R.id.iv_progress_bg);
        progressBar = (ProgressBar) findViewById(R.id.pb_progress);
        progressNumberText = (TextView) findViewById(R.id.tv_progress_number);
        failLayout = (LinearLayout) findViewById(R.id.ll_fail);
        backButton = (Button) findViewById(R.id.bt_back);
        failImage = (ImageView) findViewById(R.id.iv_fail);
        failText = (TextView) findViewById(R.id.tv_operation_fail);
        // The failure panel's back button also posts CloseButtonEvent before reporting failure,
        // while the close text reports failure without that event.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EventBus.getDefault().post(new CloseButtonEvent());
                finishWithResult(ACCELERATE_FAIL);
            }
        });
        closeText.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        // Registered before any request so the expired-session EmptyEvent can reach this screen;
        // unregistered in onDestroy.
        EventBus.getDefault().register(this);

        // Any type other than ACCELERATE_START is treated as a stop, and a missing rebootTime
        // defaults to 20 seconds, which paces phase one.
        accelerateType = getIntent().getIntExtra("type", ACCELERATE_START);
        rebootSeconds = getIntent().getIntExtra("rebootTime", 20);
        if (accelerateType == ACCELERATE_START) {
            descText.setText(R.string.accelerating_please_wait);
            ImageLoader2.loadResourceWithPlaceholder(this, R.mipmap.game_setting, bgImage, -1);
        } else {
            descText.setText(R.string.stopping_accelerate_please_wait);
            ImageLoader2.loadResourceWithPlaceholder(this, R.mipmap.game_accelerate_stop, bgImage, -1);
        }
        gamePresenter = new GameAcceler05Presenter(this);
        startProgressTimer(rebootSeconds);
    }

    private void startProgressTimer(int rebootSeconds) {
        inFirstPhase = true;
        progressBar.setProgress(0);
        // When the value passes 990 the runnable stops reposting itself and makes one status
        // request, so the next step depends entirely on getGameStatusOk or getGameStatusFail.
        progressRunnable = new Runnable() {
            @Override
            public void run() {
                progressValue = progressBar.getProgress();
                progressValue += 1;
                // Values run up to 990 and show as value / 10 percent with integer division, so
                // 455 reads 45% and the text never passes 99%.
                if (progressValue <= 990) {
                    progressNumberText.setText(progressValue / 10 + "%");
                    progressBar.setProgress(progressValue);
                    // The last 90 steps, 901 to 990, always take 50 ms each, about 4.5 s, whatever
                    // rebootSeconds is.
                    if (progressValue > 900) {
                        mainHandler.postDelayed(progressRunnable, 50);
                    } else {
                        // Integer arithmetic: with rebootSeconds 20 this is 20000 / 90 = 222, then
                        // / 10 = 22 ms, so 900 steps take about 19.8 s; a rebootSeconds of 0 gives
                        // 0 ms steps.
                        mainHandler.postDelayed(progressRunnable, rebootSeconds * 1000 / 90 / 10);
                    }
                } else {
                    /**
                     * 经过rebootTime时间后，开始轮询是否加速成功或取消
                     * **/
                    checkIsOk();
                }
            }
        };
        mainHandler.post(progressRunnable);
    }

    private void startPollingProgress(int maxSeconds) {
        inFirstPhase = false;
        FileLogger.verbose("progress", "isRebootOk:" + rebootOk);

        if (accelerateType == ACCELERATE_START) {
            descText.setText(R.string.full_accelerating_please_wait);
        } else {
            descText.setText(R.string.full_stopping_accelerate_please_wait);
        }
        // Resetting the bar restarts the count, because the runnable reads its value back from the
        // bar.
        progressBar.setProgress(0);
        statusCheckThread = new StatusCheckThread();
        statusCheckThread.start();
        initCheckHandler();
        if (checkHandler != null) {
            // The first poll comes checkIntervalSeconds (20 s) after phase two starts, and each
            // handled message schedules the next one.
            checkHandler.sendEmptyMessageDelayed(CHECK_GAME_STATUS, checkIntervalSeconds * 1000);
        }
        progressRunnable = new Runnable() {
            @Override
            public void run() {
                // Until a result confirms the change the bar creeps along, and running it out
                // counts as a failure.
                if (!rebootOk) {
                    //尚未确认完成时，按最长等待时间推进进度
                    progressValue = progressBar.getProgress();
                    progressValue += 1;
                    if (progressValue <= 990) {
                        progressNumberText.setText(progressValue / 10 + "%");
                        progressBar.setProgress(progressValue);
                        if (progressValue > 900) {
                            mainHandler.postDelayed(progressRunnable, 100);
                        } else {
                            // With maxSeconds 60 this is 60000 / 90 = 666, then / 10 = 66 ms, so
                            // 900 steps take about 59.4 s and the last 90 at 100 ms add 9 s.
                            mainHandler.postDelayed(progressRunnable, maxSeconds * 1000 / 90 / 10);
                        }
                    } else {
                        // Reaching 990 unconfirmed swaps the progress views for the failure panel,
                        // whose back button reports ACCELERATE_FAIL.
                        failImage.setVisibility(View.VISIBLE);
                        failLayout.setVisibility(View.VISIBLE);
                        bgImage.setVisibility(View.GONE);
                        progressBar.setVisibility(View.GONE);
                        progressNumberText.setVisibility(View.GONE);
                        progressBgImage.setVisibility(View.GONE);
                        descText.setVisibility(View.GONE);
                        if (accelerateType == ACCELERATE_START) {
                            failText.setText(R.string.this_accelerate_fail_try_again);
                            //加速失败
                            UMengUtils.logEvent(GameEffectiveActivity.this, "GAME_ACCELERATE_FAIL");
                        } else {
                            failText.setText(R.string.this_stop_fail_try_again);
                            //取消加速失败
                            UMengUtils.logEvent(GameEffectiveActivity.this, "GAME_STOP_ACCELERATE_FAIL");
                        }
                        // Polling stops here, but the screen stays open until the user leaves
                        // through the failure panel.
                        checkHandler.removeMessages(CHECK_GAME_STATUS);
                        statusThread.quit();
                    }
                } else {
                    //rebootOk为true时，快速走完剩余进度
                    progressValue = progressBar.getProgress();
                    // Steps of 3 every 5 ms take the bar from 300 to 990 in 230 ticks, about 1.2
                    // s.
                    progressValue += 3;
                    if (progressValue <= 990) {
                        progressNumberText.setText(progressValue / 10 + "%");
                        progressBar.setProgress(progressValue);
                        mainHandler.postDelayed(progressRunnable, 5);
                    } else {
                        // One more status request is sent before the success result is reported
                        // and the screen closes.
                        checkIsOk();
                        checkHandler.removeMessages(CHECK_GAME_STATUS);
                        statusThread.quit();
                        finishWithResult(accelerateType == ACCELERATE_START ? ACCELERATE_OK : ACCELERATE_STOP);
                    }
                }
            }
        };
        mainHandler.post(progressRunnable);
    }

    /**
     * 创建后台线程，定时查询游戏加速状态
     */
    private void initCheckHandler() {
        // A separate looper keeps the periodic status requests off the UI thread; quitting
        // statusThread ends that loop, which is why each stop path calls quit.
        statusThread = new HandlerThread("check-game-status");
        statusThread.start();
        checkHandler = new Handler(statusThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                checkIsOk();
                // Rescheduling inside the handler keeps polling going until the message is removed
                // or the thread quits.
                checkHandler.sendEmptyMessageDelayed(CHECK_GAME_STATUS, checkIntervalSeconds * 1000);
            }
        };
    }

    /**
     * 检查游戏是否开启加速成功或关闭加速成功
     */
    public void checkIsOk() {
        // Each call counts as one check attempt, which getGameStatusOk uses to bucket its success
        // analytics.
        gamePresenter.requestGameSpeed(AppPreferences.getInstance().getAuthorizationCode());
        checkCount++;
    }

    @Override
    public void onClick(View v) {
        // Only the close text uses this listener, so leaving through it always reports failure.
        finishWithResult(ACCELERATE_FAIL);
    }

    @Override
    public void getGameStatusOk(GameAccelerateGetModel.ResponseBean data) {
        // For a start, status "2" or "3" counts as accelerated; for a stop, having both game info
        // and a game id means acceleration is still on.
        if (accelerateType == ACCELERATE_START) {
            if (data.getStatus().equals("2") || data.getStatus().equals("3")) {
                //上报游戏加速打点
                PointUploader.recordModule(new ModuleInfo(System.currentTimeMillis(), "1_025"));
                //成功
                UMengUtils.logEvent(GameEffectiveActivity.this, "GAME_ACCELERATE_SUCCESS");
                // In phase one a success closes the screen at once; in phase two it only sets
                // rebootOk, so the running bar fast-forwards and finishes on its own.
                if (inFirstPhase) {
                    finishWithResult(ACCELERATE_OK);
                } else {
                    rebootOk = true;
                }
                // Records which check produced the success: counts 1 to 4 each get their own
                // event, and later counts log none.
                switch (checkCount) {
                    case 1:
                        UMengUtils.logEvent(GameEffectiveActivity.this, "GAME_ACCELERATE_SUCCESS_FIRST_VISIT");
                        break;
                    case 2:
                        UMengUtils.logEvent(GameEffectiveActivity.this, "GAME_ACCELERATE_SUCCESS_SECOND_VISIT");
                        break;
                    case 3:
                        UMengUtils.logEvent(GameEffectiveActivity.this, "GAME_ACCELERATE_SUCCESS_THIRD_VISIT");
                        break;
                    case 4:
                        UMengUtils.logEvent(GameEffectiveActivity.this, "GAME_ACCELERATE_SUCCESS_4TH_VISIT");
                        break;
                    default:
                        break;
                }
            } else {
                //加速失败
                UMengUtils.logEvent(GameEffectiveActivity.this, "GAME_ACCELERATE_FAIL");
                // An unconfirmed start in phase one begins the longer wait; in phase two the
                // runnable is removed before reposting so only one copy ticks, since two copies
                // would advance the bar twice as fast.
                if (inFirstPhase) {
                    startPollingProgress(maxWaitSeconds);
                } else {
                    mainHandler.removeCallbacks(progressRunnable);
                    mainHandler.post(progressRunnable);
                }
            }
        } else {
            if (data.getGameInfo() != null && data.getGameId() != null) {
                if (inFirstPhase) {
                    startPollingProgress(maxWaitSeconds);
                } else {
                    mainHandler.removeCallbacks(progressRunnable);
                    mainHandler.post(progressRunnable);
                }
            } else {
                // Missing game info or game id means the stop took effect, which is handled like a
                // start's success.
                if (inFirstPhase) {
                    finishWithResult(ACCELERATE_STOP);
                } else {
                    rebootOk = true;
                }
            }
        }
    }

    @Override
    public void getGameStatusFail() {
        // A failed status request ends the attempt at once in either phase and shows the same
        // failure panel as a bar that ran out.
        failImage.setVisibility(View.VISIBLE);
        failLayout.setVisibility(View.VISIBLE);
        bgImage.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        progressNumberText.setVisibility(View.GONE);
        progressBgImage.setVisibility(View.GONE);
        descText.setVisibility(View.GONE);
        if (accelerateType == ACCELERATE_START) {
            failText.setText(R.string.this_accelerate_fail_try_again);
            //加速失败
            UMengUtils.logEvent(GameEffectiveActivity.this, "GAME_ACCELERATE_FAIL");
        } else {
            failText.setText(R.string.this_stop_fail_try_again);
            //取消加速失败
            UMengUtils.logEvent(GameEffectiveActivity.this, "GAME_STOP_ACCELERATE_FAIL");
        }
        // 第一阶段失败时轮询线程尚未创建
        if (statusThread != null) {
            statusThread.quit();
        }
    }

    /**
     * Each exit that carries a result goes through here, so IndexEvent listeners learn the outcome
     * before the activity finishes.
     */
    private void finishWithResult(int result) {
        EventBus.getDefault().post(new IndexEvent(result));
        finish();
    }

    @Subscribe
    public void onEventMainThread(EmptyEvent event) {
        // An EmptyEvent is handled as an expired account: session state is reset and a blocking
        // dialog is shown.
        RouterSession.getInstance().reset();
        h_showExpiredDialog();
    }

    private void h_showExpiredDialog() {
        // The dialog's button is its only exit; it unlocks the dialog manager, clears the cloud
        // login and pending-bind flags, then opens AccountActivity and closes this screen.
        DialogManager.getInstance().showLockedMessageDialogFlaggedWithTwoIds(this, false, R.string.account_expired, R.string.known, new TipDialog2.ClickListener() {

            @Override
            public void onClick() {
                // 点击按钮后，静默登出
                DialogManager.setLocked(false);
                AppPreferences.getInstance().setCloudLoggedIn(false);
                RouterSession.getInstance().setPendingBind(false);

                Intent i = new Intent(GameEffectiveActivity.this, AccountActivity.class);
                startActivity(i);
                finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        //改变状态栏暗色样式
        StatusBarUtils.applyStatusBarMode(this, true);
    }

    /**
     * Back does nothing, so the screen can be left only through the close text, the failure panel
     * button, a result, or the expired-account dialog.
     */
    @Override
    public void onBackPressed() {

    }

    /**
     * 轮询游戏加速状态的线程
     **/
    class StatusCheckThread extends Thread {

        public Handler handler;

        public Looper looper;

        /**
         * Cleared by quitLooper so that run does not prepare a new looper after the current one
         * quits.
         */
        private boolean running = true;

        /**
         * Prepares a looper on this thread, exposes it and a handler, and blocks in Looper.loop;
         * the outer loop repeats only while running is true.
         */
        @Override
        @SuppressLint("HandlerLeak")
        public void run() {

            while (running) {

                Looper.prepare();

                looper = Looper.myLooper();

                handler = new Handler() {

                    @Override
                    public void handleMessage(Message msg) {
                        checkIsOk();
                        // Like checkHandler, this handler reschedules itself so that each handled
                        // message leads to the next check.
                        handler.sendEmptyMessageDelayed(0, checkIntervalSeconds * 1000);
                    }

                };

                Looper.loop();

            }

        }

        public void quitLooper() {
            running = false;
            if (looper != null) {
                looper.quit();
            }
        }

    }

    @Override
    protected void onDestroy() {
        // Removing every callback keeps the progress runnable from touching views after the
        // activity is gone.
        mainHandler.removeCallbacksAndMessages(null);
        // Each poller is null-checked because phase two, which creates them, may never have
        // started.
        if (checkHandler != null) {
            checkHandler.removeMessages(CHECK_GAME_STATUS);
        }
        if (statusThread != null) {
            statusThread.quit();
        }
        if (statusCheckThread != null) {
            statusCheckThread.quitLooper();
        }
        // Matches the registration in initData so the bus no longer holds this finished activity.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

}
