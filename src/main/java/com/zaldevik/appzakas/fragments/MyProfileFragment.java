/*
 * Shows one user's profile: name, counts, description, photo and a three-column grid of their
 * videos. All of it comes from one Retrofit request, which a short-lived thread enqueues each time
 * the view is created. The reply fills mCallUserInfo and videoList, and the later handlers read
 * those fields. A poster tap opens the player with the whole list and the tapped position. A long
 * press stores the video and its position and shows a confirm dialog, whose delete button sends
 * the deletion using those stored values; on success the item is removed from both videoList and
 * the adapter at that position.
 */
package com.zaldevik.appzakas.fragments;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.zaldevik.appzakas.DashBoardActivity;
import com.zaldevik.appzakas.EditProfileActivity;
import com.zaldevik.appzakas.OneUserVideoPlayerActivity;
import com.zaldevik.appzakas.R;
import com.zaldevik.appzakas.adapters.MyProfileVideoAdapter;
import com.zaldevik.appzakas.interfaces.InterfaceCloseMyProfileFrag;
import com.zaldevik.appzakas.retrofitFunctanalities.ApiClient;
import com.zaldevik.appzakas.retrofitFunctanalities.ApiInterface;
import com.zaldevik.appzakas.retrofitFunctanalities.callBackClasses.CallBackOneUserAllThing;
import com.zaldevik.appzakas.retrofitFunctanalities.callBackClasses.CallShareOrDownload;
import com.zaldevik.appzakas.retrofitFunctanalities.callBackClasses.CallUserInfo;
import com.zaldevik.appzakas.retrofitFunctanalities.callBackClasses.CallVideoGetUpload;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Serves both as the adapter's poster click handler and as the single click listener for the
 * toolbar, the edit row and the delete dialog's buttons, which onClick tells apart by view id.
 */
public class MyProfileFragment extends Fragment implements MyProfileVideoAdapter.HandleVideoListActivity, View.OnClickListener {

    /**
     * Identifies whose profile is loaded, whose video a delete request targets, and which user the
     * player is opened for; onCreate restores it from the arguments.
     */
    String mUserId;

    NestedScrollView nsMyProfile;
    ImageView ivToolbarBack;
    ImageView ivMyProfile;
    TextView tvMyName;
    LinearLayout lineEditProfile;
    TextView tvMyDescription;
    TextView tvMyVideoCount;
    TextView tvMyLikesCount;
    RecyclerView rvMyVideos;
    TextView tvNoVideoLabel;

    /**
     * Kept so that a new load is not started while the previous loader thread is still alive.
     */
    LoadMyAllData loadMyAllData;

    /**
     * Null until a reply with a true status arrives; the edit row checks this field and the poster
     * tap checks videoList before using them.
     */
    CallUserInfo mCallUserInfo;
    List<CallVideoGetUpload> videoList;

    /**
     * Built once per grid view, on the first reply that has videos; the delete callbacks notify it
     * by position after removing the same index from videoList.
     */
    MyProfileVideoAdapter profileVideoAdapter;

    ApiInterface apiInterface;

    InterfaceCloseMyProfileFrag interfaceCloseMyProfileFrag;

    /**
     * Set by each long press and read when the dialog's delete button is tapped, so a later long
     * press replaces the pending target.
     */
    CallVideoGetUpload deletableVideoObj;
    int deletableVideoPosition ;

    /**
     * Holds the most recent delete dialog; the cancel button and every outcome of the delete
     * request close it.
     */
    AlertDialog alertDialog ;

    /**
     * Set to the host activity in onCreateView; the back button casts it to
     * InterfaceCloseMyProfileFrag and the loader casts it to DashBoardActivity, so the host has to
     * be both.
     */
    Context context;
    View mView;

    /**
     * The system recreates the fragment with this constructor; onCreate reads the user id back.
     */
    public MyProfileFragment() {
    }

    public MyProfileFragment(String userId) {
        mUserId = userId;
        Bundle bundle = new Bundle();
        bundle.putString("user_id", userId);
        // The key "user_id" must match the one that onCreate reads back.
        setArguments(bundle);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no arguments, mUserId keeps what the constructor set, which is null for the
        // no-argument constructor.
        if (getArguments() != null) {
            mUserId = getArguments().getString("user_id");
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Every view field is rebound here, so a recreated view replaces the references to the old
        // one before the loader writes to them.
        mView = inflater.inflate(R.layout.fragment_my_profile, container, false);
        context = getActivity();
        nsMyProfile = mView.findViewById(R.id.ns_my_profile);
        ivToolbarBack = mView.findViewById(R.id.iv_toolbar_back);
        ivMyProfile = mView.findViewById(R.id.iv_my_profile);
        tvMyName = mView.findViewById(R.id.tv_my_name);
        lineEditProfile = mView.findViewById(R.id.line_edit_profile);
        tvMyDescription = mView.findViewById(R.id.tv_my_description);
        tvMyVideoCount = mView.findViewById(R.id.tv_my_video_count);
        tvMyLikesCount = mView.findViewById(R.id.tv_my_likes_count);
        rvMyVideos = mView.findViewById(R.id.rv_my_videos);
        tvNoVideoLabel = mView.findViewById(R.id.tv_no_video_label);

        // Below Android 10 (API 29) the edit-profile row is forced visible; on newer versions it
        // keeps the visibility set in the layout.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            lineEditProfile.setVisibility(View.VISIBLE);
        }

        ivToolbarBack.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_round_back_botom, null));

        //call retrofit obj to call api service
        if (apiInterface == null) apiInterface = ApiClient.getApiClient().create(ApiInterface.class);

        //click event
        ivToolbarBack.setOnClickListener(MyProfileFragment.this::onClick);
        // The back button and the edit row share onClick, which switches on the clicked view's id.
        lineEditProfile.setOnClickListener(MyProfileFragment.this::onClick);

        //load user Data
        loadDataIntoBackgroundThread();
        // The view is returned before any data arrives; the text, image and grid fill in later,
        // when the request's callback runs.
        return mView;
    }

    /**
     * Passes the player the whole list plus the tapped index, so playback starts at that video and
     * can move through the rest; before the list loads, a tap does nothing.
     */
    @Override
    public void clickVideoPoster(CallVideoGetUpload callVideoGetUpload, int clickPosition) {
         //open video player activity
        if (videoList!=null){
            Bundle bundle = new Bundle();
            // putParcelableArrayList takes an ArrayList, so the List field is cast to one.
            bundle.putParcelableArrayList("oneUserAllVideoSend", (ArrayList<? extends Parcelable>) videoList);
            Intent intent = new Intent(context, OneUserVideoPlayerActivity.class);
            intent.putExtras(bundle);
            intent.putExtra("user_id",mUserId);
            intent.putExtra("oneUserAllVideoSendPlayPosi",clickPosition);
            context.startActivity(intent);

        }

    }

    /**
     * Records the pressed video and position for the delete button, then builds the confirm dialog
     * from video_delete_dialog, showing that video's short thumbnail.
     */
    @Override
    public void longClickVideoPoster(CallVideoGetUpload callVideoGetUpload, int clickPosition) {
        deletableVideoObj = callVideoGetUpload;
        deletableVideoPosition = clickPosition;
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        View view = getLayoutInflater().inflate(R.layout.video_delete_dialog, null);

        TextView tv_delete_cancel = view.findViewById(R.id.tv_delete_cancel);
        TextView tv_delete = view.findViewById(R.id.tv_delete);
        ImageView iv_delete_video = view.findViewById(R.id.iv_delete_video);
        builder.setCancelable(true);


        //click event
        tv_delete.setOnClickListener(MyProfileFragment.this::onClick);
        // The dialog's buttons also go through onClick, alongside the fragment's own views.
        tv_delete_cancel.setOnClickListener(MyProfileFragment.this::onClick);

        Glide.with(context).load(callVideoGetUpload.getVideo_short_thumbnail()).into(iv_delete_video);

        builder.setView(view);
        alertDialog = builder.create();

        Window window = alertDialog.getWindow();
        // A transparent window background lets the dialog layout's own shape show instead of the
        // default frame.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        alertDialog.show();
    }

    /**
     * Sends the deletion for this user and the given video id; every outcome ends by dismissing
     * the dialog and showing a toast.
     */
    private void deleVideoFromServer(CallVideoGetUpload callVideoGetUpload, int clickPosition) {
        Call<CallShareOrDownload> call = apiInterface.deleteVideo(mUserId, callVideoGetUpload.getVideo_id());
        call.enqueue(new Callback<CallShareOrDownload>() {
            @Override
            public void onResponse(Call<CallShareOrDownload> call, Response<CallShareOrDownload> response) {
                // A 2xx reply still counts as a failure unless its status flag is true; in that
                // case the server's message is shown and the list is left unchanged.
                if (response.isSuccessful()){
                    CallShareOrDownload callShareOrDownload = response.body();
                    if (callShareOrDownload.isStatus()){
                        Toast.makeText(context, "video Delete Successfully", Toast.LENGTH_SHORT).show();
                        //video delete now dismiss dialog
                        alertDialog.dismiss();
                        // The deleted video leaves the grid.
                        videoList.remove(clickPosition);
                        // Example: deleting position 2 of five removes that element and notifies
                        // the adapter, so the posters at 3 and 4 move to 2 and 3 without a full
                        // rebind.
                        profileVideoAdapter.notifyItemRemoved(clickPosition);
                    }
                    else{
                        alertDialog.dismiss();
                        Toast.makeText(context,""+callShareOrDownload.getMessage(), Toast.LENGTH_SHORT).show();
                    }

                } else{
                    // A non-2xx reply with a JSON error body is parsed into the same response class,
                    // and its status flag decides the outcome just as on the success path. Any
                    // other error body counts as a failed call.
                    CallShareOrDownload callShareOrDownload = ApiClient.parseErrorBody(response, CallShareOrDownload.class);
                    if (callShareOrDownload == null) {
                        // The IOException sends an unparseable error reply down the same
                        // toast-and-dismiss path as a network failure.
                        onFailure(call, new IOException("HTTP " + response.code()));
                        return;
                    }

                    if (callShareOrDownload.isStatus()){
                        Toast.makeText(context, "video Delete Successfully", Toast.LENGTH_SHORT).show();
                        //video delete now dismiss dialog
                        alertDialog.dismiss();
                        videoList.remove(clickPosition);
                        profileVideoAdapter.notifyItemRemoved(clickPosition);
                    }
                    else{
                        alertDialog.dismiss();
                        Toast.makeText(context,""+callShareOrDownload.getMessage(), Toast.LENGTH_SHORT).show();
                    }

                }
            }

            @Override
            public void onFailure(Call<CallShareOrDownload> call, Throwable t) {
                // Reached on network failure or an unparseable error body; the dialog closes and
                // videoList and the grid stay as they were.
                Toast.makeText(context, "Something went wrong", Toast.LENGTH_SHORT).show();
                alertDialog.dismiss();
            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_toolbar_back:
                // The host activity is cast on the first back tap and cached for later taps.
                if (interfaceCloseMyProfileFrag==null)interfaceCloseMyProfileFrag = (InterfaceCloseMyProfileFrag) context;
                interfaceCloseMyProfileFrag.closeMyProfileFragment();
                break;
            case R.id.line_edit_profile:
                // Editing is refused with a toast until the profile reply has filled
                // mCallUserInfo, because the whole user object goes to EditProfileActivity as an
                // extra.
                if (mCallUserInfo!=null){

                    Log.v(context.getPackageName(),mCallUserInfo.toString());
                    Bundle bundle = new Bundle();
                    Intent intent = new Intent(context, EditProfileActivity.class);
                    intent.putExtra("user_obj",mCallUserInfo);
                    context.startActivity(intent);
                }else{
                    Toast.makeText(context, "Please wait until data load", Toast.LENGTH_SHORT).show();

                }
                break;
            // Deletes the video and position stored by the most recent long press.
            case R.id.tv_delete:
                //call the api to delete the video
                deleVideoFromServer(deletableVideoObj, deletableVideoPosition);

                break;
            case R.id.tv_delete_cancel:
                // The check skips dismissing a dialog that is already closed.
                if (alertDialog.isShowing()) alertDialog.dismiss();
                break;
        }
    }

    private void loadDataIntoBackgroundThread() {
        // A loader starts for each view creation (a recreated view needs the data too), unless
        // one is still running.
        if (loadMyAllData == null || !loadMyAllData.isAlive()) {
            loadMyAllData = new LoadMyAllData();
            // The name only labels the thread, for example in debugging tools and thread dumps.
            loadMyAllData.setName("load User Data All Data");
            loadMyAllData.start();
        }
    }

    /**
     * The thread only enqueues the request; Retrofit runs the call on its own executor, so the
     * thread ends almost at once, and on Android the callbacks are by default delivered on the
     * main thread.
     */
    class LoadMyAllData extends Thread {

        @Override
        public void run() {
            super.run();
            getUserDataFromServer();
        }

        private void getUserDataFromServer() {

            // A single reply carries both the user's info and their video list.
            Call<CallBackOneUserAllThing> call = apiInterface.getOneUserAllThing(mUserId);
            call.enqueue(new Callback<CallBackOneUserAllThing>() {
                @Override
                public void onResponse(Call<CallBackOneUserAllThing> call, Response<CallBackOneUserAllThing> response) {
                    if (response.isSuccessful()) {
                        CallBackOneUserAllThing callBackOneUserAllThing = response.body();

                        // A false status leaves every field and view untouched and only logs the
                        // server's message.
                        if (callBackOneUserAllThing.isStatus()) {
                            mCallUserInfo = callBackOneUserAllThing.getUserInfo();

                            videoList = Collections.synchronizedList(new ArrayList<>());
                            // videoList ends up as the list from the response, and the poster tap,
                            // the delete callback and the new adapter all use this reference.
                            videoList = callBackOneUserAllThing.getVideo();

                            //now set all data to ui
                            tvMyName.setText(mCallUserInfo.getUserName());
                            tvMyLikesCount.setText(mCallUserInfo.getTotalLike());
                            tvMyVideoCount.setText(mCallUserInfo.getTotalVideo());

                            tvMyDescription.setText(mCallUserInfo.getUserDesc());
                            // A null photo URL falls back to the bundled default image.
                            if (mCallUserInfo.getProfilePhotoUrl() != null) {
                                Glide.with(context).load(mCallUserInfo.getProfilePhotoUrl()).into(ivMyProfile);
                            } else {
                                // not profile photo here now just set static
                                Glide.with(context).load(R.drawable.default_profile).into(ivMyProfile);
                            }

                            //now set video record view now
                            if (videoList.size() > 0) {
                                // Each grid view gets its adapter once.
                                if (rvMyVideos.getAdapter() == null) {
                                    profileVideoAdapter = new MyProfileVideoAdapter(videoList, context, MyProfileFragment.this);
                                    // Lays the posters out three per row.
                                    GridLayoutManager gridLayoutManager = new GridLayoutManager(context, 3);

                                    ((DashBoardActivity) context).runOnUiThread(() -> {
                                        //set adapter
                                        rvMyVideos.setLayoutManager(gridLayoutManager);
                                        rvMyVideos.setAdapter(profileVideoAdapter);
                                    });
                                }
                            } else {
                                // With an empty list the grid gets no adapter, and the no-video
                                // label is shown instead.
                                tvNoVideoLabel.setVisibility(View.VISIBLE);
                            }
                            Log.v(context.getPackageName(), "size = " + callBackOneUserAllThing.getMessage());
                        } else {
                            Log.v(context.getPackageName(), "size = " + callBackOneUserAllThing.getMessage());
                        }
                    } else {
                        // An error reply with a JSON body goes through the same steps as a 2xx
                        // reply, except that a null photo URL leaves the image view unchanged
                        // instead of loading the default image.
                        CallBackOneUserAllThing callBackOneUserAllThing = ApiClient.parseErrorBody(response, CallBackOneUserAllThing.class);
                        if (callBackOneUserAllThing == null) {
                            // An unparseable error body is handled like a network error.
                            onFailure(call, new IOException("HTTP " + response.code()));
                            return;
                        }

                        if (callBackOneUserAllThing.isStatus()) {
                            mCallUserInfo = callBackOneUserAllThing.getUserInfo();

                            videoList = Collections.synchronizedList(new ArrayList<>());
                            videoList = callBackOneUserAllThing.getVideo();

                            //now set all data to ui
                            tvMyName.setText(mCallUserInfo.getUserName());
                            tvMyLikesCount.setText(mCallUserInfo.getTotalLike());
                            tvMyVideoCount.setText(mCallUserInfo.getTotalVideo());

                            tvMyDescription.setText(mCallUserInfo.getUserDesc());
                            if (mCallUserInfo.getProfilePhotoUrl() != null) {
                                Glide.with(context).load(mCallUserInfo.getProfilePhotoUrl()).into(ivMyProfile);
                            }

                            //now set video record view now
                            if (videoList.size() > 0) {
                                if (rvMyVideos.getAdapter() == null) {
                                    profileVideoAdapter = new MyProfileVideoAdapter(videoList, context, MyProfileFragment.this);
                                    GridLayoutManager gridLayoutManager = new GridLayoutManager(context, 3);

                                    ((DashBoardActivity) context).runOnUiThread(() -> {
                                        //set adapter
                                        rvMyVideos.setLayoutManager(gridLayoutManager);
                                        rvMyVideos.setAdapter(profileVideoAdapter);
                                    });
                                }
                            } else {
                                tvNoVideoLabel.setVisibility(View.VISIBLE);
                            }
                            Log.v(context.getPackageName(), "error = " + callBackOneUserAllThing.getMessage());
                        } else {
                            Log.v(context.getPackageName(), "error = " + callBackOneUserAllThing.getMessage());
                        }

                    }
                }

                @Override
                public void onFailure(Call<CallBackOneUserAllThing> call, Throwable t) {
                    // Only shows a toast: the views keep their layout defaults and the data fields
                    // keep their previous values.
                    Toast.makeText(context, "Something went wrong", Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

}
