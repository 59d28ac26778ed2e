// Stand-in for ExoPlayer 2.x (not served by any registry here): no renderers, nothing is decoded.
package com.google.android.exoplayer2;

import android.content.Context;

public class DefaultRenderersFactory {
    public DefaultRenderersFactory(Context context) {
    }
}
