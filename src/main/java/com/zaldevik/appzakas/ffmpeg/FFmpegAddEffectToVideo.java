/*
 * The callback target is the fragment passed to the constructor, cast at once to
 * InterfaceEffectOnVideo; the context serves only FFmpeg lookup, logging and toasts.
 * loadFfmpegLibrary must come first, because every runner does nothing while the FFmpeg field is
 * null. startConvert runs its command from a new thread, whereas the two thumbnail methods call
 * execute directly on the caller's thread. A thumbnail failure only logs and shows a toast, so a
 * listener waiting on a thumbnail is not told that it failed.
 */
package com.zaldevik.appzakas.ffmpeg;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import nl.bravobit.ffmpeg.ExecuteBinaryResponseHandler;
import nl.bravobit.ffmpeg.FFmpeg;

/**
 * Runs FFmpeg commands for an effect video and for two thumbnails. Each kind of run reports its
 * success through a separate method of the fragment's callback; a failed effect run reports
 * notifyEffectFailed.
 */
public class FFmpegAddEffectToVideo {
    Context context;
    FFmpeg mFfmpeg;
    /**
     * This is the fragment side. Every success, and every failure of an effect run, is reported
     * here.
     */
    InterfaceEffectOnVideo interfaceEffectOnVideo;
    /**
     * Only the latest effect thread is referenced here. Calling startConvert again replaces the
     * reference without stopping the earlier thread.
     */
    AddEffectoToVideoInBackground addEffectoToVideoInBackground;

    public FFmpegAddEffectToVideo(Context context, Fragment fragment) {
        this.context = context;
        interfaceEffectOnVideo = (InterfaceEffectOnVideo) fragment;
    }

    public void loadFfmpegLibrary() {

        // The instance is taken only on a supported device and only once. If the device is
        // unsupported, the field stays null and all three runners skip their commands.
        if (FFmpeg.getInstance(context).isSupported() && mFfmpeg == null) {
            mFfmpeg = FFmpeg.getInstance(context);
        }

    }

    /**
     * Each call starts a fresh thread, so two calls run both commands and, if both succeed, call
     * playEffectedVideo twice.
     */
    public void startConvert(String[] command) {
        addEffectoToVideoInBackground = new AddEffectoToVideoInBackground(command);
        addEffectoToVideoInBackground.start();
    }

    /**
     * Hands the command to FFmpeg without starting a thread of its own. Success calls
     * notifyBigThumbnailComplete; failure only logs and shows a toast.
     */
    public void createBigThumbnail(String[] command) {
        if (mFfmpeg != null) {
            mFfmpeg.execute(command, new ExecuteBinaryResponseHandler() {
                @Override
                public void onSuccess(String message) {
                    super.onSuccess(message);
                    interfaceEffectOnVideo.notifyBigThumbnailComplete();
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

                }
            });
        }
    }

    /**
     * Works like createBigThumbnail, but success calls notifyfinalShortThumbnailComplete instead.
     * The two thumbnail methods share nothing except the FFmpeg instance.
     */
    public void createShortThumbnail(String[] command) {
        if (mFfmpeg != null) {
            mFfmpeg.execute(command, new ExecuteBinaryResponseHandler() {
                @Override
                public void onSuccess(String message) {
                    super.onSuccess(message);
                    interfaceEffectOnVideo.notifyfinalShortThumbnailComplete();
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
            // With a null FFmpeg instance, the thread returns without any callback, not even
            // notifyEffectFailed.
            if (mFfmpeg != null) {
                mFfmpeg.execute(command, new ExecuteBinaryResponseHandler() {
                    @Override
                    public void onSuccess(String message) {
                        super.onSuccess(message);
                        interfaceEffectOnVideo.playEffectedVideo();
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
                        // Of the three command kinds, only the effect run tells the listener about
                        // a failure, and it does so after the toast.
                        interfaceEffectOnVideo.notifyEffectFailed();
                    }

                    @Override
                    public void onStart() {
                        super.onStart();
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        Log.v(context.getPackageName(), "video merging successfully");
                    }
                });
            }
        }
    }

    /**
     * One callback for each command kind. Each is called once for every run that succeeds, and
     * notifyEffectFailed once for every effect run that fails.
     */
    public interface InterfaceEffectOnVideo {
        /**
         * Called after the effect command succeeds.
         */
        void playEffectedVideo();

        void notifyBigThumbnailComplete();

        void notifyfinalShortThumbnailComplete();

        void notifyEffectFailed();
    }
}
