/*
 * The context given to the constructor must implement InterfaceAddAudioToSong, because it is cast
 * to that type at once and a mismatch throws ClassCastException. Call loadFfmpegLibrary before
 * startConvert, since the worker thread skips its command while the FFmpeg field is null.
 * startConvert writes the file names to outer fields, and each new thread copies them into its own
 * fields while it is built. A failed run logs the message and shows a toast, but nothing is sent
 * back to the context.
 */
package com.zaldevik.appzakas.ffmpeg;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import java.io.File;

import nl.bravobit.ffmpeg.ExecuteBinaryResponseHandler;
import nl.bravobit.ffmpeg.FFmpeg;

/**
 * Runs an FFmpeg command on a worker thread. When it succeeds, this deletes the old merged video
 * and passes the new file name back to the owning context.
 */
public class FFmpegAddAudioToFinalVideo {
    Context context;
    FFmpeg mFfmpeg;


    /**
     * These hold the values of the latest startConvert call. Each new thread copies newFileName
     * and mergedVideoOldFileName from them when it is constructed.
     */
    String newFileName;
    String videoFolderPath;
    String mergedVideoOldFileName;

    InterfaceAddAudioToSong interfaceAddAudioToSong;
    VideoMergingInBackground videoMergingInBackground;
    public FFmpegAddAudioToFinalVideo(Context context) {
        this.context = context;
        interfaceAddAudioToSong = (InterfaceAddAudioToSong) context;
    }

    public void loadFfmpegLibrary() {

        // The field is filled only on a supported device and only while it is still null, so
        // repeat calls keep the first instance. On an unsupported device it stays null and every
        // later run does nothing.
        if (FFmpeg.getInstance(context).isSupported() && mFfmpeg == null) {
            mFfmpeg = FFmpeg.getInstance(context);
        }

    }

    /**
     * Call loadFfmpegLibrary first. Each run keeps its own copy of the names it deletes and
     * reports, so a second call before the first run ends does not change them.
     */
    public void startConvert(String newFileName, String[] command, String mergedVideoOldFileName, String videoFolderPath) {
        this.videoFolderPath = videoFolderPath;
        this.newFileName = newFileName;
        this.mergedVideoOldFileName = mergedVideoOldFileName;
        // The thread must be built after the three assignments above. Its field initializers copy
        // the outer names during construction, so building it first would give it the previous
        // call's values.
        videoMergingInBackground = new VideoMergingInBackground(command);
        videoMergingInBackground.start();
    }

    class VideoMergingInBackground extends Thread {
        String[] command;
        /**
         * Field initializers run as the constructor starts, so these capture the names that
         * startConvert has just set. The callbacks below read these copies, not the outer fields.
         */
        String newFileName = FFmpegAddAudioToFinalVideo.this.newFileName, mergedVideoOldFileName = FFmpegAddAudioToFinalVideo.this.mergedVideoOldFileName;

        public VideoMergingInBackground(String[] command) {
            this.command = command;
        }

        @Override
        public void run() {
            // If there is no FFmpeg instance, the thread returns at once and no callback, log line
            // or toast follows.
            if (mFfmpeg != null) {
                mFfmpeg.execute(command, new ExecuteBinaryResponseHandler() {
                    @Override
                    public void onSuccess(String message) {
                        super.onSuccess(message);
                        //deleting merged videos
                        File mergedVideoOldFile = new File(mergedVideoOldFileName);
                        // The new name is reported whether or not an old merged file was there to
                        // remove.
                        if (mergedVideoOldFile.exists()) {
                            mergedVideoOldFile.delete();
                            Log.v(context.getPackageName(), "dile delete name");
                        }
                        interfaceAddAudioToSong.sendAudioAddedVideo(newFileName);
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
                        Log.e("error in load video", "jsdj " + message);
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
     * Implemented by the context, which receives the output name once the command has succeeded
     * and the old merged file has been handled.
     */
    public interface InterfaceAddAudioToSong {
        void sendAudioAddedVideo(String newFileName);
    }
}
