// Stand-in for ExoPlayer 2.x (not served by any registry here): nothing is read.
package com.google.android.exoplayer2.upstream;

public interface DataSource {
    interface Factory {
    }
}
