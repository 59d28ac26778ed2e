/*
 * Runs an FFmpeg trim command and, on success, passes the caller's output path and name to the
 * context cast to InterfaceTrimAudio. Unlike the video helpers, it runs the command straight from
 * trimAudio and starts no thread of its own. loadFFmpegLibrary must run first. On an unsupported
 * device mFFmpeg stays null, and trimAudio only shows a "Not Support" toast. A failed trim shows a
 * toast but never calls the listener.
 */
package com.zaldevik.appzakas.ffmpeg;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import nl.bravobit.ffmpeg.ExecuteBinaryResponseHandler;
import nl.bravobit.ffmpeg.FFmpeg;

/**
 * Runs an FFmpeg trim command and, when it succeeds, hands the output path and name back through
 * InterfaceTrimAudio.
 */
public class FFmpegTrimAudio {
    FFmpeg mFFmpeg;
    Context context;
    InterfaceTrimAudio interfaceTrimAudio;

    public FFmpegTrimAudio(Context context)
    {
        this.context = context;
        // The context must implement InterfaceTrimAudio, or this cast throws ClassCastException.
        interfaceTrimAudio = (InterfaceTrimAudio) context;

    }
    /**
     * Sets mFFmpeg once, and only when FFmpeg reports the device as supported. Later calls leave
     * the first instance in place.
     */
    public void loadFFmpegLibrary(){
        FFmpeg ffmpeg = FFmpeg.getInstance(context);
        if (ffmpeg.isSupported()) {
            if (mFFmpeg==null) {
                mFFmpeg = FFmpeg.getInstance(context);
            }
        }
    }

    /**
     * trimmedFilePath and audioName are not read here, only forwarded on success. The command
     * itself must already write its output to that path.
     */
    public void trimAudio(String [] command,String trimmedFilePath,String audioName){
        if (mFFmpeg != null) {
            mFFmpeg.execute(command,  new ExecuteBinaryResponseHandler() {
                        @Override
                        public void onSuccess(String message) {
                            super.onSuccess(message);
                            // Reached only when FFmpeg reports success. The same path and name
                            // given to trimAudio go back to the listener.
                            interfaceTrimAudio.callGetTrimmedAudio(trimmedFilePath,audioName);
                        }

                        @Override
                        public void onProgress(String message) {
                            super.onProgress(message);
                            Log.e("message message", message);
                            Log.v(context.getPackageName(), Thread.currentThread().getName());
                        }

                        @Override
                        public void onFailure(String message) {
                            super.onFailure(message);
                            Log.e("error in load video", "jsdj");
                            // On failure the user sees a toast, and the listener gets no call.
                            Toast.makeText(context, "Something went wrong", Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onStart() {
                            super.onStart();
                        }

                        @Override
                        public void onFinish() {
                            super.onFinish();
                            Log.v(context.getPackageName(), "Audio Trimmed Successfully");
                        }
                    }
            );
        }
        else {
            // This branch runs when loadFFmpegLibrary was not called or the device is unsupported,
            // because both leave mFFmpeg null.
            Toast.makeText(context, "Not Support In your Device", Toast.LENGTH_SHORT).show();
        }

    }
    public interface InterfaceTrimAudio{
        public void callGetTrimmedAudio(String trimmedFilePath,String audioName);
    }
}
