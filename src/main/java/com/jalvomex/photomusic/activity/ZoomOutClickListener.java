/*
 * Lowers the waveform zoom one level and halves the marker and scroll positions by integer
 * division, so pixel 41 becomes 20 and loses half a pixel. The offset goal follows the new offset,
 * and the maximum position is read again from the view.
 */
package com.jalvomex.photomusic.activity;

import android.view.View;

/** Zooms the waveform out; positions halve with the pixels per frame. */
class ZoomOutClickListener implements View.OnClickListener {
    private final SongActEdit edit;

    ZoomOutClickListener(SongActEdit edit) {
        this.edit = edit;
    }

    @Override
    public void onClick(View v) {
        edit.mWaveformView.zoomOut();
        edit.mStartPos /= 2;
        edit.mEndPos /= 2;
        edit.mOffset /= 2;
        edit.mOffsetGoal = edit.mOffset;
        edit.mMaxPos = edit.mWaveformView.maxPos();
        SongActEdit.updateZoomButtons(edit);
        edit.updateDisplay();
    }
}
