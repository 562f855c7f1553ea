/*
 * Raises the waveform zoom one level and doubles the marker and scroll positions with it, so a
 * marker at pixel 40 moves to 80 and keeps its time. The offset goal follows the new offset, and
 * the maximum position is read again from the view.
 */
package com.jalvomex.photomusic.activity;

import android.view.View;

/** Zooms the waveform in; positions double with the pixels per frame. */
class ZoomInClickListener implements View.OnClickListener {
    private final SongActEdit edit;

    ZoomInClickListener(SongActEdit edit) {
        this.edit = edit;
    }

    @Override
    public void onClick(View v) {
        edit.mWaveformView.zoomIn();
        edit.mStartPos *= 2;
        edit.mEndPos *= 2;
        edit.mOffset *= 2;
        edit.mOffsetGoal = edit.mOffset;
        edit.mMaxPos = edit.mWaveformView.maxPos();
        SongActEdit.updateZoomButtons(edit);
        edit.updateDisplay();
    }
}
