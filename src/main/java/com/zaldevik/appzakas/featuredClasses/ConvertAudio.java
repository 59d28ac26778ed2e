/*
 * Keeps the Context it is given and defines a callback type that tells a listener, with a single
 * boolean, whether an audio file was converted.
 */
package com.zaldevik.appzakas.featuredClasses;

import android.app.Application;
import android.content.Context;
import android.os.Handler;

import java.io.File;

public class ConvertAudio extends Application {
    //backgroud thread for convert song
    Thread backgroundThreadForSongConverter;
    Handler mBackGroundThreadHandler;
    Context context;
    public ConvertAudio(Context context)
    {
        this.context=context;
    }
    public  void converMp3File(File mp3File)
    {

    }


    /**
     * A listener implements this to learn whether an audio conversion finished; the boolean
     * carries the result.
     */
    public  interface CheckAudioConversion
    {
         void  isAudioConvered(boolean isAudioConvered);
    }


}
