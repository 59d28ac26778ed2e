/*
 * The context is the listener and must implement InterfaceCutAudioFromVideo, because the
 * constructor casts it. startConvert stores the expected audio path and then starts a thread that
 * captures that path and runs the command, so each success reports the path given with its own
 * command. Both outcomes reach the listener: sendCuttedAudio on success, and cutAudioFailed after
 * a toast on failure. If loadFfmpegLibrary never produced an FFmpeg instance, the thread skips the
 * command and neither method is called.
 */
package com.zaldevik.appzakas.ffmpeg;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import nl.bravobit.ffmpeg.ExecuteBinaryResponseHandler;
import nl.bravobit.ffmpeg.FFmpeg;

/**
 * Extracts audio from a video with FFmpeg on a worker thread and hands the output audio path to
 * the context, or tells it the extraction failed.
 */
public class FFmpegCutAudioFromDashBoardRvVideo {
    Context context;
    FFmpeg mFfmpeg;
    InterfaceCutAudioFromVideo interfaceCutAudioFromVideo;
    CutAudioFromVideoInBackground cutAudioFromVideoInBackground;
    /**
     * The output path of the latest call, read only by the initializer of the next thread.
     */
    String cuttedAudioPath;
    public FFmpegCutAudioFromDashBoardRvVideo(Context context) {
        this.context = context;
        interfaceCutAudioFromVideo = (InterfaceCutAudioFromVideo) context;
    }

    public void loadFfmpegLibrary() {

        // Repeat calls keep the first instance. On an unsupported device the field stays null.
        if (FFmpeg.getInstance(context).isSupported() && mFfmpeg == null) {
            mFfmpeg = FFmpeg.getInstance(context);
        }

    }

    /**
     * Call loadFfmpegLibrary first. Each run reports the path it was started with.
     */
    public void startConvert(String cuttedAudioPath,String[] command) {
        // The path is assigned before the thread is created because the thread copies it during
        // construction.
        this.cuttedAudioPath=cuttedAudioPath;
        cutAudioFromVideoInBackground = new CutAudioFromVideoInBackground(command);
        cutAudioFromVideoInBackground.start();
    }

    class CutAudioFromVideoInBackground extends Thread {
        String[] command;
        /**
         * Captured when the thread is built, so a later startConvert call cannot change what this
         * run reports.
         */
        String cuttedAudioPath = FFmpegCutAudioFromDashBoardRvVideo.this.cuttedAudioPath;

        public CutAudioFromVideoInBackground(String[] command) {
            this.command = command;
        }

        @Override
        public void run() {
            // A null FFmpeg instance means this run ends without calling sendCuttedAudio or
            // cutAudioFailed.
            if (mFfmpeg != null) {
                mFfmpeg.execute(command, new ExecuteBinaryResponseHandler() {
                    @Override
                    public void onSuccess(String message) {
                        super.onSuccess(message);
                        interfaceCutAudioFromVideo.sendCuttedAudio(cuttedAudioPath);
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
                        // The listener hears of the failure only after the toast has been shown.
                        interfaceCutAudioFromVideo.cutAudioFailed();
                    }

                    @Override
                    public void onStart() {
                        super.onStart();
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        Log.v(context.getPackageName(), "video merging successfully");

                        cutAudioFromVideoInBackground.interrupt();
                    }
                });
            }
        }


    }

    /**
     * Receives the cuttedAudioPath given to startConvert on success, or a call to cutAudioFailed
     * when the command fails.
     */
    public interface InterfaceCutAudioFromVideo {
        void sendCuttedAudio(String newFileName);

        void cutAudioFailed();
    }
}
