/*
 * Single no-argument callback; the implementer defines what closeTrimSongExoPlayer stops.
 */
package com.zaldevik.appzakas.interfaces;

public interface InterfaceStopExoTrimSongFrag {
    void closeTrimSongExoPlayer();
}
