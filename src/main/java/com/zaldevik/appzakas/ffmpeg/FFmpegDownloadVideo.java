/*
 * Runs an FFmpeg command on a worker thread and tells a listener whether it succeeded or failed.
 * The listener is the fragment or the context given to the constructor, cast to
 * InterfaceDownloadOnVideo. loadFfmpegLibrary must be called before startConvert. It sets mFfmpeg
 * only on a supported device, and while mFfmpeg is null a started thread ends at once with no
 * callback. Each startConvert call starts a new thread, and only the latest one is kept in
 * downloadVideoInBackground. A failure also shows a toast through the stored context.
 */
package com.zaldevik.appzakas.ffmpeg;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import nl.bravobit.ffmpeg.ExecuteBinaryResponseHandler;
import nl.bravobit.ffmpeg.FFmpeg;

/**
 * Runs an FFmpeg command on its own thread and tells the InterfaceDownloadOnVideo listener whether
 * the run succeeded.
 */
public class FFmpegDownloadVideo {
    /**
     * Listener for the outcome of each run. It is set once by the constructor and shared by every
     * thread this object starts.
     */
    InterfaceDownloadOnVideo interfaceDownloadOnVideo;
    DownloadVideoInBackground downloadVideoInBackground;
    Context context;
    FFmpeg mFfmpeg;

    public FFmpegDownloadVideo(Context context, Fragment fragment) {
        this.context = context;
        // The cast throws ClassCastException unless the fragment implements
        // InterfaceDownloadOnVideo.
        interfaceDownloadOnVideo = (InterfaceDownloadOnVideo) fragment;
    }

    public FFmpegDownloadVideo(Context context) {
        this.context = context;
        // Here the context itself, such as an activity, must implement InterfaceDownloadOnVideo,
        // or the cast throws.
        interfaceDownloadOnVideo = (InterfaceDownloadOnVideo) context;
    }

    /**
     * Assigns mFfmpeg only when it is still null, so repeated calls keep the first instance. On an
     * unsupported device it stays null, and later runs do nothing.
     */
    public void loadFfmpegLibrary() {
        FFmpeg ffmpeg = FFmpeg.getInstance(context);
        if (ffmpeg.isSupported() && mFfmpeg==null){
            mFfmpeg = FFmpeg.getInstance(context);
        }
    }

    /**
     * The command array is handed to FFmpeg as its argument list. Each call starts a separate
     * thread, and the field points only at the newest one.
     */
    public void startConvert(String [] command){
        downloadVideoInBackground = new DownloadVideoInBackground(command);
        downloadVideoInBackground.start();
    }





    class DownloadVideoInBackground extends Thread{
        String [] command;
        public DownloadVideoInBackground(String [] command){
            this.command = command;
        }
        @Override
        public void run() {
            // With no loaded library the thread simply returns, so neither listener method is
            // called for this command.
            if (mFfmpeg!=null) {
                mFfmpeg.execute(command, new ExecuteBinaryResponseHandler() {
                            @Override
                            public void onSuccess(String message) {
                                super.onSuccess(message);
                                interfaceDownloadOnVideo.notifyDownloadSuccessfully();
                            }

                            @Override
                            public void onProgress(String message) {
                                super.onProgress(message);
                                // Each progress line FFmpeg reports is logged, along with the name
                                // of the thread running this callback.
                                Log.e("message message", message);
                                Log.v(context.getPackageName(), Thread.currentThread().getName());
                            }

                            @Override
                            public void onFailure(String message) {
                                super.onFailure(message);
                                Log.e("error in load video", "jsdj "+message);
                                // The toast uses the stored context. The listener is then told
                                // through notifyDownloadFailed.
                                Toast.makeText(context, "Something went wrong", Toast.LENGTH_SHORT).show();
                                interfaceDownloadOnVideo.notifyDownloadFailed();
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
                        }


                );
            }
        }
    }

    /**
     * onSuccess calls notifyDownloadSuccessfully and onFailure calls notifyDownloadFailed. Nothing
     * else in this class calls them.
     */
    public interface InterfaceDownloadOnVideo{
        public void notifyDownloadSuccessfully();

        public void notifyDownloadFailed();
    }
}
