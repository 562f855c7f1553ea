/*
 * Makes the end marker visible through the editor and sets it fully opaque, 255 being the top of
 * the 0 to 255 alpha range.
 */
package com.jalvomex.photomusic.activity;

/** Shows the end marker again. */
class EndMarkerShowRunnable implements Runnable {
    private final SongActEdit edit;

    EndMarkerShowRunnable(SongActEdit edit) {
        this.edit = edit;
    }

    @Override
    public void run() {
        SongActEdit.setEndVisible(edit);
        edit.mEndMarker.setAlpha(255);
    }
}
