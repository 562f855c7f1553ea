/*
 * When the editor is playing, adds the play start offset to the player position, converts that
 * from milliseconds to waveform pixels, makes it the end marker and redraws; otherwise a click
 * does nothing.
 */
package com.jalvomex.photomusic.activity;

import android.view.View;

/** While playing, sets the end marker to the playback position. */
class MarkEndClickListener implements View.OnClickListener {
    private final SongActEdit edit;

    MarkEndClickListener(SongActEdit edit) {
        this.edit = edit;
    }

    @Override
    public void onClick(View v) {
        if (edit.mIsPlaying) {
            edit.mEndPos = edit.mWaveformView.millisecsToPixels(
                    edit.mPlayer.getCurrentPosition() + edit.mPlayStartOffset);
            edit.updateDisplay();
        }
    }
}
