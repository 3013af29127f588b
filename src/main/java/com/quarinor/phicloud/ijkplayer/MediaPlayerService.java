/*
 * Keeps one IMediaPlayer in a static field shared across the process, next to a started, unbound
 * service that the static helpers start and stop.
 */
package com.quarinor.phicloud.ijkplayer;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * 视频播放service
 */
public class MediaPlayerService extends Service {

    private static IMediaPlayer player = null;

    public static Intent createIntent(Context context) {
        return new Intent(context, MediaPlayerService.class);
    }

    public static void startPlayerService(Context context) {
        Intent intent = createIntent(context);
        context.startService(intent);
    }

    public static void stopPlayerService(Context context) {
        Intent intent = createIntent(context);
        context.stopService(intent);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients can only start and stop this service, never bind to it.
        return null;
    }

    /**
     * A different player replaces the current one, which is stopped if playing and then released.
     * The same instance is kept as is, and null releases the current player and leaves none.
     */
    public static void setPlayer(IMediaPlayer p) {
        if (player != null && player != p) {
            if (player.isPlaying()) {
                player.stop();
            }
            player.release();
            player = null;
        }
        player = p;
    }

    public static IMediaPlayer getPlayer() {
        return player;
    }
}
