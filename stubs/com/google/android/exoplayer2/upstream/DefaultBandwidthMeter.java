// Stand-in for ExoPlayer 2.x (not served by any registry here): nothing is measured.
package com.google.android.exoplayer2.upstream;

public final class DefaultBandwidthMeter {
}
