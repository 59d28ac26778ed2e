// Stand-in for ExoPlayer 2.x (not served by any registry here): a player that decodes nothing. It keeps its
// settings and source, and its position runs on the uptime clock while it plays.
package com.google.android.exoplayer2;

import android.os.SystemClock;

import com.google.android.exoplayer2.source.MediaSource;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Unlike ExoPlayer, prepare goes straight to STATE_READY with no buffering, STATE_ENDED is never
 * reached, and while playing the position keeps growing whatever the media length or repeat mode.
 */
public class SimpleExoPlayer implements Player {
    boolean playWhenReady;
    int repeatMode;
    MediaSource mediaSource;
    boolean released;
    int state = STATE_IDLE;
    long position, since;
    final List<Player.EventListener> listeners = new CopyOnWriteArrayList<>();

    SimpleExoPlayer() {
    }

    public void addListener(Player.EventListener listener) {
        listeners.add(listener);
    }

    public void prepare(MediaSource mediaSource) {
        this.mediaSource = mediaSource;
        setState(playWhenReady, STATE_READY, true);
        position = 0;
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        setState(playWhenReady, state, false);
    }

    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    public void setRepeatMode(int repeatMode) {
        this.repeatMode = repeatMode;
    }

    public void stop() {
        setState(playWhenReady, STATE_IDLE, false);
    }

    public void release() {
        position = getCurrentPosition();
        state = STATE_IDLE;
        released = true;
    }

    public long getCurrentPosition() {
        return playWhenReady && state == STATE_READY ? position + SystemClock.uptimeMillis() - since : position;
    }

    private void setState(boolean playWhenReady, int state, boolean always) {
        boolean changed = always || playWhenReady != this.playWhenReady || state != this.state;
        position = getCurrentPosition();
        since = SystemClock.uptimeMillis();
        this.playWhenReady = playWhenReady;
        this.state = state;
        if (changed) {
            for (Player.EventListener listener : listeners) {
                listener.onPlayerStateChanged(playWhenReady, state);
            }
        }
    }
}
