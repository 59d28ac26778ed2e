// Stand-in for ExoPlayer 2.x (not served by any registry here): nothing is allocated.
package com.google.android.exoplayer2.upstream;

public final class DefaultAllocator {
    public DefaultAllocator(boolean trimOnReset, int individualAllocationSize) {
    }
}
