/*
 * Displays comments, each with its text, author name and author picture. The constructor casts the
 * hosting fragment to HandleCommentActivity, so that fragment must implement it.
 * onCreateViewHolder inflates rv_comment_custom_layout, ViewHold caches its four views, and
 * onBindViewHolder fills them from the list entry at the bound position. It supplies fallbacks
 * when the name or picture URL is null.
 */
package com.zaldevik.appzakas.adapters;

import android.app.Service;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.zaldevik.appzakas.R;
import com.zaldevik.appzakas.retrofitFunctanalities.callBackClasses.CallCommentGet;

import java.util.ArrayList;

public class RvCommentAdapter extends RecyclerView.Adapter<RvCommentAdapter.ViewHold> {
    ArrayList<CallCommentGet> commentList;
    Context context;
    LayoutInflater inflater;

    HandleCommentActivity handleCommentActivity;

    public RvCommentAdapter(ArrayList<CallCommentGet> commentList, Context context, Fragment fragment) {
        this.commentList = commentList;
        this.context = context;
        handleCommentActivity = (HandleCommentActivity) fragment;
        inflater = (LayoutInflater) context.getSystemService(Service.LAYOUT_INFLATER_SERVICE);
    }

    @NonNull
    @Override
    public ViewHold onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        Log.v(context.getPackageName(), "create view Holder");
        View view = inflater.inflate(R.layout.rv_comment_custom_layout, parent, false);
        return new ViewHold(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHold holder, int position) {
        Log.v(context.getPackageName(), "bind view Holder");
        CallCommentGet callCommentGet = commentList.get(position);
        holder.tvCommentText.setText(callCommentGet.getComment_text());
        // A null user name is replaced by the fixed label "Not User". Both branches set the view,
        // so a recycled row never keeps the previous comment's name.
        if (callCommentGet.getUserName() == null) {
            holder.tvUserName.setText("Not User");
        } else {
            holder.tvUserName.setText(callCommentGet.getUserName());
        }
        // Without a profile URL, the bundled round person drawable is shown, resolved with no
        // theme; otherwise Glide loads the image into the same view.
        if (callCommentGet.getProfile_url() == null) {
            holder.ivUserProfile.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_round_person, null));
        } else {
            Glide.with(context).load(callCommentGet.getProfile_url()).into(holder.ivUserProfile);
        }
        // The duration view is hidden on every bind.
        holder.tvDuration.setVisibility(View.GONE);
    }

    @Override
    public int getItemCount() {
        // The list must be non-null; unlike the video and song adapters, there is no try/catch
        // fallback to 0.
        return commentList.size();
    }

    class ViewHold extends RecyclerView.ViewHolder {
        TextView tvUserName, tvCommentText, tvDuration;
        ImageView ivUserProfile;

        public ViewHold(@NonNull View itemView) {
            super(itemView);
            tvUserName = itemView.findViewById(R.id.tv_comment_user_name);
            tvCommentText = itemView.findViewById(R.id.tv_comment_text);
            tvDuration = itemView.findViewById(R.id.tv_comment_duration);
            ivUserProfile = itemView.findViewById(R.id.iv_comment_user_image);
        }

    }

    public interface HandleCommentActivity {
        void addMoreCommentData();
    }
}
