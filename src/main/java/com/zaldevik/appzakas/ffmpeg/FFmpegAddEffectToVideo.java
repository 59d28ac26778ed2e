package com.zaldevik.appzakas.ffmpeg;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;

import androidx.fragment.app.Fragment;

import nl.bravobit.ffmpeg.ExecuteBinaryResponseHandler;
import nl.bravobit.ffmpeg.FFmpeg;

/**
 * Runs FFmpeg commands for an effect video and for two thumbnails. Each kind of run reports its
 * end through a separate method of the fragment's callback.
 */
public class FFmpegAddEffectToVideo {
    Context context;
    FFmpeg mFfmpeg;
    InterfaceEffectOnVideo interfaceEffectOnVideo;
    AddEffectoToVideoInBackground addEffectoToVideoInBackground;

    public FFmpegAddEffectToVideo(Context context, Fragment fragment) {
        this.context = context;
        // The fragment, not the context, must implement InterfaceEffectOnVideo, or this cast
        // throws ClassCastException.
        interfaceEffectOnVideo = (InterfaceEffectOnVideo) fragment;
    }

    public void loadFfmpegLibrary() {

        // Only the first supported instance is kept. If FFmpeg is unsupported, mFfmpeg stays null
        // and every command below is dropped with no callback.
        if (FFmpeg.getInstance(context).isSupported() && mFfmpeg == null) {
            mFfmpeg = FFmpeg.getInstance(context);
        }

    }

    /**
     * Each call starts a new thread, unlike the thumbnail methods, which call execute directly
     * from the caller's thread.
     */
    public void startConvert(String[] command) {
        addEffectoToVideoInBackground = new AddEffectoToVideoInBackground(command);
        addEffectoToVideoInBackground.start();
    }

    /**
     * Needs loadFfmpegLibrary first, or nothing runs and notifyBigThumbnailComplete is never
     * called.
     */
    public void createBigThumbnail(String[] command) {
        if (mFfmpeg != null) {
            mFfmpeg.execute(command, new ExecuteBinaryResponseHandler() {
                @Override
                public void onSuccess(String message) {
                    super.onSuccess(message);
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

                }

                @Override
                public void onStart() {
                    super.onStart();
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    Log.v(context.getPackageName(), "video merging successfully");
                    interfaceEffectOnVideo.notifyBigThumbnailComplete();

                }
            });
        }
    }

    /**
     * Needs loadFfmpegLibrary first, or nothing runs and notifyfinalShortThumbnailComplete is
     * never called.
     */
    public void createShortThumbnail(String[] command) {
        if (mFfmpeg != null) {
            mFfmpeg.execute(command, new ExecuteBinaryResponseHandler() {
                @Override
                public void onSuccess(String message) {
                    super.onSuccess(message);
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
                }

                @Override
                public void onStart() {
                    super.onStart();
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    Log.v(context.getPackageName(), "video merging successfully");
                    interfaceEffectOnVideo.notifyfinalShortThumbnailComplete();

                }
            });
        }
    }

    class AddEffectoToVideoInBackground extends Thread {
        String[] command;

        public AddEffectoToVideoInBackground(String[] command) {
            this.command = command;
        }

        @Override
        public void run() {
            if (mFfmpeg != null) {
                mFfmpeg.execute(command, new ExecuteBinaryResponseHandler() {
                    @Override
                    public void onSuccess(String message) {
                        super.onSuccess(message);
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

                    }

                    @Override
                    public void onStart() {
                        super.onStart();
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        Log.v(context.getPackageName(), "video merging successfully");

                        interfaceEffectOnVideo.playEffectedVideo();
                    }
                });
            }
        }
    }

    /**
     * One callback for each command kind. Each is called once for every run that reaches onFinish.
     */
    public interface InterfaceEffectOnVideo {
        void playEffectedVideo();

        void notifyBigThumbnailComplete();

        void notifyfinalShortThumbnailComplete();
    }
}
