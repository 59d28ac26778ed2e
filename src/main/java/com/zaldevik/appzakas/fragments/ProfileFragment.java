/*
 * Shows one user's profile: name, description, like and video counts, avatar, and a three-column
 * grid of that user's videos fetched by user id. onCreateView binds the views and creates the API
 * interface. setCurrentVideoObject must come after it because it touches the scroll view; it
 * stores the video object and user id, empties the old grid and starts the fetch. The response
 * callback fills the views and builds a new adapter. Tapping a poster opens
 * OneUserVideoPlayerActivity with the whole list, and the back arrow asks the host activity to
 * close this fragment.
 */
package com.zaldevik.appzakas.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.zaldevik.appzakas.DashBoardActivity;
import com.zaldevik.appzakas.OneUserVideoPlayerActivity;
import com.zaldevik.appzakas.R;
import com.zaldevik.appzakas.adapters.ProfileVideoAdapter;
import com.zaldevik.appzakas.interfaces.InterfaceCloseProfileFragment;
import com.zaldevik.appzakas.retrofitFunctanalities.ApiClient;
import com.zaldevik.appzakas.retrofitFunctanalities.ApiInterface;
import com.zaldevik.appzakas.retrofitFunctanalities.callBackClasses.CallBackOneUserAllThing;
import com.zaldevik.appzakas.retrofitFunctanalities.callBackClasses.CallUserInfo;
import com.zaldevik.appzakas.retrofitFunctanalities.callBackClasses.CallVideoGetUpload;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ProfileFragment extends Fragment implements ProfileVideoAdapter.HandleVideoListActivity, View.OnClickListener {

    View mView;
    TextView tvUserName,tvDescription,tvVideoCount,tvLikesCount;
    ImageView ivUserProfile,ivToolbarBack;
    RecyclerView rvVideo;
    Context context;
    ProfileVideoAdapter profileVideoAdapter;
    /**
     * Null until the first response with status true, and replaced by the response's list each
     * time; clickVideoPoster does nothing while it is null.
     */
    List<CallVideoGetUpload> videoList;
    ApiInterface apiInterface;
    /**
     * Only forwarded to the player as "user_id"; the request itself takes the id from
     * callVideoGetUpload.
     */
    String mUserId;
    /**
     * Read when the request is built, so it supplies both the user id sent to the server and the
     * name shown before the response arrives.
     */
    CallVideoGetUpload callVideoGetUpload;
    InterfaceCloseProfileFragment interfaceCloseProfileFragment;
    ProgressBar progressVideoLoading;
    /**
     * Created and started once on first use, then reused for every later load.
     */
    LoadUserDataAllData loadUserDataAllData;
    NestedScrollView nsUserProfile;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        mView = inflater.inflate(R.layout.fragment_profile, container, false);
        // Later cast to InterfaceCloseProfileFragment and to DashBoardActivity, so the hosting
        // activity must be both or those casts throw.
        context = getActivity();


        ivUserProfile=mView.findViewById(R.id.iv_user_profile);
        ivToolbarBack=mView.findViewById(R.id.iv_toolbar_back);

        tvDescription=mView.findViewById(R.id.tv_my_description);
        tvVideoCount=mView.findViewById(R.id.tv_my_video_count);
        tvLikesCount=mView.findViewById(R.id.tv_my_likes_count);
        progressVideoLoading=mView.findViewById(R.id.progress_video_loading);

        tvUserName=mView.findViewById(R.id.tv_user_name);
        rvVideo=mView.findViewById(R.id.rv_video);
        nsUserProfile=mView.findViewById(R.id.ns_user_profile);
        // Starts the profile scrolled to the top-left; the same reset is repeated after each new
        // user and each loaded grid.
        nsUserProfile.setScrollY(0);
        nsUserProfile.setScrollX(0);


        ivToolbarBack.setOnClickListener(this);
        // Stays visible until a response or failure hides it.
        progressVideoLoading.setVisibility(View.VISIBLE);
        ivToolbarBack.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_round_back_left,null));

        // Kept on the fragment instance, so a recreated view reuses the existing client.
        if(apiInterface==null){
            apiInterface= ApiClient.getApiClient().create(ApiInterface.class);
        }
        return mView;
    }

    @Override
    public void clickVideoPoster(CallVideoGetUpload callVideoGetUpload, int position) {
        // Sends the entire list plus the tapped index, e.g. the third tile passes position 2, so
        // the player can start there and move through the rest; the raw cast requires the held
        // list to be an ArrayList at run time.
        if(videoList!=null) {
            Bundle bundle = new Bundle();
            bundle.putParcelableArrayList("oneUserAllVideoSend", (ArrayList) videoList);
            Intent mIntent = new Intent(context, OneUserVideoPlayerActivity.class);
            mIntent.putExtras(bundle);
            mIntent.putExtra("user_id", mUserId);
            mIntent.putExtra("oneUserAllVideoSendPlayPosi", position);
            context.startActivity(mIntent);
        }
    }

    @Override
    public void onClick(View view) {
        // Only the back arrow is handled; other clicks are ignored.
        if(view.getId()==R.id.iv_toolbar_back){
            if(interfaceCloseProfileFragment==null){
                // The host is resolved lazily on the first back click and cached for later ones.
                interfaceCloseProfileFragment=(InterfaceCloseProfileFragment)context;
            }
            interfaceCloseProfileFragment.closeProfileFragment();
        }
    }

    public void setCurrentVideoObject(CallVideoGetUpload callVideoGetUpload,String mUserId) {
        this.callVideoGetUpload=callVideoGetUpload;
        // Empties the previous user's grid at once, so old posters are not shown while the new
        // request is in flight.
        if(videoList!=null){
            videoList.clear();
            if(profileVideoAdapter!=null) {
                profileVideoAdapter.notifyDataSetChanged();
            }
        }

        this.mUserId=mUserId;
        // nsUserProfile is only set in onCreateView, so calling this before the view exists
        // throws.
        nsUserProfile.setScrollY(0);
        nsUserProfile.setScrollX(0);
        // With a null video object the screen is only cleared and scrolled; no request is made and
        // the progress indicator is left as it was.
        if(callVideoGetUpload!=null){
            progressVideoLoading.setVisibility(View.VISIBLE);
            tvUserName.setText(callVideoGetUpload.getUsername());
            loadDataIntoBackgroundThread();
        }
    }

    private void loadDataIntoBackgroundThread() {
        // The thread is created and started only once; after that each call also invokes run()
        // directly, which executes fetchUserAllData on the calling thread and enqueues another
        // request there.
        if(loadUserDataAllData==null){
            loadUserDataAllData=new LoadUserDataAllData();
            loadUserDataAllData.setName("load User Data All Data");
            loadUserDataAllData.start();
        }

        if(!loadUserDataAllData.isAlive()){
            loadUserDataAllData.run();
        }else if(loadUserDataAllData.isAlive()){
            loadUserDataAllData.run();
        }

        nsUserProfile.setScrollY(0);
        nsUserProfile.setScrollX(0);
    }

    /**
     * Wraps the fetch so it can run on a named thread; its run just delegates to fetchUserAllData.
     */
    class LoadUserDataAllData extends Thread{
        @Override
        public void run() {
            super.run();

            fetchUserAllData();
        }

        private void fetchUserAllData() {
            // The request is asynchronous: the callback below, not this method, updates the fields
            // and views.
            apiInterface.getOneUserAllThing(callVideoGetUpload.getUser_id()).enqueue(new Callback<CallBackOneUserAllThing>() {
                @Override
                public void onResponse(Call<CallBackOneUserAllThing> call, Response<CallBackOneUserAllThing> response) {
                    if(response.isSuccessful()){
                        CallBackOneUserAllThing oneUserAllThing=response.body();
                        // Both a successful response and a parsed error body reach this same
                        // status check, and only status true fills the screen.
                        if(oneUserAllThing.isStatus()){
                            CallUserInfo currentUserInfo=oneUserAllThing.getUserInfo();

                            // The fresh synchronized list is immediately replaced, so the list
                            // kept afterwards is the one from the response.
                            videoList= Collections.synchronizedList(new ArrayList<>());
                            videoList.clear();
                            videoList=oneUserAllThing.getVideo();
                            tvUserName.setText(currentUserInfo.getUserName());
                            tvLikesCount.setText(currentUserInfo.getTotalLike());
                            tvVideoCount.setText(currentUserInfo.getTotalVideo());

                            tvDescription.setText(currentUserInfo.getUserDesc());
                            // A null URL falls back to the bundled default avatar.
                            if(currentUserInfo.getProfilePhotoUrl()!=null){
                                Glide.with(context)
                                        .load(currentUserInfo.getProfilePhotoUrl())
                                        .into(ivUserProfile);
                            }else{
                                Glide.with(context)
                                        .load(R.drawable.default_profile)
                                        .into(ivUserProfile);
                            }

                            // Only a non-empty list replaces the adapter; with zero videos neither
                            // the grid nor the progress indicator is changed in this branch.
                            if(videoList.size()>0) {
                                profileVideoAdapter=null;
                                if(profileVideoAdapter==null) {
                                    // A new adapter is built over the new list on each response,
                                    // with this fragment receiving poster clicks.
                                    profileVideoAdapter = new ProfileVideoAdapter(videoList, context, ProfileFragment.this);
                                    GridLayoutManager mngr = new GridLayoutManager(context, 3);
                                    ((DashBoardActivity) context).runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            progressVideoLoading.setVisibility(View.INVISIBLE);
                                            rvVideo.setLayoutManager(mngr);
                                            rvVideo.setAdapter(profileVideoAdapter);
                                        }
                                    });
                                }else{
                                    progressVideoLoading.setVisibility(View.INVISIBLE);
                                    profileVideoAdapter.notifyDataSetChanged();
                                }
                                nsUserProfile.setScrollY(0);
                                nsUserProfile.setScrollX(0);
                            }

                        }else{
                            // Status false: the server message is shown and logged with a "size =
                            // " prefix, tagged with the package name.
                            progressVideoLoading.setVisibility(View.INVISIBLE);
                            Toast.makeText(context, "size = "+oneUserAllThing.getMessage(), Toast.LENGTH_SHORT).show();

                            Log.v(context.getPackageName(),"size = "+oneUserAllThing.getMessage());
                        }
                    }else{
                        // A non-2xx response with a JSON error body is parsed into the same shape.
                        // If its status is true, it fills the screen exactly like a success. Any
                        // other error body counts as a failed call.
                        CallBackOneUserAllThing oneUserAllThing = ApiClient.parseErrorBody(response, CallBackOneUserAllThing.class);
                        // An unparseable error body is handled as a transport failure, e.g. a 500
                        // becomes an IOException with message "HTTP 500".
                        if (oneUserAllThing == null) {
                            onFailure(call, new IOException("HTTP " + response.code()));
                            return;
                        }
                        if(oneUserAllThing.isStatus()){
                            CallUserInfo currentUserInfo=oneUserAllThing.getUserInfo();

                            // Same handling as the successful branch: the parsed list replaces the
                            // held one.
                            videoList= Collections.synchronizedList(new ArrayList<>());
                            videoList.clear();
                            videoList=oneUserAllThing.getVideo();
                            tvUserName.setText(currentUserInfo.getUserName());
                            tvLikesCount.setText(currentUserInfo.getTotalLike());
                            tvVideoCount.setText(currentUserInfo.getTotalVideo());

                            tvDescription.setText(currentUserInfo.getUserDesc());
                            if(currentUserInfo.getProfilePhotoUrl()!=null) {
                                Glide.with(context)
                                        .load(currentUserInfo.getProfilePhotoUrl())
                                        .into(ivUserProfile);
                            }else{
                                Glide.with(context)
                                        .load(R.drawable.default_profile)
                                        .into(ivUserProfile);
                            }

                            // As above, an empty list leaves the grid and the progress indicator
                            // untouched.
                            if(videoList.size()>0) {
                                profileVideoAdapter=null;
                                if(profileVideoAdapter==null) {
                                    profileVideoAdapter = new ProfileVideoAdapter(videoList, context, ProfileFragment.this);
                                    GridLayoutManager mngr = new GridLayoutManager(context, 3);
                                    ((DashBoardActivity)context).runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            rvVideo.setLayoutManager(mngr);
                                            rvVideo.setAdapter(profileVideoAdapter);
                                            // Here the indicator is hidden after the adapter is
                                            // attached rather than before.
                                            progressVideoLoading.setVisibility(View.INVISIBLE);
                                        }
                                    });
                                }else{
                                    profileVideoAdapter.notifyDataSetChanged();
                                    progressVideoLoading.setVisibility(View.INVISIBLE);
                                }
                                nsUserProfile.setScrollY(0);
                                nsUserProfile.setScrollX(0);
                            }

                        }else{
                            progressVideoLoading.setVisibility(View.INVISIBLE);
                            // Status false in an error body is reported with an "error = " prefix
                            // instead of "size = ".
                            Toast.makeText(context, "error = "+oneUserAllThing.getMessage(), Toast.LENGTH_SHORT).show();

                            Log.v(context.getPackageName(),"error = "+oneUserAllThing.getMessage());
                        }
                    }
                }

                @Override
                public void onFailure(Call<CallBackOneUserAllThing> call, Throwable t) {
                    // The throwable is neither shown nor logged; the user only sees a generic
                    // message, and the progress indicator is hidden.
                    progressVideoLoading.setVisibility(View.INVISIBLE);
                    Toast.makeText(context, "Something went wrong", Toast.LENGTH_SHORT).show();
                }
            });
        }
    }
}
