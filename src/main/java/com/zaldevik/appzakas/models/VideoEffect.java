/*
 * Describes one camera effect by a name, an int poster value and an int code, all stored and
 * returned unchanged.
 */
package com.zaldevik.appzakas.models;

public class VideoEffect {
    String effectName;
    /**
     * Fields are package-private, so other classes in the models package can read them without the
     * getters.
     */
    int effectPoster;
    int effectCode;

    /**
     * This constructor leaves effectCode at Java's default 0, which cannot be told apart from an
     * explicit code of 0.
     */
    public VideoEffect(String effectName, int effectPoster) {
        this.effectName = effectName;
        this.effectPoster = effectPoster;
    }

    public VideoEffect(String effectName, int effectPoster, int effectCode) {
        this.effectName = effectName;
        this.effectPoster = effectPoster;
        this.effectCode = effectCode;
    }

    public String getEffectName() {
        return effectName;
    }

    public void setEffectName(String effectName) {
        this.effectName = effectName;
    }

    public int getEffectPoster() {
        return effectPoster;
    }

    public void setEffectPoster(int effectPoster) {
        this.effectPoster = effectPoster;
    }

    public int getEffectCode() {
        return effectCode;
    }

    public void setEffectCode(int effectCode) {
        this.effectCode = effectCode;
    }
}
