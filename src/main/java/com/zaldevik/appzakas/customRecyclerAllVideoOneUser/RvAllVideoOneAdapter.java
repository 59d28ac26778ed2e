/*
 * Supplies a RecyclerView with one user's videos, reusing the dashboard row holder RvDashViewHold
 * with a different row layout. Each position binds the matching CallVideoGetUpload from the list
 * together with the shared Glide RequestManager.
 */
package com.zaldevik.appzakas.customRecyclerAllVideoOneUser;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestManager;
import com.zaldevik.appzakas.R;
import com.zaldevik.appzakas.customDashBoardVideoRecycler.RvDashViewHold;
import com.zaldevik.appzakas.retrofitFunctanalities.callBackClasses.CallVideoGetUpload;

import java.util.List;

public class RvAllVideoOneAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    /**
     * Holds the caller's list reference rather than a copy, so the item count and bound records
     * follow that list's current contents.
     */
    private List<CallVideoGetUpload> mediaObjects;
    private RequestManager requestManager;



    public RvAllVideoOneAdapter(List<CallVideoGetUpload> mediaObjects ,RequestManager requestManager) {
        this.mediaObjects = mediaObjects;
        this.requestManager = requestManager;

    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView adds the row itself. Passing parent still
        // lets the layout's params apply.
        return new RvDashViewHold(LayoutInflater.from(parent.getContext()).inflate(R.layout.rv_one_user_all_video, parent, false));
    }

    /**
     * The cast holds because onCreateViewHolder only ever builds RvDashViewHold.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ((RvDashViewHold)holder).onBind(mediaObjects.get(position), requestManager);

    }

    @Override
    public int getItemCount() {
        return mediaObjects.size();
    }




}
