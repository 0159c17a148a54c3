/*
 * Shows media items as a grid of square covers with titles and reports taps by media id.
 * replaceAll swaps the whole list, redraws every row and toggles the given empty message. Cover
 * images are requested at half the screen width.
 */
package com.talnotec.app.main.music.albums;

import android.net.Uri;
import android.support.v4.media.MediaBrowserCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.talnotec.app.R;
import com.talnotec.app.main.widget.ClickWatcher;
import com.talnotec.app.utility.Utils;

import java.util.ArrayList;
import java.util.List;

public class MusicGridViewAdapter extends RecyclerView.Adapter<MusicGridViewAdapter.AlbumViewHolder> {

    /**
     * The adapter's own list: replaceAll copies items in, so later changes to the caller's list do
     * not show until the next replaceAll.
     */
    private final List<MediaBrowserCompat.MediaItem> albums = new ArrayList<>();
    private final int screenWidth;
    private final ActionCallback callback;

    public MusicGridViewAdapter(int screenWidth, ActionCallback callback) {
        this.screenWidth = screenWidth;
        this.callback = callback;
    }

    public void replaceAll(List<MediaBrowserCompat.MediaItem> items, TextView emptyMessage) {
        albums.clear();
        albums.addAll(items);
        notifyDataSetChanged();
        // Shown only when the new list is empty.
        emptyMessage.setVisibility(albums.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @NonNull
    @Override
    public AlbumViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new AlbumViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_album_grid, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull AlbumViewHolder holder, int position) {
        MediaBrowserCompat.MediaItem item = albums.get(position);
        Uri cover = item.getDescription().getIconUri();
        // Ratio 1 keeps every cover square whatever the image size.
        holder.cover.setAspectRatio(1f);
        // With no icon the cover is cleared. Otherwise the URL is requested for half of
        // screenWidth using integer division, so 1080 and 1081 both give 540.
        holder.cover.setImageURI(cover == null ? null : Utils.getImageUrlByWidth(cover.toString(), screenWidth / 2));
        holder.title.setText(item.getDescription().getTitle());
        // A new listener on each bind captures this bind's item, so a recycled holder reports the
        // item it currently shows.
        holder.itemView.setOnClickListener(new ClickWatcher() {
            @Override
            public void onWatchedClick(View v) {
                callback.onItemClick(item.getMediaId());
            }
        });
    }

    @Override
    public int getItemCount() {
        return albums.size();
    }

    static class AlbumViewHolder extends RecyclerView.ViewHolder {
        final SimpleDraweeView cover;
        final TextView title;

        AlbumViewHolder(View itemView) {
            super(itemView);
            cover = itemView.findViewById(R.id.album_cover);
            title = itemView.findViewById(R.id.album_title);
        }
    }

    /**
     * Receives the tapped item's media id.
     */
    public interface ActionCallback {
        void onItemClick(String assetId);
    }
}
