/*
 * Counts down before a recording starts, showing the whole seconds left in MainActivity's
 * tvVideoStartCountDown. When the count ends, it creates a new video file, records its path, calls
 * startRecord and starts the MediaRecorder. If an IOException is thrown, it resets the record
 * control, releases any recorder and relocks the camera. It works directly on MainActivity's
 * package-visible fields, so those views and objects must exist before the timer starts.
 */
package com.zaldevik.appzakas;

import android.os.CountDownTimer;
import android.view.View;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

class RecordStartCountDownTimer extends CountDownTimer {
    final MainActivity activity;

    RecordStartCountDownTimer(MainActivity activity, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.activity = activity;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        // The division drops the remainder and the +1 rounds the display up: 2999 ms left shows 3,
        // and 999 ms shows 1. onFinish then sets the display to 0.
        int timeLeft= (int) ((millisUntilFinished/1000) + 1);

        activity.tvVideoStartCountDown.setText(""+timeLeft);

    }

    @Override
    public void onFinish() {
        try {
            activity.tvVideoStartCountDown.setText("0");
            activity.tvVideoStartCountDown.setVisibility(View.GONE);
            // The list is created only on the first recording, so file names from earlier
            // recordings are kept.
            if (activity.mRecordedVideoFileNames == null) {
                activity.mRecordedVideoFileNames = new ArrayList<String>();
            }

            File videoFile = activity.createVideoFileName();
            // The new path is stored before startRecord runs.
            activity.mCurrentVideoFileName = videoFile.getAbsolutePath();

            // countdown done: start recording into the new file
            activity.startRecord();
            activity.mMediaRecorder.start();
        } catch (IOException e) {
            e.printStackTrace();
            // Recording never started: the record control goes back and the user is told.
            activity.recordStartCountDownTimer = null;
            activity.tvRecord.setText("Record");
            if (activity.mMediaRecorder != null) {
                // startRecord failed after unlocking the camera
                activity.mMediaRecorder.release();
                activity.mMediaRecorder = null;
                activity.mCamera.lock();
            }
            Toast.makeText(activity, "Something went wrong", Toast.LENGTH_SHORT).show();
        }
    }
}
