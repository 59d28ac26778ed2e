package com.zaldevik.appzakas.interfaces;

/**
 * Counter callbacks keyed by videoId. AlreadyLike takes no id, so the implementer must track the
 * video.
 */
public interface InterfaceHandleVideoActivityDSCL {

    void incrementDownloads(String videoId);
    void incrementLike(String videoId);
    void incrementShares(String videoId);
    void AlreadyLike();
}
