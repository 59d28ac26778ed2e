/*
 * Shows uploaded videos as poster tiles with like counts and reports a poster tap, with the tapped
 * entry and its position, to the hosting fragment through HandleVideoListActivity. The constructor
 * casts the fragment to that interface, so a fragment that does not implement it makes
 * construction throw ClassCastException. Rows are inflated from profile_video_custom_layout and
 * filled from the list by position, and the tap handler reads the same list.
 */
package com.zaldevik.appzakas.adapters;

import android.app.Service;
import android.content.Context;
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
import com.zaldevik.appzakas.retrofitFunctanalities.callBackClasses.CallVideoGetUpload;

import java.util.List;

public class ProfileVideoAdapter extends RecyclerView.Adapter<ProfileVideoAdapter.ViewHold> {

    List<CallVideoGetUpload> videoList;
    Context context;
    LayoutInflater inflater;


    // reference of data manager using interface of fragment
    HandleVideoListActivity handleVideoListActivity;

    public ProfileVideoAdapter(List<CallVideoGetUpload> videoList, Context context, Fragment fragment) {
        this.videoList = videoList;
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Service.LAYOUT_INFLATER_SERVICE);
        handleVideoListActivity = (HandleVideoListActivity) fragment;

    }

    @NonNull
    @Override
    public ViewHold onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.profile_video_custom_layout, parent, false);
        return new ViewHold(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHold holder, int position) {
        // Binding errors are printed and swallowed, leaving the recycled row's earlier content in
        // place.
        try {
            CallVideoGetUpload callVideoGetUpload = videoList.get(position);
            // The empty-string prefix turns the like value into text, so 12 becomes "12"; an int
            // passed directly to setText would be looked up as a string resource id.
            holder.tvVideoLikes.setText("" + callVideoGetUpload.getLike());
            Glide.with(context).load(callVideoGetUpload.getVideo_short_thumbnail()).into(holder.ivVideoPoster);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        // If the list is null the size call throws and the count falls back to 0.
        try {
            return videoList.size();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    class ViewHold extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView tvVideoLikes;
        ImageView ivVideoPoster;

        public ViewHold(@NonNull View itemView) {
            super(itemView);
            tvVideoLikes = itemView.findViewById(R.id.tv_video_likes);
            ivVideoPoster = itemView.findViewById(R.id.iv_video_poster);
            ivVideoPoster.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.iv_video_poster:
                    handleVideoListActivity.clickVideoPoster(videoList.get(getAdapterPosition()), getAdapterPosition());
                    break;
            }
        }
    }

    public interface HandleVideoListActivity {
        void clickVideoPoster(CallVideoGetUpload callVideoGetUpload, int position);
    }
}
