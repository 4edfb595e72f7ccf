/*
 * Lists podcast episodes in a RecyclerView, optionally capped to a given number of rows.
 * updateData replaces the list and the limit and refreshes every row. Each bind formats the
 * duration, date, title and description, and marks the play button selected only for the episode
 * the podcast player currently has active. Row clicks go through the ViewHolder to the listener
 * set with setOnItemClickListener.
 */
package com.garletor.radyo7.adapter;

import android.content.Context;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.garletor.radyo7.R;
import com.garletor.radyo7.fragment.PodcastPlayerFragment;
import com.garletor.radyo7.model.ShowEpisode;
import com.garletor.radyo7.util.Config;
import com.garletor.radyo7.util.Data;
import com.garletor.radyo7.util.PlayerConfig;

import java.util.List;

public class EpisodesAdapter extends RecyclerView.Adapter<EpisodesAdapter.ViewHolder> {

    /**
     * Held by reference and not copied; it stays null until updateData runs, which makes
     * getItemCount report zero.
     */
    private List<ShowEpisode> episodes;
    private Context context;
    /**
     * Row limit; zero or a negative value means every episode is shown.
     */
    private int showItemSize;

    public EpisodesAdapter(Context context) {
        this.context = context;
    }

    public void updateData(List<ShowEpisode> episodes, int showItemSize) {
        this.episodes = episodes;
        this.showItemSize = showItemSize;
        notifyDataSetChanged();
    }
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        @BindView(R.id.episode_date)
        TextView episode_date;
        @BindView(R.id.episode_title)
        TextView episode_title;
        @BindView(R.id.episode_description)
        TextView episode_description;
        @BindView(R.id.btn_play)
        ImageButton btn_play;

        public ViewHolder(View v) {
            super(v);
            ButterKnife.bind(this, v);
            v.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            Log.d("mItemClik", "click");
            // Without a listener the click is only logged.
            if (mItemClickListener != null) {
                mItemClickListener.onItemClick(itemView, getPosition());
            } else
                Log.d("mItemClik", "null");
        }
    }
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.episode_list_item, parent, false);
        return new ViewHolder(v);
    }

    OnItemClickListener mItemClickListener;

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        ShowEpisode episode = episodes.get(position);
        if (episode != null) {
            // Duration is treated as seconds: 3725 gives hour 1, minute 2, second 5 and prints
            // 01:02:05, while 125 has no hour part and prints 02:05.
            int duration = episode.getDuration();
            int second = duration % 60;
            int minute = (duration % 3600) / 60;
            int hour = duration / 3600;
            String timeString = "";
            if (hour == 0)
                timeString = String.format(Config.trlocale, "%02d:%02d", minute, second);
            else
                timeString = String.format(Config.trlocale,"%02d:%02d:%02d", hour, minute, second);

            String release_date = Config.isNotNull(episode.getReleaseDate()) ? episode.getReleaseDate() : "";
            // A missing date leaves the text starting with " - " before the time.
            holder.episode_date.setText(release_date + " - " + timeString + " dk");
            holder.episode_title.setText(Config.isNotNull(episode.getTitle()) ? episode.getTitle() : "");
            // HTML in the description is reduced to plain text with newlines removed; when there
            // is no description the subtitle is used, and otherwise an empty string.
            holder.episode_description.setText(Config.isNotNull(episode.getDescription()) ? Html.fromHtml(episode.getDescription()).toString().replaceAll("\n","").trim() : (Config.isNotNull(episode.getSub_title()) ? episode.getSub_title() : ""));
            // The play icon mirrors whether the player is playing only while the podcast player is
            // active, its fragment exists and the active episode has this id; every other row is
            // reset because holders are reused.
            if (PlayerConfig.active_player == PlayerConfig.PLAYER_PODCAST && PodcastPlayerFragment.getInstance() != null && Data.activeEpisode != null && Data.activeEpisode.getId().equals(episode.getId()))
                holder.btn_play.setSelected(PodcastPlayerFragment.getInstance().getPlaying());
            else
                holder.btn_play.setSelected(false);
        }
    }
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemCount() {
        // With a limit of 3 and ten episodes this returns 3; a limit larger than the list returns
        // the list size.
        if (episodes != null)
            return (showItemSize <= 0 ? episodes.size() : Math.min(showItemSize, episodes.size()));
        else
            return 0;
    }

    public void setOnItemClickListener(final OnItemClickListener clickListener) {
        mItemClickListener = clickListener;
    }

    public interface OnItemClickListener {
        public void onItemClick(View view, int position);
    }

}
