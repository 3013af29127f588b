/*
 * Wraps an IjkMediaPlayer in a FrameLayout that holds one SurfaceView. The surface callback and
 * startPlay both attach the display, so whichever runs second connects the picture. Each startPlay
 * releases the previous player, builds a fresh one and reapplies the stored listeners. Every
 * control method checks prepared first, so calls made before the prepared callback, or after
 * release, do nothing or return zero.
 */
package com.quarinor.phicloud.ijkplayer;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import java.io.IOException;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * The video surface of VideoPlayActivity, driven by MyMediaController. setVideoPath then
 * startPlay prepares the player and starts it once it is prepared.
 */
public class QuarinorIjkPlayer extends FrameLayout implements MyMediaController.MediaPlayerControl {
    private static final String TAG = "QuarinorIjkPlayer";
    private final SurfaceView surfaceView;
    private IMediaPlayer player;
    private String videoPath;
    /**
     * Set between surfaceCreated and surfaceDestroyed; while it is null, startPlay skips
     * setDisplay and the callback attaches the surface later.
     */
    private SurfaceHolder holder;
    /** The player may start, pause and seek only once prepared. */
    private boolean prepared;
    /**
     * Stored here so they outlive each player that startPlay recreates.
     */
    private IMediaPlayer.OnPreparedListener preparedListener;
    private IMediaPlayer.OnCompletionListener completionListener;
    private IMediaPlayer.OnErrorListener errorListener;

    public QuarinorIjkPlayer(Context context) {
        this(context, null);
    }

    public QuarinorIjkPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        surfaceView = new SurfaceView(context);
        addView(surfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        surfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder h) {
                // Kept so that a player created after the surface can still be attached in
                // startPlay.
                holder = h;
                if (player != null) {
                    player.setDisplay(h);
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder h, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder h) {
                holder = null;
                if (player != null) {
                    // Detaches the display so that the player stops drawing into a surface that is
                    // gone.
                    player.setDisplay(null);
                }
            }
        });
    }

    /**
     * Only stores the path; nothing is loaded until startPlay.
     */
    public void setVideoPath(String path) {
        this.videoPath = path;
    }

    /** Prepares the set path and starts playing when ready. */
    public void startPlay() {
        // Drops any earlier player first, so calling startPlay twice never leaves two players
        // alive.
        release();
        player = new IjkMediaPlayer();
        player.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(IMediaPlayer mp) {
                // Set before start so that controller calls made from the outer listener already
                // see a prepared player.
                prepared = true;
                mp.start();
                if (preparedListener != null) {
                    preparedListener.onPrepared(mp);
                }
            }
        });
        // The stored listeners go onto the new player here, and the setters below also update a
        // live player.
        player.setOnCompletionListener(completionListener);
        player.setOnErrorListener(errorListener);
        try {
            player.setDataSource(videoPath);
            if (holder != null) {
                player.setDisplay(holder);
            }
            player.prepareAsync();
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "cannot play " + videoPath, e);
            if (errorListener != null) {
                errorListener.onError(player, 1, 0);
            }
        }
    }

    /**
     * Clears prepared first so that control calls never reach a released player.
     */
    private void release() {
        prepared = false;
        if (player != null) {
            player.release();
            player = null;
        }
    }

    @Override
    public void start() {
        if (prepared) {
            player.start();
        }
    }

    @Override
    public void pause() {
        // Checking isPlaying means a player that is already paused or finished is not paused
        // again.
        if (prepared && player.isPlaying()) {
            player.pause();
        }
    }

    @Override
    public void stopPlayback() {
        if (prepared) {
            // stop is called only on a prepared player, and release follows in either case.
            player.stop();
        }
        release();
    }

    @Override
    public int getDuration() {
        // The player's long milliseconds are cast to int; before preparation the controller sees
        // 0.
        return prepared ? (int) player.getDuration() : 0;
    }

    @Override
    public int getCurrentPosition() {
        return prepared ? (int) player.getCurrentPosition() : 0;
    }

    @Override
    public void seekTo(int pos) {
        if (prepared) {
            player.seekTo(pos);
        }
    }

    @Override
    public boolean isPlaying() {
        return prepared && player.isPlaying();
    }

    @Override
    public void setOnPreparedListener(IMediaPlayer.OnPreparedListener listener) {
        preparedListener = listener;
    }

    @Override
    public void setOnCompletionListener(IMediaPlayer.OnCompletionListener listener) {
        completionListener = listener;
        if (player != null) {
            player.setOnCompletionListener(listener);
        }
    }

    @Override
    public void setOnErrorListener(IMediaPlayer.OnErrorListener listener) {
        errorListener = listener;
        if (player != null) {
            player.setOnErrorListener(listener);
        }
    }
}
