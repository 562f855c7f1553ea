/*
 * Reads a song file's title tag into title. When the file can't be read, or its title tag is
 * absent or empty, the file's name is used with its extension, so Golf.mp3 gives "Golf.mp3".
 */
package com.jalvomex.photomusic.util;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.text.TextUtils;

import java.io.File;

/** The tags of a song file. */
public class SongMetadata {
    public String title;

    public SongMetadata(Context context, String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            title = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE);
            retriever.release();
        } catch (Exception e) {
            // unreadable tags: the file's name stands in
        }
        if (TextUtils.isEmpty(title)) {
            title = new File(path).getName();
        }
    }
}
