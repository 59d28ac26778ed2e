// Stand-in for ExoPlayer 2.x (not served by any registry here): the resize mode constants.
package com.google.android.exoplayer2.ui;

public final class AspectRatioFrameLayout {
    public static final int RESIZE_MODE_FIXED_WIDTH = 1, RESIZE_MODE_FIXED_HEIGHT = 2, RESIZE_MODE_ZOOM = 4;
}
