/*
 * Binds a list of Album objects to grid cards for a RecyclerView, each card showing the album name
 * in upper case and its image loaded by Glide. The list is held by reference, so the fragment that
 * passes it in sees every insert and removal made here. Each of the two mutators pairs its change
 * to the list with the matching RecyclerView notification.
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
import com.brideto.raajje.model.Album;
import com.github.leonardoxh.customfont.FontText;

import java.util.List;

public class AlbumAdapter extends RecyclerView.Adapter {

    /**
     * Caches the card's child views once per inflated item, so later binds do not look them up
     * again.
     */
    public static class AlbumViewHolder extends RecyclerView.ViewHolder {
        CardView cardView;
        FontText albumName;
        ImageView imageView;

        AlbumViewHolder(View itemView) {
            super(itemView);
            cardView = (CardView) itemView.findViewById(R.id.card_view);
            albumName = (FontText) itemView.findViewById(R.id.album_name);
            imageView = (ImageView) itemView.findViewById(R.id.image);
        }
    }

    private Context context;
    /**
     * The caller's own list object, not a copy; adapter positions index straight into it.
     */
    private List<Album> albums;

    AlbumAdapter(Context context, List<Album> albums){
        this.albums = albums;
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

    public AlbumViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView adds the item view to itself later.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_album, parent, false);
        return new AlbumViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        AlbumViewHolder albumViewHolder = (AlbumViewHolder) holder;
        bindAlbum(albumViewHolder, position);
    }

    public void bindAlbum(AlbumViewHolder albumViewHolder, int position) {

        albumViewHolder.albumName.setText(albums.get(position).getName().toUpperCase());
        Glide.with(context)
            .load(albums.get(position).getImage())
            .into(albumViewHolder.imageView);

    }

    @Override
    public int getItemCount() {
        return albums.size();
    }

    /**
     * Accepts positions 0 through size; a larger position is ignored and nothing is notified.
     * Example: with 5 albums, insertAlbum(5, a) appends and notifies position 5.
     */
    public void insertAlbum(int position, Album album){
        if (position <= albums.size()) {
            albums.add(position, album);
            notifyItemInserted(position);
        }
    }

    public void clear(){
        // Removes from the front size times, then sends one range notification, so 4 albums give
        // notifyItemRangeRemoved(0, 4); an empty list changes nothing and notifies nothing.
        int size = albums.size();
        if(size > 0) {
            for (int i = 0; i < size; i++) {
                albums.remove(0);
            }
            notifyItemRangeRemoved(0, size);
        }
    }

}
