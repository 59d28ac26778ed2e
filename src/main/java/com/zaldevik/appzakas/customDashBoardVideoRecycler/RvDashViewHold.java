/*
 * Fills one video row of a RecyclerView from a CallVideoGetUpload record. The constructor looks up
 * each child view by id once and keeps it in a field. Each time the row is reused, onBind copies
 * the record's counts, username, description and images into those views. Share, comment, download
 * and like counts are parsed from strings and shortened to thousands. Images go through the Glide
 * RequestManager handed in by the adapter, which onBind also stores on the holder.
 */
package com.zaldevik.appzakas.customDashBoardVideoRecycler;

import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestManager;
import com.zaldevik.appzakas.R;
import com.zaldevik.appzakas.retrofitFunctanalities.callBackClasses.CallVideoGetUpload;

public class RvDashViewHold extends RecyclerView.ViewHolder {
    View parent;
    TextView tvDashVideoUserName ,tvDashVideoUserDesc;
    LinearLayout lineDownload;
    ImageView ivUserProfile;
    LinearLayout lineShare;
    LinearLayout lineComment ;
    LinearLayout lineLikse;
    LinearLayout lineFollow;
    TextView tvDashLikes ;
    TextView tvDashComments ;
    TextView tvDashDownload ;
    TextView tvDashShares;


    ImageView ivVideoThumbnail;
    ProgressBar progressBar;
    ImageView ivLike;
    TextView tvLikeCount;
    RequestManager requestManager;

    ImageView ivSongDisk;




    public RvDashViewHold(@NonNull View itemView) {
        super(itemView);
        // Keeps the inflated row so onBind can tag it with this holder.
        parent = itemView;
        tvDashVideoUserName  = itemView.findViewById(R.id.tv_dash_video_user_name);
        tvDashVideoUserDesc  = itemView.findViewById(R.id.tv_dash_video_desc);
        lineDownload  = itemView.findViewById(R.id.line_download);
        ivUserProfile  = itemView.findViewById(R.id.iv_video_user_photo);
        lineShare  = itemView.findViewById(R.id.line_share);
        lineComment  = itemView.findViewById(R.id.line_comment);
        lineLikse  = itemView.findViewById(R.id.line_likes);
        lineFollow  = itemView.findViewById(R.id.line_follow);
        tvDashLikes  = itemView.findViewById(R.id.tv_dash_likes);
        tvDashComments  = itemView.findViewById(R.id.tv_dash_comments);
        tvDashDownload  = itemView.findViewById(R.id.tv_dash_download);
        tvDashShares  = itemView.findViewById(R.id.tv_dash_shares);
        ivVideoThumbnail = itemView.findViewById(R.id.iv_video_thumbnail);
        progressBar = itemView.findViewById(R.id.progress_bar);

        ivLike = itemView.findViewById(R.id.iv_like);
        // Looks up the same id as tvDashLikes, so both fields refer to one TextView and the like
        // count set in onBind shows here too.
        tvLikeCount = itemView.findViewById(R.id.tv_dash_likes);



        ivSongDisk = itemView.findViewById(R.id.iv_song_disk);



    }

    public void onBind(CallVideoGetUpload mediaObject, RequestManager requestManager){
        this.requestManager = requestManager;
        // Tagging the row view with its holder lets code that only has the view reach the holder
        // and the RequestManager it was last bound with.
        parent.setTag(this);

        // Counts arrive as strings, so a null or non-numeric value throws NumberFormatException
        // here. Counts of 1000 or more show in thousands, so 1500 shows as "1.5k" and 999 as "999".
        if(Integer.valueOf(mediaObject.getShare())>=1000){
            Float fl =Float.valueOf(Integer.valueOf(mediaObject.getShare())/1000f) ;
            tvDashShares.setText(fl +"k");
        }else {
            tvDashShares.setText(mediaObject.getShare());
        }

        // The quotient is printed through Float's own string form, so nothing is rounded and an
        // exact thousand keeps a trailing ".0": 1000 becomes "1.0k" and 1234 becomes "1.234k".
        if (Integer.valueOf(mediaObject.getComment())>=1000){
            Float fl =   Float.valueOf(Integer.valueOf(mediaObject.getComment())/1000f) ;
            tvDashComments.setText(fl+"k");
        }else {
            tvDashComments.setText(mediaObject.getComment());
        }

        if (Integer.valueOf(mediaObject.getDownload())>=1000){
            Float fl = Float.valueOf(Integer.valueOf(mediaObject.getDownload())/1000f) ;
            tvDashDownload.setText(fl+"k");
        }else {
            tvDashDownload.setText(mediaObject.getDownload());
        }

        if (Integer.valueOf(mediaObject.getLike())>=1000){
            Float fl = Float.valueOf(Integer.valueOf(mediaObject.getLike())/1000f) ;
            tvDashLikes.setText(fl+"k");
        }else {
            tvDashLikes.setText(mediaObject.getLike());
        }

        // When the name is non-empty, this plain text is overwritten below with an "@_" prefix.
        // When the name is null or empty, the view is hidden.
        tvDashVideoUserName.setText(mediaObject.getUsername());

        // Load Video Thumbnail in iV
        requestManager.load(mediaObject.getVideo_big_thumbnail()).into(ivVideoThumbnail);

        // With a null profile URL the bundled default picture is loaded, so a recycled row does
        // not keep the previous user's photo.
        if(mediaObject.getProfileUrl()!=null){
            requestManager.load(mediaObject.getProfileUrl()).into(ivUserProfile);
        }else{
            requestManager.load(R.drawable.default_profile).into(ivUserProfile);
        }

        // Set Video Desc Here . And hide the view if there is no desc.
        if (mediaObject.getVideo_desc()!=null){

            if(!mediaObject.getVideo_desc().equals("") ){
                Log.v("obj value", mediaObject.toString());
                // Adds the "@_" prefix to the description. The view is made visible explicitly
                // because an earlier bind of this recycled row may have hidden it.
                tvDashVideoUserDesc.setText("@_"+mediaObject.getVideo_desc());
                tvDashVideoUserDesc.setVisibility(View.VISIBLE);
            }else {
                tvDashVideoUserDesc.setVisibility(View.GONE);
            }
        }else{
            tvDashVideoUserDesc.setVisibility(View.GONE);
        }

        if(mediaObject.getUsername()!=null){
            if(!mediaObject.getUsername().equals("")){
                tvDashVideoUserName.setText("@_"+mediaObject.getUsername());
                tvDashVideoUserName.setVisibility(View.VISIBLE);
            }else {
                tvDashVideoUserName.setVisibility(View.GONE);
            }
        }else{
            tvDashVideoUserName.setVisibility(View.GONE);
        }
    }


}
