/*
 * Plays a chosen audio file with ExoPlayer and lets the user mark a start and an end from the
 * current playback position. It then either cuts that span into a new file with FFmpegTrimAudio or
 * hands the untouched file back to the host. The marks are kept in trimFirstPosition and
 * trimSecondPosition in milliseconds, and the start must be marked before the end. Marking and
 * resetting swap which buttons are visible, so the trim button shows only after both marks are
 * set. Leaving the screen releases the player, and the host is cast to InterfaceCloseTrimSongFrag
 * to receive the chosen file or a close request.
 */
package com.zaldevik.appzakas.fragments;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.PlayerControlView;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.zaldevik.appzakas.R;
import com.zaldevik.appzakas.ffmpeg.FFmpegTrimAudio;
import com.zaldevik.appzakas.interfaces.InterfaceCloseTrimSongFrag;
import com.zaldevik.appzakas.interfaces.InterfaceStopExoTrimSongFrag;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

public class TrimSongFragment extends Fragment implements View.OnClickListener , InterfaceStopExoTrimSongFrag {

    Context context;
    View mView;
    ImageView ivTrimFirstPosition,ivTrimSecondPosition,ivToolbarBack;
    TextView tvTrimPositionReset,tvTrimStart,tvToolbarTitle,tvTrimSongName,tvDirectUse;
    PlayerControlView playerController;
    /**
     * Output folder for trimmed files, set by createSongFolder while the view is built;
     * createAudioFileName writes into it.
     */
    File mSongFolder;
    /**
     * Stays null when no audio path arrived, and every marking method checks for that.
     */
    SimpleExoPlayer simpleExoPlayer;
    InterfaceCloseTrimSongFrag interfaceCloseTrimSongFrag;
    String audioFilePath,orignalSongPath;
    String audioName;
    /**
     * Created by finallytrimAudio, which loads the FFmpeg library before the first trim.
     */
    FFmpegTrimAudio fFmpegTrimAudio;
    /**
     * Millisecond positions read from the player. A start value of 0 counts as "not marked" in
     * selectSecondPositionForTrimSong, so a start taken at exactly 0 ms is refused there.
     */
    long trimFirstPosition=0,trimSecondPosition=0;

    public TrimSongFragment() {
        // Required empty public constructor, for the system to recreate the fragment
    }

    /**
     * Both paths start equal. "Direct use" always sends orignalSongPath; the trim command reads
     * audioFilePath. The path is kept in the arguments, so a fragment the system recreates gets it
     * back in onCreate.
     */
    public TrimSongFragment(String audioPath){
        audioFilePath = audioPath;
        orignalSongPath = audioPath;
        Bundle bundle = new Bundle();
        bundle.putString("audio path", audioPath);
        setArguments(bundle);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            audioFilePath = getArguments().getString("audio path");
            orignalSongPath = audioFilePath;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_trim_song, container, false);

        context = getActivity();
        // Must follow the context assignment, since on Android Q and later the folder comes from
        // context.getExternalFilesDir.
        createSongFolder();
        tvToolbarTitle = mView.findViewById(R.id.tv_toolbar_title);
        tvTrimSongName = mView.findViewById(R.id.tv_trim_song_name);
        tvTrimPositionReset = mView.findViewById(R.id.tv_trim_position_reset);
        tvTrimStart = mView.findViewById(R.id.tv_trim_start);
        ivTrimFirstPosition = mView.findViewById(R.id.iv_trim_first_poition);
        ivTrimSecondPosition = mView.findViewById(R.id.iv_trim_second_poition);
        playerController = mView.findViewById(R.id.player_controller);
        ivToolbarBack = mView.findViewById(R.id.iv_toolbar_back);
        tvDirectUse = mView.findViewById(R.id.tv_direct_use);

        tvToolbarTitle.setText("Trim Song");
        ivToolbarBack.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_round_back_botom,null));
        ivTrimFirstPosition.setOnClickListener(this);
        ivTrimSecondPosition.setOnClickListener(this);
        tvTrimPositionReset.setOnClickListener(this);
        tvTrimStart.setOnClickListener(this);
        tvDirectUse.setOnClickListener(this);
        ivToolbarBack.setOnClickListener(this::onClick);

        // Without a path no player is built, so the mark buttons leave both marks at zero.
        if(audioFilePath!=null){
            simpleExoPlayer = ExoPlayerFactory.newSimpleInstance(new DefaultRenderersFactory(context),new DefaultTrackSelector());

            DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(context,"he i am exoplayer");
           // A bare file path parses to a Uri with no scheme, which the default data source reads
           // as a local file.
           ExtractorMediaSource mediaSource = new ExtractorMediaSource.Factory(dataSourceFactory).createMediaSource(Uri.parse(audioFilePath));
            simpleExoPlayer.prepare(mediaSource);
            playerController.setPlayer(simpleExoPlayer);
            // Playback starts as soon as the media is ready, so the user marks positions while
            // listening.
            simpleExoPlayer.setPlayWhenReady(true);
            File audioFile = new File(audioFilePath);
            // Kept for the trim call, which receives the source file's name along with the output
            // path.
            audioName = audioFile.getName();
            tvTrimSongName.setText(audioFile.getName());
            // Every callback here only logs the event; none changes the marks or the views.
            simpleExoPlayer.addListener(new Player.EventListener() {
                @Override
                public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {

                    Log.v(context.getPackageName(),"OntimlineCahgne");
                }

                @Override
                public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
                    Log.v(context.getPackageName(),"onTrackChanged");
                }

                @Override
                public void onLoadingChanged(boolean isLoading) {
                    Log.v(context.getPackageName(),"onLoadingChanged");
                }

                @Override
                public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                    Log.v(context.getPackageName(),"onplayerStateChanged");
                }

                @Override
                public void onRepeatModeChanged(int repeatMode) {
                    Log.v(context.getPackageName(),"onRepeatingModeChanged");
                }

                @Override
                public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {
                    Log.v(context.getPackageName(),"onShufffleModeEnabled");
                }

                @Override
                public void onPlayerError(ExoPlaybackException error) {
                    Log.v(context.getPackageName(),"onPlayerError");
                }

                @Override
                public void onPositionDiscontinuity(int reason) {
                    Log.v(context.getPackageName(),"onpositionDiscountity");
                }

                @Override
                public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
                    Log.v(context.getPackageName(),"onplayback paremeter chaged");
                }

                @Override
                public void onSeekProcessed() {
                    Log.v(context.getPackageName(),"onseekProcessed");
                }
            });
        }
        return mView;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_trim_first_poition :
                selectFirstPositionForTrimSong();
                break;
            case R.id.iv_trim_second_poition :
                selectSecondPositionForTrimSong();
                break;
            case R.id.tv_trim_position_reset :
                resetPositionsForTrimSong();
                break;
            case R.id.tv_direct_use :
                // The host activity must implement InterfaceCloseTrimSongFrag, or this cast throws
                // ClassCastException.
                if(interfaceCloseTrimSongFrag==null){
                    interfaceCloseTrimSongFrag = (InterfaceCloseTrimSongFrag)context;
                }
                if(simpleExoPlayer!=null){
                    if(simpleExoPlayer.getPlayWhenReady()){
                        simpleExoPlayer.setPlayWhenReady(false);
                    }
                    // The player is stopped and released before the host takes over, so the song
                    // does not keep playing after this screen is left.
                    simpleExoPlayer.stop();
                    simpleExoPlayer.release();
                }
                File file = new File(orignalSongPath);
                interfaceCloseTrimSongFrag.selectedMusicDirectUse(file.getAbsolutePath(),file.getName());
                break;
            case R.id.tv_trim_start :
                finallytrimAudio();
                break;
            case R.id.iv_toolbar_back :
                if(interfaceCloseTrimSongFrag==null){
                    interfaceCloseTrimSongFrag = (InterfaceCloseTrimSongFrag)context;
                }
                if(simpleExoPlayer!=null){
                    if(simpleExoPlayer.getPlayWhenReady()){
                        simpleExoPlayer.setPlayWhenReady(false);
                    }
                    simpleExoPlayer.stop();
                    simpleExoPlayer.release();
                }
                interfaceCloseTrimSongFrag.closeTrimSongFragment();
                break;
        }
    }

    /**
     * Trims from the start mark for the marked length, writing a new file in mSongFolder.
     */
    private void finallytrimAudio() {
        // The span in milliseconds. tvTrimStart appears only after selectSecondPositionForTrimSong
        // has stored an end past the start, so the value is positive here. For example, marks at
        // 12,500 and 40,200 ms give 27,700 ms, and 27,700/1000 = 27 passes the 30-second limit.
        // Integer division truncates, so a 30,999 ms span also passes as 30.
        long trimTimeLength = trimSecondPosition - trimFirstPosition;
        if(trimTimeLength/1000<=30) {
            try {
                // The player is released before cutting, so after a trim this fragment has no
                // usable player.
                if (simpleExoPlayer != null) {
                    simpleExoPlayer.setPlayWhenReady(false);
                    simpleExoPlayer.stop();
                    simpleExoPlayer.release();
                }
                File file = createAudioFileName();
                // The arguments are joined with "~" and then split back into an argument array.
                // -ss and -t take whole seconds, so a 12,500 ms start and a 27,700 ms span become
                // 12 and 27. -y is needed because createTempFile has already created the empty
                // output file. -c copy copies the audio stream without re-encoding, and -vn drops
                // any video stream.
                String trimAudioCommandComplex = "-y~-ss~"+trimFirstPosition/1000+
                        "~-t~"+trimTimeLength/1000+"~-i~"+audioFilePath+"~-c~copy~-vn~"+file.getAbsolutePath();
                Log.v(context.getPackageName(),"Audio Complex String = "+trimAudioCommandComplex);
                String[] trimAudioComplexCommandSeparate = trimAudioCommandComplex.split("~");
                Log.v(context.getPackageName(),"Audio Complex Command = "+ Arrays.toString(trimAudioComplexCommandSeparate));

                // The library must be loaded before trimAudio runs, so the two calls keep this
                // order.
                if(fFmpegTrimAudio==null) {
                    fFmpegTrimAudio = new FFmpegTrimAudio(context);
                    fFmpegTrimAudio.loadFFmpegLibrary();
                    fFmpegTrimAudio.trimAudio(trimAudioComplexCommandSeparate,file.getAbsolutePath(),audioName);
                }
            } catch (IOException e) {
                e.printStackTrace();
                Toast.makeText(context, "Something went wrong", Toast.LENGTH_SHORT).show();
            }
        }else {
            Toast.makeText(context, "select 30 second Trim Value", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Returns to the starting state: no marks, "direct use" offered again, the trim button hidden
     * and both mark buttons shown.
     */
    private void resetPositionsForTrimSong() {
        trimFirstPosition = 0;
        trimSecondPosition = 0;
        tvDirectUse.setVisibility(View.VISIBLE);
        tvTrimPositionReset.setVisibility(View.GONE);
        if(tvTrimStart.getVisibility()==View.VISIBLE){
            tvTrimStart.setVisibility(View.GONE);
        }
        if (ivTrimFirstPosition.getVisibility()== View.GONE){
            ivTrimFirstPosition.setVisibility(View.VISIBLE);
        }
        if(ivTrimSecondPosition.getVisibility()==View.GONE){
            ivTrimSecondPosition.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Needs a start mark and a current position strictly past it. With the start at 12,500 ms and
     * the player at 10,000 ms, the wrong-selection toast is shown instead. On success both mark
     * buttons are hidden, so the marks stay fixed until reset.
     */
    private void selectSecondPositionForTrimSong() {
        if(simpleExoPlayer!=null){
            if(trimFirstPosition!=0){
                if(simpleExoPlayer.getCurrentPosition()>trimFirstPosition){
                    trimSecondPosition = simpleExoPlayer.getCurrentPosition();
                    ivTrimFirstPosition.setVisibility(View.GONE);
                    ivTrimSecondPosition.setVisibility(View.GONE);
                    tvTrimStart.setVisibility(View.VISIBLE);
                }else {
                    Toast.makeText(context, "! Wrong Selection Start less then End", Toast.LENGTH_LONG).show();
                }
            }else {
                Toast.makeText(context, "selct First Position", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Can be pressed again to move the start mark. Once marking begins, "direct use" is hidden, so
     * the user either trims or resets.
     */
    private void selectFirstPositionForTrimSong() {
        if(simpleExoPlayer!=null){
            trimFirstPosition = simpleExoPlayer.getCurrentPosition();
            tvTrimPositionReset.setVisibility(View.VISIBLE);
        }
        tvDirectUse.setVisibility(View.GONE);
        // Reset is shown here even when there is no player and the start mark was not taken.
        if(tvTrimPositionReset.getVisibility()==View.GONE) {
            tvTrimPositionReset.setVisibility(View.VISIBLE);
        }

    }

    /**
     * createTempFile adds a generated part between the prefix and ".mp3", so each trim gets a new,
     * already created file. It throws IOException if mSongFolder is missing or not writable, and
     * finallytrimAudio turns that into a toast.
     */
    private File createAudioFileName() throws IOException {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd_HHmmSS");
        String timeStamp =  simpleDateFormat.format(new Date());
        File audioFile = File.createTempFile("AUD_123_",".mp3",mSongFolder);
        return audioFile;
    }

    /**
     * On Android Q and later the folder sits under the app's own external Movies directory; before
     * Q it sits under the shared external storage root. mkdirs also creates the parent "Zaldevik"
     * directory.
     */
    private void createSongFolder() {
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.Q){
            File movieFile = context.getExternalFilesDir(Environment.DIRECTORY_MOVIES);
            mSongFolder = new File(movieFile,"Zaldevik/"+".Zaldevik_download_song");
            if(!mSongFolder.exists()){
                mSongFolder.mkdirs();
            }
        }else{
            File movieFile = Environment.getExternalStorageDirectory();
            mSongFolder = new File(movieFile,"Zaldevik/"+".Zaldevik_download_song");
            if(!mSongFolder.exists()){
                mSongFolder.mkdirs();
            }
        }
    }

    /**
     * Called by the host through InterfaceStopExoTrimSongFrag to stop playback from outside the
     * fragment and release the player, playing or paused.
     */
    @Override
    public void closeTrimSongExoPlayer() {
        if(simpleExoPlayer!=null){
            if(simpleExoPlayer.getPlayWhenReady()){
                simpleExoPlayer.setPlayWhenReady(false);
            }
            simpleExoPlayer.stop();
            simpleExoPlayer.release();
        }
    }

    /**
     * The player is built with the view, so it is released with it, however the fragment goes.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if(simpleExoPlayer!=null){
            simpleExoPlayer.release();
        }
    }
}
