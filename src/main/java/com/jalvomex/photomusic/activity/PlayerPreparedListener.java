package com.jalvomex.photomusic.activity;

import android.content.Context;
import android.media.MediaPlayer;

/** Starts the preview of a song just picked. */
class PlayerPreparedListener implements MediaPlayer.OnPreparedListener {
    PlayerPreparedListener(Context context, SongActEdit edit) {
    }

    @Override
    public void onPrepared(MediaPlayer player) {
        player.start();
    }
}
