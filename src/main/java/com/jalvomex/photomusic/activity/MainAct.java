package com.jalvomex.photomusic.activity;

/** The app's main screen is not part of this program: SongActEdit reads only its exit flag. */
public class MainAct {
    public static boolean exitRequested;
}
