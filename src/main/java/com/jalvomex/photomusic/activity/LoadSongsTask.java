/*
 * Runs the editor's song query on a worker thread, then on the main thread stores the result as
 * the editor's song list before the list view is set up from it.
 */
package com.jalvomex.photomusic.activity;

import android.os.AsyncTask;

import java.util.ArrayList;

/** Reads the songs off the main thread, then lists them. */
class LoadSongsTask extends AsyncTask<Void, Void, ArrayList> {
    private final SongActEdit edit;

    LoadSongsTask(SongActEdit edit) {
        this.edit = edit;
    }

    @Override
    protected ArrayList doInBackground(Void... params) {
        return SongActEdit.loadSongs(edit);
    }

    @Override
    protected void onPostExecute(ArrayList songs) {
        edit.songList = songs;
        SongActEdit.setupSongList(edit);
    }
}
