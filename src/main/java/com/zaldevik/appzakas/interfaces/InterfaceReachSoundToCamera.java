/*
 * Single callback that hands a CallSong object, as parsed from server JSON, to the implementer.
 */
package com.zaldevik.appzakas.interfaces;

import com.zaldevik.appzakas.retrofitFunctanalities.callBackClasses.CallSong;

public interface InterfaceReachSoundToCamera {
    void setSelectedSound(CallSong callSong);
}
