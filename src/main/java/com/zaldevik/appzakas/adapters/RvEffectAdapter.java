/*
 * Lists VideoEffect entries with a name and a poster image, and reports the tapped effect to the
 * hosting fragment through InterfaceHandleEffect.addEffectToRecordedVideo. The constructor casts
 * the fragment to that interface, so a fragment that does not implement it causes a
 * ClassCastException. Rows come from rv_effect_list_custom_layout and are filled by position in
 * onBindViewHolder, and the whole row container receives the tap.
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
import com.zaldevik.appzakas.models.VideoEffect;

import java.util.ArrayList;

public class RvEffectAdapter extends RecyclerView.Adapter<RvEffectAdapter.ViewHold> {
    ArrayList<VideoEffect> effectList;
    Context context;
    LayoutInflater inflater;

    InterfaceHandleEffect interfaceHandleEffect;

    public RvEffectAdapter(ArrayList<VideoEffect> effectList, Context context, Fragment fragment) {
        this.effectList = effectList;
        this.context = context;
        this.interfaceHandleEffect = (InterfaceHandleEffect) fragment;
        inflater = (LayoutInflater) context.getSystemService(Service.LAYOUT_INFLATER_SERVICE);
    }

    @NonNull
    @Override
    public ViewHold onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        Log.v(context.getPackageName(), "create view Holder");
        View view = inflater.inflate(R.layout.rv_effect_list_custom_layout, parent, false);
        return new ViewHold(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHold holder, int position) {
        Log.v(context.getPackageName(), "bind view Holder");
        VideoEffect videoEffect = effectList.get(position);
        holder.tvEffectName.setText(videoEffect.getEffectName());
        // getEffectPoster is used as a drawable resource id and resolved through the context's
        // resources with no theme; an id that names no drawable makes getDrawable throw
        // Resources.NotFoundException.
        holder.ivEffectPoster.setImageDrawable(context.getResources().getDrawable(videoEffect.getEffectPoster(), null));
    }

    @Override
    public int getItemCount() {
        // Assumes a non-null list; there is no fallback count.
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
            // Clicks are taken on the row's ConstraintLayout, whose id onClick checks before
            // dispatching.
            conEffectRv.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.con_effect_rv:
                    // The effect is fetched with the holder's current adapter position at the
                    // moment of the tap.
                    interfaceHandleEffect.addEffectToRecordedVideo(effectList.get(getAdapterPosition()));
                    break;
            }
        }
    }

    public interface InterfaceHandleEffect {
        void addEffectToRecordedVideo(VideoEffect videoEffect);
    }
}
