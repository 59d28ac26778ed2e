package com.zaldevik.appzakas.interfaces;

/**
 * Counter callbacks that receive the current video's count before the update. AlreadyLike takes
 * no count, so the implementer must track the video.
 */
public interface InterfaceHandleVideoActivityDSCL {

    void incrementDownloads(String currentCount);
    void incrementLike(String currentCount);
    void incrementShares(String currentCount);
    void AlreadyLike();
}
