/*
 * Listens to the editor's range bar, which reports only when a drag is lifted; the preview player,
 * if there is one, then moves to the new lower value in milliseconds. The upper value is ignored
 * here because PlaybackTickRunnable reads it from the bar on its own.
 */
package com.jalvomex.photomusic.activity;

import android.content.Context;
import android.media.MediaPlayer;

import com.jalvomex.photomusic.view.RangeSeekBar;

/** A moved range bar seeks the preview to the new start. */
class RangeSeekListener implements RangeSeekBar.OnRangeSeekBarChangeListener<Integer> {
    private final SongActEdit edit;

    RangeSeekListener(Context context, SongActEdit edit) {
        this.edit = edit;
    }

    @Override
    public void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar, Integer minValue, Integer maxValue) {
        MediaPlayer player = SongActEdit.getPreviewPlayer(edit);
        if (player != null) {
            player.seekTo(minValue);
        }
    }
}
