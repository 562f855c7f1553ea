package com.jalvomex.photomusic.activity;

import android.media.MediaPlayer;

/** Pauses the waveform editor when its player completes. */
class PlaybackCompletionListener implements MediaPlayer.OnCompletionListener {
    private final SongActEdit edit;

    PlaybackCompletionListener(SongActEdit edit) {
        this.edit = edit;
    }

    @Override
    public void onCompletion(MediaPlayer player) {
        edit.pausePlayback();
    }
}
