/*
 * Polls the editor's marker positions and playing flag through its handler, and reposts itself
 * each time, so one post keeps the loop going every 100 ms. The last-shown positions keep a field
 * from being rewritten while its marker hasn't moved.
 */
package com.jalvomex.photomusic.activity;

/** Every 100 ms: shows changed marker times in the fields that have no focus, and follows playback. */
class DisplayTimerRunnable implements Runnable {
    private final SongActEdit edit;

    DisplayTimerRunnable(SongActEdit edit) {
        this.edit = edit;
    }

    @Override
    public void run() {
        // A focused field is skipped so typing isn't overwritten; its last-shown value stays
        // stale, so the field is written on the first tick after focus leaves.
        if (edit.mStartPos != edit.mLastDisplayedStartPos && !edit.mStartText.hasFocus()) {
            edit.mStartText.setText(SongActEdit.formatTimeOf(edit, edit.mStartPos));
            edit.mLastDisplayedStartPos = edit.mStartPos;
        }
        if (edit.mEndPos != edit.mLastDisplayedEndPos && !edit.mEndText.hasFocus()) {
            edit.mEndText.setText(SongActEdit.formatTimeOf(edit, edit.mEndPos));
            edit.mLastDisplayedEndPos = edit.mEndPos;
        }
        if (edit.mIsPlaying) {
            edit.updateDisplay();
        }
        edit.mHandler.postDelayed(this, 100L);
    }
}
