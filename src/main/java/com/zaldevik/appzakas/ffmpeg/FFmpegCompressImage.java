/*
 * The listener is either the context or a fragment, depending on which constructor is used, and it
 * must implement InterfaceImageCompress or the cast throws. loadFFmpegLibrary sets the FFmpeg
 * field. compressImage then passes the command to execute from the caller's thread, without
 * starting a thread of its own. Success and failure each reach the listener through their own
 * method. If the FFmpeg field is still null, compressImage does nothing and neither method is
 * called.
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
 * Runs an image compression command with FFmpeg and notifies the activity or fragment that owns
 * this object whether it succeeded.
 */
public class FFmpegCompressImage {
    Context context;
    FFmpeg mFfmpeg;
    InterfaceImageCompress interfaceImageCompress;

    //intialize context
    public FFmpegCompressImage(Context context) {
        this.context = context;
        interfaceImageCompress = (InterfaceImageCompress) context;
    }

    /**
     * Use this form from a fragment: the fragment becomes the listener, while the context still
     * serves FFmpeg lookup, logs and toasts.
     */
    public FFmpegCompressImage(Context context, Fragment fragment) {
        this.context = context;
        interfaceImageCompress = (InterfaceImageCompress) fragment;
    }

    public void loadFFmpegLibrary() {
        // The instance is taken once and only on a supported device; otherwise the field stays
        // null and compressImage skips every command.
        if (FFmpeg.getInstance(context).isSupported() && mFfmpeg == null) {
            mFfmpeg = FFmpeg.getInstance(context);
        }
    }

    public void compressImage(String[] command) {
        if (mFfmpeg != null) {
            mFfmpeg.execute(command, new ExecuteBinaryResponseHandler() {
                @Override
                public void onSuccess(String message) {
                    super.onSuccess(message);
                    interfaceImageCompress.callNotifyImageCompressed();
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
                    // Called after the toast, so the listener can react to the failure as well.
                    interfaceImageCompress.callNotifyImageCompressFailed();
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
     * Exactly one of these two methods is called for each command FFmpeg runs.
     */
    public interface InterfaceImageCompress {
        void callNotifyImageCompressed();

        void callNotifyImageCompressFailed();
    }
}
