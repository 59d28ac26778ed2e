/*
 * Lists VideoEffect entries by name and sends the tapped effect to an InterFaceHandleCameraEffect
 * listener through addEffectToCamera. The two constructors differ only in where that listener
 * comes from: one casts the fragment, the other casts the context itself. Whichever object is
 * passed must implement the interface, or a ClassCastException is thrown. Each row is inflated
 * from rv_camera_effect_list_custom_layout, and the whole row container takes the tap.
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
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.zaldevik.appzakas.R;
import com.zaldevik.appzakas.interfaces.InterFaceHandleCameraEffect;
import com.zaldevik.appzakas.models.VideoEffect;

import java.util.ArrayList;

public class RvCameraEffectAdapter extends RecyclerView.Adapter<RvCameraEffectAdapter.ViewHold> {
    ArrayList<VideoEffect> effectList;
    Context context;
    LayoutInflater inflater;

    InterFaceHandleCameraEffect interFaceHandleCameraEffect;

    public RvCameraEffectAdapter(ArrayList<VideoEffect> effectList, Context context, Fragment fragment) {
        this.effectList = effectList;
        this.context = context;
        this.interFaceHandleCameraEffect = (InterFaceHandleCameraEffect) fragment;
        inflater = (LayoutInflater) context.getSystemService(Service.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Used when the context object is itself the listener; it serves as both the inflater source
     * and the effect handler.
     */
    public RvCameraEffectAdapter(ArrayList<VideoEffect> effectList, Context context) {
        this.effectList = effectList;
        this.context = context;
        this.interFaceHandleCameraEffect = (InterFaceHandleCameraEffect) context;
        inflater = (LayoutInflater) context.getSystemService(Service.LAYOUT_INFLATER_SERVICE);
    }

    @NonNull
    @Override
    public ViewHold onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Verbose logs tagged with the package name trace holder creation and binding.
        Log.v(context.getPackageName(), "create view Holder");
        View view = inflater.inflate(R.layout.rv_camera_effect_list_custom_layout, parent, false);
        return new ViewHold(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHold holder, int position) {
        Log.v(context.getPackageName(), "bind view Holder");
        VideoEffect videoEffect = effectList.get(position);
        holder.tvEffectName.setText(videoEffect.getEffectName());
    }

    @Override
    public int getItemCount() {
        // There is no null guard here, so the list given to the constructor must be non-null.
        return effectList.size();
    }

    class ViewHold extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView tvEffectName;
        ImageView ivEffectPoster;
        ConstraintLayout conEffectRv;

        public ViewHold(@NonNull View itemView) {
            super(itemView);
            tvEffectName = itemView.findViewById(R.id.tv_effect_name);
            ivEffectPoster = itemView.findViewById(R.id.iv_effect_poster);
            conEffectRv = itemView.findViewById(R.id.con_effect_rv);
            // The listener sits on the row container, so a tap anywhere on the row counts, and
            // onClick matches that container's id.
            conEffectRv.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.con_effect_rv:
                    // The effect is looked up by the holder's adapter position at tap time, not by
                    // the position it was bound at.
                    interFaceHandleCameraEffect.addEffectToCamera(effectList.get(getAdapterPosition()));
                    break;
            }
        }
    }
}
