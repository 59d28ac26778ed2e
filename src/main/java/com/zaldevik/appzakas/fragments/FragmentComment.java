/*
 * Shows the comments for one video and lets the user post a new one. onCreateView wires the views
 * and starts LoadCommentData. That thread only enqueues a Retrofit request, and its response
 * builds an RvCommentAdapter and attaches it to the RecyclerView. The send button goes through
 * sendCommentToSever, which reads a status flag from the success body or from the parsed error
 * body and reports it with a toast. The adapter calls addMoreCommentData through
 * RvCommentAdapter.HandleCommentActivity to load the list again. Every request uses the video and
 * user id fixed at construction.
 */
package com.zaldevik.appzakas.fragments;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.zaldevik.appzakas.R;
import com.zaldevik.appzakas.adapters.RvCommentAdapter;
import com.zaldevik.appzakas.retrofitFunctanalities.ApiClient;
import com.zaldevik.appzakas.retrofitFunctanalities.ApiInterface;
import com.zaldevik.appzakas.retrofitFunctanalities.callBackClasses.CallBackCommentsGet;
import com.zaldevik.appzakas.retrofitFunctanalities.callBackClasses.CallCommentGet;
import com.zaldevik.appzakas.retrofitFunctanalities.callBackClasses.CallLikesAndComment;
import com.zaldevik.appzakas.retrofitFunctanalities.callBackClasses.CallVideoGetUpload;

import java.io.IOException;
import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FragmentComment extends Fragment implements RvCommentAdapter.HandleCommentActivity,View.OnClickListener {
    RecyclerView rvComment;
    LoadCommentData mLoadCommentData;
    Context context;
    RvCommentAdapter rvCommentAdapter;
    LinearLayoutManager manager;
    View mView;
    /**
     * Each load replaces this list with the one the server sent. New comments are not appended.
     */
    ArrayList<CallCommentGet> commentList;
    ImageView ivSendComment,ivToolbarBack,ivCommentDelete,ivCommentMyImage;
    EditText etLeaveComment;
    TextView tvToolbarTitle,tvCommentMyName,tvCommentDuration,tvCommentText;
    ApiInterface apiInterface;
    CallCommentGet myCommentObj;
    ConstraintLayout conMyComment;
    CallVideoGetUpload callVideoGetUpload;
    /**
     * Sent as the commenter's id when posting.
     */
    String mUserId;

    /**
     * The system recreates the fragment with this constructor; onCreate reads the arguments back.
     */
    public FragmentComment() {
    }

    /**
     * The video and user id stay fixed for this fragment and go into every request. They are
     * also kept in the arguments, so a fragment that the system recreates has them too.
     */
    public FragmentComment(CallVideoGetUpload callVideoGetUpload,String mUserId) {
        this.callVideoGetUpload = callVideoGetUpload;
        this.mUserId = mUserId;
        Bundle bundle = new Bundle();
        bundle.putParcelable("video", callVideoGetUpload);
        bundle.putString("user_id", mUserId);
        setArguments(bundle);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            callVideoGetUpload = getArguments().getParcelable("video");
            mUserId = getArguments().getString("user_id");
        }
    }


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_comment,container,false);
        // The activity, used by toasts and by the adapter. It stays unset until the first view is
        // created.
        context = getActivity();
         rvComment = mView.findViewById(R.id.rv_comment);

         ivSendComment = mView.findViewById(R.id.iv_send_comment);
         etLeaveComment = mView.findViewById(R.id.et_leave_comment);
         tvToolbarTitle = mView.findViewById(R.id.tv_toolbar_title);
        ivToolbarBack = mView.findViewById(R.id.iv_toolbar_back);
        ivCommentDelete = mView.findViewById(R.id.iv_comment_delete);
        ivCommentMyImage = mView.findViewById(R.id.iv_comment_my_image);
        tvCommentDuration = mView.findViewById(R.id.tv_comment_duration);
        tvCommentText = mView.findViewById(R.id.tv_comment_text);
        tvCommentMyName = mView.findViewById(R.id.tv_comment_my_name);
        conMyComment = mView.findViewById(R.id.con_my_comment);
        // The method reference calls onClick just as passing this would, so the delete id is
        // handled in the same switch.
        ivCommentDelete.setOnClickListener(FragmentComment.this::onClick);
        if (apiInterface==null) {
            // The Retrofit service is created once per fragment instance and reused when the view
            // is recreated.
            apiInterface = ApiClient.getApiClient().create(ApiInterface.class);
        }
        tvToolbarTitle.setText("Comments");
        // Comments load on each view creation (a recreated view needs them too), unless the
        // loader is still running.
        if (mLoadCommentData==null || !mLoadCommentData.isAlive()) {
            mLoadCommentData = new LoadCommentData();
            mLoadCommentData.start();
        }
        ivSendComment.setOnClickListener(this);
        return mView;
    }

    /**
     * On the first call a new loader thread is started. The condition below holds in every case,
     * so run() is also called directly on the caller's thread, which enqueues one more request. On
     * the first call that means two requests are enqueued.
     */
    @Override
    public void addMoreCommentData() {
        if (mLoadCommentData==null) {
            mLoadCommentData = new LoadCommentData();
            mLoadCommentData.setName("Load video thread");
            mLoadCommentData.start();
        }
        if (mLoadCommentData.isAlive()==false || mLoadCommentData.isAlive()==true)
        {
            mLoadCommentData.run();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_send_comment:
                // Because the text is trimmed, input of only spaces, such as "   ", becomes empty
                // and shows the "Type Some Comment" toast instead of posting.
                String text = etLeaveComment.getText().toString().trim();
                if (text.length()>0) {
                    sendCommentToSever(text);
                    // The field is cleared right away, before the server answers; a failed
                    // request puts the text back.
                    etLeaveComment.setText("");
                }
                else {
                    Toast.makeText(context, "Type Some Comment", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.iv_comment_delete:
                deleteCommentFromServer();
                break;
        }
    }

    private void sendCommentToSever(String text) {
        // The request carries the user id, the video id and the comment text, in that order.
        Call<CallLikesAndComment> call = apiInterface.commentVideo(mUserId,
                callVideoGetUpload.getVideo_id(),text);
        Log.v(context.getPackageName(),"user id = "+mUserId+" video id = "+callVideoGetUpload.getVideo_id()+
        " comment text = "+text);
        call.enqueue(new Callback<CallLikesAndComment>() {
            @Override
            public void onResponse(Call<CallLikesAndComment> call, Response<CallLikesAndComment> response) {
                if (response.isSuccessful()){
                    CallLikesAndComment callLikesAndComment = response.body();
                    try {
                        // Any exception inside this try lands in the catch below, including the
                        // NullPointerException from a missing body. So an empty success body also
                        // shows the "hindi or imoji" toast.
                        if (callLikesAndComment.isStatus()) {
                            Toast.makeText(context, "Comment Successfully", Toast.LENGTH_SHORT).show();
                        }
                        else {
                            Toast.makeText(context, "Comment Already", Toast.LENGTH_SHORT).show();
                        }
                    }catch (Exception e){
                        Toast.makeText(context, "hindi or imoji are not send", Toast.LENGTH_SHORT).show();
                    }
                }
                else{
                    // the error body can be read only once, so keep its text for parsing
                    String errorJson = null;
                    try {
                        // If reading the error body fails, errorJson stays null and the parse
                        // below yields no object.
                        errorJson = response.errorBody().string();
                        Log.v(context.getPackageName(), errorJson);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    Gson gson = new Gson();
                    // An error body that is not JSON (or could not be read) counts as a failed
                    // call.
                    CallLikesAndComment callLikesAndComment = null;
                    try {
                        callLikesAndComment = gson.fromJson(errorJson,
                                CallLikesAndComment.class);
                    } catch (JsonParseException e) {
                        e.printStackTrace();
                    }
                    if (callLikesAndComment == null) {
                        // Calling onFailure directly reuses its toast and text restore. For
                        // example, an HTTP 500 with an HTML body ends here with the message "HTTP
                        // 500".
                        onFailure(call, new IOException("HTTP " + response.code()));
                        return;
                    }
                    try {
                        // The server can send its status flag in an error response too, so that
                        // body gets the same three outcomes as a successful one.
                        if (callLikesAndComment.isStatus()) {
                            Toast.makeText(context, "Comment Successfully", Toast.LENGTH_SHORT).show();
                        }
                        else {
                            Toast.makeText(context, "Comment Already", Toast.LENGTH_SHORT).show();
                        }
                    }catch (Exception e){
                        Toast.makeText(context, "hindi or imoji are not send", Toast.LENGTH_SHORT).show();
                    }
                }

            }

            @Override
            public void onFailure(Call<CallLikesAndComment> call, Throwable t) {
                Toast.makeText(context, "Something went wrong", Toast.LENGTH_SHORT).show();
                // The text captured when the click happened is restored, replacing anything typed
                // since then.
                etLeaveComment.setText(text);
            }
        });

    }

    private void deleteCommentFromServer() {
    }

    /**
     * run only enqueues the request. Retrofit performs it on its own threads and, on Android,
     * delivers the callbacks on the main thread, where the views below are touched.
     */
    class LoadCommentData extends Thread {
        @Override
        public void run() {
            // A Thread built without a Runnable does nothing in super.run(), so the enqueue below
            // is the only work done.
            super.run();
            apiInterface.getCommentList(callVideoGetUpload.getVideo_id()).enqueue(new Callback<CallBackCommentsGet>() {
                @Override
                public void onResponse(Call<CallBackCommentsGet> call, Response<CallBackCommentsGet> response) {
                    if (response.isSuccessful()){
                        CallBackCommentsGet callBackCommentsGet = response.body();
                        if (callBackCommentsGet.isStatus()){
                            commentList = callBackCommentsGet.getComments();
                            // An empty list leaves the current adapter untouched, so any comments
                            // already shown stay on screen.
                            if (commentList.size()>0) {
                                // Each load gets an adapter over its own list, and each view one
                                // layout manager.
                                rvCommentAdapter = new RvCommentAdapter(commentList, context, FragmentComment.this);
                                // If the RecyclerView already has a layout manager, manager still
                                // holds the one set by an earlier load, and the same instance is
                                // set again.
                                if (rvComment.getLayoutManager() == null) {
                                    manager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
                                }
                                rvComment.setAdapter(rvCommentAdapter);
                                rvComment.setLayoutManager(manager);
                            }
                        }
                    }
                    else {

                        // A null result is treated as a failed call. onFailure here does nothing,
                        // so the shown list stays as it is.
                        CallBackCommentsGet callBackCommentsGet = ApiClient.parseErrorBody(response, CallBackCommentsGet.class);
                        if (callBackCommentsGet == null) {
                            onFailure(call, new IOException("HTTP " + response.code()));
                            return;
                        }
                        // commentList is replaced before the status is checked, so it changes even
                        // when the status is false.
                        commentList = callBackCommentsGet.getComments();

                        if (callBackCommentsGet.isStatus()){
                            ArrayList<CallCommentGet> callCommentGets = callBackCommentsGet.getComments();
                            if (commentList.size()>0) {
                                rvCommentAdapter = new RvCommentAdapter(callCommentGets, context, FragmentComment.this);
                                if (rvComment.getLayoutManager() == null) {
                                    manager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
                                }
                                rvComment.setAdapter(rvCommentAdapter);
                                rvComment.setLayoutManager(manager);
                            }
                        }
                    }

                }

                @Override
                public void onFailure(Call<CallBackCommentsGet> call, Throwable t) {

                }
            });
        }
    }

}
