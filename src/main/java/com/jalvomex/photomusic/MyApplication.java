package com.jalvomex.photomusic;

import android.app.Application;

public class MyApplication extends Application {
    /** The screen on show; SongActEdit is screen 6. */
    public static int currentScreen;
}
