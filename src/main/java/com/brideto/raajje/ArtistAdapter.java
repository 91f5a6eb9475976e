/*
 * Binds a list of Artist objects to grid cards for a RecyclerView, each card showing the artist
 * name in upper case and an image loaded by Glide. The adapter keeps the caller's list by
 * reference, so the fragment that owns it sees each insert and removal made here. Both mutators
 * follow their change to the list with the matching RecyclerView notification.
 */
package com.brideto.raajje;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.brideto.raajje.model.Artist;
import com.github.leonardoxh.customfont.FontText;

import java.util.List;

public class ArtistAdapter extends RecyclerView.Adapter {

    /**
     * Looks up the card's child views once per inflated item so that each bind reuses them.
     */
    public static class ArtistViewHolder extends RecyclerView.ViewHolder {
        CardView cardView;
        FontText artistName;
        ImageView imageView;

        ArtistViewHolder(View itemView) {
            super(itemView);
            cardView = (CardView) itemView.findViewById(R.id.card_view);
            artistName = (FontText) itemView.findViewById(R.id.artist_name);
            imageView = (ImageView) itemView.findViewById(R.id.image);
        }
    }

    private Context context;
    /**
     * The list passed in by the caller, held as is; positions index straight into it.
     */
    private List<Artist> artists;

    ArtistAdapter(Context context, List<Artist> artists){
        this.artists = artists;
        this.context = context;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    public ArtistViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView attaches the item view itself.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_artist, parent, false);
        return new ArtistViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ArtistViewHolder artistViewHolder = (ArtistViewHolder) holder;
        bindArtist(artistViewHolder, position);
    }

    public void bindArtist(ArtistViewHolder artistViewHolder, int position) {

        artistViewHolder.artistName.setText(artists.get(position).getName().toUpperCase());
        Glide.with(context)
                .load(artists.get(position).getImage())
                .into(artistViewHolder.imageView);

    }

    @Override
    public int getItemCount() {
        return artists.size();
    }

    /**
     * Positions from 0 to size are accepted; anything larger is ignored without a notification.
     * Example: with 3 artists, insertArtist(3, a) appends and notifies position 3.
     */
    public void insertArtist(int position, Artist artist){
        if (position <= artists.size()) {
            artists.add(position, artist);
            notifyItemInserted(position);
        }
    }

    public void clear(){
        // Removes the head element size times and then sends a single range notification, e.g. 6
        // artists give notifyItemRangeRemoved(0, 6); an empty list notifies nothing.
        int size = artists.size();
        if(size > 0) {
            for (int i = 0; i < size; i++) {
                artists.remove(0);
            }
            notifyItemRangeRemoved(0, size);
        }
    }

}
