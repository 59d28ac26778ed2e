// Stand-in for ExoPlayer 2.x (not served by any registry here): no extractors, nothing is parsed.
package com.google.android.exoplayer2.extractor;

public final class DefaultExtractorsFactory implements ExtractorsFactory {
}
