/*
 * The context passed in must implement InterfaceDoneAllVideoChecked, because the constructor casts
 * it right away. Call loadFfmpegLibrary before startConvert; otherwise the worker thread skips the
 * command and nothing is reported. startConvert stores the name on the outer object and then
 * builds the thread, which copies that name, so each success sends the name given with its own
 * command. A failure produces only a log line and a toast.
 */
package com.zaldevik.appzakas.ffmpeg;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import nl.bravobit.ffmpeg.ExecuteBinaryResponseHandler;
import nl.bravobit.ffmpeg.FFmpeg;

/**
 * Converts one video with FFmpeg on a worker thread and, when it succeeds, hands the output file
 * name back to the context.
 */
public class FFmpegAllVideoConvertOnThing {
    Context context;
    FFmpeg mFfmpeg;
    /**
     * Set by startConvert and read only by the initializer of the next thread built.
     */
    String newFileName;
    VideoMergingInBackground videoMergingInBackground;
    InterfaceDoneAllVideoChecked interfaceDoneAllVideoChecked;

    public FFmpegAllVideoConvertOnThing(Context context) {
        this.context = context;
        interfaceDoneAllVideoChecked = (InterfaceDoneAllVideoChecked) context;
    }

    public void loadFfmpegLibrary() {
        // Repeat calls keep the first instance. On an unsupported device the field stays null.
        if (FFmpeg.getInstance(context).isSupported() && mFfmpeg == null) {
            mFfmpeg = FFmpeg.getInstance(context);
        }
    }

    /**
     * Each run reports the name it was started with, even if calls overlap.
     */
    public void startConvert(String newFileName, String[] command) {
        // Assign the name before building the thread, because the thread captures it during
        // construction.
        this.newFileName = newFileName;
        videoMergingInBackground = new VideoMergingInBackground(command);
        videoMergingInBackground.start();


    }

    class VideoMergingInBackground extends Thread {
        String[] command;
        /**
         * Copied from the outer field when the thread is built; later calls to startConvert do not
         * change it.
         */
        String newFileName = FFmpegAllVideoConvertOnThing.this.newFileName;

        public VideoMergingInBackground(String[] command) {
            this.command = command;
        }

        @Override
        public void run() {
            // If loadFfmpegLibrary left the field null, this run ends here and sendConvertedVideo
            // is not called.
            if (mFfmpeg != null) {
                mFfmpeg.execute(command, new ExecuteBinaryResponseHandler() {
                    @Override
                    public void onSuccess(String message) {
                        super.onSuccess(message);
                        // Sends the name captured by this thread, not the outer field's current
                        // value.
                        interfaceDoneAllVideoChecked.sendConvertedVideo(newFileName);
                    }

                    @SuppressLint("LongLogTag")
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
                        Toast.makeText(context, "Something went wrong", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onStart() {
                        super.onStart();
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        Log.v(context.getPackageName(), "video merging successfully");

                        videoMergingInBackground.interrupt();
                    }
                });
            }
        }


    }

    /**
     * The value passed in is the newFileName given to startConvert, sent once for each successful
     * run.
     */
    public interface InterfaceDoneAllVideoChecked {
        void sendConvertedVideo(String videoPath);
    }
}
