package com.jalvomex.photomusic.util;

/** Told when a song of the list is picked. */
public interface SeekBarListener {
    void selectSong(int index, boolean initial);
}
