/*
 * Feeds a RecyclerView with station items, drawn either as full-width list rows or as grid cards.
 * updateData swaps the backing list and changeView switches the layout mode; each then asks for a
 * full rebind. Every position gets the same view type from the isGrid flag, so onCreateViewHolder
 * and onBindViewHolder always pick the matching holder. Each holder fills in the logo and texts
 * from the station, and sets the play/pause button's selected state from the shared player state
 * in Data, PlayerConfig and StationPlayerFragment. It also adds a mini-player-height bottom margin
 * to the last item.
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

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindDimen;
import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.garletor.radyo7.R;
import com.garletor.radyo7.fragment.StationPlayerFragment;
import com.garletor.radyo7.model.Station;
import com.garletor.radyo7.model.Track;
import com.garletor.radyo7.util.Config;
import com.garletor.radyo7.util.Data;
import com.garletor.radyo7.util.PlayerConfig;

import java.util.List;

public class StationsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }
    /**
     * View type ids returned by getItemViewType and switched on when creating and binding holders.
     */
    private static final int TYPE_LIST = 1;
    private static final int TYPE_GRID = 2;
    private List<Station> stations;

    /**
     * Must not be null: getItemViewType unboxes it on every call.
     */
    private Boolean isGrid = false;
    private int station_list_size = 0;
    private int grid_item_size = 0;

    private Context context;

    public StationsAdapter(Context context) {
        this.context = context;
    }


    /**
     * Keeps the caller's list by reference. A null list yields zero items through getItemCount, so
     * binding is then never reached.
     */
    public void updateData(List<Station> stations) {
        if (this.stations != null) this.stations = null;
        this.stations = stations;
        notifyDataSetChanged();
    }

    /**
     * Because every item changes type at once, the full notify makes the RecyclerView inflate new
     * holders of the other layout.
     */
    public void changeView(Boolean isGrid) {
        this.isGrid = isGrid;
        station_list_size = Data.stations != null ? Data.stations.size() : 0;
        grid_item_size = 2;
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // One type for the whole list, not per position, so list and grid items never mix.
        return isGrid ? TYPE_GRID : TYPE_LIST;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Stays null only for an unknown type. getItemViewType returns nothing but the two handled
        // values, so this case does not occur.
        RecyclerView.ViewHolder holder = null;
        switch (viewType) {
            case TYPE_LIST:
                // attachToRoot is false because the RecyclerView attaches the row itself; the
                // parent is passed only for layout params.
                View view_list = LayoutInflater.from(parent.getContext()).inflate(R.layout.station_list_item, parent, false);
                holder = new ListViewHolder(view_list);
                break;
            case TYPE_GRID:
                View view_grid = LayoutInflater.from(parent.getContext()).inflate(R.layout.station_grid_item, parent, false);
                holder = new GridViewHolder(view_grid);
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // stations is non-null here, because getItemCount reports zero items when it is null.
        Station station = stations.get(position);
        switch (holder.getItemViewType()) {
            case TYPE_LIST:
                ((ListViewHolder) holder).showList(station, (getItemCount() - position) == 1);
                break;
            case TYPE_GRID:
                ((GridViewHolder) holder).showGrid(station, (getItemCount() - position) == 1);
                break;
        }
    }


    @Override
    public int getItemCount() {
        return stations != null ? stations.size() : 0;
    }

    @Override
    public long getItemId(int position) {
        // Uses the adapter position as the id, so ids follow list order rather than station
        // identity.
        return position;
    }


    public class ListViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.layout)
        CardView layout;
        @BindView(R.id.station_logo)
        ImageView logo;
        @BindView(R.id.station_name)
        TextView station_name;
        @BindView(R.id.artist_name)
        TextView artist_name;
        @BindView(R.id.song_name)
        TextView song_name;
        @BindView(R.id.btn_play_pause)
        ImageButton btn_play_pause;
        @BindDimen(R.dimen.station_list_item_height)
        int station_list_item_height;
        @BindDimen(R.dimen.mini_player_height)
        int mini_player_height;

        FrameLayout.LayoutParams frameLayoutParams;

        public ListViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
            // Needs the bound row height, so it must follow ButterKnife.bind. One params object
            // per holder is reused on every bind, with only the margins changing.
            frameLayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, station_list_item_height);
            // The button neither takes focus nor consumes clicks, so touches on it go to the row
            // instead.
            btn_play_pause.setFocusable(false);
            btn_play_pause.setClickable(false);
        }

        public void showList(Station station, Boolean last){
            if (station != null) {
                boolean isActiveStation = false;
                if (station != null) {
                    // Clearing the image when there is no logo stops a recycled row from still
                    // showing the previous station's logo.
                    if (Config.isNotNull(station.getLogo())) {
                        Config.loadImage.load(context, station.getLogo(), logo, true, 0);
                    } else {
                        Glide.with(context).clear(logo);
                    }
                    // Texts from the current track win; the station's own fields are the fallback.
                    // Track texts are set as plain text, while station fields are parsed as HTML.
                    String subtitle = null, title = null;
                    Track now_playing = station.getNow_playing();
                    if (now_playing != null) {
                        subtitle = station.getNow_playing().getSubtitle();
                        title = station.getNow_playing().getTitle();
                    }
                    station_name.setText(Config.isNotNull(station.getTitle()) ? Html.fromHtml(station.getTitle()) : "");
                    // For example, a track subtitle "A" shows "A". With no track subtitle, the
                    // station subtitle is shown, and with neither the text is empty.
                    artist_name.setText(Config.isNotNull(subtitle) ? subtitle : (Config.isNotNull(station.getSubtitle()) ? Html.fromHtml(station.getSubtitle()) : ""));
                    song_name.setText(Config.isNotNull(title) ? title : (Config.isNotNull(station.getDescription()) ? Html.fromHtml(station.getDescription()) : ""));

                    // True only when this station is the active one, the station player is the
                    // active player, and its fragment exists and is playing.
                    isActiveStation = Data.activeStation != null &&
                            Data.activeStation.getId() == station.getId() &&
                            PlayerConfig.active_player == PlayerConfig.PLAYER_STATION &&
                            StationPlayerFragment.getInstance() != null &&
                            StationPlayerFragment.getInstance().getPlaying();

                    if (isActiveStation) {
                        btn_play_pause.setSelected(true);
                    } else {
                        btn_play_pause.setSelected(false);
                    }

                }
                // Margins are set in both branches because holders are recycled; a row that was
                // once last would otherwise keep its extra bottom space.
                if (Config.isMiniPlayer && last)
                    frameLayoutParams.setMargins(0, 0, 0, mini_player_height);
                else
                    frameLayoutParams.setMargins(0, 0, 0, 0);
                layout.setLayoutParams(frameLayoutParams);
            }
        }
    }

    /**
     * Grid card counterpart of ListViewHolder. The card height follows its content, there is no
     * station-name view, and the button is a FloatingActionButton.
     */
    public class GridViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.layout)
        CardView layout;
        @BindView(R.id.station_logo)
        ImageView logo;
        @BindView(R.id.artist_name)
        TextView artist_name;
        @BindView(R.id.song_name)
        TextView song_name;
        @BindView(R.id.btn_play_pause)
        FloatingActionButton btn_play_pause;
        @BindDimen(R.dimen.mini_player_height)
        int mini_player_height;

        FrameLayout.LayoutParams frameLayoutParams;

        public GridViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
            // Width fills the cell and height wraps the content; only the bottom margin changes
            // between binds.
            frameLayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            btn_play_pause.setFocusable(false);
            btn_play_pause.setClickable(false);
        }

        public void showGrid(Station station, Boolean last){
            if (station != null) {
                boolean isActiveStation = false;
                if (station != null) {
                    if (Config.isNotNull(station.getLogo())) {
                        Config.loadImage.load(context, station.getLogo(), logo, true, 0);
                    } else {
                        Glide.with(context).clear(logo);
                    }
                    String subtitle = null, title = null;
                    Track now_playing = station.getNow_playing();
                    if (now_playing != null) {
                        subtitle = station.getNow_playing().getSubtitle();
                        title = station.getNow_playing().getTitle();
                    }
                    // Station fields fall back in a different way here: artist text falls back to
                    // the station title and song text to the station subtitle. Both are set as
                    // plain text, without HTML parsing.
                    artist_name.setText(Config.isNotNull(subtitle) ? subtitle : (Config.isNotNull(station.getTitle()) ? station.getTitle() : ""));
                    song_name.setText(Config.isNotNull(title) ? title : (Config.isNotNull(station.getSubtitle()) ? station.getSubtitle() : ""));

                    // The same active-station test as the list rows, so both layouts mark the same
                    // playing station.
                    isActiveStation = Data.activeStation != null &&
                            Data.activeStation.getId() == station.getId() &&
                            PlayerConfig.active_player == PlayerConfig.PLAYER_STATION &&
                            StationPlayerFragment.getInstance() != null &&
                            StationPlayerFragment.getInstance().getPlaying();

                    if (isActiveStation) {
                        btn_play_pause.setSelected(true);
                    } else {
                        btn_play_pause.setSelected(false);
                    }

                }
                // The mini-player margin again goes only on the last card, and it is reset to zero
                // otherwise so recycled cards do not carry it over.
                if (Config.isMiniPlayer && last)
                    frameLayoutParams.setMargins(0, 0, 0, mini_player_height);
                else
                    frameLayoutParams.setMargins(0, 0, 0, 0);
                layout.setLayoutParams(frameLayoutParams);
            }
        }
    }

}
