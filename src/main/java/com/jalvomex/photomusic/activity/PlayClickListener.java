package com.jalvomex.photomusic.activity;

import android.view.View;

/** The waveform editor's play button: plays from the start marker. */
class PlayClickListener implements View.OnClickListener {
    private final SongActEdit edit;

    PlayClickListener(SongActEdit edit) {
        this.edit = edit;
    }

    @Override
    public void onClick(View v) {
        edit.startPlayback(edit.mStartPos);
    }
}
