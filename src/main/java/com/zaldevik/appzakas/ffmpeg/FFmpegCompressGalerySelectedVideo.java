/*
 * The context must implement InterfaceCompressGalerySelectVideo, which the constructor enforces by
 * casting. loadFfmpegLibrary has to run before startConvert, because the compression thread does
 * nothing while the FFmpeg field is null. startConvert records the output path on the outer object
 * and builds the thread afterwards, so the thread's own copy holds that call's path. A failure
 * logs the FFmpeg message and shows a toast; sendCompressVideo is not called in that case.
 */
package com.zaldevik.appzakas.ffmpeg;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.zaldevik.appzakas.interfaces.InterfaceCompressGalerySelectVideo;

import nl.bravobit.ffmpeg.ExecuteBinaryResponseHandler;
import nl.bravobit.ffmpeg.FFmpeg;

/**
 * Compresses a gallery video with FFmpeg on a worker thread and, when it succeeds, reports the
 * output path to the context.
 */
public class FFmpegCompressGalerySelectedVideo {
    Context context;
    FFmpeg mFfmpeg;
    VideoCompressInBackground videoCompressInBackground;
    /**
     * Holds the output path of the latest call and is read only when the next thread is built.
     */
    String compressFilePath;
    InterfaceCompressGalerySelectVideo interfaceCompressGalerySelectVideo;
    public FFmpegCompressGalerySelectedVideo(Context context) {
        this.context = context;
        interfaceCompressGalerySelectVideo = (InterfaceCompressGalerySelectVideo) context;
    }

    public void loadFfmpegLibrary() {

        // The instance is stored once and only on a supported device; otherwise the field stays
        // null and compression never starts.
        if (FFmpeg.getInstance(context).isSupported() && mFfmpeg == null) {
            mFfmpeg = FFmpeg.getInstance(context);
        }

    }

    /**
     * The command comes first here, unlike the other starters. Each run reports the path it was
     * started with.
     */
    public void startConvert( String[] command,String compressFilePath) {
        // This must be set before the thread is built, because the thread's initializer reads it.
        this.compressFilePath=compressFilePath;
        videoCompressInBackground = new VideoCompressInBackground(command);
        videoCompressInBackground.start();

    }

    class VideoCompressInBackground extends Thread {
        String[] command;
        /**
         * This copy is taken at construction, so an overlapping startConvert call cannot change
         * the path this run reports.
         */
        String compressFilePath = FFmpegCompressGalerySelectedVideo.this.compressFilePath;

        public VideoCompressInBackground(String[] command) {
            this.command = command;
        }

        @Override
        public void run() {
            // A null FFmpeg instance ends the run silently, with no callback and no toast.
            if (mFfmpeg != null) {
                mFfmpeg.execute(command, new ExecuteBinaryResponseHandler() {
                    @Override
                    public void onSuccess(String message) {
                        super.onSuccess(message);
                        interfaceCompressGalerySelectVideo.sendCompressVideo(compressFilePath);
                    }

                    @SuppressLint("LongLogTag")
                    @Override
                    public void onProgress(String message) {
                        super.onProgress(message);
                        Log.e("message message", message);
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
                        videoCompressInBackground.interrupt();
                    }
                });
            }
        }


    }
}
