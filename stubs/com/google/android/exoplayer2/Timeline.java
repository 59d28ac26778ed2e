// Stand-in for ExoPlayer 2.x (not served by any registry here): type named by Player.EventListener.
package com.google.android.exoplayer2;

public class Timeline {
}
