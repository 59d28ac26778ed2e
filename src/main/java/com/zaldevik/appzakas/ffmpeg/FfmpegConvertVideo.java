/*
 * Converts a video by running an FFmpeg command on a worker thread. On success it deletes the
 * source file and reports the old name, the new name, a mirrored flag of false and the video type
 * to the context cast to InterfaceDoneVideoChecked. loadFfmpegLibrary must be called before
 * startConvert, because a run with a null mFfmpeg does nothing. startConvert first stores the
 * names in shared fields, and then the new thread's field initializers copy them, so each run
 * keeps the values from its own call. A failure shows a toast only: the source file stays and the
 * listener is not called. When FFmpeg finishes, the handler waits up to one second for the latest
 * thread and then interrupts it.
 */
package com.zaldevik.appzakas.ffmpeg;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import java.io.File;

import nl.bravobit.ffmpeg.ExecuteBinaryResponseHandler;
import nl.bravobit.ffmpeg.FFmpeg;

/**
 * Converts a video on a background thread and, when that succeeds, deletes the source file and
 * reports both names to InterfaceDoneVideoChecked.
 */
public class FfmpegConvertVideo {
    Context context;
    InterfaceDoneVideoChecked interfaceDoneVideoChecked;
    FFmpeg mFfmpeg;
    /**
     * Values from the latest startConvert call. They are read only while the next
     * VideoConversionInBackground is being constructed.
     */
    String oldFileName,newFileName,videoType;
    VideoConversionInBackground videoConversionInBackground;
    boolean ffmpegSupportStatus = false;
    public FfmpegConvertVideo(Context context){
        this.context = context;
        // The context must implement InterfaceDoneVideoChecked, or this cast throws
        // ClassCastException.
        interfaceDoneVideoChecked = (InterfaceDoneVideoChecked) context;
    }
    public void loadFfmpegLibrary() {
        FFmpeg ffmpeg = FFmpeg.getInstance(context);
         // mFfmpeg is assigned at most once, and only on a supported device. Otherwise it stays
         // null.
         if (ffmpeg.isSupported() && mFfmpeg==null){
            mFfmpeg = FFmpeg.getInstance(context);
        }
    }
    /**
     * Each run keeps its own copy of the names, so a second call before the first run ends does not
     * change what the first run deletes or reports.
     */
    public void startConvert(String oldName,String newFileName, String [] command,String videoType){
        // These fields must be written before the thread is constructed, because the thread's
        // initializers copy them at that moment.
        oldFileName = oldName;
        this.newFileName = newFileName;
        this.videoType = videoType;
        videoConversionInBackground = new VideoConversionInBackground(command);
        videoConversionInBackground.start();
    }
    class VideoConversionInBackground extends Thread{
        String [] command;
        /**
         * The copies are made when the thread is constructed, not when it runs.
         */
        String oldFileName = FfmpegConvertVideo.this.oldFileName, newFileName = FfmpegConvertVideo.this.newFileName, videoType = FfmpegConvertVideo.this.videoType;
        public VideoConversionInBackground(String [] command){
            this.command = command;
        }
        @Override
        public void run() {
            if (mFfmpeg!=null) {
                mFfmpeg.execute(command,   new ExecuteBinaryResponseHandler() {
                            @Override
                            public void onSuccess(String message) {
                                super.onSuccess(message);
                                // oldFileName is used as a file path. Deletion happens only after
                                // FFmpeg reports success, so the source is kept whenever a
                                // conversion fails.
                                File oldFile = new File(oldFileName);
                                if (oldFile.exists()){
                                    // The result of delete is not checked, so the listener is told
                                    // the conversion worked even if the source file remains.
                                    oldFile.delete();
                                    Log.v(context.getPackageName(), "dile delete name");
                                }
                                // videoMirrored is always false from this class.
                                interfaceDoneVideoChecked.sendConvertedVideo(oldFileName,newFileName,false,videoType);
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
                                Toast.makeText(context, "Something went wrong", Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            public void onStart() {
                                super.onStart();
                            }

                            @Override
                            public void onFinish() {
                                super.onFinish();
                                Log.v(context.getPackageName(), "video motion is completed");
                                try {
                                    // The field holds the thread from the most recent startConvert
                                    // call. The wait is capped at 1000 ms, and then that thread is
                                    // interrupted.
                                    videoConversionInBackground.join(1000);
                                    videoConversionInBackground.interrupt();
                                } catch (InterruptedException e) {
                                    // Thrown only if the thread waiting in join is itself
                                    // interrupted. It is just printed.
                                    e.printStackTrace();
                                }
                            }
                        }


                );
            }
        }
    }
    public interface InterfaceDoneVideoChecked{
        public void sendConvertedVideo(String oldName,String newName,boolean videoMirrored,String videoType);
    }
}
