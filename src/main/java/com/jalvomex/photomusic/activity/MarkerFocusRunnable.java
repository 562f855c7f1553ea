package com.jalvomex.photomusic.activity;

/** Redraws after a marker lost focus. */
class MarkerFocusRunnable implements Runnable {
    private final SongActEdit edit;

    MarkerFocusRunnable(SongActEdit edit) {
        this.edit = edit;
    }

    @Override
    public void run() {
        edit.updateDisplay();
    }
}
