package com.jalvomex.photomusic.activity;

import android.view.View;

/** While playing, seeks five seconds back, not before the play start; otherwise goes to the start marker. */
class RewindClickListener implements View.OnClickListener {
    private final SongActEdit edit;

    RewindClickListener(SongActEdit edit) {
        this.edit = edit;
    }

    @Override
    public void onClick(View v) {
        if (edit.mIsPlaying) {
            edit.mPlayer.seekTo(Math.max(edit.mPlayer.getCurrentPosition() - 5000, edit.mPlayStartMsec));
        } else {
            edit.mStartMarker.requestFocus();
            edit.onMarkerFocusReleased(edit.mStartMarker);
        }
    }
}
