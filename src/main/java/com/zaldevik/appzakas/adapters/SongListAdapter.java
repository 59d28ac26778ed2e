/*
 * Shows songs with title, duration and cover image, and forwards two row actions to the hosting
 * fragment through HandleSongListActivity. The play/pause icon sends the song's audio URL together
 * with that icon view, and the shoot-song strip sends the whole CallSong. The constructor casts
 * the fragment to the interface, so the fragment must implement it. songsList is read by
 * getItemCount, onBindViewHolder and the click handler alike, and reInitializeList swaps it for
 * all three at once.
 */
package com.zaldevik.appzakas.adapters;

import android.app.Service;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.zaldevik.appzakas.R;
import com.zaldevik.appzakas.retrofitFunctanalities.callBackClasses.CallSong;

import java.util.ArrayList;

public class SongListAdapter extends RecyclerView.Adapter<SongListAdapter.ViewHold> {
    ArrayList<CallSong> songsList;
    Context context;
    LayoutInflater inflater;

    // reference of data manager using interface of fragment
    HandleSongListActivity handleSongListActivity;

    public SongListAdapter(ArrayList<CallSong> songsList, Context context, Fragment fragment) {
        this.songsList = songsList;
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Service.LAYOUT_INFLATER_SERVICE);
        handleSongListActivity = (HandleSongListActivity) fragment;
    }

    @NonNull
    @Override
    public ViewHold onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.song_preview_custom_layout, parent, false);
        return new ViewHold(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHold holder, int position) {
        // Binding exceptions are printed and swallowed, leaving the row with whatever it last
        // displayed.
        try {
            CallSong callSong = songsList.get(position);
            holder.tvSongTitleName.setText("" + callSong.getAudio_name());
            // The duration is shown after a fixed minutes prefix, so a duration of 15 displays as
            // "00:15".
            holder.tvSongDuration.setText("00:" + callSong.getDuration());
            Glide.with(context).load(callSong.getAudio_image_url()).into(holder.ivSongPoster);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        // A null list makes the size call throw, so the count falls back to 0.
        try {
            return songsList.size();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Replaces the list reference read by getItemCount, binding and clicks; it makes no notify
     * call itself.
     */
    public void reInitializeList(ArrayList<CallSong> songs) {
        this.songsList = songs;
    }


    class ViewHold extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView ivSongPoster, ivSongPlayPause, ivShootSongLabel;
        TextView tvSongTitleName, tvShootSong, tvSongDuration, tvSongCreaterName;
        LinearLayout lineShootSong;

        public ViewHold(@NonNull View itemView) {
            super(itemView);
            ivSongPoster = itemView.findViewById(R.id.iv_song_poster);
            ivSongPlayPause = itemView.findViewById(R.id.iv_song_play_pause);
            ivShootSongLabel = itemView.findViewById(R.id.iv_shoot_song_label);
            tvSongTitleName = itemView.findViewById(R.id.tv_song_title_name);
            tvShootSong = itemView.findViewById(R.id.tv_shoot_song);
            lineShootSong = itemView.findViewById(R.id.line_shoot_song);
            tvSongDuration = itemView.findViewById(R.id.tv_song_duration);
            // Two views share this listener, and onClick tells them apart by view id.
            lineShootSong.setOnClickListener(this);
            ivSongPlayPause.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.iv_song_play_pause:
                    // The tapped ImageView is passed along with the URL, so the handler receives
                    // this row's own icon.
                    handleSongListActivity.clickPlaySong(songsList.get(getAdapterPosition()).getAudio_url(), (ImageView) view);
                    break;
                case R.id.line_shoot_song:
                    handleSongListActivity.clickUseSound(songsList.get(getAdapterPosition()));
                    break;
            }
        }
    }

    public interface HandleSongListActivity {
        void clickPlaySong(String audio_url, ImageView imageView);

        void clickUseSound(CallSong callSong);
    }
}
