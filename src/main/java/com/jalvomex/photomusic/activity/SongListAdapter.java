/*
 * Backs the editor's song list view with two lists: the full list given at construction and a
 * filtered copy that the rows show. filter rebuilds the copy from the full list. A tap maps its
 * row back to the song's index in the full list before it tells the listener.
 */
package com.jalvomex.photomusic.activity;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.Pro.MahaPro.videos03.videomaker.R;
import com.jalvomex.photomusic.b.SongInfo;
import com.jalvomex.photomusic.util.SeekBarListener;

import java.util.ArrayList;

/** One row per song, with its title; a tap picks the song. */
class SongListAdapter extends RecyclerView.Adapter<SongListAdapter.Holder> {
    /**
     * The full list in its given order; this adapter never changes it.
     */
    private final ArrayList songs;
    /**
     * The rows on show; it starts as a copy of every song, so an unfiltered list shows them all.
     */
    private final ArrayList shown;
    private final SeekBarListener listener;

    SongListAdapter(Context context, Activity activity, ArrayList songs, SeekBarListener listener) {
        this.songs = songs;
        this.shown = new ArrayList(songs);
        this.listener = listener;
    }

    /** Shows only the songs whose title contains the text, in any case. */
    static void filter(SongListAdapter adapter, String text) {
        adapter.shown.clear();
        for (Object song : adapter.songs) {
            // Both sides are lower-cased, so "CHAR" matches "Charlie"; an empty text matches every
            // title and restores the full list.
            if (((SongInfo) song).title.toLowerCase().contains(text.toLowerCase())) {
                adapter.shown.add(song);
            }
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The root of the row layout is used as the TextView that onBindViewHolder writes the
        // title into.
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_song, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        ((TextView) holder.itemView).setText(((SongInfo) shown.get(position)).title);
    }

    @Override
    public int getItemCount() {
        return shown.size();
    }

    /**
     * Each row listens to its own clicks and looks up its song from the adapter position at click
     * time, so the row stays correct after a filter rebinds it.
     */
    class Holder extends RecyclerView.ViewHolder implements View.OnClickListener {
        Holder(View view) {
            super(view);
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The index in the whole list, so that a filtered list picks the song shown.
            listener.selectSong(songs.indexOf(shown.get(getAdapterPosition())), true);
        }
    }
}
