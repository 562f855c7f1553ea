package com.jalvomex.photomusic.b;

/** A song of the media store, as SongActEdit.loadSongs reads it. */
public class SongInfo {
    public long id;
    public String title;
    public String path;
    /** In milliseconds. */
    public long duration;
    public String displayName;
}
