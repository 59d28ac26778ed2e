// Stand-in for ExoPlayer 2.x (not served by any registry here): caches nothing and locks no folder,
// so several instances on one folder are fine.
package com.google.android.exoplayer2.upstream.cache;

import java.io.File;

public final class SimpleCache {
    public SimpleCache(File cacheDir, LeastRecentlyUsedCacheEvictor evictor) {
    }
}
