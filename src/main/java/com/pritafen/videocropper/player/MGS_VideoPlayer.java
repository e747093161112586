/*
 * Wraps an ExoPlayer for the video tool screens. Once the media is ready it reports the duration
 * once through onFirstTimeUpdate, then the position every 100 ms on the main thread while
 * playback is wanted (and once after each seek), so the screens can move their slice bars.
 */
package com.pritafen.videocropper.player;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;

import java.io.File;

public class MGS_VideoPlayer {

    private static final long UPDATE_INTERVAL = 100;

    private final ExoPlayer player;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnProgressUpdateListener listener;
    private boolean firstTimeDone = false;

    private final Runnable updater = new Runnable() {
        @Override
        public void run() {
            int state = player.getPlaybackState();
            long duration = player.getDuration();
            if (listener == null || (state != Player.STATE_READY && state != Player.STATE_ENDED) || duration == C.TIME_UNSET) {
                return;
            }
            if (!firstTimeDone) {
                firstTimeDone = true;
                listener.onFirstTimeUpdate(duration, player.getCurrentPosition());
            } else {
                listener.onProgressUpdate(player.getCurrentPosition(), duration, player.getBufferedPosition());
            }
            // Polling goes on only while playing; a pause, a stall or the end stops it.
            if (player.getPlaybackState() == Player.STATE_READY && player.getPlayWhenReady()) {
                handler.postDelayed(this, UPDATE_INTERVAL);
            }
        }
    };

    public MGS_VideoPlayer(Context context) {
        player = new ExoPlayer.Builder(context).build();
        player.addListener(new Player.Listener() {
            @Override
            public void onPlaybackStateChanged(int playbackState) {
                update();
            }
        });
    }

    public ExoPlayer getPlayer() {
        return player;
    }

    public void initMediaSource(Context context, String path) {
        firstTimeDone = false;
        player.setMediaItem(MediaItem.fromUri(Uri.fromFile(new File(path))));
        player.prepare();
    }

    public void setUpdateListener(OnProgressUpdateListener listener) {
        this.listener = listener;
        update();
    }

    public void play(boolean play) {
        player.setPlayWhenReady(play);
        update();
    }

    /**
     * True while playback is wanted (after play(true) until play(false)), also during buffering.
     */
    public boolean isPlaying() {
        return player.getPlayWhenReady();
    }

    public void seekTo(long positionMs) {
        player.seekTo(positionMs);
    }

    private void update() {
        handler.removeCallbacks(updater);
        handler.post(updater);
    }

    public interface OnProgressUpdateListener {
        void onProgressUpdate(long currentPosition, long duration, long bufferedPosition);

        void onFirstTimeUpdate(long duration, long currentPosition);
    }
}
