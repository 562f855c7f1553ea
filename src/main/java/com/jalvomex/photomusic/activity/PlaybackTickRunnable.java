/*
 * Checks the preview player once a second. When it is playing at or past the range bar's upper
 * value, the player is stopped, released and cleared from the editor, and the play icon is shown;
 * that branch posts nothing more, so the loop ends. With no player, the loop also ends.
 */
package com.jalvomex.photomusic.activity;

import android.content.Context;
import android.media.MediaPlayer;

import com.Pro.MahaPro.videos03.videomaker.R;

/** Stops the preview once it reaches the range end; looks again every second until then. */
class PlaybackTickRunnable implements Runnable {
    private final SongActEdit edit;

    PlaybackTickRunnable(Context context, SongActEdit edit) {
        this.edit = edit;
    }

    @Override
    public void run() {
        MediaPlayer player = SongActEdit.getPreviewPlayer(edit);
        if (player == null) {
            return;
        }
        if (edit.previewPlaying
                && player.getCurrentPosition() >= (Integer) SongActEdit.getRangeSeekBar(edit).getSelectedMaxValue()) {
            player.stop();
            player.release();
            SongActEdit.clearPreviewPlayer(edit);
            edit.previewPlaying = false;
            edit.ivPlay.setImageResource(R.drawable.ic_play_arrow_black_24dp);
        } else {
            edit.mHandler.postDelayed(this, 1000L);
        }
    }
}
