/*
 * Single callback that hands one VideoEffect object to whoever implements it.
 */
package com.zaldevik.appzakas.interfaces;

import com.zaldevik.appzakas.models.VideoEffect;

public interface InterFaceHandleCameraEffect {
    void addEffectToCamera(VideoEffect videoEffect);
}
