/*
 * A video overlay view: it inflates a layout of top and bottom control bars, a seek bar, a center
 * popup and a replay panel, and drives whatever MediaPlayerControl is handed to setMediaPlayer.
 * Player callbacks go to MediaControlListener and button taps go to OtherControlListener. A
 * java.util.Timer polls the playback position every 100 ms, and the text updates pass through a
 * main-looper Handler. Touch goes through a GestureDetector: a tap toggles the bars, a horizontal
 * drag previews a seek, and a vertical drag changes music volume on the right half or window
 * brightness on the left. Lifting the finger commits the seek. setMediaPlayer must run after
 * onFinishInflate, because it uses the views bound there.
 */
package com.quarinor.phicloud.ijkplayer;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.quarinor.phicloud.R;

import java.util.Formatter;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import tv.danmaku.ijk.media.player.IMediaPlayer;

public class MyMediaController extends RelativeLayout
        implements View.OnClickListener {

    private static final String TAG = "MyMediaController";

    /**
     * Handler message codes; MSG_SEEK commits seekTarget, and MSG_HIDE_CENTER hides the center
     * popup.
     */
    private static final int MSG_UPDATE_PROGRESS = 1;
    private static final int MSG_SEEK = 3;
    private static final int MSG_HIDE_CENTER = 4;

    private View contentView;
    private Activity activity;
    private AudioManager audioManager;
    private GestureDetector gestureDetector;
    private Timer timer;
    private boolean isTracking;
    private int maxVolume;
    private int screenWidth;
    /**
     * Gesture baselines, where -1 means "not captured yet". scheduleHideCenter resets them on
     * finger up, so each new drag starts from the current volume, brightness or position.
     */
    private int startVolume = -1;
    private float startBrightness = -1;
    /**
     * Pending seek position in ms chosen by a horizontal drag; -1 means no seek is pending.
     */
    private int seekTarget = -1;

    private MediaControlListener mediaControlListener;
    private OtherControlListener otherControlListener;
    private MediaPlayerControl mediaPlayer;
    private boolean showMore;

    public MyMediaController(Context context) {
        super(context);
        init(context);
        // Inflation from XML calls onFinishInflate for the two-argument constructor; this
        // code-only path has no inflation, so it calls it by hand to bind the views.
        onFinishInflate();
    }

    public MyMediaController(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        // The context must be an Activity or this cast throws; the activity's window is later used
        // to change screen brightness.
        activity = (Activity) context;
        contentView = LayoutInflater.from(context).inflate(R.layout.layout_media_controller, null);

        addView(contentView);
    }

    @Override
    public void onFinishInflate() {
        // This runs when the view is inflated from XML or built with the code-only constructor. Every other method relies on
        // the views, the formatter and the volume limits set up here.
        super.onFinishInflate();

        formatBuilder = new StringBuilder();
        formatter = new Formatter(formatBuilder, Locale.getDefault());
        screenWidth = getResources().getDisplayMetrics().widthPixels;
        audioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
        maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

        ivBack = (ImageView) contentView.findViewById(R.id.iv_back);
        tvTitle = (TextView) contentView.findViewById(R.id.tv_title);
        ivMore = (ImageView) contentView.findViewById(R.id.iv_more);
        lyVideoCtrlTop = (CtrlLayout) contentView.findViewById(R.id.ly_video_ctrl_top);
        ivPause = (ImageView) contentView.findViewById(R.id.iv_pause);
        tvTimeCurrent = (TextView) contentView.findViewById(R.id.tv_time_current);
        tvTimeTotal = (TextView) contentView.findViewById(R.id.tv_time_total);
        ivFullscreen = (ImageView) contentView.findViewById(R.id.iv_fullscreen);
        seekBar = (SeekBar) contentView.findViewById(R.id.seekbar);
        lyVideoCtrlBottom = (CtrlLayout) contentView.findViewById(R.id.ly_video_ctrl_bottom);
        lyCenterWin = (FrameLayout) contentView.findViewById(R.id.ly_center_win);
        lyVolume = (LinearLayout) contentView.findViewById(R.id.ly_volume);
        ivVolume = (ImageView) contentView.findViewById(R.id.iv_volume);
        tvVolume = (TextView) contentView.findViewById(R.id.tv_volume);
        lyBrightness = (LinearLayout) contentView.findViewById(R.id.ly_brightness);
        ivBrightness = (ImageView) contentView.findViewById(R.id.iv_brightness);
        tvBrightness = (TextView) contentView.findViewById(R.id.tv_brightness);
        lyForward = (LinearLayout) contentView.findViewById(R.id.ly_forward);
        tvForward = (TextView) contentView.findViewById(R.id.tv_forward);
        tvForward2 = (TextView) contentView.findViewById(R.id.tv_forward_2);
        tvForwardAll = (TextView) contentView.findViewById(R.id.tv_forward_all);
        ivReplay = (ImageView) contentView.findViewById(R.id.iv_replay);
        lyReplay = (FrameLayout) contentView.findViewById(R.id.ly_replay);

        if (ivPause != null) {
            ivPause.requestFocus();
            ivPause.setOnClickListener(this);
        }
        if (seekBar != null) {
            seekBar.setOnSeekBarChangeListener(seekBarListener);
            seekBar.setMax(1000);
        }
        if (ivBack != null) {
            ivBack.setOnClickListener(this);
        }
        if (ivMore != null) {
            ivMore.setOnClickListener(this);
        }
        if (ivFullscreen != null) {
            ivFullscreen.setOnClickListener(this);
        }
        if (ivReplay != null) {
            ivReplay.setOnClickListener(this);
        }
        if (lyVideoCtrlTop != null) {
            lyVideoCtrlTop.setAnimationListener(ctrlAnimationListener);
        }
        if (lyVideoCtrlBottom != null) {
            lyVideoCtrlBottom.setAnimationListener(ctrlAnimationListener);
        }
        gestureDetector = new GestureDetector(getContext(), new GestureListener());
        // The detector sees each event first. A single tap's up event is consumed by
        // onSingleTapUp, which returns true, so scheduleHideCenter runs mainly when a drag ends.
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (gestureDetector.onTouchEvent(event)) {
                    return true;
                }
                switch (event.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_UP:
                        scheduleHideCenter();
                        break;
                }
                return false;
            }
        });

        // Being clickable makes View.onTouchEvent accept ACTION_DOWN, so the move and up events
        // that scroll gestures need keep arriving after this listener returns false.
        setFocusable(true);
        setClickable(true);
        setLongClickable(true);
    }

    /**
     * Only stores the flag; setMediaPlayer reads it to show or hide ivMore, so call this first.
     */
    public boolean setShowMore(boolean showMore) {
        this.showMore = showMore;
        return this.showMore;
    }

    @Override
    public void onClick(View view) {
        if (R.id.iv_pause == view.getId()) {
            // Restarting auto-hide keeps the bars visible for a full timeout after the tap.
            if (lyVideoCtrlBottom != null && lyVideoCtrlTop != null) {
                lyVideoCtrlBottom.restartAutoHide();
                lyVideoCtrlTop.restartAutoHide();
            }
            if (mediaPlayer != null) {
                togglePlayPause();
            }
        } else if (R.id.iv_back == view.getId()) {
            // Auto-hide is stopped so the bars stay on screen while the listener handles the back
            // action.
            if (lyVideoCtrlBottom != null && lyVideoCtrlTop != null) {
                lyVideoCtrlBottom.stopAutoHide();
                lyVideoCtrlTop.stopAutoHide();
            }
            if (otherControlListener != null) {
                otherControlListener.onBack();
            }
        } else if (R.id.iv_more == view.getId()) {
            if (lyVideoCtrlBottom != null && lyVideoCtrlTop != null) {
                lyVideoCtrlBottom.hide();
                lyVideoCtrlTop.hide();
            }
            // This shows the replay panel and disables the pause button and seek bar, as the
            // completion state does; the replay button or play() later enables them again.
            if (mediaPlayer != null) {
                lyReplay.setVisibility(VISIBLE);
                ivPause.setEnabled(false);
                seekBar.setEnabled(false);
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                    ivPause.setImageResource(R.drawable.video_play);
                }
                if (otherControlListener != null) {
                    otherControlListener.onMore();
                }
            }
        } else if (R.id.iv_fullscreen == view.getId()) {
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                ivFullscreen.setImageResource(R.drawable.ic_fullscreen_exit_white_36dp);
            } else {
                ivFullscreen.setImageResource(R.drawable.ic_fullscreen_white_24dp);
            }
            if (otherControlListener != null) {
                otherControlListener.onFullscreen();
            }
        } else if (R.id.iv_replay == view.getId()) {
            // togglePlayPause reaches play(), which re-enables the controls and starts a new timer
            // if showReplayState cancelled the old one.
            if (mediaPlayer != null) {
                lyReplay.setVisibility(GONE);
                togglePlayPause();
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // stopVideo ends in showReplayState, which cancels the polling timer and clears queued
        // handler messages once the view leaves the window.
        stopVideo();
    }

    public void setTitle(String title) {
        if (tvTitle != null) {
            tvTitle.setText(title);
        }
    }

    public void setOtherControlListener(OtherControlListener otherControlListener) {
        this.otherControlListener = otherControlListener;
    }

    public void setMediaControlListener(MediaControlListener mediaControlListener) {
        this.mediaControlListener = mediaControlListener;
    }

    /**
     * The player must not be null, because updatePlayPauseIcon and the listener registration call
     * it straight away.
     */
    public void setMediaPlayer(MediaPlayerControl mediaPlayer) {
        this.mediaPlayer = mediaPlayer;
        updatePlayPauseIcon();

        this.mediaPlayer.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(IMediaPlayer mp) {
                if (mediaControlListener != null) {
                    mediaControlListener.onPrepared();
                }
                int duration = MyMediaController.this.mediaPlayer.getDuration();
                tvTimeTotal.setText(formatTime(duration));
                // The seek bar max becomes the duration in ms, so progress values are playback
                // positions in ms, matching getCurrentPosition and seekTo.
                seekBar.setMax(duration);
            }
        });
        this.mediaPlayer.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(IMediaPlayer mp) {
                if (mediaControlListener != null) {
                    mediaControlListener.onCompletion();
                }
                // The seek bar is filled to the end before the replay state freezes the controls
                // and stops the timer.
                seekBar.setProgress((int) mp.getDuration());
                showReplayState();
            }
        });
        this.mediaPlayer.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(IMediaPlayer mp, int what, int extra) {
                if (mediaControlListener != null) {
                    mediaControlListener.onError();
                }
                return false;
            }
        });

        // Each call creates a fresh Timer and overwrites the timer field.
        startTimer();

        if (lyVideoCtrlTop != null && lyVideoCtrlBottom != null) {
            lyVideoCtrlBottom.startAutoHide();
            lyVideoCtrlTop.startAutoHide();
        }
        if (showMore) {
            ivMore.setVisibility(View.VISIBLE);
        } else {
            ivMore.setVisibility(View.GONE);
        }

        // This replaces whatever icon updatePlayPauseIcon chose above with the pause icon.
        ivPause.setImageResource(R.drawable.video_pause);
    }

    /**
     * This is true while the replay panel is visible; onScroll checks it to ignore drag gestures
     * in that state.
     */
    public boolean isCtrlShowing() {
        return lyReplay != null && lyReplay.getVisibility() == VISIBLE;
    }

    /**
     * Views bound in onFinishInflate; they are null until then.
     */
    CtrlLayout lyVideoCtrlTop;
    CtrlLayout lyVideoCtrlBottom;
    TextView tvTimeTotal;
    TextView tvTimeCurrent;
    TextView tvTitle;
    ImageView ivBack;
    ImageView ivMore;
    ImageView ivPause;
    ImageView ivFullscreen;
    SeekBar seekBar;
    FrameLayout lyCenterWin;
    LinearLayout lyVolume;
    ImageView ivVolume;
    TextView tvVolume;
    LinearLayout lyBrightness;
    ImageView ivBrightness;
    TextView tvBrightness;
    LinearLayout lyForward;
    TextView tvForward;
    TextView tvForward2;
    TextView tvForwardAll;
    ImageView ivReplay;
    FrameLayout lyReplay;

    /**
     * formatTime reuses this shared builder and formatter and clears the builder before each
     * format.
     */
    StringBuilder formatBuilder;
    Formatter formatter;

    public interface MediaControlListener {
        void onPrepared();
        void onCompletion();
        void onPlayStarted();
        void onError();
    }

    public interface OtherControlListener {
        void onBack();
        void onMore();
        void onFullscreen();
    }

    /**
     * Positions and durations are in milliseconds: formatTime divides them by 1000, and
     * seekByScroll adds whole seconds times 1000.
     */
    public interface MediaPlayerControl {
        void start();

        void pause();

        void stopPlayback();

        int getDuration();

        int getCurrentPosition();

        void seekTo(int pos);

        boolean isPlaying();

        void setOnPreparedListener(IMediaPlayer.OnPreparedListener listener);

        void setOnCompletionListener(IMediaPlayer.OnCompletionListener listener);

        void setOnErrorListener(IMediaPlayer.OnErrorListener listener);
    }

    private void updatePlayPauseIcon() {
        if (ivPause != null) {
            // mediaPlayer must already be set; the method does not check for null.
            if (mediaPlayer.isPlaying()) {
                ivPause.setImageResource(R.drawable.video_pause);
            } else {
                ivPause.setImageResource(R.drawable.video_play);
            }
        }
    }

    private void showReplayState() {
        if (ivPause != null) {
            ivPause.setImageResource(R.drawable.video_play);
        }
        // The timer is set to null after cancel so play() knows to build a new one, since a
        // cancelled Timer cannot schedule again. Clearing the handler also drops any pending seek
        // or hide-center message.
        lyReplay.setVisibility(View.VISIBLE);
        ivPause.setEnabled(false);
        seekBar.setEnabled(false);
        if(timer!=null){
            Log.e(TAG,"########## STOP timer");
            timer.purge();
            timer.cancel();
            timer = null;
            handler.removeCallbacksAndMessages(null);
        }
    }

    public void stopVideo(){
        Log.e(TAG,"########## stopVideo");
        // stopPlayback is called only while playing, but the replay state is shown in every case.
        if(mediaPlayer!=null&&mediaPlayer.isPlaying()){
            mediaPlayer.stopPlayback();
        }
        showReplayState();

    }

    public void togglePlayPause() {
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                pause();
            } else {
                play();
            }
        }
    }

    public void pause() {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            ivPause.setImageResource(R.drawable.video_play);
        }
    }

    public void play() {
        // The guard makes a repeated play() a no-op; the early enable calls undo the disabling
        // done by showReplayState and the more button.
        if (mediaPlayer != null && !mediaPlayer.isPlaying()) {
            ivPause.setEnabled(true);
            seekBar.setEnabled(true);
            mediaPlayer.start();
            ivPause.setImageResource(R.drawable.video_pause);
            if (timer == null) {
                startTimer();
            }
        }
    }

    /**
     * Bound to the main looper, so the timer thread can post UI updates here.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            switch (message.what) {
                case MSG_UPDATE_PROGRESS:
                    tvTimeCurrent.setText(formatTime(message.arg1));
                    break;
                case MSG_SEEK:
                    // The seek is applied once, and then seekTarget goes back to -1. A paused
                    // player is resumed through togglePlayPause, so the seek also restarts
                    // playback.
                    if (seekTarget >= 0) {
                        mediaPlayer.seekTo(seekTarget);
                        seekTarget = -1;
                        if (!mediaPlayer.isPlaying()) {
                            togglePlayPause();
                        }
                    }
                    break;
                case MSG_HIDE_CENTER:
                    lyCenterWin.setVisibility(View.GONE);
                    break;
            }
        }
    };


    private void startTimer() {
        timer = new Timer();
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                if (mediaPlayer != null) {
                    try {
                        if (mediaPlayer.isPlaying()) {
                            // Updates are skipped while the user drags the seek bar, so polling
                            // does not move the thumb under their finger.
                            if (!isTracking) {
                                int duration = mediaPlayer.getDuration();
                                int currentPosition = mediaPlayer.getCurrentPosition();
                                Message message = Message.obtain();
                                message.what = MSG_UPDATE_PROGRESS;
                                message.arg1 = currentPosition;
                                handler.sendMessage(message);
                                seekBar.setProgress(currentPosition);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        };
        // First run after 100 ms, then every 100 ms until cancel.
        timer.schedule(timerTask, 100, 100);
    }

    /**
     * Example: 3725000 ms gives 3725 s, which is 1 h, 2 min and 5 s, so "1:02:05". 65000 ms has no
     * hours, so it gives "01:05".
     */
    private String formatTime(int timeMs) {
        int totalSeconds = timeMs / 1000;
        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours = totalSeconds / 3600;

        formatBuilder.setLength(0);
        return hours > 0 ? formatter.format("%d:%02d:%02d", hours, minutes, seconds).toString()
                : formatter.format("%02d:%02d", minutes, seconds).toString();
    }

    private void scheduleHideCenter() {
        startVolume = -1;
        startBrightness = -1;
        // A pending drag seek is sent at once; removing older copies first means it is applied
        // only once.
        if (seekTarget >= 0) {
            handler.removeMessages(MSG_SEEK);
            handler.sendEmptyMessage(MSG_SEEK);
        }
        // The hide is re-armed on each lift, so the popup disappears 500 ms after the last gesture
        // ends.
        handler.removeMessages(MSG_HIDE_CENTER);
        handler.sendEmptyMessageDelayed(MSG_HIDE_CENTER, 500);

    }

    /**
     * percent is the total horizontal movement since touch down as a fraction of view width,
     * positive to the right. A full-width drag moves 200 s unless fewer than 200 ms remain.
     */
    private void seekByScroll(float percent) {
        int currentPosition = mediaPlayer.getCurrentPosition();
        int duration = mediaPlayer.getDuration();

        // Example: position 60000, duration 600000 and percent 0.25 give min(200, 540000) * 0.25 =
        // step 50 s. The target is then 110000, shown as "+50s", "01:50/" and "10:00".
        int step = (int) (Math.min(200, duration - currentPosition) * percent);

        seekTarget = currentPosition + step * 1000;

        boolean showBefore = false;
        // Targets past either end are clamped. The label then shows "-0" at the start, or the
        // whole duration in seconds at the end, instead of the step.
        if (seekTarget > duration) {
            seekTarget = duration;
            showBefore = true;
        } else if (seekTarget <= 0) {
            seekTarget = 0;
            showBefore = true;
        }

        // A zero step leaves the popup untouched, but seekTarget is already set to the current
        // position, so lifting the finger still seeks there.
        if (step == 0) {
            return;
        }

        lyCenterWin.setVisibility(View.VISIBLE);
        lyForward.setVisibility(View.VISIBLE);
        lyBrightness.setVisibility(View.GONE);
        lyVolume.setVisibility(View.GONE);
        String s = step > 0 ? "+" + step : "" + step;
        if (showBefore) {
            if (seekTarget == 0) {
                s = "-0";
            } else {
                s = "+" + mediaPlayer.getDuration() / 1000;
            }
        }
        tvForward.setText(s + "s");
        tvForward2.setText(formatTime(seekTarget) + "/");
        tvForwardAll.setText(formatTime(duration));

    }

    /**
     * 调整音量
     */
    private void adjustVolume(float percent) {
        // The volume baseline is read once per gesture, and later scroll events add their
        // cumulative offset to it.
        if (startVolume == -1) {
            startVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            if (startVolume < 0) {
                startVolume = 0;
            }
        }

        // Example: maxVolume 15, start 5 and percent 0.4 give index 6 + 5 = 11. That is 11/15,
        // shown as "73%". Results outside [0, maxVolume] are clamped, and flag 0 shows no system
        // volume UI.
        int index = (int) (percent * maxVolume) + startVolume;
        if (index > maxVolume) {

            index = maxVolume;
        } else if (index < 0) {
            index = 0;
        }

        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, index, 0);

        int i = (int) (index * 1.0 / maxVolume * 100);
        String s = i + "%";
        // At zero the text is empty and the mute icon is shown instead.
        if (i == 0) {
            s = "";
        }

        lyCenterWin.setVisibility(View.VISIBLE);
        lyBrightness.setVisibility(View.GONE);
        lyForward.setVisibility(View.GONE);
        lyVolume.setVisibility(View.VISIBLE);
        ivVolume.setImageResource(i == 0 ? R.drawable.ic_volume_off_white_36dp : R.drawable.ic_volume_up_white_36dp);
        tvVolume.setText(s);
    }

    /**
     * 调整亮度
     */
    private void adjustBrightness(float percent) {
        if (startBrightness < 0) {
            // A negative window brightness means the window follows the system setting. Any value
            // not above zero starts from 0.5, and the baseline is at least 0.01, so it is read
            // only once per gesture.
            startBrightness = activity.getWindow().getAttributes().screenBrightness;
            if (startBrightness <= 0.00f) {
                startBrightness = 0.50f;
            } else if (startBrightness < 0.01f) {
                startBrightness = 0.01f;
            }

        }
        WindowManager.LayoutParams attributes = activity.getWindow().getAttributes();
        // Example: baseline 0.5 and percent 0.3 give 0.8, shown as "80%". The result is clamped to
        // [0.01, 1.0], so a drag cannot set the override to zero.
        attributes.screenBrightness = startBrightness + percent;
        if (attributes.screenBrightness > 1.0f) {
            attributes.screenBrightness = 1.0f;
        } else if (attributes.screenBrightness < 0.01f) {
            attributes.screenBrightness = 0.01f;
        }
        activity.getWindow().setAttributes(attributes);

        lyCenterWin.setVisibility(View.VISIBLE);
        lyBrightness.setVisibility(View.VISIBLE);
        lyForward.setVisibility(View.GONE);
        lyVolume.setVisibility(View.GONE);
        tvBrightness.setText((int) (attributes.screenBrightness * 100) + "%");
    }

    private final CtrlLayout.AnimationListener ctrlAnimationListener = new CtrlLayout.AnimationListener() {

        @Override
        public void onAnimationEnd(boolean isShow) {
            // Nothing happens once the activity is finishing or the bars are unbound.
            if (activity == null || activity.isFinishing() || lyVideoCtrlTop == null || lyVideoCtrlBottom == null) {
                return;
            }
            // Auto-hide is restarted only after a show animation, and only when neither bar is
            // still animating, so the two bars hide together.
            if (!lyVideoCtrlTop.isAnimating() && !lyVideoCtrlBottom.isAnimating() && isShow) {
                lyVideoCtrlTop.startAutoHide();
                lyVideoCtrlBottom.startAutoHide();
            }
        }

        @Override
        public void onAnimationBegin() {

        }
    };

    private class GestureListener extends GestureDetector.SimpleOnGestureListener {

        /**
         * isDown marks the first scroll after touch down. The other two flags hold that gesture's
         * axis and side until the next touch.
         */
        private boolean isDown, isHorizontalScroll, isRightSide;

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            // A tap is ignored while either bar is animating, so the two bars cannot end up in
            // opposite states. It returns true to consume the tap.
            if (lyVideoCtrlTop != null && !lyVideoCtrlTop.isAnimating() && lyVideoCtrlBottom != null && !lyVideoCtrlBottom.isAnimating()) {
                lyVideoCtrlTop.toggle();
                lyVideoCtrlBottom.toggle();
            }
            return true;
        }

        @Override
        public boolean onDown(MotionEvent e) {
            isDown = true;
            return super.onDown(e);
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            if (isCtrlShowing()) {
                return super.onScroll(e1, e2, distanceX, distanceY);
            }
            // Positions are taken from e1, the down event, so the offsets are cumulative from the
            // start of the gesture and not per-step deltas.
            float mainX = e1.getX();
            float mainY = e1.getY();
            float secondX = e2.getX();
            float secondY = e2.getY();
            float yDown = mainY - secondY;
            float xDown = mainX - secondX;
            // Direction and side are fixed by the first scroll event after touch down
            if (isDown) {
                // The first step decides the axis, with ties counted as horizontal. The side
                // compares the start X with half the screen width from display metrics, not the
                // view width.
                isHorizontalScroll = Math.abs(distanceX) >= Math.abs(distanceY);
                isRightSide = mainX > screenWidth * 0.5;
                isDown = false;
            }
            if (isHorizontalScroll) {
                // The offset is negated so that a drag to the right gives a positive percent.
                seekByScroll(-xDown / getWidth());
            } else {
                // yDown is positive for an upward drag, so moving up raises volume or brightness.
                float percent = yDown / getHeight();
                if (isRightSide) {
                    adjustVolume(percent);
                } else {
                    adjustBrightness(percent);
                }
            }
            return super.onScroll(e1, e2, distanceX, distanceY);
        }
    };

    private final SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            // This flag pauses the timer's progress updates for as long as the thumb is held.
            isTracking = true;
            if (lyVideoCtrlTop != null && lyVideoCtrlBottom != null) {
                lyVideoCtrlTop.stopAutoHide();
                lyVideoCtrlBottom.stopAutoHide();
            }
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Only user drags update the time label; changes set by the timer are ignored here.
            if (fromUser) {
                tvTimeCurrent.setText(formatTime(progress));
            }
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            if (lyVideoCtrlTop != null && lyVideoCtrlBottom != null) {
                lyVideoCtrlTop.startAutoHide();
                lyVideoCtrlBottom.startAutoHide();
            }

            // The progress is in ms once onPrepared has set the max to the duration, so it is
            // passed straight to seekTo.
            int progress = MyMediaController.this.seekBar.getProgress();

            if (mediaPlayer != null) {
                mediaPlayer.seekTo(progress);
                tvTimeCurrent.setText(formatTime(progress));
            }
            isTracking = false;
        }
    };

}
