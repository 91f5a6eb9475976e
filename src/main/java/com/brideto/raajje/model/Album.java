/*
 * Holds an album as parsed data, filled only through setters. id and description are stored but
 * never read by the methods shown, and getSongs returns the stored list itself rather than a copy.
 */
package com.brideto.raajje.model;

import java.util.List;

public class Album {

    private String id;
    private String name;
    private String image;
    private String description;
    /**
     * Kept by reference, so changes the caller makes to the list show through getSongs.
     */
    private List<Song> songs;

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setSongs(List<Song> songs) {
        this.songs = songs;
    }

    public String getName() {
        return name;
    }

    public String getImage() {
        return image;
    }

    public List<Song> getSongs() {
        return songs;
    }
}
