/*
 * Shows uploaded videos as poster tiles, each with its like count, and passes taps and long
 * presses back to the hosting fragment. The constructor keeps the list and context, gets an
 * inflater from the context, and casts the fragment to HandleVideoListActivity, so a fragment that
 * does not implement it makes construction throw ClassCastException. ViewHold wires both listeners
 * on the poster, and onBindViewHolder fills the row from the list entry at that position. The
 * handlers read the same list using the holder's current adapter position.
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

public class MyProfileVideoAdapter extends RecyclerView.Adapter<MyProfileVideoAdapter.ViewHold> {

    List<CallVideoGetUpload> videoList;
    Context context;
    LayoutInflater inflater;


    // reference of data manager using interface of fragment
    HandleVideoListActivity handleVideoListActivity;

    public MyProfileVideoAdapter(List<CallVideoGetUpload> videoList, Context context, Fragment fragment) {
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
        // Any failure while binding, such as an index past the list end, is printed and swallowed,
        // and the recycled row keeps what it showed before.
        try {
            CallVideoGetUpload callVideoGetUpload = videoList.get(position);
            // The empty-string prefix turns the like value into text, so 12 becomes "12"; an int
            // given straight to setText would be taken as a string resource id.
            holder.tvVideoLikes.setText("" + callVideoGetUpload.getLike());
            Glide.with(context).load(callVideoGetUpload.getVideo_short_thumbnail()).into(holder.ivVideoPoster);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        // A null list throws inside the try, so the adapter reports 0 rows instead.
        try {
            return videoList.size();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    class ViewHold extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        TextView tvVideoLikes;
        ImageView ivVideoPoster;

        public ViewHold(@NonNull View itemView) {
            super(itemView);
            tvVideoLikes = itemView.findViewById(R.id.tv_video_likes);
            ivVideoPoster = itemView.findViewById(R.id.iv_video_poster);
            ivVideoPoster.setOnLongClickListener(this);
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

        @Override
        public boolean onLongClick(View view) {
            switch (view.getId()) {
                case R.id.iv_video_poster:
                    handleVideoListActivity.longClickVideoPoster(videoList.get(getAdapterPosition()), getAdapterPosition());
                    break;
            }
            // Returning true consumes the long press, so the click listener does not also fire for
            // it.
            return true;
        }
    }

    public interface HandleVideoListActivity {
        void clickVideoPoster(CallVideoGetUpload callVideoGetUpload, int position);

        void longClickVideoPoster(CallVideoGetUpload callVideoGetUpload, int position);
    }
}
