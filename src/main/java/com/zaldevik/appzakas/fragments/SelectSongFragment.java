/*
 * Shows a song picker: it loads the server's full song list or a search result into a
 * RecyclerView, previews songs with an ExoPlayer that reads through a shared disk cache, and
 * passes the chosen song to the host activity. Each load runs on a SearchSongInBackGround thread
 * that only enqueues a Retrofit call, and the callbacks then swap songsList, the adapter and the
 * progress, list and "not available" views. The field searchSongInBackGround doubles as a busy
 * marker: it is non-null while a request is pending and set back to null by the result, "not
 * available" and failure paths, and the search box starts a non-empty search only while it is
 * null. onCreateView must run before onStart, since the thread uses the apiInterface and context
 * set there. The host must be a MainActivity that implements both callback interfaces, because the
 * code casts it to each of them.
 */
package com.zaldevik.appzakas.fragments;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.extractor.ExtractorsFactory;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.upstream.DefaultAllocator;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.cache.CacheDataSourceFactory;
import com.google.android.exoplayer2.upstream.cache.LeastRecentlyUsedCacheEvictor;
import com.google.android.exoplayer2.upstream.cache.SimpleCache;
import com.zaldevik.appzakas.Const;
import com.zaldevik.appzakas.MainActivity;
import com.zaldevik.appzakas.R;
import com.zaldevik.appzakas.adapters.SongListAdapter;
import com.zaldevik.appzakas.interfaces.InterfaceCloseSelectSongFrag;
import com.zaldevik.appzakas.interfaces.InterfaceReachSoundToCamera;
import com.zaldevik.appzakas.retrofitFunctanalities.ApiClient;
import com.zaldevik.appzakas.retrofitFunctanalities.ApiInterface;
import com.zaldevik.appzakas.retrofitFunctanalities.callBackClasses.CallBackSongList;
import com.zaldevik.appzakas.retrofitFunctanalities.callBackClasses.CallSong;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SelectSongFragment extends Fragment implements SongListAdapter.HandleSongListActivity, View.OnClickListener, MainActivity.StopSongSelecetedSongFrag {

    View mView;

    LinearLayout lineSongSearch, lineSearchingVideo, lineSongNotAvailable;

    EditText etSongSearch;

    ImageView ivSearchIcon, ivToolbarBack;

    ProgressBar progressLoadSong;
    RecyclerView rvSongList;
    TextView tvSelectFromYourPhone;

    /**
     * Rows shown by the adapter. The load thread creates it if null, the UI thread clears it, and
     * each successful reply replaces the reference with the list from the response body.
     */
    ArrayList<CallSong> songsList;
    /**
     * Built once by firstTimeSetupAdapter; later replies refill it through reInitializeList
     * instead of creating a new adapter.
     */
    SongListAdapter songListAdapter;

    /**
     * Busy marker as well as the current load thread: null means no request is pending, so the
     * search box may start a new non-empty search.
     */
    SearchSongInBackGround searchSongInBackGround;

    DefaultDataSourceFactory dataSourceFactory;

    public SelectSongFragment() {
        // Required empty public constructor, for the system to recreate the fragment
    }

    /**
     * Used when the fragment is created in code: the context must implement
     * InterfaceReachSoundToCamera, otherwise the cast throws ClassCastException.
     */
    public SelectSongFragment(Context context) {

        interfaceReachSoundToCamera = (InterfaceReachSoundToCamera) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A fragment the system recreates takes the receiver from its host activity, the context
        // the host hands in.
        if (interfaceReachSoundToCamera == null)
            interfaceReachSoundToCamera = (InterfaceReachSoundToCamera) getActivity();
    }

    /**
     * The one cache on "media_1" in this process, shared with RecordedVideoPlayFragment: ExoPlayer
     * refuses a second SimpleCache on a folder that one already uses.
     */
    static SimpleCache mediaCache;

    /**
     * Created lazily on the first call and then reused; synchronized on the class so two callers
     * cannot each build a SimpleCache on the same folder. The evictor drops least recently used
     * entries once the cache passes 100,000,000 bytes.
     */
    static synchronized SimpleCache getMediaCache(Context context) {
        if (mediaCache == null)
            mediaCache = new SimpleCache(new File(context.getCacheDir(), "media_1"), new LeastRecentlyUsedCacheEvictor(100000000L));
        return mediaCache;
    }

    /**
     * True until an adapter has been attached; the full-list reply uses it to choose between
     * building the adapter and refilling the existing one.
     */
    boolean firstTimeMadeAdapter = true;
    CardView cardTrimSong;
    /**
     * Created once and reattached to each new RecyclerView the view inflates.
     */
    LinearLayoutManager manager;
    /**
     * Retrofit service built once per fragment instance, so it survives view recreation.
     */
    ApiInterface apiInterface;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_select_song, container, false);
        // The load thread later casts this context to MainActivity to post UI work, and the back
        // button casts it to InterfaceCloseSelectSongFrag.
        context = getActivity();

        lineSongSearch = mView.findViewById(R.id.line_song_serach);

        etSongSearch = mView.findViewById(R.id.et_search_song);
        ivSearchIcon = mView.findViewById(R.id.iv_search_icon);
        rvSongList = mView.findViewById(R.id.rv_song_list);
        lineSearchingVideo = mView.findViewById(R.id.line_searching_video);

        tvSelectFromYourPhone = mView.findViewById(R.id.tv_select_from_your_phone);
        lineSongNotAvailable = mView.findViewById(R.id.line_song_not_available);

        ivToolbarBack = mView.findViewById(R.id.iv_toolbar_back);
        progressLoadSong = mView.findViewById(R.id.progress_load_songs);


        ivToolbarBack.setOnClickListener(this::onClick);
        tvSelectFromYourPhone.setOnClickListener(this);


        if (apiInterface == null)
            apiInterface = ApiClient.getApiClient().create(ApiInterface.class);

        // Allocator that trims on reset and hands out 1000-byte pieces to the load control below.
        DefaultAllocator allocator = new DefaultAllocator(true, 1000);
        SimpleCache cache = getMediaCache(context);
        // Keeps between 25 s and 30 s of media buffered and may start playback once 500 ms is
        // buffered, both at first and after a rebuffer; the final true lets these time limits take
        // precedence over the byte target.
        DefaultLoadControl defaultLoadControl = new DefaultLoadControl(
                allocator,
                1000 * 25,
                1000 * 30,
                500,
                500, 500, true);

        DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
        DefaultTrackSelector selector = new DefaultTrackSelector(new AdaptiveTrackSelection.Factory(bandwidthMeter));
        // A new player is built each time the view is created; clickUseSound and onDestroyView
        // release it.
        mSimpleExoPlayer = ExoPlayerFactory.newSimpleInstance(new DefaultRenderersFactory(context),
                selector,
                defaultLoadControl);

        // Upstream source used by the cache factory below whenever the cache misses.
        DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(context, "he i am exoplayer");
        // Sources made by this factory serve bytes from the shared cache and fetch misses through
        // the default source, writing them into the cache, so replaying a previewed song can avoid
        // the network.
        cacheDataSourceFactory = new CacheDataSourceFactory(cache, dataSourceFactory);
        extractorsFactory = new DefaultExtractorsFactory();


        etSongSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Clearing the box always reloads the full list, even while another request is
                // pending: the trimmed text is empty, so run() takes the full-list branch.
                if (s.length() == 0) {
                    searchSongInBackGround = new SearchSongInBackGround();
                    searchSongInBackGround.sendSearchRequest(s.toString().trim());
                    searchSongInBackGround.start();
                }

                // A non-empty search starts only while searchSongInBackGround is null. Each result,
                // "not available" or failure path sets it back to null, so keystrokes typed while a
                // request is pending start no new request.
                if (s.length() > 0 && searchSongInBackGround == null) {
                    searchSongInBackGround = new SearchSongInBackGround();
                    // Input is trimmed first, so a box holding only spaces, e.g. two spaces with
                    // length 2, sends an empty request and run() loads the full list instead of
                    // searching.
                    searchSongInBackGround.sendSearchRequest(s.toString().trim());
                    searchSongInBackGround.start();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {


            }
        });


        return mView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Every start loads the full list. The new thread replaces the field whatever request may
        // still be pending, and since no request text is set, run() takes the full-list branch.
        searchSongInBackGround = new SearchSongInBackGround();
        searchSongInBackGround.setName("Singer");
        searchSongInBackGround.start();
    }

    /**
     * URL last prepared in the player; clickPlaySong compares the tapped URL with it to choose
     * between toggling and preparing.
     */
    String playedOldSong = "";
    /**
     * Play/pause icon of the row last prepared, reset to the play icon when another row is tapped.
     */
    ImageView ivOldSongPlayPause;
    SimpleExoPlayer mSimpleExoPlayer;
    CacheDataSourceFactory cacheDataSourceFactory;
    ExtractorsFactory extractorsFactory;

    // when song is been play
    // and if her person again clicks play then
    // then handles this
    Context context;
    /**
     * Tapping the prepared song toggles play and pause; tapping another song prepares its URL.
     * Example: tap A, the player prepares A and A shows pause; tap A again, playWhenReady goes
     * false and A shows play; tap B, A's icon is set to play, B is prepared and starts, and B
     * becomes playedOldSong.
     */
    @Override
    public void clickPlaySong(final String url, final ImageView ivPlayPause) {
        if (playedOldSong.equals(url)) {
            if (!mSimpleExoPlayer.getPlayWhenReady()) {
                mSimpleExoPlayer.setPlayWhenReady(true);
            } else {
                mSimpleExoPlayer.setPlayWhenReady(false);
            }

            // getDrawable returns a new Drawable on each call, so the current icon is identified
            // by comparing constant states rather than Drawable objects.
            if (ivPlayPause.getDrawable().getConstantState() == context.getResources().getDrawable(R.drawable.ic_round_pause, null).getConstantState()) {
                ivPlayPause.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_round_play, null));
            } else {
                ivPlayPause.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_round_pause, null));
            }
        } else {
            if (ivOldSongPlayPause != null)
                ivOldSongPlayPause.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_round_play, null));

            // Each new song gets a fresh media source read through the cache factory; prepare
            // replaces whatever was loaded before.
            ExtractorMediaSource extractorMediaSource = new ExtractorMediaSource.Factory(cacheDataSourceFactory).setExtractorsFactory(extractorsFactory).createMediaSource(Uri.parse(url));
            mSimpleExoPlayer.prepare(extractorMediaSource);
            mSimpleExoPlayer.setPlayWhenReady(true);
            ivPlayPause.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_round_pause, null));

            playedOldSong = url;
            ivOldSongPlayPause = ivPlayPause;
        }
    }

    /**
     * Stops and releases the preview player in both branches, the first also clearing
     * playWhenReady, before the chosen song goes to the activity.
     */
    @Override
    public void clickUseSound(CallSong callSong) {

        if (mSimpleExoPlayer.getPlayWhenReady()) {
            mSimpleExoPlayer.setPlayWhenReady(false);
            mSimpleExoPlayer.stop();
            mSimpleExoPlayer.release();
        } else {
            mSimpleExoPlayer.stop();
            mSimpleExoPlayer.release();
        }

        interfaceReachSoundToCamera.setSelectedSound(callSong);
    }

    /**
     * Resolved lazily from context on the first back tap.
     */
    InterfaceCloseSelectSongFrag interfaceCloseSelectSongFrag;
    /**
     * Back pauses any preview and asks the host to close the picker; the phone option opens the
     * system audio picker.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_toolbar_back:

                if (interfaceCloseSelectSongFrag == null)
                    interfaceCloseSelectSongFrag = (InterfaceCloseSelectSongFrag) context;

                // Only pauses: the player stays prepared and is released in onDestroyView.
                if (mSimpleExoPlayer != null && mSimpleExoPlayer.getPlayWhenReady()) {
                    mSimpleExoPlayer.setPlayWhenReady(false);
                }

                interfaceCloseSelectSongFrag.closeSelectSongFragment();

                break;

            // ACTION_PICK on the external audio collection lets the user choose a track stored on
            // the device.
            case R.id.tv_select_from_your_phone:
                Intent intent = new Intent(Intent.ACTION_PICK);
                intent.setData(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI);
                // Started from the activity, so the result for MEDIA_GET_INTENT_SONG_SELECT arrives
                // in the activity's onActivityResult, not this fragment's.
                getActivity().startActivityForResult(intent, Const.MEDIA_GET_INTENT_SONG_SELECT);
                break;
        }
    }

    @Override
    public void stopPlayedMusic() {
        // Called by the activity. It pauses only; the player is released with the view.
        if (mSimpleExoPlayer != null && mSimpleExoPlayer.getPlayWhenReady())
            mSimpleExoPlayer.setPlayWhenReady(false);
    }

    /**
     * The player is built with the view, so it is released with it.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mSimpleExoPlayer != null)
            mSimpleExoPlayer.release();
    }

    /**
     * Receives the chosen song in clickUseSound; set from the constructor's context or, when still
     * null, from the host in onCreate.
     */
    InterfaceReachSoundToCamera interfaceReachSoundToCamera;

    /**
     * Acts only when songsList is non-null; otherwise nothing changes, firstTimeMadeAdapter stays
     * true and the busy marker is left as it is. The adapter and layout manager are created once
     * and reused on later calls.
     */
    private void firstTimeSetupAdapter() {
        if (songsList != null) {
            if (songListAdapter == null)
                songListAdapter = new SongListAdapter(songsList, getActivity(), this);
            rvSongList.setAdapter(songListAdapter);
            if (manager == null)
                manager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
            rvSongList.setLayoutManager(manager);
            firstTimeMadeAdapter = false;
            searchSongInBackGround = null;
        }
    }

    /**
     * Clears the busy marker at once on the calling thread, then hands the adapter refresh to the
     * UI thread, which runs it immediately when the caller is already on that thread.
     */
    public void updateSongList(){
        try {
            searchSongInBackGround = null;
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    songListAdapter.notifyDataSetChanged();
                }
            });

        }catch (IndexOutOfBoundsException e){
            e.printStackTrace();
        }
    }

    /**
     * Thread that only chooses and enqueues one Retrofit call; it ends right after, and the
     * replies arrive through the Callback objects. For a search, sendSearchRequest must be called
     * before start(); without it the thread loads the full list.
     */
    class SearchSongInBackGround extends Thread {
        String searchRequestData = "";


        @Override
        public void run() {

            // Any non-empty trimmed text searches; e.g. "rock" has length 4 and goes to the search
            // call.
            if (searchRequestData.length() >= 1){
                serachSongFromServer();
            }else {
                makeSongListFromServer();
            }

        }

        // hit the server for all songs list
        private void makeSongListFromServer() {

            // Made here so the UI-thread runnable below has a list to clear before the first
            // reply.
            if (songsList == null)
                songsList = new ArrayList<>();

            ((MainActivity)context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (progressLoadSong.getVisibility() == View.INVISIBLE)
                        progressLoadSong.setVisibility(View.VISIBLE);
                    // The old list is emptied only once an adapter exists, here on the UI thread
                    // with the adapter's rows. The adapter is later given the list from the
                    // response.
                    if (songListAdapter != null) {
                        songsList.size();
                        songsList.clear();
                        songListAdapter.notifyDataSetChanged();
                    }
                }
            });
            // enqueue returns at once; the callbacks run later, after this thread has finished.
            apiInterface.getAllSong().enqueue(new Callback<CallBackSongList>() {
                @Override
                public void onResponse(Call<CallBackSongList> call, Response<CallBackSongList> response) {
                    // The picker may have been closed while the reply was on its way.
                    if (getActivity() == null)
                        return;
                    // A 2xx reply's body is read directly, and its status field decides between
                    // showing the list and the "not available" view.
                    if (response.isSuccessful()){
                        CallBackSongList body = response.body();
                        if (body.isStatus()){
                            if (progressLoadSong.getVisibility() == View.VISIBLE)
                                progressLoadSong.setVisibility(View.INVISIBLE);

                            if (rvSongList.getVisibility() == View.INVISIBLE) {
                                rvSongList.setVisibility(View.VISIBLE);
                                lineSongNotAvailable.setVisibility(View.INVISIBLE);
                            }

                            // The reference is replaced, so the adapter keeps its own list until
                            // reInitializeList hands it the new one.
                            songsList = body.getAudio_clips();

                            // Drops the RecyclerView's current child views before the new rows are
                            // bound.
                            rvSongList.removeAllViewsInLayout();
                            // The first successful reply attaches the adapter; later ones refill
                            // it.
                            if (firstTimeMadeAdapter){
                                firstTimeSetupAdapter();
                            }else {
                                songListAdapter.reInitializeList(songsList);
                                updateSongList();
                            }
                        }else {

                            if (progressLoadSong.getVisibility() == View.VISIBLE)
                                progressLoadSong.setVisibility(View.INVISIBLE);

                            // The toast and the switch to the "not available" view happen only
                            // while the list is visible, so a second such reply in a row shows no
                            // toast.
                            if (rvSongList.getVisibility() == View.VISIBLE) {
                                rvSongList.setVisibility(View.INVISIBLE);
                                lineSongNotAvailable.setVisibility(View.VISIBLE);
                                Toast.makeText(context, "Song Not available", Toast.LENGTH_SHORT).show();
                            }
                            searchSongInBackGround = null;
                        }
                    }else {
                        // A non-2xx reply is read from the error body with the same shape. It is
                        // handled like a normal reply when its status is true. A body that is not
                        // such JSON counts as a failed call.
                        CallBackSongList callBackSongList = ApiClient.parseErrorBody(response, CallBackSongList.class);
                        if (callBackSongList == null) {
                            // Feeds the shared failure path; e.g. a 500 reply with a non-JSON body
                            // becomes an IOException with the message "HTTP 500".
                            onFailure(call, new IOException("HTTP " + response.code()));
                            return;
                        }
                        // Same steps as the status-true branch of a 2xx reply.
                        if (callBackSongList.isStatus()){
                            if (progressLoadSong.getVisibility() == View.VISIBLE)
                                progressLoadSong.setVisibility(View.INVISIBLE);

                            if (rvSongList.getVisibility() == View.INVISIBLE) {
                                rvSongList.setVisibility(View.VISIBLE);
                                lineSongNotAvailable.setVisibility(View.INVISIBLE);
                            }

                            songsList = callBackSongList.getAudio_clips();
                            rvSongList.removeAllViewsInLayout();
                            if (firstTimeMadeAdapter){
                                firstTimeSetupAdapter();
                            }else {
                                songListAdapter.reInitializeList(songsList);
                                updateSongList();
                            }
                        }else {

                            if (progressLoadSong.getVisibility() == View.VISIBLE)
                                progressLoadSong.setVisibility(View.INVISIBLE);

                            if (rvSongList.getVisibility() == View.VISIBLE) {
                                rvSongList.setVisibility(View.INVISIBLE);
                                lineSongNotAvailable.setVisibility(View.VISIBLE);
                                Toast.makeText(context, "Song Not available", Toast.LENGTH_SHORT).show();
                            }

                            searchSongInBackGround = null;
                        }
                    }
                }

                // Reached from network errors and from non-2xx replies whose body cannot be
                // parsed; it shows a toast, hides the progress bar and clears the busy marker,
                // leaving the list as it stands.
                @Override
                public void onFailure(Call<CallBackSongList> call, Throwable t) {
                    // A network failure is reported once; emptying the box loads the list again.
                    Toast.makeText(context, "Something went wrong", Toast.LENGTH_SHORT).show();
                    if (progressLoadSong.getVisibility() == View.VISIBLE)
                        progressLoadSong.setVisibility(View.INVISIBLE);
                    searchSongInBackGround = null;
                }
            });

        }


        // hit the server for searched songs list
        private void serachSongFromServer() {
            // Same start as the full-list load: make sure a list exists, then show progress and
            // empty the rows on the UI thread.
            if (songsList == null)
                songsList = new ArrayList<>();

            ((MainActivity)context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (progressLoadSong.getVisibility() == View.INVISIBLE)
                        progressLoadSong.setVisibility(View.VISIBLE);
                    // The list is emptied here, on the UI thread, with the adapter's rows.
                    songsList.clear();
                    if (songListAdapter != null)
                        songListAdapter.notifyDataSetChanged();
                }
            });

            // The trimmed box text goes to the search endpoint as it is.
            apiInterface.getSearchedSong(searchRequestData).enqueue(new Callback<CallBackSongList>() {
                @Override
                public void onResponse(Call<CallBackSongList> call, Response<CallBackSongList> response) {
                    if (getActivity() == null)
                        return;
                    if (response.isSuccessful()) {
                        CallBackSongList body = response.body();
                        if (body.isStatus()) {
                            if (progressLoadSong.getVisibility() == View.VISIBLE)
                                progressLoadSong.setVisibility(View.INVISIBLE);

                            if (rvSongList.getVisibility() == View.INVISIBLE) {
                                rvSongList.setVisibility(View.VISIBLE);
                                lineSongNotAvailable.setVisibility(View.INVISIBLE);
                            }

                            songsList = body.getAudio_clips();
                            // Logs the callback's thread name and, if a load thread is referenced,
                            // whether it is still running, tagged with the package name.
                            Log.i(getActivity().getPackageName(), "" + Thread.currentThread().getName());
                            if (searchSongInBackGround != null)
                                Log.i(getActivity().getPackageName(), "" + searchSongInBackGround.isAlive());
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {

                                }
                            });
                            // Search results rely on the adapter built by the full-list load
                            // started in onStart; when that load failed, the search builds it.
                            if (songListAdapter == null)
                                firstTimeSetupAdapter();
                            // The adapter gets the new list, and updateSongList refreshes the rows
                            // and clears the busy marker, so the next keystroke can search again.
                            songListAdapter.reInitializeList(songsList);
                            updateSongList();

                        } else {
                            if (progressLoadSong.getVisibility() == View.VISIBLE)
                                progressLoadSong.setVisibility(View.INVISIBLE);

                            // As in the full-list reply, the toast shows only while the list is
                            // visible.
                            if (rvSongList.getVisibility() == View.VISIBLE) {
                                rvSongList.setVisibility(View.INVISIBLE);
                                lineSongNotAvailable.setVisibility(View.VISIBLE);
                                Toast.makeText(context, "Song Not available", Toast.LENGTH_SHORT).show();
                            }


                            searchSongInBackGround = null;
                        }
                    } else {
                        // Non-2xx replies follow the same rules as in the full-list load: a
                        // parsable body is handled by its status, and anything else goes to
                        // onFailure.
                        CallBackSongList callBackSongList = ApiClient.parseErrorBody(response, CallBackSongList.class);
                        if (callBackSongList == null) {
                            onFailure(call, new IOException("HTTP " + response.code()));
                            return;
                        }
                        if (callBackSongList.isStatus()) {
                            if (progressLoadSong.getVisibility() == View.VISIBLE)
                                progressLoadSong.setVisibility(View.INVISIBLE);

                            if (rvSongList.getVisibility() == View.INVISIBLE) {
                                rvSongList.setVisibility(View.VISIBLE);
                                lineSongNotAvailable.setVisibility(View.INVISIBLE);
                            }

                            songsList = callBackSongList.getAudio_clips();
                            Log.i(getActivity().getPackageName(), "" + Thread.currentThread().getName());
                            if (searchSongInBackGround != null)
                                Log.i(getActivity().getPackageName(), "" + searchSongInBackGround.isAlive());
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {

                                }
                            });
                            if (songListAdapter == null)
                                firstTimeSetupAdapter();
                            songListAdapter.reInitializeList(songsList);
                            updateSongList();
                            
                        } else {
                            if (progressLoadSong.getVisibility() == View.VISIBLE)
                                progressLoadSong.setVisibility(View.INVISIBLE);

                            if (rvSongList.getVisibility() == View.VISIBLE) {
                                rvSongList.setVisibility(View.INVISIBLE);
                                lineSongNotAvailable.setVisibility(View.VISIBLE);
                                Toast.makeText(context, "Song Not available", Toast.LENGTH_SHORT).show();
                            }

                            searchSongInBackGround = null;
                        }
                    }
                }

                @Override
                public void onFailure(Call<CallBackSongList> call, Throwable t) {
                    // A network failure is reported once, and the next keystroke may search again.
                    Toast.makeText(context, "Something went wrong", Toast.LENGTH_SHORT).show();
                    if (progressLoadSong.getVisibility() == View.VISIBLE)
                        progressLoadSong.setVisibility(View.INVISIBLE);
                    searchSongInBackGround = null;
                }
            });
        }

        /**
         * Must be called before start(); run() reads the value once to pick the call.
         */
        public void sendSearchRequest(String data) {
            searchRequestData = data;
        }
    }



}
