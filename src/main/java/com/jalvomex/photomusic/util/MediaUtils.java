package com.jalvomex.photomusic.util;

import com.videolib.libffmpeg.AudioFileUtils;

public class MediaUtils {
    /** The file's duration in milliseconds. */
    public static int getDuration(String path) {
        return AudioFileUtils.getDuration(path);
    }
}
