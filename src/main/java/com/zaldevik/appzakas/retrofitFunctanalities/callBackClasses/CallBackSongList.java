/*
 * Gson target for a reply that lists audio clips under the audio_clips key, next to a status flag
 * and a message; callers read the flag with isStatus and the list with getAudio_clips.
 */
package com.zaldevik.appzakas.retrofitFunctanalities.callBackClasses;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class CallBackSongList {
    @SerializedName("status")
    @Expose
    private boolean status;
    @SerializedName("message")
    @Expose
    private String message;
    @SerializedName("audio_clips")
    @Expose
    private ArrayList<CallSong> audio_clips;

    public boolean isStatus() {
        return status;
    }

    public ArrayList<CallSong> getAudio_clips() {
        return audio_clips;
    }
}
