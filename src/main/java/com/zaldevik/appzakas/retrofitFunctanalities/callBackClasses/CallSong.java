/*
 * Holds one song entry parsed from server JSON, and the whole object is also passed to
 * InterfaceReachSoundToCamera.setSelectedSound. Gson fills the private fields directly by their
 * SerializedName keys, using the implicit no-argument constructor; any key missing from the JSON
 * leaves its field null.
 */
package com.zaldevik.appzakas.retrofitFunctanalities.callBackClasses;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Every field is a String, so a JSON number such as an audio_use_count of 12 arrives as the text
 * "12" and must be parsed before any arithmetic.
 */
public class CallSong {
    /**
     * Expose has no effect under the default Gson that GsonConverterFactory.create() builds in
     * ApiClient, so only SerializedName decides the key.
     */
    @SerializedName("audio_id")
    @Expose
    private String audio_id;
    @SerializedName("audio_name")
    @Expose
    private String audio_name;
    @SerializedName("duration")
    @Expose
    private String duration;
    @SerializedName("audio_url")
    @Expose
    private String audio_url;
    @SerializedName("audio_image_url")
    @Expose
    private String audio_image_url;
    /**
     * The annotation value must match the JSON key audio_formet exactly; changing it would leave
     * the field null.
     */
    @SerializedName("audio_formet")
    @Expose
    private String audio_formet;
    @SerializedName("audio_use_count")
    @Expose
    private String audio_use_count;

    public String getAudio_id() {
        return audio_id;
    }

    public void setAudio_id(String audio_id) {
        this.audio_id = audio_id;
    }

    public String getAudio_name() {
        return audio_name;
    }

    public void setAudio_name(String audio_name) {
        this.audio_name = audio_name;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public String getAudio_url() {
        return audio_url;
    }

    public void setAudio_url(String audio_url) {
        this.audio_url = audio_url;
    }

    public String getAudio_image_url() {
        return audio_image_url;
    }

    public void setAudio_image_url(String audio_image_url) {
        this.audio_image_url = audio_image_url;
    }

    public String getAudio_formet() {
        return audio_formet;
    }

    public void setAudio_formet(String audio_formet) {
        this.audio_formet = audio_formet;
    }

    public String getAudio_use_count() {
        return audio_use_count;
    }

    public void setAudio_use_count(String audio_use_count) {
        this.audio_use_count = audio_use_count;
    }
}
