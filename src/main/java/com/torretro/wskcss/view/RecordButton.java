/*
 * Press-and-hold voice recorder button. ACTION_DOWN checks permissions, opens the recording dialog
 * and starts a MediaRecorder that writes an AMR file; ACTION_UP hands the file to the listener, or
 * deletes it after a slide-away. During a recording, VolumeThread samples amplitude every 200 ms
 * and a countdown thread ticks once a second; both post to Handlers so that only the view's thread
 * touches views. stopMediaRecorder is the shared teardown, and a second call does nothing because
 * it nulls what it stops. Recordings under one second are discarded, and at 60 seconds the
 * countdown finishes the recording itself.
 */
package com.torretro.wskcss.view;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.torretro.wskcss.R;
import com.torretro.wskcss.util.PermissionRequester;

import java.io.File;
import java.io.IOException;

@SuppressLint({"NewApi", "AppCompatCustomView"})
public class RecordButton extends Button {
    // Runs on the thread that built the view and reads the countdown field rather than msg.what.
    // At 0 it finishes the recording; otherwise, unless the finger is in the cancel zone, it shows
    // the seconds left.
    private Handler timerHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (countdown == 0) {
                finishRecording();
            } else if (!cancelling) {
                messageView.setText(getResources().getString(R.string.wskcss_record) + countdown + getContext().getString(R.string.wskcss_minuts_than_send));
            }

        }
    };

    //录音获取音量线程
    private VolumeThread volumeThread;
    //录音状态
    private boolean recording;
    private Dialog recordDialog;
    private View dialogView;

    private ImageView volumeView;
    private ImageView mainImageView;
    private int countdown;
    // Volatile so an older countdown thread sees that a newer one has replaced it.
    private volatile Thread countdownThread;
    //Record开始时间
    private long startTime;
    private TextView messageView;
    // Set by ACTION_MOVE while the finger is past the cancel threshold; ACTION_UP reads it to
    // choose between cancelRecording and finishRecording.
    private boolean cancelling = false;
    private OnRecordFinishedListener finishedListener;
    private Handler volumeHandler;
    private PermissionRequester permissionRequester;
    // Result of the last ACTION_DOWN permission check; ACTION_UP ignores the gesture when it is
    // false.
    private boolean permitted;
    private MediaRecorder recorder;
    private String filePath = null;
    // Any dismissal of the dialog stops the recorder; after finishRecording or cancelRecording
    // this second stop finds everything already nulled.
    private DialogInterface.OnDismissListener dismissListener = new DialogInterface.OnDismissListener() {
        @Override
        public void onDismiss(DialogInterface dialogInterface) {
            stopMediaRecorder();
        }
    };
    private String savePath;

    public RecordButton(Context context) {
        super(context);
        initHelpers(context);
    }

    public RecordButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initHelpers(context);
    }

    public RecordButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initHelpers(context);
    }

    // savePath defaults to the app's internal files directory until setSavePath replaces it.
    private void initHelpers(Context context) {
        volumeHandler = new VolumeHandler();

        permissionRequester = new PermissionRequester(context);
        savePath = context.getFilesDir().getPath();
    }

    private void showPermissionDenied() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setMessage(R.string.wslcss_alert_not_has_prems);
        builder.setPositiveButton(R.string.wskcss_confirm, null);
        builder.create().show();
    }

    private void startRecording() {
        cancelling = false;
        setText(R.string.wskcss_loosen_finger_to_send);
        setBackgroundResource(R.drawable.wskcss_shape_corner_all_touch_frame);

        recordDialog = new Dialog(getContext(), R.style.like_toast_dialog_style);
        dialogView = LayoutInflater.from(getContext()).inflate(R.layout.wskcss_layout_record_dialog, null);
        volumeView = (ImageView) dialogView.findViewById(R.id.iv_record_volume);
        mainImageView = (ImageView) dialogView.findViewById(R.id.iv_record_main);
        messageView = (TextView) dialogView.findViewById(R.id.tv_recording_msg);
        recordDialog.setContentView(dialogView, new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT));
        recordDialog.setOnDismissListener(dismissListener);
        WindowManager.LayoutParams lp = recordDialog.getWindow().getAttributes();
        lp.gravity = Gravity.CENTER;
        // startTime is taken before the recorder starts, so the measured length includes recorder
        // setup.
        startTime = System.currentTimeMillis();
        startMediaRecorder();
        recordDialog.show();

        startCountdown();
    }

    // Counts 60 down to 0, one step per second, with messages only from 10 down. The first message
    // comes after about 50 s, and the 0 message, which finishes the recording, after about 60 s.
    // The loop also stops when recording turns false or when countdownThread names a newer thread.
    private void startCountdown() {
        countdown = 60;
        Runnable countdownTask = new Runnable() {
            @Override
            public void run() {
                while (recording && countdown != -1) {
                    if (countdown <= 10) {
                        timerHandler.sendEmptyMessage(countdown);
                    }
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    if (countdownThread != Thread.currentThread()) {
                        break;
                    }
                    countdown--;
                }
            }
        };
        Thread thread = new Thread(countdownTask);
        countdownThread = thread;
        thread.start();
    }

    // The length is truncated to whole seconds, so 2,500 ms reports 2. Anything under 1,000 ms
    // deletes the file and never reaches the listener.
    private void finishRecording() {
        setText(R.string.wskcss_touch_to_record);
        setBackgroundResource(R.drawable.wskcss_shape_corner_all_white_frame);

        stopMediaRecorder();
        recordDialog.dismiss();
        long intervalTime = System.currentTimeMillis() - startTime;
        if (intervalTime < 1000) {
            Toast.makeText(getContext().getApplicationContext(), R.string.wskcss_under_time, Toast.LENGTH_SHORT).show();
            new File(filePath).delete();
            return;
        }
        if (finishedListener != null) {
            finishedListener.onRecordFinished(filePath, (int) (intervalTime / 1000));
        }
    }

    // Unlike finishRecording, this deletes the file at filePath regardless of length.
    private void cancelRecording() {
        setText(R.string.wskcss_touch_to_record);
        setBackgroundResource(R.drawable.wskcss_shape_corner_all_white_frame);

        stopMediaRecorder();
        recordDialog.dismiss();

        Toast.makeText(getContext().getApplicationContext(),  R.string.wskcss_cancel_record, Toast.LENGTH_SHORT).show();
        new File(filePath).delete();
    }

    // Records mono AMR narrowband into a raw AMR container at 4000 bit/s. recording is set first
    // so the countdown loop started afterwards runs.
    private void startMediaRecorder() {
        recording = true;
        recorder = new MediaRecorder();
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        recorder.setAudioChannels(1);
        recorder.setAudioEncodingBitRate(4000);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.RAW_AMR);
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
        recorder.setOutputFile(filePath);
        try {
            recorder.prepare();
        } catch (IOException e) {
            e.printStackTrace();
        }
        recorder.start();
        volumeThread = new VolumeThread();
        volumeThread.start();
    }

    // recording is cleared first so the countdown loop exits on its next check. The lock on this
    // is the one VolumeThread holds around getMaxAmplitude, so the recorder is never released
    // between that thread's null check and its call. stop() can throw RuntimeException, and
    // catching it lets release() still run.
    private void stopMediaRecorder() {
        recording = false;
        if (volumeThread != null) {
            volumeThread.stopRunning();
            volumeThread = null;
        }
        synchronized (this) {
            if (recorder != null) {
                try {
                    recorder.stop();
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
                recorder.release();
                recorder = null;
            }
        }
    }

    // Eight icons, indexed 0 to 7 by the level VolumeThread computes.
    private static int[] volumeIcons = {R.mipmap.wskcss_record_volum1, R.mipmap.wskcss_record_volum2, R.mipmap.wskcss_record_volum3, R.mipmap.wskcss_record_volum4,
            R.mipmap.wskcss_record_volum5, R.mipmap.wskcss_record_volum6, R.mipmap.wskcss_record_volum7, R.mipmap.wskcss_record_volum8};

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                // Each press gets a fresh file named by its time in milliseconds under the current
                // savePath.
                filePath = savePath + "/" + System.currentTimeMillis() + ".amr";

                permitted = permissionRequester.checkPermissions(true, new String[]{Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE});

                if(!permitted){
                    showPermissionDenied();
                    // Returning false from DOWN means this view gets no further events of the
                    // gesture. Any exception from startRecording is reported the same way as
                    // missing permission.
                    return false;
                }else{
                    try {
                        startRecording();
                    } catch (Exception e) {
                        showPermissionDenied();
                        return false;
                    }
                }

            }
            break;
            case MotionEvent.ACTION_UP: {
                // After a refused DOWN, or once the countdown has already finished the recording,
                // UP does nothing because recording is false.
                if (permitted && recording) {
                    if (cancelling) {
                        cancelRecording();
                    } else {
                        finishRecording();
                    }
                }
            }
            break;
            case MotionEvent.ACTION_MOVE: {
                // The event coordinates are compared against the button's own top-left corner.
                float x1 = 0;
                float y1 = 0;
                float x2 = event.getX();
                float y2 = event.getY();

                // 一个简单的判断是否为取消录音请向左或向上滑动；
                boolean shouldStartCancel = x2 < x1 || y1 - y2 > 100;
                if (shouldStartCancel) {
                    // Views change only when the zone changes, so repeated MOVE events inside one
                    // zone do no work.
                    if (shouldStartCancel != cancelling) {
                        messageView.setText(R.string.wskcss_loosen_finger_cancel_record);
                        setText(R.string.wskcss_loosen_finger_cancel_record);
                        mainImageView.setImageResource(R.mipmap.wskcss_img_record_cancel);
                        volumeView.setVisibility(GONE);
                        cancelling = shouldStartCancel;
                    }
                } else if (shouldStartCancel != cancelling) {
                    messageView.setText(R.string.wskcss_slide_cancel_record);
                    mainImageView.setImageResource(R.mipmap.wskcss_img_recording);
                    volumeView.setVisibility(VISIBLE);
                    setText(R.string.wskcss_loosen_finger_to_send);
                    cancelling = shouldStartCancel;
                }
            }
            break;

            case MotionEvent.ACTION_CANCEL: {
                // When the system cancels the gesture, for example when a parent takes over the
                // touch, the recording is discarded.
                cancelRecording();
                setBackgroundResource(R.drawable.wskcss_shape_corner_all_white_frame);
            }
            break;
        }
        // Consuming the event keeps the rest of the gesture coming to this view.
        return true;
    }

    // Created on the view's thread so icon changes requested from VolumeThread run there; msg.what
    // is the icon index.
    class VolumeHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            volumeView.setImageResource(volumeIcons[msg.what]);
        }
    }

    private class VolumeThread extends Thread {

        /**
         * Volatile so that stopRunning, called from the main thread, is seen by the loop.
         */
        private volatile boolean running = true;

        public void stopRunning() {
            running = false;
        }

        @Override
        public void run() {
            while (running) {
                try {
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                int x;
                // Checks the recorder and the running flag under the same lock that
                // stopMediaRecorder uses, so a released recorder is never queried.
                synchronized (RecordButton.this) {
                    if (recorder == null || !running) {
                        break;
                    }
                    x = recorder.getMaxAmplitude();
                }
                // An amplitude of 0 is skipped, which also keeps Math.log away from 0.
                if (x != 0) {
                    // Ten times the base-10 log of the amplitude, bucketed in steps of 6 starting
                    // at 26. An amplitude of 1000 gives 30, which is below 32, so icon 1.
                    int f = (int) (10 * Math.log(x) / Math.log(10));
                    if (f < 26) {
                        volumeHandler.sendEmptyMessage(0);
                    } else if (f < 32) {
                        volumeHandler.sendEmptyMessage(1);
                    } else if (f < 38) {
                        volumeHandler.sendEmptyMessage(2);
                    } else if (f < 44) {
                        volumeHandler.sendEmptyMessage(3);
                    } else if (f < 50) {
                        volumeHandler.sendEmptyMessage(4);
                    } else if (f < 56) {
                        volumeHandler.sendEmptyMessage(5);
                    } else if (f < 62) {
                        volumeHandler.sendEmptyMessage(6);
                    } else {
                        volumeHandler.sendEmptyMessage(7);
                    }
                }
            }
        }
    }

    public void setOnFinishedRecordListener(OnRecordFinishedListener listener) {
        finishedListener = listener;
    }

    // Takes effect from the next ACTION_DOWN, where filePath is built.
    public void setSavePath(String path) {
        this.savePath = path;
    }

    public interface OnRecordFinishedListener {
        /**
         * timeInterval为录音时长，单位s
         */
        void onRecordFinished(String recordFilePath, int timeInterval);
    }
}
