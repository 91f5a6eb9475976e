/*
 * Shows songs in a RecyclerView. onCreateViewHolder inflates an adapter_song row and keeps its
 * three text views in a SongViewHolder, and onBindViewHolder copies number, name and details from
 * the Song at that position into them. getItemCount and every bind read the caller's list
 * directly, so a change made outside insertSong or clear leaves the RecyclerView out of step until
 * the caller notifies it.
 */
package com.brideto.raajje;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brideto.raajje.model.Song;
import com.github.leonardoxh.customfont.FontText;

import java.util.List;

/**
 * Binds song rows (number, name and details) over a list owned by the caller. The list is kept
 * without a copy, so every change must go through insertSong and clear to keep the notifications
 * in step.
 */
public class SongAdapter extends RecyclerView.Adapter {

    /**
     * Looks the three FontText views up once per inflated row, so binding a recycled row only sets
     * text.
     */
    public static class SongViewHolder extends RecyclerView.ViewHolder {
        FontText songNumber;
        FontText songName;
        FontText songDetails;

        SongViewHolder(View itemView) {
            super(itemView);
            songNumber = (FontText) itemView.findViewById(R.id.song_number);
            songName = (FontText) itemView.findViewById(R.id.song_name);
            songDetails = (FontText) itemView.findViewById(R.id.song_details);
        }
    }

    private List<Song> songs;

    SongAdapter(Context context, List<Song> songs){
        this.songs = songs;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView adds the row itself; the parent is still
        // passed so the row's layout params come out right.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_song, parent, false);
        return new SongViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever returns a SongViewHolder.
        SongViewHolder songViewHolder = (SongViewHolder) holder;
        Song song = songs.get(position);
        songViewHolder.songNumber.setText(song.getNumber());
        songViewHolder.songName.setText(song.getName());
        songViewHolder.songDetails.setText(song.getDetails());
    }

    @Override
    public int getItemCount() {
        return songs.size();
    }

    /**
     * Accepts positions 0..size. Passing size appends.
     */
    public void insertSong(int position, Song song){
        // A position above the size is dropped without notice, for example position 4 on a list of
        // 3, while 3 appends; a negative position reaches songs.add, which throws.
        if (position <= songs.size()) {
            songs.add(position, song);
            notifyItemInserted(position);
        }
    }

    /**
     * Empties the shared list and sends one range notification.
     */
    public void clear(){
        // The size is taken before clearing because the range notification needs the old count; an
        // empty list sends no notification at all.
        int size = songs.size();
        if(size > 0) {
            songs.clear();
            notifyItemRangeRemoved(0, size);
        }
    }

}
