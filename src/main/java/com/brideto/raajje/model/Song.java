/*
 * Holds one song exactly as text fields. It is Serializable so a whole list can travel as an
 * Intent extra, as the tests read back with getSerializableExtra("LIST"). The getters map onto
 * fields under other names: getUrl and getLink both return file, getDuration returns time, and
 * getDetails returns subName. Most other fields are only written, and even numeric-looking values
 * such as size, time and the download counts stay strings.
 */
package com.brideto.raajje.model;

import java.io.Serializable;

public class Song implements Serializable {

    private String id;
    private String file;
    private String name;
    private String subName;
    private String md5;
    private String size;
    private String time;
    private String bit;
    private String artists;
    private String downloadTotal;
    private String downloadWeek;
    private String artist;
    /**
     * Kept as text and shown as it is in the row's number view; the tests expect values such as
     * "1" through "4".
     */
    private String number;

    public void setId(String id) {
        this.id = id;
    }

    public void setFile(String file) {
        this.file = file;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSubName(String subName) {
        this.subName = subName;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setBit(String bit) {
        this.bit = bit;
    }

    public void setArtists(String artists) {
        this.artists = artists;
    }

    public void setDownloadTotal(String downloadTotal) {
        this.downloadTotal = downloadTotal;
    }

    public void setDownloadWeek(String downloadWeek) {
        this.downloadWeek = downloadWeek;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /**
     * Both getUrl and getLink return the same file field, so setFile changes the address used for
     * playing and for downloading.
     */
    public String getUrl() {
        return file;
    }

    public String getLink() {
        return file;
    }

    public String getDuration() {
        return time;
    }

    /**
     * The adapter's details text comes from subName.
     */
    public String getDetails() {
        return subName;
    }

    public String getArtists() {
        return artists;
    }

    public String getNumber() {
        return number;
    }
}
