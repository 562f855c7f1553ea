package com.jalvomex.photomusic.activity;

import android.view.View;

/** While playing, seeks five seconds on, not past the play end; otherwise goes to the end marker. */
class FfwdClickListener implements View.OnClickListener {
    private final SongActEdit edit;

    FfwdClickListener(SongActEdit edit) {
        this.edit = edit;
    }

    @Override
    public void onClick(View v) {
        if (edit.mIsPlaying) {
            edit.mPlayer.seekTo(Math.min(edit.mPlayer.getCurrentPosition() + 5000, edit.mPlayEndMsec));
        } else {
            edit.mEndMarker.requestFocus();
            edit.onMarkerFocusReleased(edit.mEndMarker);
        }
    }
}
