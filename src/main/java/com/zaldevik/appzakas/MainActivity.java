/*
 * Runs a camera recording screen. A record tap starts a RecordStartCountDownTimer, and a second
 * tap or Back goes through stopRecording, which keeps the clip as recorded or first sends it
 * through an ffmpeg speed change. Done passes a single clip straight to
 * sendConvertedVideo(String), or writes a concat list and merges every kept clip, with the merge's
 * callback landing in that same method. That method lays the chosen song over the video before
 * RecordedVideoPlayFragment plays it. Songs and gallery videos are copied on a background thread
 * before trimming or compressing, and the camera opens only once both permissions are granted.
 */
package com.zaldevik.appzakas;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zaldevik.appzakas.adapters.RvCameraEffectAdapter;
import com.zaldevik.appzakas.ffmpeg.FFmpegAddAudioToFinalVideo;
import com.zaldevik.appzakas.ffmpeg.FFmpegAllVideoConvertOnThing;
import com.zaldevik.appzakas.ffmpeg.FFmpegCompressGalerySelectedVideo;
import com.zaldevik.appzakas.ffmpeg.FFmpegTrimAudio;
import com.zaldevik.appzakas.ffmpeg.FfmpegConvertVideo;
import com.zaldevik.appzakas.fragments.RecordedVideoPlayFragment;
import com.zaldevik.appzakas.fragments.SelectSongFragment;
import com.zaldevik.appzakas.fragments.TrimSongFragment;
import com.zaldevik.appzakas.interfaces.InterFaceHandleCameraEffect;
import com.zaldevik.appzakas.interfaces.InterfaceCloseSelectSongFrag;
import com.zaldevik.appzakas.interfaces.InterfaceCloseTrimSongFrag;
import com.zaldevik.appzakas.interfaces.InterfaceCompressGalerySelectVideo;
import com.zaldevik.appzakas.interfaces.InterfaceReachSoundToCamera;
import com.zaldevik.appzakas.interfaces.InterfaceStopExoTrimSongFrag;
import com.zaldevik.appzakas.models.VideoEffect;
import com.zaldevik.appzakas.retrofitFunctanalities.callBackClasses.CallSong;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Camera screen: records clips after a countdown, picks a speed, a camera colour effect and a
 * sound, joins the clips with ffmpeg and opens RecordedVideoPlayFragment on the result.
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener, SurfaceHolder.Callback,
        InterfaceReachSoundToCamera, InterfaceCloseSelectSongFrag, InterfaceCloseTrimSongFrag, FFmpegTrimAudio.InterfaceTrimAudio,
        InterFaceHandleCameraEffect, InterfaceCompressGalerySelectVideo, FfmpegConvertVideo.InterfaceDoneVideoChecked,
        FFmpegAllVideoConvertOnThing.InterfaceDoneAllVideoChecked, FFmpegAddAudioToFinalVideo.InterfaceAddAudioToSong {

    /**
     * Indexed by a VideoEffect's effect code: onCreate gives each entry its index as code, and
     * addEffectToCamera maps the code back here, so code 3 selects EFFECT_SEPIA.
     */
    static final String[] CAMERA_COLOR_EFFECTS = new String[]{Camera.Parameters.EFFECT_NONE, Camera.Parameters.EFFECT_MONO,
            Camera.Parameters.EFFECT_NEGATIVE, Camera.Parameters.EFFECT_SEPIA, Camera.Parameters.EFFECT_SOLARIZE,
            Camera.Parameters.EFFECT_POSTERIZE, Camera.Parameters.EFFECT_AQUA};

    // used by RecordStartCountDownTimer
    TextView tvVideoStartCountDown;
    /**
     * Paths of kept clips in recording order. A clip recorded at another speed is added only when
     * its conversion calls back, so until then Done does not see it.
     */
    ArrayList<String> mRecordedVideoFileNames;
    /**
     * Output path of the clip being recorded; startRecord reads it, so it must hold a path before
     * startRecord runs.
     */
    String mCurrentVideoFileName;
    /**
     * Non-null only between startRecord and stopRecording; stopRecording reads null as a countdown
     * cancelled before recording began.
     */
    MediaRecorder mMediaRecorder;

    TextView tvRecord, tvAddSound, tvSpeedSlow, tvSpeedNormal, tvSpeedFast;
    SurfaceView surfaceCameraPreview;
    FrameLayout frameMainFragment;
    RecyclerView rvCameraEffect;
    Camera mCamera;
    /**
     * True between surfaceCreated and surfaceDestroyed. The preview starts only when this flag and
     * mCamera are both set, whichever of them comes last.
     */
    boolean mSurfaceCreated;
    /**
     * Non-null from the record tap until stopRecording, covering both the countdown and the
     * recording; onClick and onBackPressed read it to decide whether to stop.
     */
    RecordStartCountDownTimer recordStartCountDownTimer;
    /**
     * Speed factor set by selectSpeed: 0.5, 1 or 2. At 1 the clips are kept as recorded.
     */
    float mVideoSpeed = 1f;
    /**
     * Created by createVideoFolder in onCreate; every temp video and song file is made inside one
     * of these.
     */
    File mVideoFolder, mSongFolder;
    String mUserId;
    // chosen sound; the id only for a server song
    String mSelectedSongPath, mSelectedSongId, mTrimSongId;
    /**
     * The fragment now in frameMainFragment, or null while the frame is hidden.
     */
    Fragment mShownFragment;

    /**
     * Both are needed before openCamera runs; checkAndRequestPermission asks only for the ones
     * still missing.
     */
    String[] cameraPermission = new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO};
    // set by a denial; the resume that the answer brings asks no more
    boolean mPermissionDenied;

    /**
     * A shown fragment implementing this has its video stopped by closeShownFragment before it is
     * removed.
     */
    public interface StopVideoFromVideoPlayFrag {
        void stopPlayedVideo();
    }

    /**
     * A shown fragment implementing this has its music stopped by closeShownFragment before it is
     * removed.
     */
    public interface StopSongSelecetedSongFrag {
        void stopPlayedMusic();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // The launching intent's id comes first, then the one saved under Login_Pref; it may stay
        // null and is passed to RecordedVideoPlayFragment as is.
        mUserId = getIntent().getStringExtra("user_id");
        if (mUserId == null) {
            mUserId = getSharedPreferences("Login_Pref", MODE_PRIVATE).getString("user_id", null);
        }

        tvVideoStartCountDown = findViewById(R.id.tv_video_start_count_down);
        surfaceCameraPreview = findViewById(R.id.surface_camera_preview);
        frameMainFragment = findViewById(R.id.frame_main_fragment);
        rvCameraEffect = findViewById(R.id.rv_camera_effect);
        tvRecord = findViewById(R.id.tv_record);
        tvAddSound = findViewById(R.id.tv_add_sound);
        tvSpeedSlow = findViewById(R.id.tv_speed_slow);
        tvSpeedNormal = findViewById(R.id.tv_speed_normal);
        tvSpeedFast = findViewById(R.id.tv_speed_fast);

        tvRecord.setOnClickListener(this);
        tvAddSound.setOnClickListener(this);
        findViewById(R.id.tv_gallery).setOnClickListener(this);
        findViewById(R.id.tv_done).setOnClickListener(this);
        tvSpeedSlow.setOnClickListener(this);
        tvSpeedNormal.setOnClickListener(this);
        tvSpeedFast.setOnClickListener(this);
        // Lets surfaceCreated and surfaceDestroyed start and stop the preview as the surface comes
        // and goes.
        surfaceCameraPreview.getHolder().addCallback(this);

        // The folders must exist before createVideoFileName or a song temp file is first used.
        createVideoFolder();

        ArrayList<VideoEffect> effectList = new ArrayList<>();
        for (int i = 0; i < CAMERA_COLOR_EFFECTS.length; i++) {
            // The index i becomes the effect code that addEffectToCamera later reads.
            effectList.add(new VideoEffect(CAMERA_COLOR_EFFECTS[i], 0, i));
        }
        rvCameraEffect.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        rvCameraEffect.setAdapter(new RvCameraEffectAdapter(effectList, this));

        // sound chosen before this screen opened
        mSelectedSongPath = getIntent().getStringExtra("cutted Audio Path");
        // Shows the preselected sound's file name. mSelectedSongId stays null, so this sound
        // carries no song id to the play fragment.
        if (mSelectedSongPath != null) {
            tvAddSound.setText(new File(mSelectedSongPath).getName());
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_record:
                // A live timer means counting down or recording, so this tap stops.
                if (recordStartCountDownTimer != null) {
                    stopRecording();
                } else if (mCamera != null) {
                    tvVideoStartCountDown.setVisibility(View.VISIBLE);
                    tvRecord.setText("Stop");
                    // Kept in the field so the next tap or a Back press can cancel it.
                    recordStartCountDownTimer = new RecordStartCountDownTimer(this, 3000, 1000);
                    recordStartCountDownTimer.start();
                }
                break;
            case R.id.tv_speed_slow:
                selectSpeed(0.5f, tvSpeedSlow);
                break;
            case R.id.tv_speed_normal:
                selectSpeed(1f, tvSpeedNormal);
                break;
            case R.id.tv_speed_fast:
                selectSpeed(2f, tvSpeedFast);
                break;
            case R.id.tv_add_sound:
                showFragment(new SelectSongFragment(this));
                break;
            case R.id.tv_gallery:
                Intent intent = new Intent(Intent.ACTION_PICK);
                intent.setData(MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(intent, Const.MEDIA_GET_INTENT_CODE);
                break;
            case R.id.tv_done:
                // Done with no kept clips does nothing.
                if (mRecordedVideoFileNames == null || mRecordedVideoFileNames.isEmpty()) {
                    break;
                }
                // One clip needs no merge and goes straight to the sound step. Two or more are
                // joined first and reach the same step through the merge callback.
                if (mRecordedVideoFileNames.size() == 1) {
                    sendConvertedVideo(mRecordedVideoFileNames.get(0));
                } else {
                    mergeRecordedVideos();
                }
                break;
        }
    }

    /**
     * Dims all three buttons to half alpha and then lights the chosen one, so exactly one looks
     * selected.
     */
    private void selectSpeed(float speed, TextView tvSpeed) {
        mVideoSpeed = speed;
        tvSpeedSlow.setAlpha(0.5f);
        tvSpeedNormal.setAlpha(0.5f);
        tvSpeedFast.setAlpha(0.5f);
        tvSpeed.setAlpha(1f);
    }

    /**
     * Prepares mMediaRecorder on the camera into mCurrentVideoFileName; RecordStartCountDownTimer
     * starts it.
     */
    void startRecord() throws IOException {
        // A new recorder per clip; stopRecording releases it.
        mMediaRecorder = new MediaRecorder();
        // The camera must be unlocked before MediaRecorder can use it; stopRecording locks it
        // again after releasing the recorder.
        mCamera.unlock();
        mMediaRecorder.setCamera(mCamera);
        // MediaRecorder requires the sources before the output format, and the encoders and output
        // file after it.
        mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
        mMediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
        mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        mMediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
        mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        // Marks the file as rotated 90 degrees, matching the portrait display orientation set in
        // openCamera.
        mMediaRecorder.setOrientationHint(90);
        mMediaRecorder.setOutputFile(mCurrentVideoFileName);
        mMediaRecorder.setPreviewDisplay(surfaceCameraPreview.getHolder().getSurface());
        mMediaRecorder.prepare();
    }

    /**
     * Cancels the countdown; a started recording is stopped and its clip kept, converted first
     * when another speed is chosen.
     */
    private void stopRecording() {
        // Cancelled whether it is still counting down or has already started recording.
        recordStartCountDownTimer.cancel();
        recordStartCountDownTimer = null;
        tvVideoStartCountDown.setVisibility(View.GONE);
        tvRecord.setText("Record");
        // A null recorder means the countdown was cancelled before recording, so there is no clip
        // to keep.
        if (mMediaRecorder == null) {
            return;
        }
        // Stop, reset and release free the recorder, and lock hands the camera back for preview
        // and effects.
        mMediaRecorder.stop();
        mMediaRecorder.reset();
        mMediaRecorder.release();
        mMediaRecorder = null;
        mCamera.lock();
        // At normal speed the recorded file is kept unchanged.
        if (mVideoSpeed == 1f) {
            mRecordedVideoFileNames.add(mCurrentVideoFileName);
            return;
        }
        try {
            File speedFile = createVideoFileName();
            // setpts scales video timestamps by 1/speed and atempo scales the audio tempo by
            // speed. At 2x this gives 0.5*PTS and atempo=2.0, halving the length; at 0.5x it gives
            // 2.0*PTS and atempo=0.5. The arguments are joined with ~ and then split back into an
            // array.
            String cmd = "-y~-i~" + mCurrentVideoFileName + "~-filter:v~setpts=" + (1 / mVideoSpeed) + "*PTS~-filter:a~atempo="
                    + mVideoSpeed + "~" + speedFile.getAbsolutePath();
            FfmpegConvertVideo ffmpegConvertVideo = new FfmpegConvertVideo(this);
            ffmpegConvertVideo.loadFfmpegLibrary();
            // Passes the source, the target and a label such as "2.0x"; the result arrives in the
            // four-argument sendConvertedVideo.
            ffmpegConvertVideo.startConvert(mCurrentVideoFileName, speedFile.getAbsolutePath(), cmd.split("~"), mVideoSpeed + "x");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void sendConvertedVideo(String oldName, String newName, boolean videoMirrored, String videoType) {
        // Only the converted path is kept; the other arguments are unused here.
        mRecordedVideoFileNames.add(newName);
    }

    private void mergeRecordedVideos() {
        try {
            // Writes ffmpeg's concat list with one file 'path' line per clip in recording order,
            // overwriting any earlier list.
            File listFile = new File(mVideoFolder, "merge_list.txt");
            FileWriter writer = new FileWriter(listFile);
            for (String videoName : mRecordedVideoFileNames) {
                writer.write("file '" + videoName + "'\n");
            }
            writer.close();
            File mergedFile = createVideoFileName();
            // -safe 0 allows absolute paths in the list, and the joined clips are re-encoded with
            // libx264 at crf 30. The callback is sendConvertedVideo(String).
            String cmd = "-y~-f~concat~-safe~0~-i~" + listFile.getAbsolutePath() + "~-vcodec~libx264~-crf~30~" + mergedFile.getAbsolutePath();
            FFmpegAllVideoConvertOnThing fFmpegAllVideoConvertOnThing = new FFmpegAllVideoConvertOnThing(this);
            fFmpegAllVideoConvertOnThing.loadFfmpegLibrary();
            fFmpegAllVideoConvertOnThing.startConvert(mergedFile.getAbsolutePath(), cmd.split("~"));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    // the joined video (or the only clip): lay the chosen sound on it, else show it
    @Override
    public void sendConvertedVideo(String videoPath) {
        // With no chosen sound, the video is shown as it is.
        if (mSelectedSongPath == null) {
            showRecordedVideo(videoPath, mSelectedSongId);
            return;
        }
        try {
            File finalFile = createVideoFileName();
            // Takes the video from the first input and the audio from the song, copies the video
            // stream without re-encoding, and -shortest ends the output with the shorter input.
            String cmd = "-y~-i~" + videoPath + "~-i~" + mSelectedSongPath + "~-map~0:v~-map~1:a~-c:v~copy~-shortest~" + finalFile.getAbsolutePath();
            FFmpegAddAudioToFinalVideo fFmpegAddAudioToFinalVideo = new FFmpegAddAudioToFinalVideo(this);
            fFmpegAddAudioToFinalVideo.loadFfmpegLibrary();
            // only a merged video is deleted afterwards, never the single recorded clip
            fFmpegAddAudioToFinalVideo.startConvert(finalFile.getAbsolutePath(), cmd.split("~"),
                    mRecordedVideoFileNames.size() > 1 ? videoPath : "", mVideoFolder.getAbsolutePath());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void sendAudioAddedVideo(String newFileName) {
        // Shows the video with its sound, passing the server song id if there is one.
        showRecordedVideo(newFileName, mSelectedSongId);
    }

    @Override
    public void sendCompressVideo(String compressOutPutVideo) {
        // A compressed gallery video is shown with no song id.
        showRecordedVideo(compressOutPutVideo, null);
    }

    private void showRecordedVideo(String videoPath, String songId) {
        // Wraps the path as a file Uri for the play fragment, which replaces whatever fragment is
        // shown.
        showFragment(new RecordedVideoPlayFragment(Uri.fromFile(new File(videoPath)), songId, mUserId));
    }

    @Override
    public void addEffectToCamera(VideoEffect videoEffect) {
        if (mCamera != null) {
            Camera.Parameters parameters = mCamera.getParameters();
            // The effect code indexes CAMERA_COLOR_EFFECTS, so it must be from 0 to 6. The
            // parameters are read, changed and written back as a whole.
            parameters.setColorEffect(CAMERA_COLOR_EFFECTS[videoEffect.getEffectCode()]);
            mCamera.setParameters(parameters);
        }
    }

    @Override
    public void setSelectedSound(CallSong callSong) {
        closeShownFragment();
        // Held here and moved to mSelectedSongId only when selectedMusicDirectUse accepts the
        // trimmed song.
        mTrimSongId = callSong.getAudio_id();
        // The song URL is downloaded off the main thread and then opened in TrimSongFragment.
        new FileCopyInBackground(Uri.parse(callSong.getAudio_url()), true).start();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled pickers and results without data are ignored, as is any other request code.
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        if (requestCode == Const.MEDIA_GET_INTENT_SONG_SELECT) {
            closeShownFragment();
            // A device song has no server id, so any earlier id is cleared.
            mTrimSongId = null;
            new FileCopyInBackground(data.getData(), true).start();
        } else if (requestCode == Const.MEDIA_GET_INTENT_CODE) {
            // The picked gallery video is copied into the video folder and then compressed.
            new FileCopyInBackground(data.getData(), false).start();
        }
    }

    /**
     * Copies a server song (http) or a picked song or video (content/file Uri) into the app
     * folders, then opens TrimSongFragment on the song or compresses the video.
     */
    class FileCopyInBackground extends Thread {
        Uri sourceUri;
        boolean isSong;

        FileCopyInBackground(Uri sourceUri, boolean isSong) {
            this.sourceUri = sourceUri;
            this.isSong = isSong;
        }

        @Override
        public void run() {
            try {
                HttpURLConnection connection = null;
                InputStream input;
                // http and https URLs are downloaded; every other scheme is read through the
                // content resolver.
                if (sourceUri.getScheme().startsWith("http")) {
                    connection = (HttpURLConnection) new URL(sourceUri.toString()).openConnection();
                    input = connection.getInputStream();
                } else {
                    input = getContentResolver().openInputStream(sourceUri);
                }
                // Songs get a new .mp3 in the song folder and videos a new .mp4; createTempFile
                // adds a unique part, so copies never overwrite each other.
                File outFile = isSong ? File.createTempFile("AUD_123_", ".mp3", mSongFolder) : createVideoFileName();
                FileOutputStream output = new FileOutputStream(outFile);
                byte data[] = new byte[4096];
                int count;
                // Copies in 4096-byte blocks until read returns -1 at the end of the stream.
                while ((count = input.read(data)) != -1) {
                    output.write(data, 0, count);
                }
                output.close();
                input.close();
                if (connection != null) {
                    connection.disconnect();
                }
                // Fragment changes and ffmpeg runs are started back on the UI thread.
                runOnUiThread(() -> {
                    if (isSong) {
                        showFragment(new TrimSongFragment(outFile.getAbsolutePath()));
                    } else {
                        compressGalleryVideo(outFile.getAbsolutePath());
                    }
                });
            } catch (IOException e) {
                // On failure nothing is shown and the error is only printed.
                e.printStackTrace();
            }
        }
    }

    private void compressGalleryVideo(String videoPath) {
        try {
            File compressFile = createVideoFileName();
            // scale=-2:720 sets the height to 720 and keeps the aspect ratio with an even width,
            // so 1920x1080 becomes 1280x720. The result arrives in sendCompressVideo.
            String cmd = "-y~-i~" + videoPath + "~-vf~scale=-2:720~-vcodec~libx264~-crf~30~" + compressFile.getAbsolutePath();
            FFmpegCompressGalerySelectedVideo fFmpegCompressGalerySelectedVideo = new FFmpegCompressGalerySelectedVideo(this);
            fFmpegCompressGalerySelectedVideo.loadFfmpegLibrary();
            fFmpegCompressGalerySelectedVideo.startConvert(cmd.split("~"), compressFile.getAbsolutePath());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void callGetTrimmedAudio(String trimmedFilePath, String audioName) {
        // A trimmed song is used the same way as a song picked directly.
        selectedMusicDirectUse(trimmedFilePath, audioName);
    }

    @Override
    public void selectedMusicDirectUse(String songPath, String name) {
        mSelectedSongPath = songPath;
        // Takes the id held when the song was fetched; a device song leaves it null.
        mSelectedSongId = mTrimSongId;
        tvAddSound.setText(name);
        closeShownFragment();
    }

    @Override
    public void closeSelectSongFragment() {
        closeShownFragment();
    }

    @Override
    public void closeTrimSongFragment() {
        closeShownFragment();
    }

    /**
     * replace swaps out any fragment already in the frame.
     */
    private void showFragment(Fragment fragment) {
        mShownFragment = fragment;
        frameMainFragment.setVisibility(View.VISIBLE);
        getSupportFragmentManager().beginTransaction().replace(R.id.frame_main_fragment, fragment).commit();
    }

    // stops the shown fragment's player and removes it
    private void closeShownFragment() {
        if (mShownFragment == null) {
            return;
        }
        // Only the first matching interface is called.
        if (mShownFragment instanceof StopSongSelecetedSongFrag) {
            ((StopSongSelecetedSongFrag) mShownFragment).stopPlayedMusic();
        } else if (mShownFragment instanceof InterfaceStopExoTrimSongFrag) {
            ((InterfaceStopExoTrimSongFrag) mShownFragment).closeTrimSongExoPlayer();
        } else if (mShownFragment instanceof StopVideoFromVideoPlayFrag) {
            ((StopVideoFromVideoPlayFrag) mShownFragment).stopPlayedVideo();
        }
        getSupportFragmentManager().beginTransaction().remove(mShownFragment).commit();
        // Cleared, so a later close or Back press does nothing more here.
        mShownFragment = null;
        frameMainFragment.setVisibility(View.GONE);
    }

    @Override
    public void onBackPressed() {
        // Back stops a countdown or recording first, then closes a shown fragment, and only after
        // that leaves the screen.
        if (recordStartCountDownTimer != null) {
            stopRecording();
        } else if (mShownFragment != null) {
            closeShownFragment();
        } else {
            super.onBackPressed();
        }
    }

    File createVideoFileName() throws IOException {
        // Each call creates a new empty file named from the prefix, a unique part and .mp4.
        return File.createTempFile("VID_123_", ".mp4", mVideoFolder);
    }

    private void createVideoFolder() {
        File movieFile;
        // From Android Q the app's own external Movies folder is used; before Q, the root of
        // shared storage.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            movieFile = getExternalFilesDir(Environment.DIRECTORY_MOVIES);
        } else {
            movieFile = Environment.getExternalStorageDirectory();
        }
        mVideoFolder = new File(movieFile, "Zaldevik/" + ".Zaldevik_record_video");
        mSongFolder = new File(movieFile, "Zaldevik/" + ".Zaldevik_download_song");
        // mkdirs also creates the Zaldevik parent folder; the result is not checked.
        mVideoFolder.mkdirs();
        mSongFolder.mkdirs();
    }

    private void openCamera() {
        if (mCamera == null) {
            // Camera.open() opens the first back-facing camera; the display is turned 90 degrees
            // for portrait.
            mCamera = Camera.open();
            mCamera.setDisplayOrientation(90);
            // Starts the preview now if the surface exists; otherwise surfaceCreated starts it.
            startCameraPreview();
        }
    }

    private void startCameraPreview() {
        if (mCamera != null && mSurfaceCreated) {
            try {
                mCamera.setPreviewDisplay(surfaceCameraPreview.getHolder());
                mCamera.startPreview();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void surfaceCreated(@NonNull SurfaceHolder holder) {
        mSurfaceCreated = true;
        startCameraPreview();
    }

    @Override
    public void surfaceChanged(@NonNull SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(@NonNull SurfaceHolder holder) {
        mSurfaceCreated = false;
        // The camera stays open and only the preview stops; a new surface restarts it.
        if (mCamera != null) {
            mCamera.stopPreview();
        }
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        // The flag is cleared after skipping a single check, so the following resume asks again.
        if (mPermissionDenied) {
            mPermissionDenied = false;
        } else {
            checkAndRequestPermission();
        }
    }

    private void checkAndRequestPermission() {
        // Collects only the permissions not yet granted.
        List<String> listPermission = new ArrayList<>();
        for (String permission : cameraPermission) {
            if (ActivityCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                listPermission.add(permission);
            }
        }
        // With all permissions granted the camera opens; openCamera does nothing if it is already
        // open, so repeated resumes open it only once.
        if (listPermission.isEmpty()) {
            openCamera();
            return;
        }
        // The answer arrives in onRequestPermissionsResult.
        ActivityCompat.requestPermissions(this, listPermission.toArray(new String[0]), Const.CAMERA_READ_PERMISION);
        SharedPreferences permissionPref = getSharedPreferences(Const.PERMISSION_CAMERA_PREF, MODE_PRIVATE);
        for (String permission : listPermission) {
            // a rationale means an earlier denial; none after that means "don't ask again"
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                // Records that a denial happened, so a missing rationale on a later check is read
                // as a lasting refusal.
                permissionPref.edit().putBoolean(Const.PERMISSION_CAMERA_PREF_STATUS_KEY, true).commit();
            } else if (permissionPref.getBoolean(Const.PERMISSION_CAMERA_PREF_STATUS_KEY, false)) {
                // Opens this app's settings page so the user can grant the permission by hand; one
                // page is enough, hence the break.
                Intent in = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                in.setData(Uri.fromParts("package", getPackageName(), null));
                startActivityForResult(in, Const.CAMERA_READ_PERMISION);
                break;
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty result, as from an interrupted request, is ignored.
        if (requestCode == Const.CAMERA_READ_PERMISION && grantResults.length > 0) {
            for (int result : grantResults) {
                // a denial is asked again on a later resume, not at once: a lasting one is
                // answered at once, again and again
                if (result != PackageManager.PERMISSION_GRANTED) {
                    mPermissionDenied = true;
                    return;
                }
            }
            // Everything was granted, so the new check finds nothing missing and opens the camera.
            checkAndRequestPermission();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mCamera != null) {
            // Frees the camera for other apps; the field itself is not cleared.
            mCamera.release();
        }
    }
}
