/*
 * Makes the start marker visible through the editor and sets it fully opaque, 255 being the top of
 * the 0 to 255 alpha range.
 */
package com.jalvomex.photomusic.activity;

/** Shows the start marker again. */
class StartMarkerShowRunnable implements Runnable {
    private final SongActEdit edit;

    StartMarkerShowRunnable(SongActEdit edit) {
        this.edit = edit;
    }

    @Override
    public void run() {
        SongActEdit.setStartVisible(edit);
        edit.mStartMarker.setAlpha(255);
    }
}
