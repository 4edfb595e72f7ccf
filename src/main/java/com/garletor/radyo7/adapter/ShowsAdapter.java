/*
 * Feeds a RecyclerView of shows, drawing every row either as a list card or as a grid card
 * depending on one adapter-wide flag. updateData replaces the list and changeView switches the
 * flag, each followed by a full refresh; the view type returned for every position then decides
 * which holder onCreateViewHolder inflates and which fill method onBindViewHolder calls. Both
 * holders read shared static state (Data.activeShow, PlayerConfig, PodcastPlayerFragment,
 * Config.isMiniPlayer) to mark the playing show and to add a bottom margin under the last card
 * while the mini player is shown.
 */
package com.garletor.radyo7.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindDimen;
import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.garletor.radyo7.R;
import com.garletor.radyo7.fragment.PodcastPlayerFragment;
import com.garletor.radyo7.model.Show;
import com.garletor.radyo7.util.Config;
import com.garletor.radyo7.util.Data;
import com.garletor.radyo7.util.PlayerConfig;

import java.util.List;

public class ShowsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int TYPE_LIST = 1;
    private static final int TYPE_GRID = 2;

    private Context context;
    private Boolean isGrid = false;
    private int station_list_size = 0;
    private int grid_item_size = 0;
    private List<Show> shows;


    public ShowsAdapter(Context context) {
        super();
        this.context = context;
    }

    /**
     * Keeps the caller's list itself rather than a copy, so later edits to that list appear only
     * after another notify call.
     */
    public void updateData(List<Show> shows) {
        if (this.shows != null) this.shows = null;
        this.shows = shows;
        notifyDataSetChanged();
    }

    /**
     * Changing the flag alone does nothing until the refresh redraws every row with the new holder
     * type.
     */
    public void changeView(Boolean isGrid) {
        this.isGrid = isGrid;
        this.station_list_size = Data.stations != null ? Data.stations.size() : 0;
        this.grid_item_size = 2;
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // The type depends only on isGrid, never on the position, so list and grid rows never mix
        // in one pass.
        return (isGrid ? TYPE_GRID : TYPE_LIST);

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        RecyclerView.ViewHolder holder = null;

        // A view type other than the two constants leaves holder null.
        switch (viewType) {
            case TYPE_LIST:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.show_list_item, parent, false);
                holder = new ListViewHolder(view);
                break;

            case TYPE_GRID:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.show_grid_item, parent, false);
                holder = new GridViewHolder(view);
                break;
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Reached only with data, since getItemCount returns 0 while shows is null.
        Show show = this.shows.get(position);
        switch (holder.getItemViewType()) {
            // isLast is true only for the final row: with 5 shows, position 4 gives 5 - 4 = 1.
            case TYPE_LIST:
                ((ListViewHolder) holder).showList(show
                        , (getItemCount() - (position) == 1)
                );
                break;

            case TYPE_GRID:
                ((GridViewHolder) holder).showGrid(
                        show
                        , (getItemCount() - (position) == 1)
                );
                break;
        }
    }

    @Override
    public int getItemCount() {
        return (shows != null ? shows.size() : 0);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they change whenever the list changes.
        return position;
    }

    public interface OnItemClickListener {
        public void onItemClick(View view, int position);
    }

    /**
     * ListViewHolder class
     */
    public class ListViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.show_logo)
        ImageView logo;

        @BindView(R.id.layout)
        CardView layout;

        @BindView(R.id.show_name)
        TextView show_name;

        @BindView(R.id.show_title)
        TextView show_title;

        @BindView(R.id.show_description)
        TextView show_description;

        @BindView(R.id.btn_play_pause)
        ImageButton btn_play_pause;

        @BindDimen(R.dimen.mini_player_height)
        int mini_player_height;

        /**
         * One params object per holder, reused on every bind; each bind resets its margins so a
         * recycled holder does not keep the last row's margin.
         */
        FrameLayout.LayoutParams frameLayoutParams;

        @BindDimen(R.dimen.station_list_item_height)
        int station_list_item_height;

        /**
         * ButterKnife.bind must run first: it fills the views and station_list_item_height, which
         * the params below use as a fixed height. The play button is made neither focusable nor
         * clickable, so it only shows state through its selected flag.
         */
        public ListViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            frameLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    station_list_item_height);
            btn_play_pause.setFocusable(false);
            btn_play_pause.setClickable(false);
        }

        /**
         * Fills a list card: logo when a square logo URL is present, then title, subtitle and
         * description parsed as HTML, with empty text for any null one.
         */
        public void showList(Show show, Boolean isLast) {
            if (show == null) return;
            if (show != null) {
                if (Config.isNotNull(show.getUrl_logo_square())) {
                    Config.loadImage.load(context, show.getUrl_logo_square(), logo, false, 0);
                }
                show_name.setText(Config.isNotNull(show.getTitle()) ? Html.fromHtml(show.getTitle()) : "");
                show_title.setText(Config.isNotNull(show.getSub_title()) ? Html.fromHtml(show.getSub_title()) : "");
                show_description.setText(Config.isNotNull(show.getDescription()) ? Html.fromHtml(show.getDescription()) : "");

                // Selected only when this show is the active one, the podcast player is active,
                // and its fragment exists and reports playing; any other case clears the flag,
                // which a recycled holder needs.
                if (Data.activeShow != null && Data.activeShow.getId() == show.getId() && PlayerConfig.active_player == PlayerConfig.PLAYER_PODCAST
                        && (PodcastPlayerFragment.getInstance() != null && PodcastPlayerFragment.getInstance().getPlaying())) {
                    btn_play_pause.setSelected(true);
                } else {
                    btn_play_pause.setSelected(false);
                }
            }

            // Pads the last card by the mini player height while the mini player is shown; e.g.
            // isMiniPlayer true and isLast true gives a bottom margin of mini_player_height, any
            // other combination gives 0.
            if (Config.isMiniPlayer && isLast) {
                frameLayoutParams.setMargins(0, 0, 0, mini_player_height);
            } else {
                frameLayoutParams.setMargins(0, 0, 0, 0);
            }

            layout.setLayoutParams(frameLayoutParams);
        }
    }

    /**
     * GridViewHolder class
     */
    public class GridViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.show_logo)
        ImageView logo;

        @BindView(R.id.layout)
        CardView layout;

        @BindView(R.id.show_title)
        TextView show_title;

        @BindView(R.id.show_description)
        TextView show_description;

        @BindView(R.id.btn_play_pause)
        FloatingActionButton btn_play_pause;

        @BindDimen(R.dimen.mini_player_height)
        int mini_player_height;

        FrameLayout.LayoutParams frameLayoutParams;


        /**
         * Unlike the list holder, the grid card wraps its content height; only the margin changes
         * per bind.
         */
        public GridViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            frameLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT);
            btn_play_pause.setFocusable(false);
            btn_play_pause.setClickable(false);

        }


        /**
         * Fills a grid card with plain text for title and subtitle, without HTML parsing, then
         * applies the same play state and last-row margin rules as the list card.
         */
        public void showGrid(Show show, Boolean isLast) {
            if (show == null) return;
            if (show != null) {
                if (Config.isNotNull(show.getUrl_logo_square())) {
                    Config.loadImage.load(context, show.getUrl_logo_square(), logo, false, 0);
                }

                show_title.setText(Config.isNotNull(show.getTitle()) ? show.getTitle() : "");
                show_description.setText(Config.isNotNull(show.getSub_title()) ? show.getSub_title() : "");

                if (Data.activeShow != null && Data.activeShow.getId() == show.getId() && PlayerConfig.active_player == PlayerConfig.PLAYER_PODCAST
                        && (PodcastPlayerFragment.getInstance() != null && PodcastPlayerFragment.getInstance().getPlaying())) {
                    btn_play_pause.setSelected(true);
                } else {
                    btn_play_pause.setSelected(false);
                }
            }

            frameLayoutParams.setMargins(0, 0, 0,
                    (Config.isMiniPlayer && isLast) ? mini_player_height : 0);

            layout.setLayoutParams(frameLayoutParams);
        }
    }
}
